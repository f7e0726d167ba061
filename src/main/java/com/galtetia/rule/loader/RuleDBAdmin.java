/*
 * Starts, watches and stops a set of Derby network servers that hold rule tables, and offers a
 * small socket channel through which another process can control them. main reads a -c command.
 * With no command or "start", startAll runs startDB for each configured port, and then
 * startMonitor starts a RuleDBMonitor thread, adds a shutdown hook and enters listen. startDB
 * either reuses a server that answers ping, or moves old data aside, spawns a new server JVM,
 * waits for it, creates the database and rule tables and restores them from backup files. listen
 * polls a nonblocking server socket and passes each accepted connection to processCommand, which
 * reads one length-prefixed command and writes one reply; executeCommand is the sending side used
 * for "stopmonitor" and "shutdowndb". The dbNames and conns arrays share their index with
 * derbyPorts; startDB and createDbAndTable fill them and restore reads them.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

public class RuleDBAdmin extends RuleDBCommon {

	/**
	 * Created when the class is initialised, so Common.init, getDbInfo and DBLogger.init have
	 * already run by the time main starts.
	 */
	private static RuleDBAdmin dbControl = new RuleDBAdmin();
	/**
	 * Set only by startMonitor; stopMonitor calls through it.
	 */
	private RuleDBMonitor monitor = null;
	
	public static RuleDBAdmin getInstance(){
		return dbControl;
	}

	/**
	 * private constructor
	 */
	private RuleDBAdmin(){
		// A failed Common.init is only logged, and construction goes on with whatever
		// configuration is available.
		try {
			Common.init();
		} catch (Exception e) {
			System.out.println("Config init failed");
			DBLogger.log(e.getMessage(), e);
		}

		getDbInfo();
		DBLogger.init(dbPath);
	}

	/**
	 * start all cache dbs
	 */
	public void startAll(){
		// The loop index ties each port to the same slot in dbNames and conns.
		for(int i=0; i<derbyPorts.length; i++){
			startDB(derbyPorts[i], i);
		}
	}

	/**
	 * running is checked on each pass of the listen loop and cleared by stopMonitor; finished is
	 * set just before listen exits the process.
	 */
	boolean running = true;
	boolean finished = false;

	private static final String STOP_MONITOR_RETURN_MESSAGE = "monitor stopped. process will be shutdown. You have to stop cache db manually.";
	private static final String SHUTDOWN_DB_RETURN_MESSAGE = "db stopped. monitor will start db in 60 seconds again.";
	private static final String UNKNOWN_COMMAND_MESSAGE = "unknown command. check again";
	
	private static final String STOPMONITOR_COMMAND = "stopmonitor";
	private static final String SHUTDOWNDB_COMMAND = "shutdowndb";

	/**
	 * Byte length of the longest of the two commands and three replies; read rejects any declared
	 * size above it, so every frame that is legal on this channel fits.
	 */
	private static final int MAX_MESSAGE_LENGTH = maxMessageLength(new String[]{
		STOP_MONITOR_RETURN_MESSAGE, SHUTDOWN_DB_RETURN_MESSAGE, UNKNOWN_COMMAND_MESSAGE,
		STOPMONITOR_COMMAND, SHUTDOWNDB_COMMAND});

	/**
	 * Uses the platform default charset, the same one the callers use when they encode the
	 * messages they send, so the computed sizes match the bytes on the wire.
	 */
	private static int maxMessageLength(String[] messages){
		int max = 0;
		for(int i=0; i<messages.length; i++){
			max = Math.max(max, messages[i].getBytes().length);
		}
		return max;
	}

	private void listen(){
		ServerSocketChannel ssc = null;
		Selector selector = null;
		try{
			// executeCommand reads the same rule.ip and rule.derby.monitor properties, with the
			// same default of 54323, so client and listener agree on the address.
			InetAddress addr = InetAddress.getByName(Common.getProperty("rule.ip"));
			InetSocketAddress inetSocket = new InetSocketAddress(addr, Common.getPropertyInt("rule.derby.monitor", 54323));
			
			//selector create
			selector = SelectorProvider.provider().openSelector();
			
			//server channel open
			ssc = ServerSocketChannel.open();
			// A channel must be nonblocking before it can be registered with a selector.
			ssc.configureBlocking (false);
			ssc.socket().bind(inetSocket);
			
			DBLogger.log(new StringBuilder().append("Listening started with [").append(inetSocket).append("]").toString());
			
			//server channel register 
			ssc.register(selector, SelectionKey.OP_ACCEPT);
			
			int num = -1;
			
			// selectNow never blocks; when nothing is ready the thread sleeps 500 ms, so a change
			// to running is seen within about half a second.
			while (running) {
				num = -1;
				
				//waiting
				if ((num = selector.selectNow()) > 0) { // do not block
				}else{
					try {
						Thread.sleep( 500 );//nothing selected, wait 0.5 seconds
					} catch (Exception e) {}//sleep
				}
				
				//client connected
				Iterator it = selector.selectedKeys().iterator();
				while (it.hasNext()) {
					SelectionKey key = (SelectionKey) it.next();
					SocketChannel cc = null;

					// The key is removed from the selected set here; otherwise it would still be
					// there and be handled again on the next pass.
					it.remove();
					if (key.isAcceptable()) {//client connected
						try {
							// get channel
							ServerSocketChannel scc = (ServerSocketChannel) key.channel();
							scc.configureBlocking (false);
							// The accepted channel stays in blocking mode, and each connection is
							// served to completion on this thread before the next key is taken.
							cc = scc.accept();
							
							DBLogger.log(new StringBuilder().append("received connection from ").append(cc.socket()).toString());
							
							processCommand(cc.socket());
							
							DBLogger.log(new StringBuilder().append("close connection from ").append(cc.socket()).toString());
							cc.close();
							
						} catch (ClosedByInterruptException e) {
							DBLogger.log("AcceptError:ClosedByInterruptException",e);
						} finally {
							try {
								if (cc != null){
									// Also runs when processCommand or logging throws; closing a
									// channel that is already closed has no effect.
									cc.close();
								}
							} catch (Exception ignored) {
								
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any Throwable, including a failed bind, ends the loop and falls through to the
			// cleanup and then to System.exit.
			t.printStackTrace();
			DBLogger.log( "failed to initialize monitor listening port", t );
		} finally {
			try{
				if ( selector != null ) {
					selector.close();
				}
				if ( ssc != null ) {
					ssc.socket().close();
					ssc.close();
				}
			}catch(Exception e){
				
			}
		}
		
		DBLogger.log("monitor finished its own job");
		finished = true;
		// Exits with status 0 whether the loop ended through stopmonitor or through a setup
		// failure; exit runs the registered shutdown hooks.
		System.exit( 0 );
	}

	/**
	 * Serves one request per connection: it reads one frame, acts on it and writes one framed
	 * reply.
	 */
	private void processCommand(Socket socket){
		DBLogger.log(new StringBuilder().append("get connection from ").append(socket).toString());
		InputStream in = null;
		OutputStream out = null;

		try{
			in = socket.getInputStream();
			out = socket.getOutputStream();
			String readData = read(in);
			
			// read returns null on end of stream or on a bad size, and equalsIgnoreCase(null) is
			// false, so such input gets the unknown-command reply.
			if(STOPMONITOR_COMMAND.equalsIgnoreCase(readData)){
				// stopMonitor clears running before the reply is written, so the listen loop ends
				// after this connection closes.
				stopMonitor();
				write(out, STOP_MONITOR_RETURN_MESSAGE.getBytes());
			}else if(SHUTDOWNDB_COMMAND.equalsIgnoreCase(readData)){
				shutdownAll();
				write(out, SHUTDOWN_DB_RETURN_MESSAGE.getBytes());
			}else{
				write(out, UNKNOWN_COMMAND_MESSAGE.getBytes());
			}
		}catch(Exception e){
			DBLogger.log(e.getMessage(), e );
		}finally{
			if(in != null){
				try { in.close();} catch(Exception e) {}
			}
			if(out != null){
				try { out.close();} catch(Exception e) {}
			}
		}
	}
	
	/**
	 * main calls this only with one of the two command names; for any other string nothing is
	 * written before the reply is awaited. The reply text is logged.
	 */
	public void executeCommand(String command){
		InputStream in = null;
		OutputStream out = null;
		Socket socket = null;
		String readData = null;
		try{
			String ip = Common.getProperty("rule.ip");
			int port = Common.getPropertyInt("rule.derby.monitor", 54323);
			socket = new Socket(ip, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			
			if(STOPMONITOR_COMMAND.equalsIgnoreCase(command))
				write(out, STOPMONITOR_COMMAND.getBytes());
			if(SHUTDOWNDB_COMMAND.equalsIgnoreCase(command))
				write(out, SHUTDOWNDB_COMMAND.getBytes());
			
			readData = read(in);
			
			DBLogger.log(readData);
		}catch(Throwable t){
			DBLogger.log("failed to send command", t);
		}finally{
			if(in != null){
				try { in.close();} catch(Exception e) {}
			}
			if(out != null){
				try { out.close();} catch(Exception e) {}
			}
		}
	}
	
	/**
	 * A frame is a 4-byte size prefix decoded by Utility.Byte2Int, followed by that many bytes of
	 * text. For example, "shutdowndb" is sent with a prefix of 10 and is read into a 10-byte
	 * array. Returns null on end of stream or when the size is negative or above
	 * MAX_MESSAGE_LENGTH.
	 */
	private String read(InputStream in) throws IOException{
		byte [] messageSizeByte = new byte[4];
		
		int length = 0;
		if ((length = in.read(messageSizeByte)) == -1) {
			return null;
		}
		
		int declaredSize = Utility.Byte2Int(messageSizeByte);
		if (declaredSize < 0 || declaredSize > MAX_MESSAGE_LENGTH) {
			return null;
		}
		
		byte [] messageByte = new byte[declaredSize];
		
		int messageSize = 0;
		if ((messageSize = in.read(messageByte)) == -1) {
			return null;
		}
		
		return new String(messageByte);
	}
	
	/**
	 * Writes the frame that read expects: the length encoded by Utility.intToByteArray, then the
	 * data, then a flush so the peer gets the whole frame before it waits for a reply.
	 */
	private void write(OutputStream out, byte [] writeData) throws IOException{
		
		byte [] messageSize = Utility.intToByteArray(writeData.length);
		
		out.write(messageSize);
		out.write(writeData);
		out.flush();
	}
	
	/**
	 * start monitor.
	 * 
	 * 1. monitor start & cache db start
	 * 2. add shutdown hook 
	 * 3. listen for commands
	 */
	public void startMonitor() {
		// The monitor thread is started before listen, because listen does not return and ends by
		// calling System.exit.
		monitor = new RuleDBMonitor(dbControl);
		monitor.start();

		Runtime.getRuntime().addShutdownHook(new RuleDBAdminShutdownThread());

		listen();
	}
	
	/**
	 * stop monitor
	 * 
	 * 1. stop monitor
	 * 2. set stop this flag
	 */
	public void stopMonitor() {
		DBLogger.log("stop cache db monitor and cache db");
		// Stops the monitor thread first and then clears running; the databases are left running.
		monitor.stopMonitor();
		DBLogger.log("monitor stopped. process will be shutdown.");
		running = false;
	}

	/**
	 * start cache db
	 * @param port
	 * @param index
	 */
	public void startDB(String port, int index){
		// If ping succeeds, the running server is reused, with the database name recorded for this
		// port. An exception from ping or from any later reuse step leads to the catch below,
		// which starts a new server.
		try{
			NetworkServerControl derbycontrol = new NetworkServerControl(InetAddress.getByName(localIp), Integer.parseInt(port.trim()));
			try{
				derbycontrol.ping();
				DBLogger.log(new StringBuilder().append("RULE_DB with ").append(InetAddress.getByName(localIp)).append("[").append(port).append("] port is already running").toString());

				String dbName = new StringBuilder().append("RULEDB").append(RuleDBConfigUtil.getDbNumber(dbPath, port)).toString();
				dbNames[index] = dbName;

				Connection conn = createConnection(port, dbName);
				conns[index] =  conn;
			}catch(Exception e){
				DBLogger.log(new StringBuilder().append("move old directory....[").append(port).append("] ").append(index).toString());
				// The data recorded for this port is moved aside before the new server starts, so
				// the new database is created empty and then refilled from the backup files.
				moveDbToOldDirectory(port, index);
				
				long start = System.currentTimeMillis();
				// Heap options come from rule.derby.memory, with a default of -Xms128m -Xmx512m.
				// Runtime.exec(String) splits this line on whitespace, so the classpath and
				// property values must not contain spaces.
				String command = new StringBuilder()
				.append("java ")
				.append(Common.getProperty("rule.derby.memory", "-Xms128m -Xmx512m"))
				.append(" -classpath ")
				.append(makeDerbyClasspath())
				.append(" ")
				.append(makeDerbyProperties())
				.append(" org.apache.derby.drda.NetworkServerControl start -p ")
				.append(port)
				.append(" -h ")
				.append(localIp)
				.append(" -noSecurityManager")
				.toString();

				Process p = Runtime.getRuntime().exec( command );

				DBLogger.log( "DBStartCommand : " + command );

				// Measures only the launch of the child process; the time until the server is
				// ready is measured around waitPing.
				long elapsed = System.currentTimeMillis() - start;
				DBLogger.log( "start elapsed time:" + elapsed );
				
				// The child's error stream and standard output stream are each handed to their own
				// ProcessStreamReader thread.
				ProcessStreamReader psr1 = new ProcessStreamReader(p.getErrorStream());  
				ProcessStreamReader psr2 = new ProcessStreamReader(p.getInputStream());  
				psr1.start();  
				psr2.start();  

				long s = System.currentTimeMillis();
				// Throws after 20 failed pings; the outer catch logs this, and no database name or
				// tables are set for this index.
				waitPing(derbycontrol);
				long end = System.currentTimeMillis();
				DBLogger.log("ping elapsed time:" + (end-s));
				
				DBLogger.log(new StringBuilder().append("RULE_DB with [").append(port).append("] port started").toString());

				String dbName = null;
				
				// Example: with maxDb 3 and rule.cache.autoincrement true, the name is RULEDB4;
				// with autoincrement false and index 1, it is RULEDB1. A negative maxDb always
				// gives RULEDB plus the index.
				int maxDb = RuleDBConfigUtil.getMaxDbNumber( dbPath, derbyPorts );
				if ( maxDb >= 0 ) {
					int number =  (Common.getPropertyBoolean( "rule.cache.autoincrement" )? (maxDb + 1): index);
					dbName = new StringBuilder().append("RULEDB").append( number ).toString();
				} else {
					dbName = new StringBuilder().append("RULEDB").append(index).toString();
				}
				
				DBLogger.log(new StringBuilder().append("RULE_DB  [").append(port).append("] [").append(dbName).append("] ").append(maxDb ).append(" : ").append(index).toString());

				// Set before createDbAndTable, because that method builds its URL from
				// dbNames[index].
				dbNames[index] = dbName;
				createDbAndTable(index);
				
				// createDbAndTable catches its own exceptions, so this runs even if creating the
				// tables failed.
				RuleDBConfigUtil.savePortProperties(dbPath, port, dbName);

				return;
			}
		}catch(Exception e){
			DBLogger.log(new StringBuilder().append("Error occurred in starting RULE_DB with [").append(port).append("] port").toString(), e);
		}
	}
	
	/**
	 * Pings up to 20 times, one second apart, and returns on the first success. For example, if
	 * the 5th ping succeeds, about 4 seconds have been spent sleeping.
	 */
	private void waitPing(NetworkServerControl derbycontrol) throws Exception{
		Exception last = null;
		for(int i=0; i<20; i++){
			try{
				derbycontrol.ping();
				return;
			}catch(Exception e){
				last = e;
				DBLogger.log(new StringBuilder().append("NetworkServerControl ping failed[").append(i).append("]").toString());
				// On the 20th failure the last exception is thrown instead of sleeping, so the
				// method never returns without a successful ping.
				if(i==19){
					throw last;
				}
				
				try{
					Thread.sleep(1000);
				}catch(Exception ee){}
				continue;
			}
		}
	}
	
	/**
	 * create db and rule tables, then restore each table from its backup file.
	 * @param index
	 */
	private void createDbAndTable(int index){
		String strConn = new StringBuilder()
		.append("jdbc:derby://")
		.append(localIp)
		.append(":")
		.append(derbyPorts[index])
		.append("/")
		.append(dbPath)//dbHome
		.append("/")
		.append(dbNames[index])//dbBaseName
		.append(";create=true;")
		.toString();
		
		try {
			Connection conn = DriverManager.getConnection(strConn);
			DBLogger.log("DEBUG connection class : " + conn.getClass().getName() );

			// Stored before the tables are made so that restore can use conns[index].
			conns[index] = conn;
			
			// Blocks with no limit, retrying once a second, until the database answers a trivial
			// query.
			waitDbCreation(conn);
			
			String[] tableNames = getTableNames();
			
			//CREATE RULE Table
			for(int i=0; i<tableNames.length; i++){
				createRuleTable(conn, tableNames[i]);
				restore(conn, tableNames[i]);
			}
		} catch (Exception e) {
			DBLogger.log(new StringBuilder().append("Cannot create connection with URL[").append(strConn).append("]").toString(), e);
		}
	}
	
	private void restore( Connection conn, String tableName ) {
		// The backup file path is <rule.cache>/backup/<table>.backup, after environment values in
		// the rule.cache property are expanded.
		String backupDir = Common.replaceEnv(Common.getProperty( "rule.cache"));
		String backupFile = backupDir+File.separator+"backup"+File.separator+tableName+".backup";
		
		DBLogger.log( "backup directory : " + backupDir + File.separator + "backup/" );
		
		File backupParentFolder = new File(backupDir+File.separator+"backup/");
		if ( !backupParentFolder.exists()) {
			backupParentFolder.mkdirs();
		}
				
		FileInputStream fis = null;
		
		try {
			File backup = new File( backupFile );
			
			if ( backup.exists() ) {
				fis = new FileInputStream(backup);
				long length = backup.length();
				
				// The whole file is read into memory; its length is cast to int.
				byte[] fileBytes = new byte[(int)length];
				
				int readLength = fis.read(fileBytes);
				
				fis.close();
				
				// A short read is turned into an IOException, which is logged below, and the table
				// is not restored.
				if ( readLength != fileBytes.length ) {
					throw new IOException( "file length and read length different. length = " + length + ", read = " + readLength );
				}
				
				// The file content is deserialised by Utility.getObject and is expected to be a
				// Hashtable of rules.
				Hashtable tbl = (Hashtable)Utility.getObject( fileBytes );
				
				// Writes the restored rules into every configured database, each through its own
				// URL and connection, and not only into the database just created.
				for ( int i=0; i < conns.length; i++ ) {
					String URL = new StringBuilder().append("jdbc:derby://").append(localIp).append(":").append(derbyPorts[i]).append("/").append(dbPath).append("/").append(dbNames[i]).toString();  
					RuleDBQueryHandler.saveRules( URL, conns[i], tableName, tbl );
				}
			} else {
				DBLogger.log( "does not exist derby backup file - " + backupFile );
			}
		} catch ( Exception e ) {
			DBLogger.log( "failed to restore rules from backup file - " + backupFile, e );
		} finally {
			if ( fis != null ) {
				try { fis.close(); } catch ( Exception ignored ) {}
			}
		}
	}
	
	/**
	 * DB Creation wait while db created successfully
	 * @param conn
	 */
	private void waitDbCreation(Connection conn){
		// SYSIBM.SYSDUMMY1 is Derby's one-row system table, so this query succeeds as soon as the
		// database accepts statements.
		String sql = "SELECT 1 FROM SYSIBM.SYSDUMMY1";
		PreparedStatement pstmt = null;
		
		while(true){
			try{
				pstmt = conn.prepareStatement(sql);
				pstmt.executeQuery();
				break;
			}catch(Exception e){
				DBLogger.log("DB Creation check failed");
				try{
					Thread.sleep(1000);
				}catch(Exception ee){}
			}finally{
				if(pstmt != null){
					try { pstmt.close();} catch(Exception ee) {}
				}
			}
		}
	}
	
	/**
	 * create table method
	 * @param conn connection
	 * @param tableName
	 * @throws SQLException
	 */
	public void createRuleTable(Connection conn, String tableName) throws SQLException{

		// The table name is joined into the SQL text. Each table holds rules keyed by a RULE_ID of
		// up to 50 characters, with the rule itself in a BLOB.
		String sql = new StringBuilder()
		.append("CREATE TABLE ")
		.append(tableName)
		.append("(RULE_ID VARCHAR(50) NOT NULL PRIMARY KEY, RULE_OBJ BLOB)")
		.toString();

		DBLogger.log(sql);

		PreparedStatement pstmt = null;

		try{
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
		}catch(SQLException e){
			DBLogger.log("Failed to create RULE table");
			// Rethrown after logging so that createDbAndTable stops processing further tables.
			throw e;
		}finally{
			try{
				if(pstmt != null)
					pstmt.close();
			}catch(Exception e){}
		}
	}
	
	public String[] getTableNames(){

		// Each table name is the value of a field in Constants whose name starts with "JDBM".
		// Field.get(null) succeeds only for static fields, and a field that is not static or not a
		// String throws and is skipped by the empty catch.
		Field[] fields = Constants.class.getDeclaredFields();

		ArrayList<String> tableNames = new ArrayList<String>();
		for(int i=0; i<fields.length; i++){
			try{
				String fieldName = fields[i].getName();
				String fieldValue = (String)fields[i].get(null);

				if(fieldName.startsWith("JDBM")){
					tableNames.add(fieldValue);
				}
			}catch(Exception e){
			}
		}
		// The order follows getDeclaredFields, which the JVM does not guarantee.
		String[] ret = new String[tableNames.size()];
		for(int i=0; i<tableNames.size(); i++){
			ret[i] = tableNames.get(i);
		}
		return ret;
	}
	
	/**
	 * Moves existing "RULEDB" data directories into the old directory.
	 * @param port Derby StartUp port 
	 * @param start Startup Port Array Order
	 */
	private void moveDbToOldDirectory(String port, int start) {
		// Looks up the database number recorded for this port; a negative number means none is
		// recorded, and the first move is skipped.
		int number = RuleDBConfigUtil.getDbNumber( dbPath, port );
		
		if ( number >= 0 ) {
			File oldDirectory = new File(dbPath+"/old");
			if(!oldDirectory.exists()){
				DBLogger.log(new StringBuilder().append("old directory doesn't exist.... ").append(oldDirectory.getPath()).toString());
				oldDirectory.mkdir();
			} else {
				DBLogger.log(new StringBuilder().append("old directory exists.... ").append(oldDirectory.getPath()).toString());
			}
			
			File dataDir = new File(dbPath+"/RULEDB"+number);
			File oldDataDir = new File(dbPath+"/old"+"/RULEDB"+number);
			boolean result = false;
			if(dataDir.exists()){
				// If old/RULEDB<n> already exists, a second-resolution timestamp is added to the
				// target name so that earlier copies are kept.
				if(oldDataDir.exists()){
					DBLogger.log(new StringBuilder().append("old data directory exists.... ").append(oldDataDir.getPath()).toString());
					String timeStamp = Utility.getFormattedDate( "yyyyMMdd_HHmmss", new Date() );
					oldDataDir = new File(dbPath+"/old"+"/RULEDB"+number + "." + timeStamp);
				}else{
					DBLogger.log(new StringBuilder().append("old data directory doesn't exist.... ").append(oldDataDir.getPath()).toString());
				}
				result = dataDir.renameTo( oldDataDir );
			}

			// result stays false when the data directory did not exist, so this message is logged
			// in that case as well.
			if(!result){
				DBLogger.log(new StringBuilder().append("Moving ").append(dataDir.getAbsolutePath()).append(" to ").append(oldDataDir.getAbsolutePath()).append(" is failed").toString());
			}
		}
		
		// Without autoincrement, startDB names the new database RULEDB plus the port index, so an
		// existing directory with that name is moved aside first, with a millisecond timestamp.
		if ( !Common.getPropertyBoolean( "rule.cache.autoincrement" ) ) {
			File dataDir = new File(dbPath+"/RULEDB"+start);
			if(dataDir.exists()){
				String timeStamp = Utility.getFormattedDate( "yyyyMMdd_HHmmssSSS", new Date() );
				dataDir.renameTo( new File(dbPath+"/old"+"/RULEDB"+number + "." + timeStamp) );
			}
		}
	}
	
	/**
	 * make derby classpath from derbyHome
	 * @return
	 */
	private String makeDerbyClasspath(){
		// Returns null when derbyHome is not set, and that null is then joined into the start
		// command.
		if(derbyHome == null){
			DBLogger.log("DERBY_HOME is not defined. Cannot start Derby");
			return null;
		}
		
		// The classpath is derbyHome + "ism.jar" + separator + the expanded $ISM_PROPERTIES, so
		// derbyHome must end with a path separator. Windows uses ";" and backslashes.
		String prop = Common.replaceEnv( "$ISM_PROPERTIES");
		String ps = ":";
		if ( System.getProperty( "os.name" ).startsWith( "Win" ) ) {
			ps = ";";
			prop = prop.replaceAll( "/", "\\\\" );
		}
		
		return derbyHome+"ism.jar"+ps+prop;
	}

	/**
	 * make derby properties
	 * from the "derby.drda" system properties, after loading derby.properties into them
	 * @return
	 */
	private String makeDerbyProperties(){
		// Loads /derby.properties from the classpath into the system properties, then turns every
		// key starting with "derby.drda" into a -D option. For example, derby.drda.maxThreads=10
		// becomes "-Dderby.drda.maxThreads=10 ".
		String props = "";
		
		// These are the live system properties, so the loaded entries also stay set in this JVM.
		Properties sysProp = System.getProperties();
		InputStream is = null;
		try {
			is = RuleDBAdmin.class.getResourceAsStream("/derby.properties");
			// If the resource is missing, getResourceAsStream returns null and load throws; the
			// exception is caught and logged, and only the existing system properties are used.
			sysProp.load(is);
		} catch (Exception e) {
			DBLogger.log( "failed to load derby properties. derby.properties doesn't exist in the classpath", e );
			DBLogger.log( "use default setting" );
		} finally {
			if ( is != null ) {
				try { is.close(); } catch (Exception ignore) {}
			}
		}
		
		Enumeration keys = sysProp.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			if(!key.startsWith("derby.drda")){
				continue;
			}
			
			String value = sysProp.getProperty(key);
			props += "-D"+key+"="+value+" ";
		}
		return props;
	}

	/**
	 * shutdown all cache dbs.
	 */
	public void shutdownAll() {
		DBLogger.log("shutdown cache dbs");
		// A failure on one port is logged inside shutdownDB, and the loop goes on to the next
		// port.
		for(int i=0; i<derbyPorts.length; i++){
			shutdownDB(derbyPorts[i]);
		}
	}

	/**
	 * shutdown cache db using port number
	 * @param port
	 */
	public void shutdownDB(String port){
		NetworkServerControl derbycontrol;
		try {
			// The port text is trimmed, so configured values may carry surrounding spaces.
			derbycontrol = new NetworkServerControl(InetAddress.getByName(localIp), Integer.parseInt(port.trim()));
			derbycontrol.shutdown();
			DBLogger.log(new StringBuilder().append("RULE_DB with [").append(port).append("] port stopped").toString());
		} catch (Exception e) {
			DBLogger.log(new StringBuilder().append("RULE_DB with [").append(port).append("] port stop failed").toString(), e);
		}
	}
	
	/**
	 * Stays null when no usable -c value is given, which main treats the same as "start".
	 */
	private static String _command = null;
	
	/**
	 * Takes the argument after "-c" unless it starts with "-", and a later -c overrides an earlier
	 * one. For example, "-c shutdowndb" sets shutdowndb, while "-c -x" leaves the value unchanged.
	 */
	public static void parseArguments(String args[]) {
		for(int i=0; i<args.length; i++) {
			if("-c".equals(args[i])){
				if(i + 1 < args.length && args[i+1].startsWith("-") == false){
					_command = args[i+1];
				}
			}
		}
	}
	
	public static void main( String[] args ) {
		try{
			parseArguments(args);
			
			RuleDBAdmin dbAdmin = RuleDBAdmin.getInstance();
			
			// startMonitor does not return, because listen ends by calling System.exit.
			if(_command == null || _command.trim().length() <= 0 || "start".equalsIgnoreCase(_command)){
				dbAdmin.startAll();
				dbAdmin.startMonitor();
			}
			
			if(STOPMONITOR_COMMAND.equalsIgnoreCase(_command)){
				dbAdmin.executeCommand(_command);
			}
			
			if(SHUTDOWNDB_COMMAND.equalsIgnoreCase(_command)){
				// Any answer that the confirmation helper does not accept ends main without
				// sending the command.
				boolean result = Utility.showConfirmMessage("Would you really want shutdown to cache database?[y/n]");

				if(!result) return;
				
				dbAdmin.executeCommand(_command);
			}
			
			// "export", "import" and "view" pass the full argument array on to
			// RuleCacheDBAdmin.main.
			if("export".equalsIgnoreCase(_command)){
				RuleCacheDBAdmin.main(args);
			}
			
			if("import".equalsIgnoreCase(_command)){
				RuleCacheDBAdmin.main(args);
			}
			
			if("view".equalsIgnoreCase(_command)){
				RuleCacheDBAdmin.main(args);
			}
		}catch(Exception e){
			DBLogger.log( e.getMessage(), e );
		}
	}
}
