/*
 * Generates a web service project for one service id in five steps run from main: create
 * directories, render a Java source, render services.xml, render an Ant build.xml, then run that
 * build in-process. The private constructor first loads a configuration file into the JVM system
 * properties, and each step reads its template path and name from them. Steps pass results through
 * static fields: createFolders sets rootPath, packagePath and metaInfPath, and generateJavaSource
 * sets projectName. Later steps read these fields, so the order in main must be kept.
 */
package com.galtetia.webservice;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * 
 * file : WebServiceGenerator.java 
 *
 * <p>
 * Parameter
 *    서비스명
 *    
 * <br>1. Folder Creation !
 * <br>2. Java Source Creation 
 * <br>3. XML Source Creation 
 * <br>4. Build File Creation !
 * <br>5. Ant Build execute!!
 * <p>
 */
public class WebServiceGenerator {

/*
 * 전역 변수 선언 start
 * 설정 파일로 정의 한 값들을 읽어와 담아 놓기 위한 전역 변수
 */
private static String buildTemplateName 			= null;
/**
 * Template locations are reread from system properties when the matching step starts, so each
 * value matters only inside that step.
 */
private static String buildTemplatePath           	= null;
private static String javaTemplateName 				= null;
private static String javaTemplatePath            	= null;
private static String xmlTemplateName 				= null;
private static String xmlTemplatePath             	= null;

private static Logger logger = Logger.getLogger(WebServiceGenerator.class);

/**
 * Set by createFolders to packagePath plus META-INF; services.xml is written here.
 */
private static String metaInfPath 				= null;
private static String[] packageNames			= null;
private static String packageName				= null; // for build.xml;
/**
 * Deepest package directory built by createFolders; the Java source goes here, and it is also
 * passed to the build template.
 */
private static String packagePath				= null;
/**
 * Set by generateJavaSource and read again by generateXmlFile, so the XML step depends on the Java
 * step having run first.
 */
private static String projectName 				= null; // for java;
/**
 * ism.initial.path followed directly by the service id; build.xml is written here.
 */
private static String rootPath                	= null;
private static String srcPath 					= null;

/**
 * Renders the build template into rootPath/build.xml, using the service id, packagePath from
 * createFolders and the ism.packname property. Any I/O or template error is logged and returns
 * false, so main stops before running Ant.
 */
private static boolean generateBuildFile(String serviceName) {

    logger.info("");
    logger.info("============== 4. Build File Creation!  ==============");
    logger.info(".....");

    buildTemplatePath = System.getProperty("ism.templet.build.path");
    buildTemplateName = System.getProperty("ism.templet.build.name");
    packageName       = System.getProperty("ism.packname");

    logger.info("eai_templet_build_path ["+buildTemplatePath+"]");
    logger.info("eai_templet_build_name ["+buildTemplateName+"]");

    Configuration cfg = new Configuration();

    try{
		cfg.setDirectoryForTemplateLoading(new File(buildTemplatePath));
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		Template temp = cfg.getTemplate(buildTemplateName);
		     
		Map root = new HashMap();
		root.put("interfacename", serviceName);
		root.put("pakagepath", packagePath);
		root.put("pakagename", packageName);
		     
		logger.info("XML File path ["+rootPath+"/build.xml"+"]");
		
		// Any existing build.xml is overwritten, and the flush pushes the rendered text to the
		// file before runAnt parses it.
		Writer out = new OutputStreamWriter(new FileOutputStream(rootPath+"/build.xml"));
		temp.process(root, out);
		out.flush();
    
    } catch (IOException e) {
        logger.fatal(e.getMessage(), e);
        return false;
    } catch (TemplateException e) {
        logger.fatal(e.getMessage(), e);
        return false;
    }
    
    logger.info("...");
    logger.info("==============  Build File Creation END  ==============");
    logger.info("");

    return true;
}

/**
 * Build failures are printed and rethrown, so main reports failure after a failed Ant run.
 */
private static void runAnt(){
    logger.info("");
    logger.info("============== 5. Ant Excute   ==============");
    logger.info(".....");

    String buildFilePath = rootPath+"/build.xml";
    logger.info("Build file path ["+buildFilePath+"]");

    // ant.file is set as a user property to the absolute build file path, as the Ant launcher
    // does.
    final File projectFile = new File(buildFilePath);

    Project project = new Project();
    project.setUserProperty("ant.file", projectFile.getAbsolutePath());
    // Sends Ant output at info level and above to stdout, and errors to stderr.
    DefaultLogger consoleLogger = new DefaultLogger();
    consoleLogger.setErrorPrintStream(System.err);
    consoleLogger.setOutputPrintStream(System.out);
    consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
    project.addBuildListener(consoleLogger);

	try
	{
        // The order matters: init sets up the project's built-in definitions, the helper is
        // registered before parse reads build.xml, and the default target is known only after
        // parsing.
        project.fireBuildStarted();
        project.init();
        ProjectHelper helper = ProjectHelper.getProjectHelper();
        project.addReference("ant.projectHelper", helper);
        helper.parse(project, projectFile);
        project.executeTarget(project.getDefaultTarget());
        project.fireBuildFinished(null);
	} catch (BuildException e)
    {
        e.printStackTrace(); 
        throw e;
    }

    logger.info("");
    logger.info("============== END  ==============");
    logger.info(".....");
}

/**
 * Renders the Java template into packagePath/<id>.java. For id Order, the model gets classname
 * Order and methodname OrderService, plus the ism.projectname value and the current time as
 * yyyy/MM/dd HH:mm:ss.
 */
private static boolean generateJavaSource(String serviceName) {

    logger.info("");
    logger.info("============== 2. Java Source Creation!  ==============");
    logger.info(".....");

    javaTemplatePath = System.getProperty("ism.templet.java.path");
    javaTemplateName = System.getProperty("ism.templet.java.name");
    projectName      = System.getProperty("ism.projectname");

    logger.info("eai_templet_java_path ["+javaTemplatePath+"]");
    logger.info("eai_templet_java_name ["+javaTemplateName+"]");
    logger.info("project_name ["+projectName+"]");

    // Stays false on both catch paths, so a failed render returns false.
    boolean isCreateRequiredDir = false;

    Configuration cfg = new Configuration();
    
    try{
		cfg.setDirectoryForTemplateLoading(new File(javaTemplatePath));
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		Template temp = cfg.getTemplate(javaTemplateName);
		     
		Map root = new HashMap();
		root.put("user", "acme");
		root.put("date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		root.put("projectname", projectName);
		root.put("classname", serviceName);     // service name
		root.put("methodname", serviceName+"Service"); //service name
		     
		logger.info("Java Source File path ["+packagePath+"/"+serviceName+".java"+"]");
		     
		Writer out = new OutputStreamWriter(new FileOutputStream(packagePath+"/"+serviceName+".java"));
		temp.process(root, out);
		out.flush();
		
		isCreateRequiredDir = true;
    } catch (IOException e) {
        logger.fatal(e.getMessage(), e);
        return isCreateRequiredDir;
    } catch (TemplateException e) {
        logger.fatal(e.getMessage(), e);
        return isCreateRequiredDir;
    }
       
    logger.info("...");
    logger.info("==============  java Creation END  ==============");
    logger.info("");

    return true;
}

/**
 * Runs the steps as a chain in which each starts only if the previous one returned true.
 * returnValue is 1 after success and 0 after the first failure, and that value picks the final log
 * line.
 */
public static void main(String[] args) throws Exception {
	int returnValue = 0;
	
	// Only args[0], the service id, is used; with no arguments the JVM exits with status 1 before
	// any configuration is read.
	if(args.length <=0)
	{
		System.out.println("usage : integration service id should exist.");
		System.exit(1);
	}
	
	// the constructor loads the configuration into the system properties
	new WebServiceGenerator();
	
	returnValue = createFolders(args[0])?1:0;
	logger.info("");
	if(returnValue == 1){
		logger.info("folder creation Success!");
		
		returnValue = generateJavaSource(args[0])?1:0;
		logger.info("");
		if(returnValue == 1){

			logger.info("Java Source File Creation Success!");
			returnValue = generateXmlFile(args[0])?1:0;
			logger.info("");
			if(returnValue == 1){

				logger.info("XML File Creation Success!");
			    returnValue = generateBuildFile(args[0])?1:0;
			    logger.info("");
			    if(returnValue == 1){

			    	logger.info("Build.xml Creation Success!");
			    	try {
			    		// runAnt rethrows BuildException, and catching it here turns an Ant
			    		// failure into returnValue 0.
			    		runAnt();
			    		returnValue = 1;
			    	} catch (BuildException e) {
			    		logger.info("Ant Build Fail!");
			    		returnValue = 0;
			    	}
			    }else{
			    	logger.info("Build.xml Creation Fail!");
			    	returnValue = 0;
			    }
			}else{
			
				logger.info("XML File Creation Fail!");
				returnValue = 0;
			}
		}else{
			
			logger.info("Java Source File Creation Fail!");
			returnValue = 0;
		}
	}else{
	
		logger.info("folder Creation Fail!");
		returnValue = 0;
	}

	if(returnValue != 0){
		logger.info("Web Service generation Success!");
	}else{
		logger.info(" Web Service generation Fail!");
	}
}

/**
 * Creates rootPath, rootPath/src, one nested directory for each comma-separated entry of
 * ism.package.name, and META-INF under the deepest of them, making only those that are not already
 * directories. Any exception, including one from a missing property, is printed and returns false.
 */
private static boolean createFolders(String serviceName){
	logger.info("");
	logger.info("============== 1. Folder Creation start  ==============");
	logger.info(".....");
	
	try{
		// No separator is inserted: with ism.initial.path /work/ and id Order the root is
		// /work/Order, but /work without the slash gives /workOrder.
		rootPath = System.getProperty("ism.initial.path")+serviceName; 
		logger.info("Root Folder Creation"+rootPath);
		
		File rootDir = new File(rootPath);
		if(!rootDir.isDirectory()){
			rootDir.mkdirs();
		}else{
			logger.info("Root Directory is exit!");
		}
		
		srcPath = rootPath+"/src";
		File sourceDir = new File(srcPath);
		if(!sourceDir.isDirectory()){
			sourceDir.mkdirs();
		}else{
			logger.info("SRC Directory is exit!");
		}
		
		// For com,demo,order the loop yields rootPath/src/com, then src/com/demo, then
		// src/com/demo/order, and packagePath ends on the last of these.
		packageNames = System.getProperty("ism.package.name").split(",");
		packagePath = null;
		
		logger.info("Pakages folder ["+ System.getProperty("ism.package.name") +"]");
		logger.info("Pakages Directory length ["+ packageNames.length +"]");
		for(int i=0; i<packageNames.length; i++){
			if(i==0){
				packagePath = srcPath + "/" + packageNames[i];
			}else{
				packagePath = packagePath + "/" + packageNames[i];
			}
			
			logger.info("Pakages path ["+packagePath+"]");
			
			File packageDir = new File(packagePath);
			if(!packageDir.isDirectory()){
				packageDir.mkdirs();
			}else{
				logger.info("Pakages Directory is exit!");
			}
		}
		
		// Placed under the package directory rather than under rootPath.
		metaInfPath = packagePath+"/"+"META-INF";
		File metaDir = new File(metaInfPath);
		if(!metaDir.isDirectory()){
			metaDir.mkdirs();
		}else{
			logger.info("META-INF Directory is exit!");
		}
	}catch(Exception e){
		e.printStackTrace();
		return false;
	}
	
	logger.info("...");
	logger.info("==============  Folder Creation END  ==============");
	logger.info("");

	return true;
}

/**
 * Renders the XML template into metaInfPath/services.xml. The model holds the service id, a method
 * name of the id plus Service, and a parameter name built from projectName. With project demo and
 * id Order, that parameter name is ism.com.projects.demo.Order. Errors are logged and return
 * false.
 */
private static boolean generateXmlFile(String serviceName) {

    logger.info("");
    logger.info("============== 3. XML Source Creation!  ==============");
    logger.info(".....");

    xmlTemplatePath = System.getProperty("ism.templet.xml.path");
    xmlTemplateName = System.getProperty("ism.templet.xml.name");

    logger.info("eai_templet_xml_path ["+xmlTemplatePath+"]");
    logger.info("eai_templet_xml_name ["+xmlTemplateName+"]");

    Configuration cfg = new Configuration();
    
    try
    {
		cfg.setDirectoryForTemplateLoading(new File(xmlTemplatePath));
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		Template temp = cfg.getTemplate(xmlTemplateName);
		     
		Map root = new HashMap();
		root.put("servicename", serviceName);		     
		root.put("parametername", "ism.com.projects."+projectName+"."+serviceName);
		root.put("method", serviceName+"Service");
		     
		logger.info("XML File path ["+metaInfPath+"/services.xml"+"]");
		Writer out = new OutputStreamWriter(new FileOutputStream(metaInfPath+"/services.xml"));
		temp.process(root, out);
		out.flush();
    } catch (IOException e) {
        logger.fatal(e.getMessage(), e);
        return false;
    } catch (TemplateException e) {
        logger.fatal(e.getMessage(), e);
        return false;
    }
    
    logger.info("...");
    logger.info("==============  XML Creation END  ==============");
    logger.info("");

    return true;
}

/**
 * Loads configuration into the JVM-wide system properties so that every later System.getProperty
 * call sees it. ism.ws.conf names a file path, and if no such file exists a classpath resource of
 * that name is used instead. Without the property, the classpath resource /ism.ws.conf is used.
 */
private WebServiceGenerator() {
	logger.info("=======================================================");
	logger.info("==============  ACME WebServGen Ver 0.1   ==============");
	logger.info("=======================================================");
	logger.info(" 1. Folder Creation!");
	logger.info(" 2. Java Source Creation!");
	logger.info(" 3. XML Creation!");
	logger.info(" 4. Build.xml Creation!");
	logger.info(" 5. Ant Excute!");
	logger.info("=======================================================");
	logger.info("");
	logger.info("");
	logger.info("==============  Web Config File read start  ==============");
	logger.info(".....");
	
	String conf = System.getProperty("ism.ws.conf");
	InputStream in = null;
	try {
	    logger.debug("conf [" + conf + "]");
	    if (conf != null) {
	        File cfile = new File(conf);
	        logger.info("File is ["+cfile.isFile() + "]");
	        
	        if (cfile.isFile())
	            in = new FileInputStream(cfile);
	        else
	            in = getClass().getResourceAsStream("/" + conf);
	    } else {
	        in = getClass().getResourceAsStream("/ism.ws.conf");
	    }
	} catch (Exception e) {
	    logger.error(conf + " loading Fail : ", e);
	}

	try {
	    // Loading into System.getProperties replaces any same-named property already set. A
	    // failure is only logged, and the run continues with whatever properties already exist.
	    Properties prop = System.getProperties();
	    prop.load(in);
	    
	    logger.info("");
	    logger.info("==============  Web Config File read END  ==============");
	    logger.info("");
	} catch (Exception e) {
	    logger.error("failed read config", e);
	}
}

}
