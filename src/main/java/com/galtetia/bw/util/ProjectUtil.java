/*
 * Reads and edits project data stored as serialized XML in the vtserializeddata attribute of
 * directory entries. Each operation fetches that attribute under a project path, parses it with
 * XMLUtil and walks its OBJECT or project-ref nodes; the set command writes the edited XML back
 * with REPLACE_ATTRIBUTE. Constructing an instance opens a directory context and also replaces the
 * static AdminUtil. The static getProject and getActiveProjects therefore need an instance to
 * exist first. main reads the -c, -p, -n and -v flags and runs either set or get.
 */
package com.galtetia.bw.util;

import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectUtil {
	/**
	 * The per-instance directory context, which initContext replaces each time it runs.
	 */
	private DirContext context;
	
	/**
	 * Shared by all instances and overwritten by each successful initContext; it stays null until
	 * one succeeds.
	 */
	private static AdminUtil adminUtil;
	
	private static String usageTitle = "ISM BW Project Utility";
	
	/**
	 * Each entry describes the option at the same index in optionNames.
	 */
	private static String[] usageDescriptions = new String[] {
        "command. s : set value,\n \tg : view value, \n ",
        "project name : /Projects/project_name/version",        
        "property name",
	    "property value"
	};
	private static String[] optionNames = new String[] { 
	    "-c",   "-p",			"-n",           "-v"
    };
	
	public ProjectUtil() {
		initContext();
	}
	
	private void initContext() {
        try {
        	context = AdminUtil.createInitialContext();
        	adminUtil = new AdminUtil();
		} catch(NamingException ex) {
			DefaultLogger.logE(ex, ex.getMessage());
		}
	}
	
	/**
	 * Returns the project-link text of each project-ref element in the DeploymentDescriptor, in
	 * document order. A descriptor with no project-ref gives an empty array. Any failure, such as
	 * a missing entry or attribute, gives null.
	 */
	public final String[] getReferencedProjects(String projectName) {
		String[] result = null;
		try {
		    String fullName = projectName + "/DeploymentDescriptor";
		    Attributes attrs = context.getAttributes(fullName);
		    Attribute attr = attrs.get("vtserializeddata");
		    byte[] data = (byte[])attr.get();
		    Document doc = XMLUtil.getDocument(data);
		    // collect the project-link of every project-ref element
		    NodeList projectList = doc.getElementsByTagName("project-ref");
		    result = new String[projectList.getLength()];
		    for(int i=0; i<projectList.getLength(); i++) {
		        Node node = projectList.item(i);
		        Node linkNode = XMLUtil.getNode(node, "project-link");
		        String projectLink = XMLUtil.getNodeValue(linkNode);
		        result[i] = projectLink;
		    }
		} catch(Exception ex) {
			DefaultLogger.logE(ex, ex.getMessage());
		}
		return result;
	}
	
	public static BWProjectBean getProject(String projectName) {
		return adminUtil.getProject(projectName);
	}
	
	/**
	 * Sets each project's status from checkProject and keeps only projects whose status is not 4,
	 * sorted in BWProjectBean's natural order.
	 */
	public static BWProjectBean[] getActiveProjects(boolean has_only_active) throws Exception {
        BWProjectBean[] projectBeans = adminUtil.getAllProjects(null);

        Vector activeProject = new Vector();

        for (int i=0; i<projectBeans.length; i++) {
            int status = adminUtil.checkProject(projectBeans[i].getFullPath());
            projectBeans[i].setRunningStatus(status);

            if (projectBeans[i].getRunningStatus() != 4) {
                activeProject.add(projectBeans[i]);
            }
        }

        // Collections.sort needs the elements to be Comparable; otherwise it throws
        // ClassCastException.
        Collections.sort(activeProject);
        return (BWProjectBean[])activeProject.toArray(new BWProjectBean[0]);
    }	
	
	/**
	 * Logs every pair stored in ProjectData. An OBJECT whose PROPERTY is "Pair.a" carries the
	 * pair's name in VALUE, and the next OBJECT carries its value. For example, OBJECT(Pair.a,
	 * VALUE=timeout) followed by OBJECT(VALUE=30) logs property timeout with value 30.
	 */
	private void printProperties(String entryName) {
		String propertyName, propertyValue, propertyCategory;		
	    String fullName = entryName + "/ProjectData";
	    Attributes attributes;
	    Attribute attribute;
	    byte[] bytes;
	    Document doc;
	    Node child;
	    Node valueNode;
	    
	    try {
	    	// Reconnects first, so each call works on a freshly created context.
	    	initContext();
	    	
    		attributes = context.getAttributes( fullName );
            
    		attribute = attributes.get("vtserializeddata");
            
    		bytes = (byte[])(attribute.get());
            doc =  XMLUtil.getDocument(bytes);
    		
	        NodeList nodeList = XMLUtil.getElements(doc, "OBJECT");
	        for(int i=0; i<nodeList.getLength(); i++) {
	            child = nodeList.item(i);
	            
	            propertyName = XMLUtil.getAttributeValue(child, "PROPERTY");
	            propertyValue = XMLUtil.getAttributeValue(child, "VALUE");
	            
	            if(propertyName == null) continue;
	          
	            if(propertyName.equals("Pair.a")) {
	            	// Advancing i uses up the value node, so the scan continues after the pair.
	            	i++;
	            	valueNode = nodeList.item(i);
	            	propertyCategory = XMLUtil.getAttributeValue(valueNode, "VALUE");
	            	
	            	DefaultLogger.logN("Name : " + child.getNodeName() + " property : " + propertyValue + " value : " + propertyCategory);
	            	
	            }
	            
	        }
            
    	} catch (Exception ex) {
    		DefaultLogger.logE(ex, ex.getMessage());
    	}		
	}
	
	public static void main(String[] args) {
		
		Hashtable argsTable = Utility.parseArguments(args);
		
		if (!argsTable.containsKey("-c")) {
			Utility.printUsage(usageTitle, optionNames, usageDescriptions);
			return;
		}
		
		String command = (String)argsTable.get("-c");
		
		// Set needs both -n and -p. Get needs only -c and passes a null path when -p is missing.
		if(command.equals("s") && !argsTable.containsKey("-n")) {
			Utility.printUsage(usageTitle, optionNames, usageDescriptions);
			return;
		} else if(command.equals("s") && !argsTable.containsKey("-p")) {
			Utility.printUsage(usageTitle, optionNames, usageDescriptions);
			return;			
		}
		
		ProjectUtil util = new ProjectUtil();				
		
		String fullPath = (String)argsTable.get("-p");
		String propertyName = (String)argsTable.get("-n");
		
		if("s".equals(command)) {
			String propertyValue, propertyCategory;
			
			String tempPropertyValue = (String)argsTable.get("-v");
			
			// Without -v, the matched pair's value is overwritten with an empty string.
			if(!argsTable.containsKey("-v")) {
				DefaultLogger.logN("valus is null. set null data");
				tempPropertyValue = "";
			}
			
			propertyValue = tempPropertyValue;
			
			String fullName = fullPath + "/ProjectData";
		    Attributes attributes;
		    Attribute attribute;
		    byte[] bytes;
		    Document doc;
		    Node child;
		    Node valueNode;
		    
		    try {
		    	util.initContext();
		    	
        		attributes = util.context.getAttributes( fullName );
                
        		attribute = attributes.get("vtserializeddata");
        		
        		bytes = (byte[])(attribute.get());

                doc =  XMLUtil.getDocument(bytes);

        		
		        NodeList nodeList = XMLUtil.getElements(doc, "OBJECT");
		        for(int i=0; i<nodeList.getLength(); i++) {
		            child = nodeList.item(i);
		            
		            String attributeName = XMLUtil.getAttributeValue(child, "PROPERTY");
		            String category = XMLUtil.getAttributeValue(child, "VALUE");
		            
		            if(attributeName == null) continue;
		            
		            // Every pair whose name equals -n is rewritten, not only the first one; the
		            // value node is the OBJECT that directly follows.
		            if(attributeName.equals("Pair.a") && category.equals(propertyName)) {
		            	i++;
		            	valueNode = nodeList.item(i);
		            	propertyCategory = XMLUtil.getAttributeValue(valueNode, "VALUE");

		            	XMLUtil.setAttributeValue(doc, valueNode, "VALUE", propertyValue);
		            	
		            	DefaultLogger.logN("Name : " + child.getNodeName() + " property : " + category + " value : from[" + propertyCategory + "] to[" + propertyValue+ "]");
		            	
		            }
		            
		        }
		        
                // The whole document is serialized and stored back with REPLACE_ATTRIBUTE even
                // when no pair matched; getBytes uses the platform default charset.
                String deployment = XMLUtil.toString(doc, true);
                
                util.context.modifyAttributes(
                          fullName,
                          DirContext.REPLACE_ATTRIBUTE,
                          new BasicAttributes( "vtserializeddata", deployment.getBytes())
                      );
                		        
	    	} catch (Exception ex) {
	    		DefaultLogger.logE(ex, ex.getMessage());
	    	}				
		} else if("g".equals(command)) {
			// Get ignores -n and -v and logs every pair under the path.
			util.printProperties(fullPath);
		} else {
			Utility.printUsage(usageTitle, optionNames, usageDescriptions);
			return;
		}
		
	}
}
