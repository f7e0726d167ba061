/*
 * Provides FTP access for the file-transfer framework by turning FileHandler's abstract operations
 * into Apache Commons Net FTPClient calls on a single control connection held in _ftpClient.
 * connect() must run first: it builds a new client, tries each configured host in turn, logs in,
 * picks active or passive mode, sets ASCII type and caches the home directory and system type,
 * which the other methods then use. Most commands share one pattern: send the command, and on
 * IOException retry it once only if its name is listed in the common.file.command.retry property,
 * then log the reply when it is not a success. Uploads go through getOutputStream and
 * closeOutStream, or through storeFile and appendFile; rename falls back to delete-then-rename
 * when the target name already exists.
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.SocketOutputStream;

public class FTPHandler extends FileHandler{

	/**
	 * Replaced by a new client on every connect(), so settings such as encoding, timeouts and date
	 * format are applied again on each connection.
	 */
	protected FTPClient _ftpClient;
	
	/**
	 * Cached SYST answer; getSystemName returns it once set, and setFilePermission reads it to
	 * skip CHMOD on Windows-style or FileZilla servers, so it needs connect() to have set it
	 * first.
	 */
	protected String systemType = null;

	public FTPHandler() {
	}
	
	/**
	 * The table supplies file.retryCount and file.name.encoding, which connect() reads.
	 */
	public FTPHandler(Hashtable props) {
		_props = props;
	}

	@Override
	public int getReplyCode() {
		return _ftpClient.getReplyCode();
	}

	@Override
	public String getReplyString() {
		// Trimming drops the trailing CRLF that FTP replies carry, so the combined string stays on
		// one line.
		String str = _ftpClient.getReplyString(); 
		if(str != null) str = str.trim();
		
		// Puts the text FTPReplyCode gives for the current code in front of the server's own
		// reply, separated by a colon.
		return FTPReplyCode.getMessage(_ftpClient.getReplyCode())+":"+str;
	}

	@Override
	protected OutputStream getOutputStream(String destFileName, int fileTransferMode, long fileLength, long pos) throws IOException {
		OutputStream out = null;
		// When fileTransferMode is 2 and pos is positive, a REST offset is sent before STOR so the
		// server writes from that byte onward; for example, pos 1024 resumes after the first 1024
		// bytes.
		if(fileTransferMode == 2 && pos > 0){
			DefaultLogger.logN("ftp append mode. start offset : "+pos);
			_ftpClient.setRestartOffset(pos);
		}
		
		try{
			// STOR command; the stream closes the data socket with it
			out = _ftpClient.storeFileStream(destFileName);
			// A null stream means the data connection was not opened; throwing here sends the flow
			// into the catch block, which checks the reply code.
			if(out == null) throw new IOException("failed to open socket. returned socket is null");
			
			int code = getReplyCode();
			String reply = getReplyString();

			// Opening the stream only logs a non-success reply here; the transfer's final reply is
			// read later through completePendingCommand.
			if(!FTPReplyCode.isSuccess(code)){
				DefaultLogger.logW("["+jobId+"] failed to open data stream["+code+"] "+reply);
			}
			
			return out;
		}catch(IOException ex){
			if("failed to open socket. returned socket is null".equals(ex.getMessage())){
				int code = _ftpClient.getReplyCode();
				int code2 = _ftpClient.getReplyCode();
				
				DefaultLogger.logE("["+jobId+"] ["+code+"] "+code2);
				
				// For a null stream, a reply that is neither 2xx nor 3xx, such as 550, makes the
				// method return null instead of throwing. A 2xx or 3xx reply, or any other
				// IOException, is logged and rethrown.
				if(!FTPReply.isPositiveCompletion(code) && !FTPReply.isPositiveIntermediate(code) ){
					return null; 
				}
			}
			DefaultLogger.logE(ex, "["+jobId+"] failed to open data stream.");
			Utility.close(out);
			throw ex;
		}
	}
	
	@Override
	protected void closeOutStream(OutputStream out) {
		// Closing the stream ends the data transfer; completePendingCommand must follow to read
		// the server's closing reply before the next command.
		Utility.close(out);
	}

	@Override
	public void connect() throws FTPException{

		_ftpClient = new FTPClient();
		_ftpClient.setRemoteVerificationEnabled(false);
		
		_ftpClient.addProtocolCommandListener(new FTPCommandListener(jobId));
		
		Vector errors = new Vector();
		
		// Default of 3 covers both a missing value and a non-Integer one. A String "5" throws
		// ClassCastException and null fails when unboxed; both land in the catch and keep 3.
		int tryCount = 3;
		
		try{
			tryCount = (Integer)_props.get("file.retryCount");
		}catch(Exception ex){
			DefaultLogger.logW(" invalid retry count["+_props.get("file.retryCount")+"], use default 3");
		}
			
		if(tryCount <=0) tryCount = 3;
		
		// The loop runs while tryCount >= 0 after decrementing, so a count of 3 gives four passes
		// (3, 2, 1, 0). Each pass walks every host in _infos until one succeeds.
		do{
			
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(" try to connect. "+tryCount+" try remains");

			// The _connected check stops the host loop at the first host that finishes all setup
			// steps, so later hosts are only tried after failures.
			for(int idx = 0; !_connected && idx < _infos.length;++idx){
				
				try {
					
					// A non-positive connect timeout becomes 10000 ms the first time through and
					// stays in _connTimeout afterwards.
					if(_connTimeout <= 0 ) _connTimeout = 10000;
					
					DefaultLogger.logN(" connect to ["+_infos[idx].host+":"+_infos[idx].port+"] with "+_connTimeout+ " milli sec");
					
					// The socket factory carries the connect timeout, so each attempt to open a
					// socket is bounded by _connTimeout.
					_ftpClient.setSocketFactory(new FTPSocketFactory(_connTimeout));
					
					String encoding = (String)_props.get("file.name.encoding");
					
					if(encoding != null && encoding.length() != 0){
						
						DefaultLogger.logN(" set filename encoding["+encoding+"]");
						
						// The control encoding has to be set before connecting so that file names
						// in commands and listings are encoded with this charset. EUC-KR is the
						// fallback when no encoding is configured.
						_ftpClient.setControlEncoding(encoding);
					}else{
						DefaultLogger.logN(" default filename encoding[EUC-KR]");
						
						// default encoding EUC-KR
						_ftpClient.setControlEncoding("EUC-KR"); 
						
					}
					
					_ftpClient.setDefaultTimeout(DEFAULT_COMMAND_DATA_TIMEOUT);
					
					String dateFormat;
					
					// The property is read only while default_date_format is still null, so a
					// format that was set earlier takes priority and the lookup is skipped.
					if(default_date_format == null && (dateFormat = Common.getProperty("batch.custom."+systemId+".dateformat")) != null && dateFormat.trim().length() > 0){
						default_date_format = dateFormat;
					}
					
					if(default_date_format != null && default_date_format.trim().length() > 0){
						
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(" change date format : "+default_date_format);
						
						FTPClientConfig clientConfig = new FTPClientConfig();
						
						// The same pattern is used for both recent and older listing dates, so the
						// parser gets one format for every entry.
						clientConfig.setRecentDateFormatStr(default_date_format);
						clientConfig.setDefaultDateFormatStr(default_date_format);
						
						_ftpClient.configure(clientConfig);
					}
					
					_currentHost = _infos[idx].host;
					
					_ftpClient.connect(_infos[idx].host, _infos[idx].port);
					
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("login to ["+_infos[idx].host+":"+_infos[idx].port+"] with ["+_infos[idx].user);
					
					// A failed login is thrown as FTPException, which the catch below records
					// before closing the connection so the next host starts clean.
					if(! _ftpClient.login(_infos[idx].user, _infos[idx].password)){
						
						int replyCode  = _ftpClient.getReplyCode();
						String replyStr = _ftpClient.getReplyString();
						
						DefaultLogger.logE("failed to connect to ftp server. reply["+replyCode+"] "+replyStr);
						
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("[TRACE]after login call ["+_infos[idx].host+":"+_infos[idx].port+"] ["+_infos[idx].user+"]"+"[****]"); 
						
						throw new FTPException(ErrorCode.FTP_LOGIN_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_LOGIN_FAIL,_currentHost));
					}
					if(isActive){
						DefaultLogger.logN(" connection mode : "+"Active mode");
						_ftpClient.enterLocalActiveMode();
					}else{
						DefaultLogger.logN(" connection mode : "+"Passive mode");
						
						// Passive mode sends PASV to the server first and only then switches the
						// client to passive; a refused PASV fails this host.
						if(!_ftpClient.enterRemotePassiveMode()){
							throw new FTPException(ErrorCode.FTP_SET_ACTIVE_MODE_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_SET_ACTIVE_MODE_FAIL,_currentHost));
						}
						_ftpClient.enterLocalPassiveMode();
					}
					
					// Every connection starts in ASCII mode; setFileType is the way to switch to
					// binary for a transfer later.
					if(!_ftpClient.setFileType(FTP.ASCII_FILE_TYPE)){
						throw new FTPException(ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL,_currentHost));
					}
					
					// The home directory is taken right after login, before any change of
					// directory, so it holds the server's starting path.
					homeDirectory = pwd();

					systemType = getSystemName();
					
					// A missing SYST answer is stored as "UNKNOWN", so the string checks in
					// setFilePermission never see null after a successful connect.
					if(systemType == null || systemType.trim().length() == 0){
						DefaultLogger.logW("["+jobId+"] unknown system name.");
						systemType = "UNKNOWN";
					} 

					_connected = true;
				
				} catch (SocketException ex) {
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					errors.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL,"["+_currentHost+"]"+ex.getMessage()),ex));
				} catch (IOException ex) {
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					errors.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL,"["+_currentHost+"]"+ex.getMessage()),ex));
				} catch (FTPException ex) {
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL,"["+_currentHost+"]"+ex.getMessage()));

					errors.add(ex);
					// Only this branch closes the connection, because login, mode and type
					// failures leave a live control connection behind.
					if(_ftpClient.isConnected()){
						try{
							_ftpClient.disconnect();
						}catch(IOException ignore){
							// errors while closing are ignored
						}
					}
				}catch (Exception ex ){
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					errors.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL,ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL,"["+_currentHost+"]"+ex.getMessage()),ex));
				}
				
			}

			tryCount--;
			
		}while(!_connected && tryCount >= 0);
		
		// Connection failures are not thrown. Every collected error, one per failed host attempt,
		// is left in _ex, and _connected stays false.
		if(!_connected) _ex = (FTPException[]) errors.toArray(new FTPException[]{});

	}
	
	@Override
	public void disconnect(){
		// The flag is cleared before closing, so the handler counts as disconnected even if the
		// close itself fails.
		_connected = false;
		
		if(_ftpClient != null){
			try{
				_ftpClient.disconnect();
				
			}catch(IOException ex){
				
			}
		}
	}
	
	@Override
	protected FTPFile[] listFtpFiles(String filename) throws IOException {
		
		// ftpEntryParserName is passed to initiateListParsing as the parser key, so listings use
		// that parser when one is configured.
		if(ftpEntryParserName != null && ftpEntryParserName.length() > 0){
			DefaultLogger.logN("["+jobId+"] custom ftp entry parser used to list files["+ftpEntryParserName+"]");
		}
		
		FTPFile[] files;
		
		try{
			files = _ftpClient.initiateListParsing(ftpEntryParserName,filename).getFiles();
		}catch(IOException ex){

			// Only one retry is made; if the second call also throws, its IOException reaches the
			// caller.
			boolean retry = isRetryCommand("list");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed list file. retry.. ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			files = _ftpClient.initiateListParsing(ftpEntryParserName,filename).getFiles();
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		// A failing reply is only logged; the parsed entries are still returned, and a null result
		// ends up as an empty array.
		if(!FTPReply.isPositiveCompletion(code)){
			DefaultLogger.logW("["+jobId+"] list files reply ["+code+"] " + reply);
		}
	
 		List filtered = new ArrayList();
		
		// Directory entries are dropped, so callers receive plain files only; for example, a
		// listing of two files and one folder returns two entries.
		for(int idx = 0; files != null && idx < files.length;++idx){
			if(files[idx].isDirectory()){
				DefaultLogger.logW("["+jobId+"] file["+idx+"]["+files[idx].getName()+"] is directory. skip..");
				continue;
			}
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("["+jobId+"] file["+idx+"]["+files[idx].getName()+"] is not directory. add..");
			
			filtered.add(files[idx]);
		}
	
		files = (FTPFile[]) filtered.toArray(new FTPFile[] {});
		
		return files;
	}
	
	@Override
	protected String[] listFtpFileNames(String filename) throws IOException {

		String[] files;
		
		try{
			// The NLST names are returned unfiltered and may be null. deleteRename relies on this
			// to see whether the target name exists.
			files = _ftpClient.listNames(filename);

		}catch(IOException ex){
			boolean retry = isRetryCommand("list");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed list file name. retry.. ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			files = _ftpClient.listNames(filename);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();

		if(!FTPReply.isPositiveCompletion(code)){
			DefaultLogger.logW("["+jobId+"] list files reply ["+code+"] " + reply);
		}
		
		return files;
	}
	
	@Override
	protected String pwd() throws IOException{
		
		String path;
		
		try{
			// The path comes back as the library parses it; a bad reply is only logged.
			path = _ftpClient.printWorkingDirectory();
			
		}catch(IOException ex){
			
			boolean retry = isRetryCommand("pwd");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to pwd. retry.. ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			path = _ftpClient.printWorkingDirectory();
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!FTPReply.isPositiveCompletion(code)){
			DefaultLogger.logW("["+jobId+"] print woring directory reply ["+code+"] " + reply);
		}
		
		return path;
	}

	@Override
	protected boolean appendFile(String destFileName, InputStream inStream, long pos, CopyStreamListener listener) throws IOException {
		// The listener receives byte-count progress from this transfer and stays set on the client
		// until it is replaced.
		_ftpClient.setCopyStreamListener(listener);
		// APPE adds the stream to the end of the remote file; the pos argument is not sent to the
		// server here.
		boolean ret = _ftpClient.appendFile(destFileName, inStream);
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] append file reply ["+code+"] " + reply);
		}
		
		return ret;
	}

	@Override
	protected boolean storeFile(String destFileName, InputStream inStream,long length, CopyStreamListener listener) throws IOException {
		_ftpClient.setCopyStreamListener(listener);
		// STOR replaces or creates the remote file and blocks until the whole stream has been sent
		// and the final reply read.
		boolean ret = _ftpClient.storeFile(destFileName, inStream);
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] store file reply ["+code+"] " + reply);
		}
		
		return ret;
	}

	@Override
	protected boolean deleteFile(String path) throws IOException {
		boolean ret;
		
		try{
			// The boolean is true only for a 2xx reply; the reply code read afterwards belongs to
			// the last attempt.
			ret = _ftpClient.deleteFile(path);
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("delete");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed delete file. retry..["+path+"] ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			ret = _ftpClient.deleteFile(path);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] delete file reply ["+code+"] " + reply);
		}
		
		return ret;
	}

	@Override
	public boolean changeDirectory(String p) throws IOException {
		boolean ret;
		String path = p;
		// A null, blank, "." or "./" path is treated as already reached, so no CWD is sent and
		// true is returned.
		if(path == null || path.trim().length() == 0) {
			DefaultLogger.logW("["+jobId+"] changeDirectory param is null. return true");
			return true;
		}
		
		if(path.equals(".") || path.equals("./")){
			DefaultLogger.logN("["+jobId+"] directory is current directory ["+path+"]");
			return true; 
		}
			
		try{
			ret = _ftpClient.changeWorkingDirectory(path);
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("cd");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to change directory. retry["+path+"] ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			ret = _ftpClient.changeWorkingDirectory(path);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(ret){
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("["+jobId+"] change directory ftp reply[{}] {}", code,reply);
		}else{
			DefaultLogger.logW("["+jobId+"] failed to change directory[{}]. ftp reply[{}] {}",path,code,reply);
		}
		
		return ret;
	}

	@Override
	protected boolean rename(String from, String to) throws IOException {
		boolean ret;
		
		try{
			
			// RNFR must get a 3xx reply (normally 350) before RNTO can be sent; any other reply
			// ends the rename with false.
			int rnfrCode = _ftpClient.rnfr(from);
			String rnfrReply = _ftpClient.getReplyString();
			int rntoCode;
			String rntoReply;
			
			if(FTPReply.isPositiveIntermediate(rnfrCode)){
				rntoCode = _ftpClient.rnto(to);
				rntoReply = _ftpClient.getReplyString();
				
				// When RNTO fails, deleteRename handles the case where the target already exists
				// by deleting it and trying again.
				if(!FTPReply.isPositiveCompletion(rntoCode)) {
					DefaultLogger.logW("["+jobId+"] failed to rename RNTO.["+rntoCode+"] "+ rntoReply);
					ret = deleteRename(from,to);
				}else{
					ret = true;
				}
			}else{
				DefaultLogger.logW("["+jobId+"] failed to rename RNFR.["+rnfrCode+"] "+ rnfrReply);
				ret = false;
			}
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("rename");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to rename file. retry["+from+"]" +"[" +to+"]"+retry);
			
			if(!retry){
				throw ex;
			}
			
			// The retry uses the library's combined rename, which sends both RNFR and RNTO, and
			// has no delete fallback.
			ret =  _ftpClient.rename(from, to);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] rename file reply ["+code+"] " + reply);
		}
		
		return ret;
	}
	
	/**
	 * rename.. 실패시 같은 이름의 대상파일이 있는 경우 처리 
	 */
	private boolean deleteRename(String from,String to) throws IOException{
		boolean ret = false;
		
		// Exactly one NLST match means the target exists as a single file. No match, several
		// matches or null return false without deleting anything.
		String existstarget[] = listFtpFileNames(to);
		
		if(existstarget != null && existstarget.length == 1){
			DefaultLogger.logW("["+jobId+"] exist rename target file["+to+"]. delete and rename..");
			
			// Once the target has been deleted the rename is tried again with a fresh RNFR/RNTO
			// pair. If that fails, the deleted target is not restored.
			if(deleteFile(to)){
				
				int rnfrCode = _ftpClient.rnfr(from);
				String rnfrReply = _ftpClient.getReplyString();
				int rntoCode;
				String rntoReply;
				
				if(FTPReply.isPositiveIntermediate(rnfrCode)){
					rntoCode = _ftpClient.rnto(to);
					rntoReply = _ftpClient.getReplyString();
					
					if(!FTPReply.isPositiveCompletion(rntoCode)) {
						DefaultLogger.logW("["+jobId+"] failed to rename RNTO.["+rntoCode+"] "+ rntoReply);
						ret = false;
					}else{
						ret = true;
					}
				}else{
					DefaultLogger.logW("["+jobId+"] failed to rename RNFR.["+rnfrCode+"] "+ rnfrReply);
					ret = false;
				}
			}else{
				DefaultLogger.logW("["+jobId+"] failed delete file["+to+"]");
				ret = false;
			}
		}
		
		return ret;
	}
	

	@Override
	public boolean makeDirectory(String path) throws IOException {
		boolean ret;
		
		try{
			// True only for a 2xx reply; a directory that already exists usually gives a failure
			// reply, which is logged and returned as false.
			ret = _ftpClient.makeDirectory(path);
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("mkdir");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to make directory. retry["+path+"] ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			ret = _ftpClient.makeDirectory(path);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] make directory reply ["+code+"] " + reply);
		}
		
		return ret;
	}

	@Override
	protected boolean completePendingCommand() throws IOException {
		
		// Reads the final reply of a transfer started with a stream, such as the one from
		// getOutputStream, and must come after that stream is closed.
		return _ftpClient.completePendingCommand();
	}

	@Override
	protected boolean retrieveFile(String remote, OutputStream outStream,CopyStreamListener listener) throws IOException {
		_ftpClient.setCopyStreamListener(listener);
		boolean ret = _ftpClient.retrieveFile(remote, outStream);
		
		// The flush pushes buffered bytes through to their target before returning; the stream is
		// left open for the caller to close.
		outStream.flush();
		
		return ret;
	}

	@Override
	protected void abor() throws IOException {
		// ABOR is sent on the control connection; its reply is logged at error level in every
		// case.
		int ret = _ftpClient.abor();
		String reply = _ftpClient.getReplyString();
		
		DefaultLogger.logE("["+jobId+"] FTP ABOR Command ["+ret+"]["+reply+"]");
		
	}

	@Override
	protected void setRestartOffset(long start) {
		_ftpClient.setRestartOffset(start);
	}

	@Override
	protected boolean setFileType(int type) throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("["+jobId+"] set file type mode [" + type+"] ASCII = "+FTP.ASCII_FILE_TYPE +", BINARY = "+FTP.BINARY_FILE_TYPE);
		
		boolean ret;
		
		try{
			ret =_ftpClient.setFileType(type);
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("type");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to set file type. retry["+(type == FTP.ASCII_FILE_TYPE?"ASCII":"BINARY")+"]"+retry);
			
			if(!retry){
				throw ex;
			}
			
			ret = _ftpClient.setFileType(type);
		}
		
		int code = _ftpClient.getReplyCode();
		String reply = _ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logE("["+jobId+"] failed set file type [{}] {}",code,reply);
		}
		
		return ret;
	}
 
	@Override
	public boolean setFilePermission(String file, int unixFilePermission) throws IOException{
		
		int code;
		String reply;
		
		// No CHMOD is sent in these cases: a permission of 0, protocol 7, or a system type
		// containing "win" or "filezilla" in any case, as in "Windows_NT".
		if(unixFilePermission == 0){
			return true;
		}else if(protocol == 7){
			DefaultLogger.logN("Tandem FTP : skip setFilePermission.");
			return true; 
		}else if(systemType.toLowerCase().indexOf("win") != -1){
			DefaultLogger.logV("["+jobId+"] Target FTP type is WINDOWS. SITE command not issued");
			return true;
		}else if(systemType.toLowerCase().indexOf("filezilla") != -1){
			DefaultLogger.logV("["+jobId+"] Target FTP type is WINDOWS. SITE command not issued-"+systemType);
			return true;
		}
		
		
		boolean ret;
		
		try{
			// The permission is appended in decimal as given, so 755 sends "SITE CHMOD 755 file".
			ret = _ftpClient.sendSiteCommand(new StringBuilder("CHMOD ").append(unixFilePermission).append(" ").append(file).toString());
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("chmod");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to change mode["+unixFilePermission+"]. retry.. ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			ret =  _ftpClient.sendSiteCommand(new StringBuilder("CHMOD ").append(unixFilePermission).append(" ").append(file).toString());
		}
		
		code = _ftpClient.getReplyCode();
		reply =_ftpClient.getReplyString();
		
		if(!ret){
			DefaultLogger.logW("["+jobId+"] reply from set file permission [" +code+"] "+reply);
		}
		
		// With batch.file.changemode.ignoreerror true, a failed CHMOD is only logged and the
		// method still returns true.
		boolean ignoreChangeModeError = Common.getPropertyBoolean("batch.file.changemode.ignoreerror");
		
		if (!FTPReplyCode.isSuccess(code) || !ret) {
			if(!ignoreChangeModeError){
				DefaultLogger.logE("["+jobId+"] " + "failed set file permission ["+code+"] "+reply);
				return false;
			}else{
				DefaultLogger.logW("["+jobId+"] change mode failed, but ignore mode change errror is true. just ignore error ["+_currentHost+"]["+code+"] " + reply);
			}
			
		}
		
		return true;
	}

	@Override
	protected void setDataTimeout(int timeout) {
		// A zero data timeout means the client waits on data reads with no limit.
		if(timeout == 0 && DefaultLogger.getLevel() > 0) DefaultLogger.logW("["+jobId+"] input timeout is 0.");
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("["+jobId+"] set data timeout "+timeout+" ms");
		
		_ftpClient.setDataTimeout(timeout);
	}

	@Override
	protected String getSystemName() throws IOException{
		
		// Only the first call sends SYST; later calls, including those after reconnecting, return
		// the cached value.
		if(systemType != null) return systemType;
		
		try{
			systemType = _ftpClient.getSystemName();
			
		}catch(IOException ex){
			boolean retry = isRetryCommand("system");
			
			DefaultLogger.logE(ex, "["+jobId+"] failed to get system name. retry.. ? "+retry);
			
			if(!retry){
				throw ex;
			}
			
			systemType = _ftpClient.getSystemName();
		}
		
		int code = _ftpClient.getReplyCode();
		String reply =_ftpClient.getReplyString();
		
		if(!FTPReply.isPositiveCompletion(code)){
			DefaultLogger.logW("["+jobId+"] reply from system name [" +code+"] "+reply);
		}
		
		return systemType;
	}
	
	private boolean isRetryCommand(String command){
		// The property is a comma-separated list of command keys; "list, cd" allows one retry for
		// the listing methods and changeDirectory, with spaces around entries ignored.
		String cmds = Common.getProperty("common.file.command.retry"); 
		
		if(cmds == null) return false;
		if(command == null) return false;
		
		String commands[] = cmds.split(",");
		
		for(String s : commands){
			if(s == null) continue;
			if(s.trim().equals(command)) return true;
		}
		
		return false;
	}
	
	
}
