package com.galtetia.common.util.sap;

import com.galtetia.common.logger.DefaultLogger;
import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoCustomRepository;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.server.DefaultServerHandlerFactory;
import com.sap.conn.jco.server.JCoServer;
import com.sap.conn.jco.server.JCoServerFactory;

import java.util.Properties;

/**
 * Demo JCo server launcher; main picks one of four setups by number. The static block registers
 * the destination and server data before any step runs.
 */
public class ISMJCOServer {

	static String SERVER_NAME1     = "SERVER";
	static String DESTINATION_NAME1 = "ABAP_AS_WITHOUT_POOL";
	static String DESTINATION_NAME2 = "ABAP_AS_WITH_POOL";

	static {
		/**
		 * REGISTER DESTINATION AND SERVER PROPERTIES FOR STARTING SERVERS
		 */
		Properties connectProperties = new Properties();
		connectProperties.setProperty("jco.client.ashost"       , "nplhost");
		connectProperties.setProperty("jco.client.sysnr"        , "42");
		connectProperties.setProperty("jco.client.client"       , "001");
		connectProperties.setProperty("jco.client.user"        	, "DEVELOPER");
		connectProperties.setProperty("jco.client.passwd"     	, "<password>");
		connectProperties.setProperty("jco.client.lang"         , "en");
		
		// The same Properties object is reused, so the pooled destination gets every client
		// setting above plus the two pool limits.
		createDestinationProperties(DESTINATION_NAME1, "jcoDestination", connectProperties);
		// Changing this object after it was stored also changes the first destination's entry,
		// because the provider keeps the reference rather than a copy. Both destinations therefore
		// end up with the pool settings.
		connectProperties.setProperty("jco.destination.pool_capacity", "3");
		connectProperties.setProperty("jco.destination.peak_limit", "10");
		createDestinationProperties(DESTINATION_NAME2, "jcoDestination", connectProperties);

		connectProperties = new Properties();
		connectProperties.setProperty("jco.server.gwhost"                   , "nplhost");
		connectProperties.setProperty("jco.server.gwserv"                   , "sapgw42");
		connectProperties.setProperty("jco.server.progid"                   , "JCO_SERVER");
		// Function metadata for incoming calls is looked up through the pooled destination.
		connectProperties.setProperty("jco.server.repository_destination"   , DESTINATION_NAME2);
		connectProperties.setProperty("jco.server.connection_count"         , "2");
		createServerProperties(SERVER_NAME1, "jcoServer", connectProperties);
	}
	
	/**
	 * The prefix argument is not used. The provider is registered only once per JVM; later calls
	 * just replace the stored entry.
	 */
	static void createServerProperties(String servid, String prefix, Properties connectProperties) {
		ISMServerDataProvider serverDataProvider = ISMServerDataProvider.getInstance();
		serverDataProvider.changeProperties(servid, connectProperties);
		// JCo accepts only one registered server data provider, so a second registration would
		// throw.
		if (!Environment.isServerDataProviderRegistered())
			Environment.registerServerDataProvider(serverDataProvider);
	}
	
	static void createDestinationProperties(String destid, String prefix, Properties connectProperties) {
		SAPDestinationProvider destDataProvider = SAPDestinationProvider.getInstance();
		destDataProvider.changeProperties(destid, connectProperties);
		// Registration is checked first for the same reason: only one destination data provider is
		// allowed.
		if (!Environment.isDestinationDataProviderRegistered())
			Environment.registerDestinationDataProvider(destDataProvider);
	}
	
	/**
	 * Static so the transactional RFC ID handler stays referenced after step3 returns.
	 */
	static TidHandler myTIDHandler = null;
	static void step1SimpleServer () 
	{
		JCoServer server = null;
		
	    /*
	     * Get a server from ServerFactory, the server is not started,
	     * event listeners and handler can be registered
	     */
        try {
        	server = JCoServerFactory.getServer(SERVER_NAME1);
        } catch(JCoException ex) {
            throw new RuntimeException("Unable to create the server " + SERVER_NAME1 +
			                           " because of " + ex.getMessage(), ex );
        }

        /*
         * Handler implementing the function STFC_CONNECTION
         */
		StfcCallHandler callHandler = new StfcCallHandler();

	    /*
	     * A server can handle many functions. Here just one function
	     * STFC_CONNECTION is added to the factory.
	     */
		DefaultServerHandlerFactory.FunctionHandlerFactory factory =
			new DefaultServerHandlerFactory.FunctionHandlerFactory();
		// The server dispatches only function names registered here; calls to any other function
		// fail.
		factory.registerHandler("STFC_CONNECTION", callHandler);

        /*
         * Set the factory at the server
         */
        server.setCallHandlerFactory(factory);

	    /*
	     * Start handling all incoming request, be sure to stop the server
	     * in a shutdown hook to avoid resource leaks.
	     */
	        server.start();

System.out.println("The program can be stoped using <ctrl>+<c>");
	}

	static void step2SimpleServer()
	{
		JCoServer server = null;
		/*
		 * get a server from ServerFactory, the server is not started,
		 * event listeners and handler can be registered
		 */
		try {
			server = JCoServerFactory.getServer(SERVER_NAME1);
		} catch(JCoException ex) {
		    throw new RuntimeException("Unable to create the server "
				                      + SERVER_NAME1 + " because of " + ex.getMessage(),ex);
		}
		
		StfcCallHandler callHandler = new StfcCallHandler();
		DefaultServerHandlerFactory.FunctionHandlerFactory factory =
		    new DefaultServerHandlerFactory.FunctionHandlerFactory();
		factory.registerHandler("STFC_CONNECTION", callHandler);

		server.setCallHandlerFactory(factory);

		/*
		 * one listener receives both server errors and server exceptions
		 */
		ServerErrorListener errorListener = new ServerErrorListener();
		// One listener object is registered for both error and exception events.
		server.addServerErrorListener(errorListener);
		server.addServerExceptionListener(errorListener);

		/*
		 * listener for server state changes
		 */
		
		ServerStateListener stateListener = new ServerStateListener();
		server.addServerStateChangedListener(stateListener);
		
		/*
	     * Start handling all incoming request, be sure to stop the server
	     * in a shutdown hook to avoid resource leaks.
	     */
	        server.start();

System.out.println("The program can be stoped using <ctrl>+<c>");
	}
	static void step3SimpleTRfcServer () 
	{
		JCoServer server = null;
	    /*
	     * Get a server from ServerFactory, the server is not started,
	     * event listeners and handler can be registered
	     */
	        try {
	        	server = JCoServerFactory.getServer(SERVER_NAME1);
	        } catch(JCoException ex) {
	            throw new RuntimeException("Unable to create the server " + SERVER_NAME1 +
				                           " because of " + ex.getMessage(), ex );
	        }

        /*
         * Handler implementing the function STFC_CONNECTION
         */
        StfcCallHandler callHandler = new StfcCallHandler();

		/*
	     * A server can handle many functions. Here just one function
	     * STFC_CONNECTION is added to the factory.
	     */
		DefaultServerHandlerFactory.FunctionHandlerFactory factory =
			new DefaultServerHandlerFactory.FunctionHandlerFactory();
		factory.registerHandler("STFC_CONNECTION", callHandler);

        /*
         * Set the factory at the server
         */
        server.setCallHandlerFactory(factory);
        
        /*
         * for TRFC an extra handler is necessary that will handle the
         * TRFC specific requests.
         */
        myTIDHandler = new TidHandler();

        // set this tid handler at the server
        server.setTIDHandler(myTIDHandler);

	        server.start();

System.out.println("The program can be stopped using <ctrl>+<c>");
	}
	
	static void step4StaticRepository () 
	{
		JCoServer server = null;
	      JCoCustomRepository myRepo;

		/*
		 * create an empty repository
		 */
		  myRepo = JCo.createCustomRepository( "MyCustomRepository" );

	/*
	 * The function JCO_SET_TRACE is defined statically in this repository.
	 */

	 // list meta data for the import parameters
	 JCoListMetaData importsParams_JCO_SET_TR = JCo.createListMetaData("IMPORTS");

	 // Type codes, lengths and flags are passed in the order JCoListMetaData.add expects; the
	 // metadata must be locked before the template is created.
	 importsParams_JCO_SET_TR.add("TRACE_LEVEL", 6, 1, 2, 0, null, null,
			                2, null, null);
	 importsParams_JCO_SET_TR.add("TRACE_PATH", 29, 8, 8, 0, null, null,
			                      2, null, null);

	  // Locking freezes the metadata; adding more fields afterwards is not allowed.
	  importsParams_JCO_SET_TR.lock();

	  /*
	   * Now a repository function template for function 'JCO_SET_TRACE' is created
	   */

	    JCoFunctionTemplate myFt_JCO_SET_TR = JCo.createFunctionTemplate("JCO_SET_TRACE", importsParams_JCO_SET_TR, null,null ,null ,null );

	   // add Function template to static repository
	    myRepo.addFunctionTemplateToCache(myFt_JCO_SET_TR);

		// get a JCoServer from ServerFactory, the server is not started
		try {
			server = JCoServerFactory.getServer(SERVER_NAME1);
		} catch(JCoException ex) {
			  throw new RuntimeException("Unable to create the server "
					                    + SERVER_NAME1 + " because of " + ex.getMessage(),ex);
		}

		/*
		 * The server uses this repository for demarshalling function calls.
		 * If the server has a repository destination, it is attached to the
		 * repository; otherwise only the static definition is available.
		 */
		String repdest = server.getRepositoryDestination();

		// If the destination cannot be fetched, the server continues with only the static
		// JCO_SET_TRACE definition.
		if( repdest != null ) {
		try {
		 myRepo.setDestination(JCoDestinationManager.getDestination(repdest));
			} catch (JCoException e) {
				DefaultLogger.logE(e, e.getMessage());
				System.out.println(">>> repository contains static function definition only");
		  }
		}

		 server.setRepository(myRepo);

		/*
		 * Handler implementing the function JCO_SET_TRACE, registered
		 * under the template's name.
		 */
			TraceSetHandler setTraceHandler = new TraceSetHandler();
			DefaultServerHandlerFactory.FunctionHandlerFactory factory =
			    new DefaultServerHandlerFactory.FunctionHandlerFactory();
			// Registered under the template's own name so the handler key always matches the
			// repository entry.
			factory.registerHandler(myFt_JCO_SET_TR.getName(), setTraceHandler);
			server.setCallHandlerFactory(factory);

			/*
			 * Start handling all incoming request, be sure to stop the server
			 * in a shutdown hook to avoid resource leaks.
			 */
			server.start();

System.out.println("The program can be stoped using <ctrl>+<c>");
		}


	public static void main(String[] args) 
	{
		// A missing or non-numeric argument leaves the default, so no argument runs step 1.
		int input = 1;
		try {
			input = Integer.parseInt( args[0] );
		} catch( Exception ex ) {}

		if( input == 4 ) 
		{
			step4StaticRepository();
		}
		else if( input == 3 ) 
		{
		    step3SimpleTRfcServer();
		}
		else if ( input == 2 )
		{
			step2SimpleServer();
		}
		else if ( input == 1)
		{
			step1SimpleServer();
		}
		else
		{
		   System.out.println( "enter option number from 1 ~ 4");
		}
		
	}
}
