/*
 * Regenerates the JDBC connection strings in two XML configuration files under an installation
 * directory given as the first argument. main first initialises Common. processConfigFile then
 * walks each file's resources/db elements and passes each db node to updateConnectionString. That
 * method builds a DBCommon from the master, backup and sid values in the jdbc child, gets a
 * connection string from the database object that DatabaseFactory returns, and hands it to
 * XMLUtil.setValue for the connectString node. The changed document is written back over the same
 * file, and bin/postinstall.sh is then marked for deletion when the JVM exits.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PostInstallUtil
{
    /**
     * A path that does not exist is printed and skipped without error. Only the root's direct
     * children named resources, and their direct children named db, are visited.
     */
    private void processConfigFile(String configFile)
    {
        File file = new File(configFile);
        System.out.println(configFile);
        if(file.exists())
        {
            Document doc = XMLUtil.getDocument(configFile);
            Element element;
            Node node;

            element = doc.getDocumentElement();
            NodeList list = element.getChildNodes();

            for(int i = 0 ; i < list.getLength() ; i++)
            {
                node = list.item(i);
                if(node.getNodeName().equals("resources"))
                {
                    NodeList dbList = node.getChildNodes();
                    for(int j = 0 ; j < dbList.getLength() ; j++)
                    {
                        Node dbNode = dbList.item(j);
                        if(dbNode.getNodeName().equals("db"))
                        {
                            updateConnectionString(doc, dbNode);
                        }
                    }
                }
            }

            try
            {
                // A failure while writing is logged and not rethrown, so main goes on to the next
                // file.
                FileOutputStream fos = new FileOutputStream(file);
                // toString declares euc-kr, so the bytes are written in euc-kr too.
                fos.write(XMLUtil.toString(doc).getBytes("euc-kr"));
                fos.close();
            }
            catch(Exception e)
            {
                DefaultLogger.logE(e, "failed to change connection string");
                return;
            }
        }
    }

    /**
     * The type attribute must be an integer: parseInt throws otherwise, and nothing on the path
     * from main catches it.
     */
    private static void updateConnectionString(Document doc, Node dbNode)
    {
        String masterhost = "", masterport = "", backuphost = "", backupport = "";
        String sid = "";

        String type = XMLUtil.getAttributeValue(dbNode, "type");
        String key = XMLUtil.getAttributeValue(dbNode, "key");
        System.out.println(key + "[" + type + "]");

        int dbType = Integer.parseInt(type);

        NodeList childList = dbNode.getChildNodes();
        // Values are gathered in one pass in document order. master, backup and sid therefore
        // count only when they come before connectString inside jdbc; a connectString that comes
        // earlier uses the empty starting values.
        for(int k = 0, length = childList.getLength(); k < length; k++)
        {
            Node childNode = childList.item(k);

            if(childNode.getNodeName().equals("jdbc"))
            {
                NodeList jdbcChildren = childNode.getChildNodes();

                for(int l = 0, jdbcLength = jdbcChildren.getLength(); l < jdbcLength; l++)
                {
                    Node jdbcChild = jdbcChildren.item(l);

                    if(jdbcChild.getNodeName().equals("master"))
                    {
                        masterhost = XMLUtil.getAttributeValue(jdbcChild, "host");
                        masterport = XMLUtil.getAttributeValue(jdbcChild, "port");
                    }

                    if(jdbcChild.getNodeName().equals("backup"))
                    {
                        backuphost = XMLUtil.getAttributeValue(jdbcChild, "host");
                        backupport = XMLUtil.getAttributeValue(jdbcChild, "port");
                    }

                    if(jdbcChild.getNodeName().equals("sid"))
                    {
                        sid = XMLUtil.getNodeValue(jdbcChild);
                    }

                    if(jdbcChild.getNodeName().equals("connectString"))
                    {
                        DBCommon dbCommon = new DBCommon();
                        dbCommon._DB_TYPE = dbType;
                        dbCommon._BACKUP_HOST = backuphost;
                        // When no backup element precedes this one, backupport is still "" and
                        // the backup port keeps its default.
                        if(backupport.length() > 0)
                        {
                            dbCommon._BACKUP_PORT = Integer.parseInt(backupport);
                        }
                        dbCommon._MASTER_HOST = masterhost;
                        // Unlike the backup port, the master port is always parsed, so a
                        // connectString with no master element before it makes parseInt("") throw.
                        dbCommon._MASTER_PORT = Integer.parseInt(masterport);
                        dbCommon._SID = sid;
                        dbCommon._DBNAME = sid;
                        dbCommon._JDBC_TYPE = 1;

                        CommonDatabase db =
                                DatabaseFactory.getDatabase(dbType, dbCommon, false);

                        String connectString = db.getConnectionString(dbCommon);

                        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                        {
                            DefaultLogger.logN(connectString);
                        }

                        // Each connectString element gets its own generated value, built from
                        // whatever values were gathered before it in the same jdbc element.
                        XMLUtil.setValue(doc, jdbcChild, connectString);
                    }
                }
            }
        }
    }

    public static void main(String args[])
    {
        // The installation home must be passed as the first argument; with no arguments this index
        // throws before anything runs.
        String ismHome = args[0];
        try
        {
            // Common.init runs before any file is processed; if it fails, neither configuration
            // file is touched.
            Common.init();
        }
        catch(ISMException ie)
        {
            DefaultLogger.logE(ie, ie.getMessage());
            return;
        }

        PostInstallUtil o = new PostInstallUtil();
        // The two files are processed independently, so a missing first file does not stop the
        // second.
        o.processConfigFile(ismHome + "/properties/ism.xml");
        o.processConfigFile(ismHome + "/properties/console/ism_config.xml");

        try
        {
            File shFile = new File(ismHome + "/bin/postinstall.sh");
            if(shFile.exists())
            {
                // deleteOnExit defers removal until the JVM terminates normally, so the script
                // still exists while this program runs.
                shFile.deleteOnExit();
            }
        }
        catch(Exception e)
        {
            System.err.println("delete failed : " + e.getMessage());
        }
        finally
        {
            // Printed on the error stream whether or not scheduling the deletion failed.
            System.err.println("PostInstallUtil end..");
        }
    }
}
