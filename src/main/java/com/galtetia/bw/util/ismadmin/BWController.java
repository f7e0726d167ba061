/*
 * Turns the tokens of a "bw" admin command into one action on BW projects, project properties,
 * directory entries or IORs. execute calls parseArgument, which fills the instance fields from the
 * tokens and then runs parseDetail for the option flags; execute then reads those fields to pick a
 * handler. Start, stop and check go to a BWProjectController with count, list file, DR flag and
 * bserv name copied onto it. Property jobs go to PropertyAgentClient, and entry or IOR jobs go to
 * static utility calls. Any parse failure or unknown job prints the usage text to standard error.
 */
package com.galtetia.bw.util.ismadmin;

import com.galtetia.bw.util.DirEntryDeleter;
import com.galtetia.bw.util.IORUtil;
import com.galtetia.util.ismadmin.AdminExecuter;
import com.galtetia.util.ismadmin.ISMAdmin;

/**
  *
  * BWコントローラクラス
  *
  */
  
public class BWController implements AdminExecuter
{

    /**
     * Holds one of the JOB_ constants; drstart, drstop and drcheck are stored as start, stop and
     * check with isDR set to true instead.
     */
    private String jobtype=null;
    /**
     * Name of the property operation chosen by the second token, such as getServerProperties or
     * setConnectorProperties; execute passes it through unchanged.
     */
    private String method=null;
    private boolean isDR = false;
    private String hostname=null;
    private String bservname=null;
    /**
     * Stays 0 until parseDetail runs, which replaces any value of 0 or less with 5.
     */
    private int count=0;
    private String filename=null;
    private String pname=null;
    private String iname=null;
    private String cname=null;
    /**
     * The name/value pairs are kept as the single token that follows the names.
     */
    private String nvpairs=null;
    /**
     * Shared by clearentry, viewior and clearior; it is always the token right after the
     * subcommand.
     */
    private String entryName=null;
    private static final String JOB_START="start";
    private static final String JOB_STOP="stop";
    private static final String JOB_CHECK="check";
    private static final String JOB_GET_PROPERTY="getProperty";
    private static final String JOB_SET_PROPERTY="setProperty";
    private static final String JOB_CLEAR_ENTRY="clearentry";
    private static final String JOB_VIEW_IOR="viewior";
    private static final String JOB_CLEAR_IOR="clearior";

    /**
     * Parsing happens here, so the fields hold this call's tokens before any branch reads them;
     * the hostname comes from -h or falls back to ISMAdmin.getHostName().
     */
    public void execute(String[] args)
    {
        if ( !parseArgument(args) )
        {
            help();
        }
        else if ( jobtype.equals(JOB_STOP) || jobtype.equals(JOB_START) || jobtype.equals(JOB_CHECK) )
        {
            // The controller gets its settings through fields, while the hostname goes in as the
            // call argument.
            BWProjectController controller = new BWProjectController();
            controller.max = count;
            controller.listFile = filename;
            controller.isDR = isDR;
            controller.bservName = bservname;
            if ( jobtype.equals(JOB_START) )
            {
                controller.startProjects( hostname );
            }
            else if ( jobtype.equals(JOB_STOP) )
            {
                controller.stopProjects( hostname );
            }
            else
            {
                controller.checkProjects( hostname );
            }
        }
        else if( jobtype.equals(JOB_GET_PROPERTY) )
        {
            if( method == null ) {
                    help();
            }
            PropertyAgentClient client = new PropertyAgentClient();
            client.printProperties(method,pname,iname,cname);
        }
        else if( jobtype.equals(JOB_SET_PROPERTY) )
        {
            if( method == null ) {
                help();
                return;
            }
            new PropertyAgentClient();
            // setProperties is called through the class name, unlike printProperties, which runs
            // on an instance.
            PropertyAgentClient.setProperties(method,pname,iname,cname,nvpairs);
        }
        else if( jobtype.equals(JOB_CLEAR_ENTRY) )
        {
            DirEntryDeleter.deleteEntry( entryName );
        }
        else if( jobtype.equals(JOB_VIEW_IOR) )
        {
            IORUtil.printIor( entryName );
        }
        else if( jobtype.equals(JOB_CLEAR_IOR) )
        {
            IORUtil.setIor( entryName );
        }
        else
        {
                help();
        }
    }

    /**
     * Prints after the shared header from ISMAdmin; the -f option that parseDetail accepts does
     * not appear in this text.
     */
    public static void help()
    {
        ISMAdmin.printHelpHeader();
        StringBuilder buff = new StringBuilder();
        buff.append("control BW process.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw start [-c <max count>] [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     start BW projects.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw stop [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     stop BW projects.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw check [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     check BW projects.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw drstart [-c <max count>] [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     start BW projects in DR.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw drstop [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     stop BW projects in DR.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw drcheck [-h <hostname>] [-b <bservname>]").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     check BW projects in DR.").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw clearentry <entry name>").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     delete ldap entry. 'cn=[ProjectName],cn=Projects'").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw viewior <entry name>").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     print IOR. '/Servers/ISM/[ServerName]'").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("  bw clearior <entry name>").append(ISMAdmin.LINE_SEPARATOR);
        buff.append("     delete IOR. '/Servers/ISM/[ServerName]'").append(ISMAdmin.LINE_SEPARATOR);
        System.err.println(buff.toString());
    }

    /**
     * Returns false for null or empty input, an unknown first token, or an unknown property kind,
     * and true otherwise. Each job sets its positional fields from fixed indexes and then lets
     * parseDetail read the flags.
     */
    public boolean parseArgument(String[] args)
    {
        if ( (args==null) || (args.length==0) )
                return false;
        if ( args[0].equals(JOB_START) )
        {
            jobtype = JOB_START;
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_STOP) )
        {
            jobtype = JOB_STOP;
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_CHECK) )
        {
            jobtype = JOB_CHECK;
            parseDetail( args );
        }
        else if ( args[0].equals("drstart") )
        {
            // DR variants differ from the plain ones only by setting isDR.
            jobtype = JOB_START;
            isDR = true;
            parseDetail( args );
        }
        else if ( args[0].equals("drstop") )
        {
            jobtype = JOB_STOP;
            isDR = true;
            parseDetail( args );
        }
        else if ( args[0].equals("drcheck") )
        {
            jobtype = JOB_CHECK;
            isDR = true;
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_GET_PROPERTY) )
        {
            jobtype = JOB_GET_PROPERTY;
			// Expects args[1] to be the kind and args[2] the project name; "server" also takes
			// args[3] as iname.
			if ( args[1].equals("ism") )
            {
				method = "getProperties";
                pname = args[2];
            }
			else if ( args[1].equals("java") )
            {
                method = "getSystemProperties";
                pname = args[2];
            }
			else if ( args[1].equals("server") )
            {
                method = "getServerProperties";
                pname = args[2];
                iname = args[3];
            }
            else if ( args[1].equals("connector") )
            {
                method = "getConnectorProperties";
                pname = args[2];
                // For "connector" the connector name is optional; with only three tokens cname
                // stays null.
                if(args.length >= 4) {
                    cname = args[3];
                }
            }
            else
            {
                return false;
            }
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_SET_PROPERTY) )
        {
            jobtype = JOB_SET_PROPERTY;
            int i = 1;
            if ( args[i].equals("ism") )
            {
                method = "setProperties";
                i++;
                pname = args[i];
                i++;
            }
            else if ( args[i].equals("java") )
            {
                method = "setSystemProperties";
                i++;
                pname = args[i];
                i++;
            }
            else if ( args[i].equals("server") )
            {
                method = "setServerProperties";
                i++;
                pname = args[i];
                i++;
                iname = args[i];
                i++;
            }
            else if ( args[i].equals("connector") )
            {
                method = "setConnectorProperties";
                i++;
                pname = args[i];
                i++;
                cname = args[i];
                i++;
            }
            else
            {
                return false;
            }
            nvpairs = args[i];
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_CLEAR_ENTRY) )
        {
            jobtype = JOB_CLEAR_ENTRY;
            entryName = args[1];
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_VIEW_IOR) )
        {
            jobtype = JOB_VIEW_IOR;
            entryName = args[1];
            parseDetail( args );
        }
        else if ( args[0].equals(JOB_CLEAR_IOR) )
        {
            jobtype = JOB_CLEAR_IOR;
            entryName = args[1];
            parseDetail( args );
        }
        else
        {
            return false;
        }

        return true;
    }


	/**
	 * Scans every token from index 0, positional ones included, so a project or entry name spelled
	 * like a flag would be read as one. After the scan it fills in the default hostname and count.
	 */
	private void parseDetail( String[] args )
	{

        for ( int i=0; i<args.length; i++ )
        {
            if ( args[i].equals("-h") )
            {
                // The pre-increment takes the next token as the value and skips it, so the value
                // is never tested as a flag.
                hostname = args[++i];
            }
            else if ( args[i].equals("-c") )
            {
                try
                {
                    count = Integer.parseInt( args[++i] );
                }
                catch ( NumberFormatException e )
                {
                                        // A count that is not a number, such as "-c abc", becomes
                                        // 5; "-c 0" also ends as 5 through the check after the
                                        // loop, and "-c 3" stays 3.
                                        count = 5;
                }
            }
            else if ( args[i].equals("-f") )
            {
                // The list file has no default; it stays null unless -f is given.
                filename = args[++i];
            }
			else if ( args[i].equals("-b") )
            {
                bservname = args[++i];
            }
        }
        // Defaults are applied after the loop, so a later flag cannot undo them, and they are set
        // for every job type.
        if ( hostname == null )
        {
            hostname = ISMAdmin.getHostName();
        }
        if ( count <= 0 )
        {
            count = 5;
        }
	}
}
