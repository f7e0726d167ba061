package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ConfigurableFTPFileEntryParserImpl;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;
import org.apache.commons.net.io.CopyStreamListener;

public class SCPFileHandler extends SFTPFileHandler{

	private String currentDirectory = null;
	private String filenameEncoding = null;

	private String replyString = null;
	private ChannelExec retriveChannel = null;
	private InputStream retriveIn = null;

	public SCPFileHandler() {
		if(!isSetLooger) {
			JSch.setLogger(JschLogger.getInstance());
			isSetLooger = true;
		}
	}
	
	public SCPFileHandler(Hashtable prop) {
		if(!isSetLooger) {
			JSch.setLogger(JschLogger.getInstance());
			isSetLooger = true;
		}
		this._props = prop;
		filenameEncoding = (String)_props.get("file.name.encoding");
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("file handler class (Hashtable): "+this.getClass().getName());
	}
	
	/**
	 * initialize file handler
	 */
	@Override
	public void init() {
		super.init();
		filenameEncoding = (String)_props.get("file.name.encoding");
	}

	/**
	 * connect to the server, trying every configured host and
	 * retrying up to file.retryCount times.
	 */
	@Override
	public void connect() throws FTPException {
		Vector<FTPException> v = new Vector<FTPException>();
		
		// The default of 3 applies when the property is missing or is not an Integer. A missing
		// value throws on unboxing and lands in the catch.
		int retryCount = 3;
		try {
			retryCount = (Integer)_props.get("file.retryCount");
		} catch(Exception e) {
			DefaultLogger.logW(" invalid retry count["+_props.get("file.retryCount")+"], use default 3");
		}
		if (retryCount <= 0) retryCount = 3;

		// retryCount counts down to -1, so a value of n makes n+1 passes over all hosts. Each pass
		// stops at the first host that connects.
		do {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("try to connect. "+retryCount+" try remains");

			for (int i = 0;  ! _connected && i < _infos.length; i++) {
				try {
					connectSession(i);
					_connected = true;
				} catch(JSchException e) {
					// The half-open session is torn down before the next host is tried, so a later
					// attempt can reuse the field.
					if(session != null) session.disconnect();
					DefaultLogger.logE(e, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL));
					v.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL,
							ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL),e));
				} catch (Exception e) {
					if(session != null) session.disconnect();
					DefaultLogger.logE(e, e.getMessage());
					v.add(new FTPException(ErrorCode.FTP_CONNECT_FAIL,
							ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL),e));
				}
			}

			retryCount--;
			
		} while (! _connected && retryCount >= 0);
		
		if (! _connected) {
			// Errors are kept only when every attempt fails. They collect across all passes, one
			// entry per host per pass.
			_ex = v.toArray(new FTPException[0]);
		}
	}

	/**
	 * disconnect from the server.
	 * clear any resources taken by the file handler.
	 */
	@Override
	public void disconnect() {

		if(_connected) {
			if(session != null) {
				session.disconnect();
				session = null;
			}
			_connected = false;
		}
	}

	
	
	@Override
	public boolean makeDirectory(String pathname) throws IOException {
		boolean result = false;
		try {
			result = executeShell("mkdir " + getFullFileName(pathname)) == 0;
		} catch(Exception e) {
			result = false;
			DefaultLogger.logE("failed create directory["+pathname+"]");
		}
		return result;
	}

	
	
	/**
	 * return the data transmission output stream.
	 *
	 * @param fileName filename stored in
	 * @return output stream for data transmission
	 * @exception IOException
	 */
	@Override
	protected OutputStream getOutputStream(String fileName, int overwrite
			, long totalSize, long sourceSize) 
	throws IOException {
		
		// Opens the remote scp in sink mode. The header sent below always uses mode 0644, whatever
		// the overwrite argument says, and its size field is given sourceSize.
		String command = "scp -t " + getFullFileName(fileName);

		OutputStream out = null;
		InputStream in = null;
		try {
			retriveChannel = (ChannelExec)session.openChannel("exec");
			retriveChannel.setCommand(command);
			out = retriveChannel.getOutputStream();
			in = retriveChannel.getInputStream();
			retriveChannel.connect(_connTimeout);
			// A non-zero ack disconnects the channel and aborts before the header is written.
			if (checkAck(in) != 0) {
				DefaultLogger.logE("failed to check ack");
				if (retriveChannel != null) {
					retriveChannel.disconnect();
				}
				throw new IOException("failed to check ack. [channel connect]");
			}
			command = "C0644 " + sourceSize + " ";
			if (fileName.lastIndexOf('/') > 0) {
				command += fileName.substring(fileName.lastIndexOf('/')+1);
			} else {
				command += fileName;
			}
			command += "\n";
			out.write(command.getBytes());
			out.flush();
			if (checkAck(in) != 0) {
				throw new IOException("failed to check ack. [" + command + "]");
			}
			retriveIn = in;
		} catch(IOException e) {
			DefaultLogger.logE(e, "failed to open output stream["+fileName+"]");
			Utility.close(in);
			Utility.close(out);
			if (retriveChannel != null) {
				retriveChannel.disconnect();
			}
			throw e;
		} catch(JSchException e) {
			DefaultLogger.logE(e, "failed to open output stream["+fileName+"]");
			Utility.close(in);
			Utility.close(out);
			if (retriveChannel != null) {
				retriveChannel.disconnect();
			}
			throw new IOException("failed to open output stream["+fileName+"]", e);
		}
		
		return(out);
	}

	/**
	 * close output stream.
	 * clean up inner stuffs to complete file upload.
	 *
	 * @param out output stream
	 */
	@Override
	protected void closeOutStream(OutputStream out) {
		// The closing zero byte marks the end of the file content for the remote scp. retriveIn is
		// set by getOutputStream, so the final ack is awaited here.
		byte[] buf = new byte[1];

		try {
			// send '\0'
			buf[0] = 0; 
			out.write(buf[0]);
			out.flush();
			if (retriveIn != null) {
				if (checkAck(retriveIn) != 0) {
					DefaultLogger.logE("SCP close data socket - faild check ack");
				}
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}

		Utility.close(out);

		if (retriveChannel != null) {
			retriveChannel.disconnect();
		}
	}


	@Override
	protected boolean completePendingCommand() throws IOException {
		return true;
	}


	/**
	 * Reads one SCP status byte: 0 is OK, -1 is end of stream, 1 is a warning and 2 is a fatal
	 * error. For 1 and 2 the message up to the newline is read and logged, and the status byte
	 * itself is returned to the caller.
	 */
	private static int checkAck(InputStream in) throws IOException{
		int b=in.read();
		if(b==0) return b;
		if(b==-1) return b;

		if(b==1 || b==2){
			StringBuffer sb=new StringBuffer();
			int c;
			do {
				c=in.read();
				sb.append((char)c);
			}
			while(c!='\n');
			if(b==1){
				// error
				DefaultLogger.logW(sb.toString());
			} 
			if(b==2){
				// fatal error
				DefaultLogger.logW(sb.toString());
			}
		}
		return b;
	}

	/**
	 * Runs the sink side of an "scp -f" exchange. Each file header beginning with 'C' is followed
	 * by its content, which is copied to destination. The loop ends on the first status byte that
	 * is not 'C', so a stream holding several files is written into one destination; a warning or
	 * error status (1 or 2) throws IOException.
	 */
	private void send(OutputStream out, InputStream in, OutputStream destination) throws IOException, FTPException {
		int ack;
		byte[] buf=new byte[1024];

		// send '\0'
		buf[0]=0; 
		// The remote scp sends nothing until it gets this first zero byte, so the header read
		// below would block without it.
		out.write(buf, 0, 1); 
		out.flush();

		while(true){
			ack = checkAck(in);
			if(ack!='C') {
				if(ack==1 || ack==2) {
					throw new IOException("failed to check ack. [retrieve file]");
				}
				break;
			}

   			// read '0644 '
    		in.read(buf, 0, 5); 

    		// The size arrives as ASCII decimal digits ending in a space. For example, the bytes
    		// "1234 " give 1*1000 + 2*100 + 3*10 + 4 = 1234. Any non-digit before the space is
    		// folded in as a wrong value rather than rejected.
    		long filesize=0L;
    		while(true){
				if(in.read(buf, 0, 1)<0){
		    		// error 
		    		break;
				}
				if(buf[0]==' ')break;
				filesize=filesize*10L+(long)(buf[0]-'0');
			}

			// skip the file name up to the line end
			for(int i=0;;i++){
    			in.read(buf, i, 1);
	    		if(buf[i]==(byte)0x0a){
					break;
	    		}
			}

			// send '\0'
			buf[0]=0; 
			// This zero byte acknowledges the header. Without it the server does not start sending
			// content.
			out.write(buf, 0, 1); 
			out.flush();

			// read a content of the file
        		int len;
			while(true){
				// Reads at most min(1024, remaining) bytes, so the bytes of the trailing status
				// are never consumed as file data. For example, with 2500 bytes left the reads are
				// 1024, 1024 and then 452.
				if(buf.length<filesize) len=buf.length;
				else len=(int)filesize;
				len=in.read(buf, 0, len);
				if(len<0){
	    			// error 
	    			break;
				}
				destination.write(buf, 0, len);
				filesize-=len;
				if(filesize==0L) break;
			}

			// After the content, the server sends its own status byte. Anything other than 0
			// aborts with error 4110.
			ack=checkAck(in);
			if(ack!=0){
				DefaultLogger.logE(ErrorMessage.getMessage(ErrorCode.FTP_GET_ERROR));
				throw new FTPException(ErrorCode.FTP_GET_ERROR,
						ErrorMessage.getMessage(ErrorCode.FTP_GET_ERROR));
			}

			// send '\0'
			buf[0]=0; 
			// Confirms the file so the server moves on to the next header or ends the stream.
			out.write(buf, 0, 1); 
			out.flush();

		}
	}


	/**
	 * run a command over an exec channel; its standard output is kept in replyString.
	 *
	 * @return exit status of the command
	 */
	private int executeShell(String command) 
	throws IOException {
		
		DefaultLogger.logN("["+jobId+"] execute shell ["+command+"]");
		
		ChannelExec ce = null;
		InputStream in = null;
		try {
			ce = (ChannelExec)session.openChannel("exec");
			ce.setCommand(command);
			ce.setInputStream(null);
			ce.setErrStream(System.err);
			in = ce.getInputStream();
			
			InputStream err = ce.getErrStream();
			ce.connect(_connTimeout);

			ByteBuffer b = ByteBuffer.allocate(1024*4);
			ByteBuffer bErr = ByteBuffer.allocate(1024*4);

			byte[] buf = new byte[1024];
			boolean hasErr = false;
			while (true) {
                int len = 0;
				
                // The output and error streams are drained with available() and polled every 100
                // ms until the channel closes. The closed state is taken before the drain, so
                // output that arrives before the close is still read.
                boolean closed = ce.isClosed();
                while (in.available() > 0) {
					len = in.read(buf, 0, buf.length);
					if (len < 0) { 
						break;
					}
					byte[] temp = new byte[len];
					System.arraycopy(buf, 0, temp, 0, len);
					b = Utility.put2(b, temp);
                }

				hasErr = false;
                while (err.available() > 0) {
					hasErr = true;
					len = err.read(buf, 0, buf.length);
					if (len < 0) { 
						break;
					}
					byte[] temp = new byte[len];
					System.arraycopy(buf, 0, temp, 0, len);
					bErr = Utility.put2(bErr, temp);
                }

                if (closed) {
					break;
                }
                try {
                	Thread.sleep(100);
                } catch (Exception ee) {
                	
                }
			}
			
			int returnVal = ce.getExitStatus();
			DefaultLogger.logN("["+jobId+"] SSH Exec command exit-status[{}] : {}", command, returnVal);
			// With no output, replyString keeps its value from the previous command. Callers such
			// as listFtpFiles should check the exit status first.
			if (b.position() == 0) {
				return returnVal;
			}
			// The output is decoded with file.name.encoding when it is set, and with the platform
			// default otherwise.
			if (filenameEncoding == null) {
				replyString = new String(Utility.getBytes(b) ).trim();
			} else {
				replyString = new String(Utility.getBytes(b), filenameEncoding).trim();
            }

            DefaultLogger.logN("["+jobId+"] SSH Exec command result [{}]", replyString);
            
			if (hasErr && bErr.position() > 0) {
				String errStr = null;
				if (filenameEncoding == null) {
					errStr = new String(Utility.getBytes(bErr)).trim();
				} else {
					errStr = new String(Utility.getBytes(bErr), filenameEncoding).trim();
	            }
				
				DefaultLogger.logE("["+jobId+"] SSH Exec command err result [{}]", errStr);
			}
			
			return(returnVal);

		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e ;
			} else {
				throw new IOException("failed execute ssh shell : "+command, e);
			}
		} finally {
			if (ce != null) {
				ce.disconnect();
			}
		}
	}

	
	@Override
	protected FTPFile[] listFtpFiles(String filename)
		throws IOException
	{
		DefaultLogger.logN("["+jobId+"] list file with file name [" + filename + "]");
		Vector<FTPFile> v = new Vector<FTPFile>();
		
		String command = "ls -l " + getFullFileName(filename);
		BufferedReader br = null;
		try
		{
			int returnVal = executeShell(command);
			if(returnVal != 0)
			{				
				return new FTPFile[0];
			}
			String fileInfo = replyString.trim();
			
			ConfigurableFTPFileEntryParserImpl parser = null;
			if(ftpEntryParserName == null)
			{
				DefaultLogger.logN("["+jobId+"] use UnixFTPEntryParser");
				parser = new UnixFTPEntryParser();
			}
			else
			{
				DefaultLogger.logN("["+jobId+"] use ftpEntryParser[{}]", ftpEntryParserName);
				try
				{
					parser = (ConfigurableFTPFileEntryParserImpl) ISMClassLoader.newInstance(ftpEntryParserName);
				}
				catch(ISMException e)
				{
					DefaultLogger.logE(e, "failed to load entry parser["+ftpEntryParserName+"]" +
							" ues UnixFTPEntryParser");
					parser = new UnixFTPEntryParser();
				}
			}
			
			String line = null;
			br = new BufferedReader(new StringReader(fileInfo));
			while((line = br.readLine()) != null)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("["+jobId+"] line parse [{}]", line);
				// The "total N" summary line that ls -l prints is skipped in all three of its
				// letter cases, and blank lines are skipped too.
				if(line.trim().length() == 0 || line.startsWith("total") || 
						line.startsWith("Total") || line.startsWith("TOTAL")) continue;
				FTPFile file = parser.parseFTPEntry(line);
				if(file != null)
				{
					int p;
					// Only the last path segment is kept as the name, because ls echoes the full
					// path when given one.
					if((p = file.getName().lastIndexOf("/")) > 0)
					{
						file.setName(file.getName().substring(p+1));
					}
					DefaultLogger.logN("["+jobId+"] add ftp file.[{}]", file.getName());
					v.add(file);
				}
				else
				{
					DefaultLogger.logW("["+jobId+"] failed parse line.[{}]", line);
				}
			} //while end
		}
		catch(IOException e)
		{
			DefaultLogger.logE(e, e.getMessage());
			// A failure whose message contains "No such file" is treated as an empty listing
			// instead of an error.
			if(e.getMessage().indexOf("No such file") >= 0)
			{
				return new FTPFile[0];
			}
			else
			{
				throw e;
			}
		}
		finally
		{
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		
		return v.toArray(new FTPFile[0]);
	}
	
	
	
	@Override
	protected String pwd() throws IOException  {

		// This only runs a "cd" to check the directory. The value returned is the remembered path,
		// not the server's answer.
		if (currentDirectory == null) {
			DefaultLogger.logE("current directory is null.");
			executeShell("cd ");
		} else {
			executeShell("cd " + shellEscape(currentDirectory));
		}
		return currentDirectory;
	}


	/**
	 * change the current working directory of the file server
	 *
	 * @param dir working directory to change into
	 * @return boolean value for success or failure
	 * @exception IOException
	 */
	@Override
	public boolean changeDirectory(String dir) throws IOException {

		if (dir == null || dir.trim().length() == 0) {			
			DefaultLogger.logW("["+jobId+"] changeDirectory param is null. return true");
			return true;
		} else if (dir.equals(".") || dir.equals("./")) {
			// current dir cd success
			DefaultLogger.logN("["+jobId+"] directory is current directory ["+dir+"]");
			return true;
		}
			
		int returnVal = executeShell("cd " + shellEscape(dir));
		// The directory is remembered even when the cd fails, so later relative names resolve
		// against it either way.
		this.currentDirectory = dir;

		DefaultLogger.logN("["+jobId+"] change directory[{}]", returnVal);
		
		if (returnVal != 0) {
			return false;
		}else{
			return true;
		} 
	}


	/**
	 * this function try to set the permission of the given ftp file. the 
	 * final conclusion for the permission setting is done by the exit code
	 * (reply code) of that function call.
	 * @param fileName file to be changed for the permission
	 * @param mod requested permission value
	 * @return false when chmod fails and the ignoreerror property is not set
	 */
	@Override
	public boolean setFilePermission(String fileName, int mod) throws IOException {
		boolean status = true;
		try {
			// A mod of 0 or less skips chmod and is counted as a success. The value is passed as
			// decimal digits, so 755 becomes "chmod 755".
			if(mod > 0) {
				int returnVal = executeShell("chmod " + mod + " " + getFullFileName(fileName));
				DefaultLogger.logN("["+jobId+"] change directory [{}]"+returnVal);

				if (returnVal != 0) {
					replyCode = 550;
					status = false;
				}
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "["+jobId+"] failed set file permission.");
			replyString = "failed to set file permission : "+e.getMessage();
			replyCode = 550;
			status = false;
		}

		if (!status) {
			if (Common.getPropertyBoolean("batch.file.changemode.ignoreerror")) {
				DefaultLogger.logW("["+jobId+"] change mode failed, but ignore mode change errror is true."
						+" just ignore error ["+_currentHost+"]");
				replyCode = 250;
				replyString = "success";
				status = true;
			}
		} else {
			replyCode = 250;
			replyString = "success";
		}
		// Success or failure is reported through the result and replyCode: 250 on success or
		// when the ignoreerror property is set, and 550 when chmod fails.
		return status;
	}

	
	
	
	/**
	 * A null name becomes "*". Absolute names, or any name when no directory is set, are used as
	 * they are; otherwise the name is joined to currentDirectory with exactly one "/". The result
	 * is always shell-escaped.
	 */
	private String getFullFileName(String fileName) {
		if (fileName == null) {
			fileName = "*";
		}
		String full;
		if (currentDirectory == null || fileName.startsWith("/")) {
			full = fileName;
		} else if (currentDirectory.endsWith("/")) {
			full = currentDirectory+fileName;
		} else {
			full = currentDirectory+"/"+fileName;
		}
		return shellEscape(full);
	}

	/**
	 * escape shell metacharacters in a path, keeping wildcard characters.
	 */
	private static String shellEscape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && "/._-~*?[]+=,:@%".indexOf(c) < 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	@Override
	protected boolean retrieveFile(String fileName, OutputStream os, CopyStreamListener listener) throws IOException {

		ChannelExec channel = null;
		try {
			
			String command = "scp -f " + getFullFileName(fileName);

			channel = (ChannelExec)session.openChannel("exec");
			channel.setCommand(command);
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			
			channel.connect(_connTimeout);
			send(out, in, os);
			os.flush();
			
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException("failed SCP retrieve file." ,e);
			}
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
		return true;
	}

	/**
	 * delete the target file.
	 *
	 * @param filename filename to be deleted
	 * @return boolean value for success or failure
	 * @exception IOException
	 */
	@Override
	protected boolean deleteFile(String filename)
	throws IOException {
		boolean result = false;
		try {
			// An exception or a non-zero exit status from rm counts as failure.
			result = executeShell("rm -f " + getFullFileName(filename)) == 0;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed delete file.["+filename+"]");
		}
		return result;
	}

	
	/**
	 * rename the target file name.
	 *
	 * @param from current filename
	 * @param to new filename
	 * @return boolean value for success or failure
	 * @exception IOException
	 */
	@Override
	protected boolean rename(String from, String to)
	throws IOException {
		boolean result = false;
		try {
			result = executeShell("mv " + getFullFileName(from) + " " + getFullFileName(to)) == 0;
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			throw new IOException("failed rename["+from+"]["+to+"]", e);
		}
		return result;
	}

	
	@Override
	protected boolean appendFile(String fileName, InputStream data, long size, CopyStreamListener listener) throws IOException {
		throw new IOException("not implemented for scp [append]");
	}

	@Override
	protected boolean storeFile(String filename, InputStream data, long size, CopyStreamListener listener) throws IOException {

		ChannelExec channel = null;
		try {
			String command = "scp -t " + getFullFileName(filename);
			channel = (ChannelExec)session.openChannel("exec");

			DefaultLogger.logN("scp send command[{}]", command);
			
			channel.setCommand(command);
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			channel.connect(_connTimeout);
			if (checkAck(in) != 0) {
				throw new IOException("failed to check ack. [channel connect]");
			}
			
			// This header sends the bare file name, not the escaped full path, and always uses mode
			// 0644. The size must match the bytes actually sent or the remote scp will hang or
			// fail.
			command = "C0644 " + size + " " + filename.substring(filename.lastIndexOf('/') + 1) + "\n";
			DefaultLogger.logN("scp write[{}]", command);
			
			out.write(command.getBytes());
			out.flush();
			if (checkAck(in) != 0) {
				throw new IOException("failed to check ack. [" + command + "]");
			}
			
			DefaultLogger.logN("scp data write");

			byte[] buf = new byte[1024];
			int len;
			// The loop stops on a read of 0 as well as at end of stream.
			while((len = data.read(buf, 0, buf.length)) > 0) {
				out.write(buf, 0, len);
			}
			
			// send '\0'
			buf[0] = 0;
			out.write(buf, 0, 1);
			out.flush();
			
			DefaultLogger.logN("scp data write end");
			
			if (checkAck(in) != 0) {
				throw new IOException("failed to check ack. [store file]");
			}
			
			DefaultLogger.logN("scp store file end");

		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException("failed SCP retrieve file." ,e);
			}
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
		}
		return true;
	}

}
