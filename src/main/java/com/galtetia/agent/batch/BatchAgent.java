/*
 * Runs batch requests against a server over a plain TCP socket, started either from the command
 * line through main or from a web console through excuteWithWebConsole, and both hand their
 * arguments to the inherited execute. connect opens the socket and its two data streams. send
 * writes one framed request and reads one framed reply back into a BatchRequest. disconnect
 * releases all three. The socket and stream fields are shared by these three methods, so connect
 * must succeed before send, and after disconnect the fields are null, so a later send throws at
 * once.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BatchAgent extends AbstractBatchAgent
{
	private Socket socket;
	private DataInputStream inStream;
	private DataOutputStream outStream;
	
	public String excuteWithWebConsole(String[] args){
		// Console printing is turned off for this run, and the caller gets the text from
		// getFullMessage instead of the exit code that main uses.
		this.setConsolePrint(false);
		
		this.execute(args);
		
		return this.getFullMessage();
	}
	
	/**
	 * Closes the input stream, then the output stream, then the socket, ignoring any close error
	 * and nulling each field, so a repeated call or a call after a failed connect skips fields
	 * already null.
	 */
	protected void disconnect()
	{
		if (inStream != null)
		{
			try
			{
				inStream.close();
			}
			catch (Exception ignore)
			{}
			inStream = null;
		}

		if (outStream != null)
		{
			try
			{
				outStream.close();
			}
			catch (Exception ignore)
			{}
			outStream = null;
		}

		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (Exception ignore)
			{}
			socket = null;
		}
	}
	
    /**
     * Both timeouts are read in seconds and multiplied by 1000 for the socket API. With the
     * defaults, connecting may wait 3 s and each later read may block up to 600 s. Any failure
     * returns false instead of throwing.
     */
    protected boolean connect(String strServer, int nPort,int timeout){
    	
    	boolean bOk = false;
    	int connectTimeout = Common.getPropertyInt("batch.agent.conn.timeout", 3);
    	int timeoutSec=Common.getPropertyInt("batch.agent.timeout", 600);
    	
    	try{
    		log("connect ISM[" + strServer + ":" + nPort + "]");
    		
    		this.socket = new Socket();
    		InetSocketAddress socketAddr = new InetSocketAddress(strServer, nPort);
    		this.socket.connect(socketAddr, connectTimeout*1000 );
    		this.socket.setSoTimeout(timeoutSec*1000);
    		
    		this.outStream = new DataOutputStream(this.socket.getOutputStream());
    		this.inStream = new DataInputStream(this.socket.getInputStream());
    		
    		bOk = true;
    	}
    	catch (Exception e){
    		logE("failed to connect server[" + strServer + ":" + nPort + "]",e);
    				
    		// On failure result is set to 93 and any half-opened socket or stream is closed, so
    		// the fields end up null.
    		this.result = 93;
    		this.disconnect();    		
    	}

    	return bOk;
    }   
    
    protected BatchRequest send(BatchRequest batch) throws ISMException
    {
    	int available;
        
    	try
    	{
    		if(this.socket == null)
    			throw new IllegalStateException(this.rb.getString("connect.fail"));
    		
    		// The socket's own endpoints are written into the request before it is serialized, so
    		// they travel to the server inside the message.
    		batch.setRemoteIP(this.socket.getInetAddress().getHostAddress());
    		batch.setRemotePort(this.socket.getPort());
    		batch.setLocalIP(this.socket.getLocalAddress().getHostAddress());
    		batch.setLocalPort(this.socket.getLocalPort());    
    		 
    		byte[] sendMessage = makeBatchMessage(batch);

    		this.outStream.write(sendMessage);
    		this.outStream.flush();
     		
    		// The reply frame is 8 ASCII decimal digits giving the total frame length, then the
    		// body, then 2 trailing bytes, and the total counts header and trailer. For a header
    		// of 00000110 the body is 110 - 8 - 2 = 100 bytes.
    		byte[] strheader = new byte[8];
            
            byte[] EndStr = new byte[2];
            int nHeadLen = strheader.length;
            int nTotalDataLen = 0;
            int nLeft = 0;
            
            if ((available = inStream.read(strheader)) < strheader.length)
            {
                throw new IOException("fail to read length.");
            }

            nTotalDataLen = Integer.parseInt(new String(strheader));
                        
            nLeft = nTotalDataLen - nHeadLen - EndStr.length;
            byte[] dataReceiveData = new byte[nTotalDataLen - nHeadLen - EndStr.length];
            
            int nRead=0;  
            // Reads until the body buffer is full, copying each chunk at offset nRead and asking
            // next for only the bytes still missing. For example, reads of 60 then 40 bytes fill a
            // 100-byte body in two passes.
            do{
                byte[] remainData  = new byte[nLeft];
                int nReadData =  0;
                nReadData      = inStream.read(remainData); 
                System.arraycopy(remainData, 0, dataReceiveData, nRead, nReadData);
                nRead+=nReadData;           
                if (nRead < dataReceiveData.length)
                {   
                    nLeft = dataReceiveData.length  - nRead;
                }
                else if (nRead == dataReceiveData.length )
                {
                    break;
                }
                else if (nReadData  < 0)
                {
                	throw new IOException("fail to read data.");
                }
            }while(true);  

            // The 2 trailing bytes are consumed but their content is not checked.
            if ((available = inStream.read(EndStr)) < EndStr.length)
            {
                throw new IOException("fail to read END string.");
            }

            // The body is rebuilt with Utility.getObject and cast to BatchRequest, so the server
            // answers with the same serialized type it was sent.
            BatchRequest recBatch = (BatchRequest )Utility.getObject(dataReceiveData);
    		
    		return recBatch;
    	}
    	catch(IOException e)
    	{
    		// Only IOException is wrapped here as ISMException with BAT_COMMON. The
    		// IllegalStateException thrown when there is no socket passes through unchanged.
    		DefaultLogger.logE(e, "failed to send request");
    		throw new ISMException(ErrorCode.BAT_COMMON, e);
    	}
    }
    
    /**
     * main
     * 
     * @param args	input parameters array
     */
    public static void main(String[] args)
    {
        BatchAgent agent = new BatchAgent();
        
        int rc = agent.execute(args);
        
        agent.log("Batch Agent Exit[" + rc + "]");
        
        // The process exit code is exactly what execute returned, so a calling script can test it.
        System.exit(rc);
    }
}
