/*
 * Opens an FTP over TLS session for a job. It tries each configured server in turn and repeats the
 * whole list until one connects or the passes run out. For each server it sets the
 * certificate-checking trust manager, control encoding, timeout and optional date format. It then
 * connects, logs in, requests a protected data channel, picks active or passive mode and ASCII
 * type, and reads the home directory and system type. Failures are collected rather than thrown;
 * when no server connects, they are left in _ex for the caller.
 */
package com.galtetia.common.file;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class FTPSHandler extends FTPHandler {

	/**
	 * Protocol name passed to the FTPSClient constructor in connect.
	 */
	private String protocol = "TLS";
	
	public FTPSHandler() {
		super();
	}
	
	/**
	 * The table supplies file.retryCount, file.name.encoding and the other settings read during
	 * connect.
	 */
	public FTPSHandler(Hashtable hash){
		super();
		_props = hash;
	}

	
	/* (non-Javadoc)
	 * @see com.galtetia.common.file.FTPHandler#connect()
	 */
	@Override
	public void connect() throws FTPException{
		// A new client is built on each call and is reused for every server and pass within that
		// call.
		_ftpClient = new FTPSClient(protocol);
		
		Vector<FTPException> exList = new Vector<FTPException>();
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV(new StringBuilder("[").append(jobId).append("]").append(" ip verification disabled").toString());
		}
		// Turns off the commons-net check that data connections come from the same host as the
		// control connection.
		_ftpClient.setRemoteVerificationEnabled(false);
		
		_ftpClient.addProtocolCommandListener(new FTPCommandListener(jobId));
		
		// The value must be stored as an Integer; a missing, non-Integer or non-positive entry
		// falls back to 3.
		int retry = 3;
		try{
			retry = ((Integer)_props.get("file.retryCount")).intValue();
		}catch(Exception ex){
			DefaultLogger.logW(" invalid retry count[" + _props.get("file.retryCount") + "], use default 3");
		}
		if(retry <= 0){
			retry = 3;
		}
		
    	// The loop runs one pass more than the retry count: with 3, passes run with retry at 3, 2,
    	// 1 and 0. Each pass walks the server list in order and stops at the first server that
    	// connects.
    	do{
		    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
		    	DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" try to connect. ").append(retry).append(" try remains").toString());
		    }
			for(int i=0; !_connected && i<_infos.length; i++){
				try{
					// Writes the default back into the shared field, so later calls also use 10000
					// ms.
					if(_connTimeout <= 0){
						_connTimeout = 10000;
					}
					DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" connect to [").append(_infos[i].host).append(":").append(_infos[i].port).append("] with ").append(_connTimeout).append(" milli sec").toString() );
					
					((FTPSClient)_ftpClient).setTrustManager( TrustManagerUtils.getValidateServerCertificateTrustManager() );
					String encoding = (String)_props.get("file.name.encoding");
					if(encoding != null && encoding.trim().length()!=0 ){
						DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" set filename encoding[" ).append(encoding.trim()).append("]").toString());
						_ftpClient.setControlEncoding(encoding.trim());
					}else{
						DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" default filename encoding[EUC-KR]").toString());
						_ftpClient.setControlEncoding("EUC-KR");
					}
					
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
						DefaultLogger.logV(new StringBuilder("[").append(jobId).append("]").append(" set default timeout ").append(_connTimeout).toString());
					}
					_ftpClient.setDefaultTimeout( _connTimeout );
					if(default_date_format != null && default_date_format.trim().length() > 0){
						// change date format
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
							DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" change date format : ").append(default_date_format).toString());
						}
						
						FTPClientConfig cfg = new FTPClientConfig();
						cfg.setRecentDateFormatStr( default_date_format );
						cfg.setDefaultDateFormatStr(default_date_format);
					    _ftpClient.configure(cfg); 
					}
					// Set before connecting so that every failure message below names the server
					// being tried.
					_currentHost = _infos[i].host;
					_ftpClient.connect(_infos[i].host, _infos[i].port);
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
						DefaultLogger.logN(new StringBuilder("[").append(jobId).append("]").append(" login to [").append(_infos[i].host).append(":").append(_infos[i].port).append("]").append(" with [").append(_infos[i].user).toString());
					}			
					boolean loginSuccess = _ftpClient.login(_infos[i].user, _infos[i].password);
					if(!loginSuccess){
						String replyStr = getReplyString();
						DefaultLogger.logE(new StringBuilder("failed to connect to ftp server. reply=[").append(replyStr).append("]").toString());
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
							DefaultLogger.logT(new StringBuilder("[").append(jobId).append("]")
									.append(" [TRACE]after login call [").append(_infos[i].host).append(":").append(_infos[i].port).append("]")
									.append(" [").append(_infos[i].user).append("]").append("[").append("****").append("]")
									.toString());
						}
						// Thrown here so the FTPException handler below disconnects the half-open
						// session before the next server is tried.
						throw new FTPException(ErrorCode.FTP_LOGIN_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_LOGIN_FAIL, _currentHost));
					}
					
					// Set protection buffer size
					((FTPSClient)_ftpClient).execPBSZ(0);
					// Set data channel protection to private
					((FTPSClient)_ftpClient).execPROT("P");
					
			        if(isActive){
			        	DefaultLogger.logN(" connection mode : Active mode");
						// Active mode
			        	_ftpClient.enterLocalActiveMode();
					}else{
						// Passive(default) mode
						DefaultLogger.logN(" connection mode : Passive mode");
						// Passive mode is requested from the server first; if it refuses, this
						// server is abandoned with the FTP_SET_ACTIVE_MODE_FAIL code.
						boolean epsv = _ftpClient.enterRemotePassiveMode();
						if(!epsv){
							throw new FTPException(ErrorCode.FTP_SET_ACTIVE_MODE_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_SET_ACTIVE_MODE_FAIL, _currentHost));
						}
						_ftpClient.enterLocalPassiveMode();
					}
					boolean ft = _ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
					// If the server refuses the type, this server is abandoned the same way as a
					// failed login.
					if(!ft){
						throw new FTPException(ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_SET_TRANSFER_TYPE_FAIL, _currentHost));
					}
					// as FTPHandler: setFilePermission reads systemType
					homeDirectory = pwd();
					systemType = getSystemName();
					if(systemType == null || systemType.trim().length() == 0){
						systemType = "UNKNOWN";
					}
				}catch(SocketException se){
					DefaultLogger.logE(se, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					exList.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL
							, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, new StringBuilder("[").append(_currentHost).append("]").append(se.getMessage()).toString())
							,se));
					// continue skips the _connected assignment below, so the loop moves on to the
					// next server.
					continue;		// try next one
				}catch(IOException ie){
					DefaultLogger.logE(ie, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					exList.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL
							, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, new StringBuilder("[").append(_currentHost).append("]").append(ie.getMessage()).toString())
							,ie));
					continue;		// try next one
				}catch(FTPException fe){
					DefaultLogger.logE(fe, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, new StringBuilder("[").append(_currentHost).append("]").append(fe.getMessage()).toString()));
					exList.add(fe);
					if(_ftpClient.isConnected()){
						try{
							_ftpClient.disconnect();
						}catch(IOException ignore){
							// errors while closing are ignored
						}
					}
					continue;		// try next one
				}catch(Exception ex){
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					exList.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL
							, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, new StringBuilder("[").append(_currentHost).append("]").append(ex.getMessage()).toString() )
							, ex));
					continue;		// try next one
				}

				// Reached only when every step above succeeded; setting it ends both the server
				// loop and the retry loop.
				_connected = true;
			}// end for(infos)
			
			retry--;
    	}while(!_connected && retry >= 0);
		if(!_connected){
			// Failures from every pass are kept, so two servers over four passes can leave up to
			// eight entries. On success _ex is not touched.
			_ex = exList.toArray(new FTPException[0]);
		}

	}// end of connect()
	
	/* (non-Javadoc)
	 * @see com.galtetia.common.file.FTPHandler#disconnect()
	 */
	@Override
	public void disconnect() {
		// Only a session that connect marked as connected is closed.
		if(_ftpClient != null && _connected){
			try{
				_ftpClient.disconnect();
			}catch(IOException ie){
				// errors while closing are ignored
			}
		}
	}

}
