package com.galtetia.common.task;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.util.ISMClassLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket communication client for online tasks <br>
 *
 */

public final class TaskSocketClient{

    private String host;		//server name
    private int port;			//port number
    private boolean connected = false;
    private Socket socket;
    private OutputStream out;

    private int timeout = 60000;
    private IParser parser;

    /**<code>TaskSocketClient</code>
     * @param host : server name
     * @param port : port number
     * @param timeout : read time out in seconds
     */
    public TaskSocketClient(String host, int port, int timeout)
    {
    	this.host = host;
    	this.port = port;
    	// The timeout is given in seconds and stored in milliseconds, for example 30 becomes
    	// 30000. The no-argument constructor keeps the default of 60000 ms but leaves host null
    	// and port 0.
    	this.timeout = timeout * 1000;
    }

    public TaskSocketClient()
    {
    }
    /**
     * <code>initParser</code>
     *
     * initialize Parser class
     *
     * @param parserClass
     *
     * @throws ISMException
     */
    public final void initParser(String parserClass) throws ISMException {
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    		DefaultLogger.logT("> SocketClient.init(String)");
    	}
    	// The loader is initialised before newInstance so the parser class is resolved through
    	// this class's loader.
    	ISMClassLoader.initLoader(this.getClass().getClassLoader());

    	if(parserClass == null){
    		// A null argument falls back to the configured parser class.
    		parserClass = Common.getProperty("batch.custom.taskonline.parser");
    	}
    	// The parser is created only once; later calls keep the first parser even if a different
    	// class name is given.
    	if(parser == null){
    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
    			DefaultLogger.logN("load common parser : " + parserClass);
    		}
    		parser = (IParser)ISMClassLoader.newInstance(parserClass);
    	}
    	parser.setProjectName("temp");
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    		DefaultLogger.logT("< SocketClient.init(String)");
    	}
    }

    /**<code>connect</code>peforms all the necessary steps to establish a connection
     * from a client.
     *
     * @throws Exception
     */
    public final void connect() throws Exception{
    	//if already connected then finished
    	if(connected){
    		return;
    	}

    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    	    DefaultLogger.logT("> SocketClient.connect()");
    	}
    	try{
    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
    			DefaultLogger.logN("open socket to [" + host + ":" + port + "]");
    		}

    		// The read timeout is set straight after the socket opens, so every later read waits
    		// at most timeout ms.
    		socket = new Socket(host, port);//generate socket for connection
    		//set timeout
    		socket.setSoTimeout(timeout);
    		connected = true;
    		out = socket.getOutputStream();

    	}catch(Exception e){
    		throw e;
    	}
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    		DefaultLogger.logT("< SocketClient.connect()");
    	}
    }
    //----------------------------------------------------------------------

    /**<code>close</code> closes the connection; a later connect opens a new one.
     */
    public final void close(){
    	connected = false;
    	if(socket != null){
    		try{
    			socket.close();
    		}catch(Exception e){
    		}
    	}
    }
    //----------------------------------------------------------------------

    /**<code>request</code>
     * @param data
     * @return the received message if the parser regards the data as synchronous, otherwise the data itself
     * @throws Exception
     */
    public final byte[] request(byte[] data) throws Exception{
    	byte[] ret = data;
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    		DefaultLogger.logT("> SocketClient.request(byte)");
    	}
	    // connect and initParser must come first; otherwise out or parser is null here.
	    out.write(ret);
	    out.flush();
	    // The parser decides from the request bytes whether a reply is expected; if not, the
	    // request itself is returned.
	    if(parser.isSync(ret)){
	        ret = receive();	//receive message
	    }
    	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
    		DefaultLogger.logT("< SocketClient.request(byte)");
    	}
	    return ret;
	}
    //----------------------------------------------------------------------

    /**<code>receive</code>

     * @return the received message including the length field
     * @throws Exception
     */
    private byte[] receive() throws Exception {
    	int len = -1;
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("> SocketClient.receive()");
        }
        // The size of the length header defaults to 8 bytes; a value that is not a number is
        // logged and the default is kept.
        int length = 8;
        //def fixed lengh is 8byte if nothing in ism.xml

        String lengthStr = Common.getProperty("batch.custom.taskonline.length");
        if(lengthStr != null){
            try {
                length = Integer.parseInt(lengthStr);
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                    DefaultLogger.logN("Length of Length field of Service task massage in ism.xml is " + length);
                }
            } catch (NumberFormatException e) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                    DefaultLogger.logN("Length of Length field of Service task massage in ism.xml pasing is failed " + lengthStr);
                }
            }
        }
        //define:Length field of the binary message is binary
        boolean binaryLength = Common.getPropertyBoolean("batch.custom.taskonline.binary");
        // When totalLength is true, the header value counts the header too, so nothing is
        // subtracted below.
        boolean binaryLengthHeader = !Common.getPropertyBoolean("batch.custom.taskonline.totalLength");

        InputStream in = socket.getInputStream();
        byte[] buf = new byte[1024];
        int read = 0;
        int totalLen = -1;

        byte[] b = new byte[length];
        // The header is read in full before it is decoded; a stream that ends early throws
        // EOFException.
        new DataInputStream(in).readFully(b);
        if (binaryLength) {
        	ByteArrayInputStream bais = new ByteArrayInputStream(b);
        	DataInputStream dis = new DataInputStream(bais);
        	// Binary headers are big-endian as DataInputStream reads them. 1 byte is unsigned up
        	// to 255; 2 bytes are unsigned up to 65535; 8 bytes are cut to int.
        	switch(length) {
        		case 1:
        			totalLen = dis.readUnsignedByte();
        			break;
        		case 2:
        			totalLen = dis.readChar();
        			break;
        		case 4:
        			totalLen = dis.readInt();
        			break;
        		case 8:
        			totalLen = (int)dis.readLong();
        			break;
        		default:
        			throw new ISMException(
        					ErrorCode.TRNS_LENGTH_PARSING_ERROR,
							"Unsupported field length "
								+ length + ". 2 and 4 are available. :"
								+ ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
        	}

        }else {
        	// A text header must be decimal digits only, such as "00000120" for 120; spaces or
        	// other characters throw NumberFormatException.
        	totalLen = Integer.parseInt(new String(b));
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
            DefaultLogger.logN("received msg length :" + totalLen);
        }

        //length of total length field
        int totalLenFieldSize = length;
        // The loop reads until the body reaches totalLen or the stream ends. For example, with an
        // 8-byte text header "00000100" and header excluded, it stops when 108 bytes are held.
        // Bytes past totalLen in the last read are kept too.
        while ((read = in.read(buf)) != -1){
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                DefaultLogger.logN("received data length :" + read);
            }
            //append the received bytes
            byte[] tempb = new byte[b.length + read];
            System.arraycopy(b, 0, tempb, 0, b.length);
            System.arraycopy(buf, 0, tempb, b.length, read);
            // b grows by copying on every read, so the cost grows as the square of the number of
            // chunks.
            b = new byte[tempb.length];
            System.arraycopy(tempb, 0, b, 0, tempb.length);
            len = b.length;
            //the length field does not count itself unless totalLength is set
            if (binaryLengthHeader) {
            	len -= totalLenFieldSize;
            }
            if(len >= totalLen){
                break;
            }
        }

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
            DefaultLogger.logT("< SocketClient.receive()");
        }
        // The returned array still starts with the length header.
        return b;
    }
}
