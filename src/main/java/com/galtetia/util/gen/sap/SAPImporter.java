/*
 * Reads RFC function metadata from an SAP system through JCo and turns it into the WComplex and
 * WSimple data-structure model. The result is given back as an XML service description, as an XML
 * list of matching functions, or as rule data written to the database. save, importSchema and
 * searchAsXml each open a destination with connectDestination while _target is null; when _target
 * is set they reuse the destination field and leave it open at that point. connectDestination puts
 * the target's decrypted logon data into the shared SAPDestinationProvider, gets a JCoDestination
 * and pings it; that destination field is then used by every lookup. describeFunction splits a
 * function's parameter lists into an input and an output WComplex, with buildComplex and
 * buildComplexFromFields walking the field trees and mapTypeName converting JCo type codes.
 */
package com.galtetia.util.gen.sap;

import com.galtetia.agent.util.RuleDBImport;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.common.util.sap.SAPDestinationProvider;
import com.galtetia.rule.entity.application.SAPApplication;
import com.galtetia.util.Utility;
import com.galtetia.util.gen.AbstractImporter;
import com.galtetia.w.datastructure.WComplex;
import com.galtetia.w.datastructure.WElement;
import com.galtetia.w.datastructure.WSimple;
import com.galtetia.w.service.WService;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The _target, _apps and _servers fields and the connect, close, getSystem and register helpers
 * used below are inherited through AbstractImporter.
 */
public class SAPImporter extends AbstractImporter {

    /**
     * Written as the recvtype attribute of the Service element that importSchema generates.
     */
    private static String recvType = "RFC";
    /**
     * Set by connectDestination before the ping, so it holds the new destination even when that
     * ping then fails; searchFunctions, save and importSchema all read it.
     */
    private JCoDestination destination = null;


    /* 
     * build JCo connection properties for the target system
     */
    private Properties buildProperties(String targetName) throws ISMException {
        // getSystem runs first; the loop below reads _apps and _servers by the same index, so
        // _servers needs at least as many entries as _apps.
        getSystem(targetName);

        Properties connectProperties = new Properties();

        // Each pass writes the same six keys, so with more than one entry the returned properties
        // hold the host and logon data of the last one; with no entries an empty Properties is
        // returned.
        for (int i = 0; i < _apps.length; i++) {
            String password = _apps[i].getAppUserPwd();
            SAPApplication app = _apps[i].getSAPApplication();

            // A missing stored password stops the build before any decryption is tried.
            if (password == null) {
                throw new ISMException(ErrorCode.DB_NO_USERPASSWORD, ErrorMessage
                        .getMessage(ErrorCode.DB_NO_USERPASSWORD)); // invalid system,app
                                            // password
            } else if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.log("D");
            }

            // decrypt password
            try {
                // The stored value is passed through SeedManager; any exception there is logged
                // and turned into DB_PASSWORD_DECRYPT_FAIL, while a null result is reported
                // separately below as DB_PASSWORD_DECRYPT_ERROR.
                password = SeedManager.applPassword("d",
                        password);
            } catch (Exception e) {
                DefaultLogger.logE(e,
                        "failed to decrypt password :" + e.toString());
                throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_FAIL, ErrorMessage // decrypt
                                                          // password
                        .getMessage(ErrorCode.DB_PASSWORD_DECRYPT_FAIL));
            }

            if (password == null) {
                throw new ISMException(ErrorCode.DB_PASSWORD_DECRYPT_ERROR, ErrorMessage
                        .getMessage(ErrorCode.DB_PASSWORD_DECRYPT_ERROR)); // failed to decrypt : system,app
                                            // password
            }

            // These are the JCo keys for application server host, system number, client, user,
            // password and logon language; the host comes from the server entry with the same
            // index as this application.
            connectProperties.setProperty(DestinationDataProvider.JCO_ASHOST,
                    _servers[i].getIpAddress());
            connectProperties.setProperty(DestinationDataProvider.JCO_SYSNR,
                    app.getSystemNumber());
            connectProperties.setProperty(DestinationDataProvider.JCO_CLIENT,
                    app.getClientNumber());
            connectProperties.setProperty(DestinationDataProvider.JCO_USER,
                    _apps[i].getAppUserID());
            connectProperties.setProperty(DestinationDataProvider.JCO_PASSWD,
                    password);
            connectProperties.setProperty(DestinationDataProvider.JCO_LANG,
                    app.getClientLanguage());
        }

        return connectProperties;
    }

    /**
     * Connect to SAP target. If _system,_app not assigned properly, connect
     * fails.
     * 
     * @throws ISMException
     */
    private void connectDestination(String targetName) throws ISMException {
        try {
            // connect() runs first; any exception from the whole sequence, including a failed ping
            // or a failure inside buildProperties, is logged and wrapped as DB_CONNECT_FAIL.
            connect();

        	SAPDestinationProvider prdp = SAPDestinationProvider.getInstance();

            // The properties are stored under targetName before the destination is looked up, so
            // JCoDestinationManager resolves that name from the values just built.
            prdp.changeProperties(targetName, buildProperties(targetName));

            // Registration happens only while no provider is registered, so repeated connections
            // in one process change the properties without registering again.
            if (!Environment.isDestinationDataProviderRegistered())
                Environment.registerDestinationDataProvider(prdp);

            // ping to check destination status.
            destination = JCoDestinationManager.getDestination(targetName);
            // The ping makes a round trip to the system, so an unreachable host or a rejected
            // logon fails here rather than at the first function lookup.
            destination.ping();

        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to connect to SAP");
            throw new ISMException(ErrorCode.DB_CONNECT_FAIL, e);
        }
    }


    /*
     * convert jco function to wcomplex.
     */
    private WComplex[] describeFunction(JCoFunction function) {
        // Index 0 holds the input side and index 1 the output side; save and importSchema read
        // them in this order.
        WComplex[] retValue = new WComplex[2];

        WComplex inputComplex;//for In Parameters

        inputComplex = new WComplex();
        // Names follow the function name: a function Z_READ gives Z_READ.in and Z_READ.out.
        inputComplex.setName(function.getName() + ".in");
        inputComplex.setInoutType(WComplex.INPUT_TYPE);
        inputComplex.setDatastructureType(WComplex.COMPLEX_SAP);

        WComplex outputComplex;//for Out Parameters

        outputComplex = new WComplex();
        outputComplex.setName(function.getName() + ".out");
        outputComplex.setInoutType(WComplex.OUTPUT_TYPE);
        outputComplex.setDatastructureType(WComplex.COMPLEX_SAP);

        JCoParameterList parameters = null;

        // A parameter list that JCo reports as null is skipped, so a function without imports
        // gives an input complex with no import child.
        if ((parameters = function.getImportParameterList()) != null) {
            inputComplex.addChild(buildComplex("import", parameters.iterator()));
        }

        if ((parameters = function.getTableParameterList()) != null) {
            // The same WComplex object, not a copy, becomes a child of both sides, since RFC table
            // parameters carry data in both directions.
            WComplex newChild = buildComplex("table", parameters.iterator()); 
            inputComplex.addChild(newChild);
            outputComplex.addChild(newChild);
        }

        // Children end up ordered import then table on the input side, and table then export on
        // the output side.
        if ((parameters = function.getExportParameterList()) != null) {
            outputComplex.addChild(buildComplex("export", parameters.iterator()));
        }
        retValue[0] = inputComplex;
        retValue[1] = outputComplex;

        return retValue;
    }

    /*
     * build WComplex by iterating JCoField
     */
    private WComplex buildComplex(String name, Iterator fieldIt) {
        // Produces one child per top-level parameter: a STRUCT_TYPE complex for a structure, a
        // TABLE_EMBED_TYPE complex for a table, and a WSimple for any other field.
        WComplex retValue = new WComplex();

        retValue.setName(name);
        retValue.setDatastructureType(WComplex.COMPLEX_SAP);

        while (fieldIt.hasNext()) {
            JCoField field = (JCoField) fieldIt.next();
            // Inside a structure only flat fields are kept, while the table branch below recurses
            // into nested tables and structures.
            if (field.isStructure()) {//JCoStructure
            	WComplex newChild = new WComplex();
            	retValue.addChild(newChild);
            	newChild.setComplexType(WComplex.STRUCT_TYPE);
            	newChild.setDatastructureType(WComplex.COMPLEX_SAP);
            	newChild.setName(field.getName());
            	
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoStructure : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}
            	JCoStructure innerStructure = field.getStructure();
            	JCoFieldIterator jcoFieldIterator = innerStructure.getFieldIterator();
            	while(jcoFieldIterator.hasNextField()) {
            		JCoField newField = jcoFieldIterator.nextField();
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                		DefaultLogger.log("field JCoStructure's : "+newField.getName()
                				+"]["+newField.getClass().getName()+"["+newField.getType()+"]");
                	}            		
                	// prevent inner Table/Struct to be included as WSimple
                	int fieldTypeIdx = newField.getType();
                	int fieldMaxLen = newField.getLength();
                	// A nested structure or table field produces no child at all, so its contents
                	// are absent from the resulting model.
                	if (fieldTypeIdx == JCoMetaData.TYPE_STRUCTURE 
                			|| fieldTypeIdx == JCoMetaData.TYPE_TABLE){
                		// nested structure or table: skipped
                	} else {
                    	// Example: a DATE field of length 8 becomes a WSimple of type DATE, max
                    	// length 8 and format yyyyMMdd; a TIME field also maps to type DATE and is
                    	// told apart only by the HHmmss format.
                    	String fieldTypeName = mapTypeName(newField.getType());
                    	WSimple simple = new WSimple();
                    	simple.setName(newField.getName());
                    	simple.setType(fieldTypeName);
                    	simple.setMaxLength(fieldMaxLen);
                    	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
                    		simple.setFormat("yyyyMMdd");
                    	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
                    		simple.setFormat("HHmmss");
                    	}
                    	newChild.addChild(simple);
                	}
            	}
            } else if (field.isTable()){// JCoTable 
            	// The table's columns are read from its field iterator, so the child describes one
            	// row's layout, not the row data.
            	WComplex newChild = new WComplex();
            	retValue.addChild(newChild);         	
            	newChild.setComplexType(WComplex.TABLE_EMBED_TYPE);
            	newChild.setDatastructureType(WComplex.COMPLEX_SAP);
            	newChild.setName(field.getName());
            	
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoTable : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}
            	JCoTable innerTable = field.getTable();
            	JCoFieldIterator jcoFieldIterator = innerTable.getFieldIterator();
            	while(jcoFieldIterator.hasNextField()) {
            		JCoField newField = jcoFieldIterator.nextField();
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                		DefaultLogger.log("-- field JCoTable's : "+newField.getName()
                				+"]["+newField.getClass().getName()+"["+newField.getType()+"]");
                	}   
                	int fieldTypeIdx = newField.getType();
                	int fieldMaxLen = newField.getLength();
                	String tmpFieldname = newField.getName();
                	String fieldTypeName = mapTypeName(newField.getType());
                	// A column that is itself a table or structure is described by
                	// buildComplexFromFields, which can call back into buildComplex, so the depth
                	// follows the nesting in the SAP metadata.
                	if (fieldTypeIdx == JCoMetaData.TYPE_TABLE) {//nested table
                		JCoTable tmpJCoTable = newField.getTable();
                    	newChild.addChild(
                    			buildComplexFromFields(tmpFieldname, tmpJCoTable.getFieldIterator()));
                	} else if (fieldTypeIdx == JCoMetaData.TYPE_STRUCTURE) {
                		JCoStructure tmpJCoStruct = newField.getStructure();
                		newChild.addChild(
                    			buildComplexFromFields(tmpFieldname, tmpJCoStruct.getFieldIterator()));
                	} else {//table fields
                    	WSimple simple = new WSimple();
                    	simple.setName(newField.getName());
                    	simple.setType(fieldTypeName);
                    	simple.setMaxLength(fieldMaxLen);
                    	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
                    		simple.setFormat("yyyyMMdd");
                    	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
                    		simple.setFormat("HHmmss");
                    	}
                    	newChild.addChild(simple);
                	}
            	}
            } else {//simple fields
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoField : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}           
            	// Flat parameters become direct WSimple children of the list complex rather than
            	// being wrapped in a complex of their own.
            	int fieldTypeIdx = field.getType();
            	int fieldMaxLen = field.getLength();
            	String fieldTypeName = mapTypeName(field.getType());
            	WSimple simple = new WSimple();
            	simple.setName(field.getName());
            	simple.setType(fieldTypeName);
            	simple.setMaxLength(fieldMaxLen);
            	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
            		simple.setFormat("yyyyMMdd");
            	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
            		simple.setFormat("HHmmss");
            	}
            	retValue.addChild(simple);
            }
        }
        return retValue;
    }
    
    /**
     * Performs the same conversion as buildComplex but is driven by a JCoFieldIterator, so it can
     * describe the columns of a nested table or the fields of a nested structure; the returned
     * complex is named after that field.
     */
    private WComplex buildComplexFromFields(String name, JCoFieldIterator fieldIt) {
        WComplex retValue = new WComplex();

        retValue.setName(name);
        retValue.setDatastructureType(WComplex.COMPLEX_SAP);

        while (fieldIt.hasNextField()) {
            JCoField field = fieldIt.nextField();
            // Unlike in buildComplex, a structure here keeps nested members: a nested table is
            // described through buildComplex and a nested structure comes back into this method.
            if (field.isStructure()) {//JCoStructure
            	WComplex newChild = new WComplex();
            	retValue.addChild(newChild);
            	newChild.setComplexType(WComplex.STRUCT_TYPE);
            	newChild.setDatastructureType(WComplex.COMPLEX_SAP);
            	newChild.setName(field.getName());
            	
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoStructure : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}
            	JCoStructure innerStructure = field.getStructure();
            	JCoFieldIterator jcoFieldIterator = innerStructure.getFieldIterator();
            	while(jcoFieldIterator.hasNextField()) {
            		JCoField newField = jcoFieldIterator.nextField();
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                		DefaultLogger.log("field JCoStructure's : "+newField.getName()
                				+"]["+newField.getClass().getName()+"["+newField.getType()+"]");
                	}            		
                	int fieldTypeIdx = newField.getType();
                	int fieldMaxLen = newField.getLength();
                	String tmpFieldname = newField.getName();
                	
                	if (fieldTypeIdx == JCoMetaData.TYPE_TABLE) {//nested table
                		JCoTable tmpJCoTable = newField.getTable();
                    	// The table's iterator() yields JCoField objects, which matches the cast
                    	// that buildComplex applies to each element.
                    	newChild.addChild(
                    			buildComplex(tmpFieldname, tmpJCoTable.iterator()));
                	}else if (fieldTypeIdx == JCoMetaData.TYPE_STRUCTURE) {//nested struc
                		JCoStructure tmpJCoStruct = newField.getStructure();
                		newChild.addChild(
                    			buildComplexFromFields(tmpFieldname, tmpJCoStruct.getFieldIterator()));
                	} else {
                    	String fieldTypeName = mapTypeName(newField.getType());
                    	WSimple simple = new WSimple();
                    	simple.setName(newField.getName());
                    	simple.setType(fieldTypeName);
                    	simple.setMaxLength(fieldMaxLen);
                    	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
                    		simple.setFormat("yyyyMMdd");
                    	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
                    		simple.setFormat("HHmmss");
                    	}
                    	newChild.addChild(simple);
                	}
            	}
            } else if (field.isTable()){// JCoTable 
            	// Every column of a table met here becomes a WSimple child; columns are not
            	// checked for table or structure type and take whatever name mapTypeName gives
            	// their code.
            	WComplex newChild = new WComplex();
            	retValue.addChild(newChild);
     
            	newChild.setComplexType(WComplex.TABLE_EMBED_TYPE);
            	String tmpFieldname = field.getName();
            	newChild.setName(tmpFieldname);
            	
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoTable : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}
            	JCoTable innerTable = field.getTable();
            	JCoFieldIterator jcoFieldIterator = innerTable.getFieldIterator();
            	
            	while(jcoFieldIterator.hasNextField()) {
            		JCoField newField = jcoFieldIterator.nextField();
                	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                		DefaultLogger.log("-- field JCoTable's : "+newField.getName()
                				+"]["+newField.getClass().getName()+"["+newField.getType()+"]");
    				// At verbose level this also logs each column's current value next to the
    				// table name.
    				DefaultLogger.log("++++ IMPORT PARAM Table Type :"+tmpFieldname+" ["+newField.getName()+"]"+newField.getValue()+"]");

                	}
                	int fieldTypeIdx = newField.getType();
                	int fieldMaxLen = newField.getLength();
                	String fieldTypeName = mapTypeName(newField.getType());
                	WSimple simple = new WSimple();
                	simple.setName(newField.getName());
                	simple.setType(fieldTypeName);
                	simple.setMaxLength(fieldMaxLen);
                	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
                		simple.setFormat("yyyyMMdd");
                	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
                		simple.setFormat("HHmmss");
                	}
                	newChild.addChild(simple);                     	                	
                	
            	}
            } else {//simple fields
            	if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            		DefaultLogger.log("field JCoField : "+field.getName()
            				+"]["+field.getClass().getName()+"["+field.getType()+"]");
            	}           
            	// Same flat-field mapping as in buildComplex, with DATE and TIME fields getting
            	// their yyyyMMdd and HHmmss formats.
            	int fieldTypeIdx = field.getType();
            	int fieldMaxLen = field.getLength();
            	String fieldTypeName = mapTypeName(field.getType());
            	WSimple simple = new WSimple();
            	simple.setName(field.getName());
            	simple.setType(fieldTypeName);
            	simple.setMaxLength(fieldMaxLen);
            	if (fieldTypeIdx==JCoMetaData.TYPE_DATE) {
            		simple.setFormat("yyyyMMdd");
            	} else if (fieldTypeIdx==JCoMetaData.TYPE_TIME) {
            		simple.setFormat("HHmmss");
            	}
            	retValue.addChild(simple);
            }
        }
        return retValue;
    }

    /**
     * convert TYPE of JCOFunction to TYPE of WDatastructure.
     * @param jtype
     * @return
     */
    private static String mapTypeName(int jtype) {
        // Checks run top to bottom and the first match wins: CHAR and STRING give CHAR, INT and
        // NUM give NUMBER, DATE and TIME both give DATE, the literal codes 7, 9 and 10 give
        // NUMBER, and every other code falls through to CHAR.
        if (jtype == JCoMetaData.TYPE_CHAR)
            return "CHAR";
        else if (jtype == 7)
            return "NUMBER";
        else if (jtype == JCoMetaData.TYPE_INT)
            return "NUMBER";
        else if (jtype == JCoMetaData.TYPE_DATE)
            return "DATE";
        else if (jtype == JCoMetaData.TYPE_TIME)
            return "DATE";
        else if (jtype == JCoMetaData.TYPE_NUM)
            return "NUMBER";
        else if (jtype == JCoMetaData.TYPE_STRING)
            return "CHAR";
        else if (jtype == 7)
            return "NUMBER";
        else if (jtype == 10)
            return "NUMBER";
        else if (jtype == 9)
            return "NUMBER";
        else
            return "CHAR";
    }
    
    /**
     * search sap function list.
     * 
     * @param filter search filter
     * @param groupName groupName must be input or null
     * @param language
     * @return found functions
     * @throws Exception
     */

    private SapImportHolder[] searchFunctions(String filter, 
    		String groupName, String language) throws Exception{

        // The search itself runs on the SAP side in the function module RFC_FUNCTION_SEARCH,
        // looked up in the destination's repository.
        final String SEARCH_FUNCTION_NAME = "RFC_FUNCTION_SEARCH";
        JCoFunction function;
        JCoParameterList importParam; 
        JCoParameterList tableParam;
        JCoField curField;
        
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.log(
                    "search function list with "
                            + SEARCH_FUNCTION_NAME);
        }

        try {
            function = destination.getRepository().getFunction(
                    SEARCH_FUNCTION_NAME);
            // A repository that does not know the module returns null, which is turned into
            // SAP_FUNCTION_NOT_EXIST.
            if (function == null) {

                throw new ISMException(ErrorCode.SAP_FUNCTION_NOT_EXIST,
                        "function " + SEARCH_FUNCTION_NAME + " not found in SAP."); // function not
                                                                    // found.
            } //the function - "RFC_FUNCTION_SEARCH"

            importParam = function.getImportParameterList();

            /*
             *  set function name filter. filter should be come with *. - a* -
             * b* ...
             */
            for (Iterator it = function.getImportParameterList().iterator(); it.hasNext();) {
                curField = (JCoField) (it.next());
                if (curField.getName().equals("FUNCNAME")) {
                    // Example: filter BAPI_USER becomes BAPI_USER*, while a null or blank filter
                    // becomes * so every function name matches.
                    if (filter != null && filter.trim().length() > 0)
                        filter = filter + "*";
                    else 
                        filter="*";
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.log("set function name filter[" + filter
                                + "]");
                    }

                    importParam.setValue(curField.getName(), filter);
                } else if (curField.getName().equals("GROUPNAME")) {
                    // A null or blank group name is passed to the module unchanged.
                    if (groupName != null && groupName.trim().length() > 0)
                        groupName = groupName + "*";

                    importParam.setValue(curField.getName(), groupName);
                } else if (curField.getName().equals("LANGUAGE"))
                    importParam.setValue(curField.getName(), language);
            } //for

            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.log("search parameter " + importParam.toXML());
            }

            // Runs the search remotely on the destination opened by connectDestination.
            function.execute(destination);

            // ABAP exceptions listed for the function are only logged at verbose level; they do
            // not stop the result tables from being read.
            AbapException[] excps = function.getExceptionList();

            if (excps != null) {
                for (AbapException excp: excps) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.log("exception : "
                                + excp.getMessage());
                    }
                }
            }

            /*
             * search result
             */
            JCoTable jt;
            JCoFieldIterator fIter;
            JCoField curFld;
            tableParam = function.getTableParameterList();

            Iterator it = tableParam.iterator();
            SapImportHolder holder = null;
            Vector result = new Vector();
            // Every table parameter is read and each of its rows becomes one holder; parameters
            // that are not tables are skipped.
            while (it.hasNext()) {
                curField = (JCoField) (it.next());

                if (curField.isTable()) {
                    jt = curField.getTable();
                    int rowNum = jt.getNumRows();
                    // firstRow with a do/while on nextRow visits each row once; the row count
                    // check keeps an empty table from being read.
                    if (rowNum > 0) {
                        jt.firstRow();
                        do {
                            fIter = jt.getFieldIterator();
                            holder = new SapImportHolder(this);
                            while (fIter.hasNextField()) {
                                curFld = fIter.nextField();

                                // Columns are matched by name: FUNCNAME goes to first, GROUPNAME
                                // to second, STEXT to third, APPL to fourth and HOST to fifth;
                                // other columns are ignored and a slot with no matching column is
                                // left untouched.
                                if (curFld.getName().equals("FUNCNAME")) {
                                    holder.first = curFld.getValue();
                                }
                                if (curFld.getName().equals("GROUPNAME")) {
                                    holder.second = curFld.getValue();
                                }
                                if (curFld.getName().equals("STEXT")) {
                                    holder.third = curFld.getValue();
                                }
                                if (curFld.getName().equals("APPL")) {
                                    holder.fourth = curFld.getValue();
                                }
                                if (curFld.getName().equals("HOST")) {
                                    holder.fifth = curFld.getValue();
                                }

                            }

                            result.add(holder);

                        } while (jt.nextRow());
                    }
                }
            }
            // An empty array comes back when no table has rows.
            return (SapImportHolder[]) result
                   .toArray(new SapImportHolder[0]);
        } catch (Exception e) {
            // The logged filter is the one after the wildcard was added; the exception itself is
            // rethrown unchanged.
            DefaultLogger.logE(e,
                    "failed to get function list with ["+filter+"]["+e.getMessage()+"]");
            throw e;
        }

    }

    
    /**
     * save imex schema data into database
     *
     * @param targetSystemName target system name
     * @param impexSchema impexschema definition
     * @throws Exception
     */
    @Override
    public void save(String targetSystemName, String impexSchema)
            throws Exception {

        WComplex[] wcomplexes;
        // The schema is XML such as importSchema builds: servicename names the SAP function and
        // inbound selects the registration branch below.
        Document srcDoc = XMLUtil.getDocument(impexSchema.getBytes());
        Element rootElement = srcDoc.getDocumentElement();
        String functionName = XMLUtil.getAttributeValue(rootElement,
                "servicename");
        String inbound = XMLUtil.getAttributeValue(rootElement, "inbound");
        boolean customConnection = false; 
        
        // With no _target, the system is loaded and a destination opened here, then closed right
        // after the metadata lookup; otherwise the existing destination is used and left open at
        // that point.
        if (_target == null) {
            getSystem(targetSystemName);
            connectDestination(targetSystemName);
        } else {
            customConnection = true;
        }

        JCoFunction function = null; 

        try {
            // A function name unknown to the repository yields null, and describeFunction then
            // fails on it with a NullPointerException.
            function = destination.getRepository()
                    .getFunction(functionName);

            wcomplexes = describeFunction(function);
            
        } catch (JCoException ex) {
            throw (ex);
        } finally {
            if (!customConnection) close();
        }

        Document doc = null;
        String serviceDataName = functionName;

        try {
            // A Rule document is built for the register helpers to append to, and its text is
            // handed to RuleDBImport afterwards.
            doc = XMLUtil.createDocument();
            Element docElement = doc.createElement("Rule");
            doc.appendChild(docElement);

            int inputType = INPUT_DATA, outputType = OUTPUT_DATA;

            // The service gets the .in complex as its input and the .out complex as its output.
            WService wservice = new WService();
            wservice.setName(serviceDataName);
            wservice.addInput(wcomplexes[0]);
            wservice.adOutput(wcomplexes[1]);
            wservice.setServiceType(SERVICE_SAP);

            // In both branches the .in complex is registered with OUTPUT_DATA and the .out complex
            // with INPUT_DATA, and the .in one is registered first, since Java evaluates arguments
            // left to right; the branches differ only in where the .in ID goes in
            // registerAsService, next to last here and last below.
            if (Boolean.parseBoolean(inbound)) {
                registerAsService(doc, docElement, null, wservice,
                        serviceDataName, registerAsDataStructure(doc, docElement,
                                outputType, serviceDataName, new WElement[] { wcomplexes[0] }),
                        registerAsDataStructure(doc, docElement, inputType, serviceDataName,
                                new WElement[] { wcomplexes[1] }));
            } else {
                // The .in ID is taken first so the registration order matches the branch above,
                // then passed as the last argument.
                String inputRuleID = registerAsDataStructure(doc, docElement, outputType,
                        serviceDataName, new WElement[] { wcomplexes[0] });

                registerAsService(doc, docElement, null, wservice,
                        serviceDataName, registerAsDataStructure(doc, docElement,
                                inputType, serviceDataName, new WElement[] { wcomplexes[1] }), inputRuleID);

            }

            // A failure here is logged twice, once here and once by the outer catch, before it is
            // rethrown.
            try {
                RuleDBImport rdbi = new RuleDBImport();
                rdbi.importSchema(XMLUtil.toString(doc));
            } catch (Exception ex) {
                DefaultLogger.logE(ex, "failed to import schema");
                throw ex;
            }
        } catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to save data");
            throw ex;
        } finally {
            // close() runs here whatever customConnection is, so a connection reused through
            // _target is closed at the end of save, and one opened here is closed a second time.
            close();
        }
    }

    /**
     * service description xml.
     *
     * @param targetSystemName target system name
     * @param functionName function name you want to know
     * @return xml string
     * @throws Exception
     */
    @Override
    public String importSchema(String targetSystemName, String functionName) 
            throws Exception  {
        boolean customConnection = false;
        
        // Unlike save, getSystem is not called here directly; connectDestination reaches it
        // through buildProperties.
        if (_target == null) {
            connectDestination(targetSystemName);
        } else {
            customConnection = true;
        }

        JCoFunction function;

        WComplex[] wcomplexes = null;
        
        try {
            // Metadata is fetched and converted while connected; the connection can be closed
            // before the XML is built because only the WComplex objects are needed after this.
            function = destination.getRepository().getFunction(functionName);
            wcomplexes = describeFunction(function);
        } catch (JCoException ex) {
            throw (ex);
        } finally {
            if (!customConnection) close();
        }
 
        // Each side's toXML is appended as it is inside the Service element, input first.
        String inputXml = wcomplexes[0].toXML();
        String outputXml = wcomplexes[1].toXML();
        String serviceDataName = functionName;

        StringBuffer retBuffer = new StringBuffer();

        // The DOCTYPE declares nbsp, which XML does not predefine, together with the predefined
        // entities, so content that uses &nbsp; still parses.
        retBuffer.append("<?xml version=\"1.0\"?>\n");
        retBuffer.append("<!DOCTYPE Service [\n");
        retBuffer.append("<!ENTITY nbsp \"&#160;\">\n");
        retBuffer.append("<!ENTITY gt \"&#62;\">\n");
        retBuffer.append("<!ENTITY lt \"&#60;\">\n");
        retBuffer.append("<!ENTITY amp \"&#38;\">\n");
        retBuffer.append("<!ENTITY quot \"&#34;\">\n");
        retBuffer.append("]>\n");

        // inbound is always true in this output, so handing it to save takes the inbound branch;
        // servicename is inserted without escaping, e.g. Z_READ gives <Service inbound="true"
        // recvtype="RFC" servicename="Z_READ">.
        retBuffer.append("<Service inbound=\"true\" ");
        retBuffer.append("recvtype=\"").append(recvType).append("\" ");
        retBuffer.append("servicename=\"").append(serviceDataName).append("\">\n");
        retBuffer.append(inputXml);
        retBuffer.append(outputXml);
        retBuffer.append("</Service>\n");
        
        // At NORMAL level the whole generated document is logged.
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.log("generated xml ["
                    + retBuffer.toString() + "]");
        }

        return retBuffer.toString();
    }

    /**
     * @param targetName
     * @param searchFilter
     * @param groupName
     * @param language
     * @return xml string
     * @throws Exception
     */
    @Override
    public String searchAsXml(String targetName, String searchFilter,
            String groupName, String language) throws Exception {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.log("SAP searchAsXml input param info [systemid="+targetName+"]["
                    +"filter="+searchFilter+"][groupname="+groupName+"][language="+language+"]");
        }
        boolean customConnection = false;
        
        // Connection failures propagate from here, since this call is outside the try block below.
        if (_target == null) {
            // connectDestination loads getSystem automatically.
            connectDestination(targetName);
        } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.log("target information is already loaded. skip loading");
            }
            customConnection = true;
        }
         
        StringBuffer sb = new StringBuffer();
        try {
            // Exceptions from the search are only logged by the catch below; nothing has been
            // appended when searchFunctions fails, so the method then returns an empty string
            // instead of throwing.
            SapImportHolder[] holders = searchFunctions(searchFilter, groupName, language);

            sb.append("<?xml version=\"1.0\"?>\n");
            sb.append("<!DOCTYPE Functions [\n");
            sb.append("<!ENTITY nbsp \"&#160;\">\n");
            sb.append("<!ENTITY gt \"&#62;\">\n");
            sb.append("<!ENTITY lt \"&#60;\">\n");
            sb.append("<!ENTITY amp \"&#38;\">\n");
            sb.append("<!ENTITY quot \"&#34;\">\n");
            sb.append("]>\n");
            sb.append("<Functions>\n");

            // Each holder gives one Function element; name, group, appl and host are written
            // unescaped, and a null in any of them prints as the text null.
            if (holders != null) {
                for (SapImportHolder holder : holders) {
                    // Only the description is escaped, with & replaced first so the entities added
                    // afterwards are not escaped again: A<B & "C" becomes A&lt;B &amp;
                    // &quot;C&quot;.
                    String sbf = new String();
                    sbf = "<Function ";
                    // name
                    sbf = sbf + "name=\"" + holder.first + "\" ";
                    // group 
                    sbf = sbf + "group=\"" + holder.second + "\" ";
                    // description
                    sbf += "description=\"" + ((holder.third == null) ? ""
                            : holder.third.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;")) + "\" ";
                    // application
                    sbf = sbf + "appl=\"" + holder.fourth + "\" ";
                    // host
                    sbf = sbf + "host=\"" + holder.fifth + "\">";

                    sbf = sbf + "</Function>";
                    sb.append(sbf).append("\n");
                }
            }

            sb.append("</Functions>\n");
        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to get function list");
        } finally {
            // The destination is closed only when this call opened it.
            if (!customConnection)
                close();
        }
        return sb.toString();
    }

    /**
     * test driver code
     */
    public static void main(String[] argv) {
        SAPImporter impl = new SAPImporter();

        // Options: -s system ID (nothing runs without it), -f function name, -c command (list,
        // import or save) and -w search filter.
        Hashtable params = Utility.parseArguments(argv);

        String tmpSystemID = (String) params.get("-s");
        String functionName = (String) params.get("-f");
        String cmd = (String) params.get("-c");
        String searchString = (String) params.get("-w");

        /*
         * required parameter systemid
         */
        if (tmpSystemID != null) {
            try {
                Common.init();
                // The destination is opened here once; each command still goes through its own
                // _target check before using it.
                impl.connectDestination(tmpSystemID);
                if (cmd != null && cmd.equals("list")) {
                    // print function list string
                    System.out.println("search rfc functions with filter ["
                            + searchString + "]");
                    String resultXml = impl.searchAsXml(tmpSystemID, searchString, null,
                            null);
                    System.out.println(resultXml);
                    
                } else if (cmd != null && cmd.equals("import")) {
                    String resultXml = impl.importSchema(tmpSystemID,
                            functionName);
                    System.out.println(resultXml);
                } else if (cmd != null && cmd.equals("save")) {
                    // save reuses the XML just generated by importSchema, so the function is
                    // described, printed and then stored through the inbound branch.
                    String resultXml = impl.importSchema(tmpSystemID,
                            functionName);
                    System.out.println(resultXml);
                    impl.save(tmpSystemID, resultXml);
                }

                // With a missing or unknown -c the driver only connects and closes.
                impl.close();
            } catch (Exception e) {
                // Errors are printed with their stack trace and not rethrown.
                e.printStackTrace();
            }
        }
    }
}
