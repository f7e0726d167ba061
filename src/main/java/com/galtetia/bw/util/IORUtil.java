/*
 * Prints or resets the CORBA object reference stored on a directory entry. Both operations open an
 * initial context through DirLib and look up the entry path. printIor decodes the IOR held by a
 * DirBaseServer or DirBServ into a stub and displays it, while setIor replaces the entry's
 * corbaior attribute with the fixed defaultIor. main reads the -c and -e options and dispatches g
 * to print and c to reset, and failures are logged rather than thrown.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirBaseServer;
import com.vitria.fc.directory.DirLib;
import com.vitria.roi.exchange.IOPExchange;
import com.vitria.roi.marshal.ObjrefStub;

import java.util.Hashtable;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

//print or clear the ior of a directory entry
public class IORUtil {

    private static String defaultIor = "IOR:01000000010000000000000000000000";

    private static void printStub(String ior) {
        ObjrefStub stub = null;

        stub = IOPExchange.unstringify(ior);

        // A null stub is reported as an object that is not activated.
        if (stub != null)
            stub._display(System.out);
        else
            System.err.println("Object is not activated");
    }

    public static void printIor(String entryPath) {
    	try
    	{
	        DirContext dc = DirLib.createInitialContext();
	        Object obj = dc.lookup(entryPath);
	
	        if (obj instanceof DirBaseServer) {
	            DirBaseServer server = (DirBaseServer)obj;
	            printStub(server.getCorbaIor());
	        }
	        else if (obj instanceof DirBServ) {
	            DirBServ server = (DirBServ)obj;
	            printStub(server.getCorbaIor());
	        }
	        else {
	            System.err.println("object type is not supported");
	        }
    	}
        catch (Exception e)
        {
        	DefaultLogger.logE(e,e.getMessage());
        }
    }

    public static void setIor(String entryPath) {
    	try
    	{
	        DirContext dc = DirLib.createInitialContext();
	        // The lookup result is discarded; the call makes a missing entry fail, and get logged,
	        // before any attribute is replaced.
	        dc.lookup(entryPath);
	
	         BasicAttributes attrs = new BasicAttributes("corbaior", defaultIor);
	        dc.modifyAttributes(entryPath, DirContext.REPLACE_ATTRIBUTE, attrs);
    	}
        catch (Exception e)
        {
        	DefaultLogger.logE(e,e.getMessage());
        }
        
    }

    // for utility type
    private static String[]  optionKeys = {"-c", "-e", };
    private static String[]  usageLines = {"command \n g = get, c = clear", "entry name like - /Servers/bserv_name"};
    private static String    utilityTitle = "IOR  Utility Ver 1.0";

    public static void main(String[] args) {

        // Four arguments are the minimum for both options with their values, e.g. -c g -e
        // /Servers/bserv_name.
        if (args.length < 4) {
            Utility.printUsage(utilityTitle, optionKeys, usageLines);
            return;
        }

        Hashtable options = Utility.parseArguments(args);
         String entryName = (String) options.get("-e");
        String command = (String) options.get("-c");
     
        // Any command other than g or c, including a missing -c, prints the usage text.
        if ("c".equals(command))
            setIor(entryName);
        else if ("g".equals(command))
            printIor(entryName);
        else
            Utility.printUsage(utilityTitle, optionKeys, usageLines);
      }

}
