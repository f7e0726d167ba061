package com.galtetia.util;

/**
 * This class has utility functions dealing with hex value.
 */
public class HexUtil {
	
	/**
	 * Converts a byte array to a hex string
	 * 
	 * @param   data			the byte array to convert
	 * @return  the hex string
	 */
	private static String toHexString(byte[] data) {
		StringBuffer buf = new StringBuffer(data.length << 1);
		for (int i=0; i<data.length; i++) {
			// The sign-extended high bits do not matter because toHexDigit masks to the low
			// nibble.
			buf.append(toHexDigit(data[i] >> 4));
			buf.append(toHexDigit(data[i] & 0x0F));
		}
		return buf.toString();
	}
	
	/**
	 * Dump format
	 */
	public static String dump( byte[] data )
	{
		//---------------------------------------------------
		// current line data buffer
		//---------------------------------------------------
		StringBuffer out = new StringBuffer();
		
		StringBuffer raw = new StringBuffer();
		
		//---------------------------------------------------
		// output
		//---------------------------------------------------
		StringBuffer ret = new StringBuffer();
		
		//---------------------------------------------------
		// line length of previous line (used to pad the last line)
		//---------------------------------------------------
		int iPrevLineLen = 0;
		
		//---------------------------------------------------
		// byte read
		//---------------------------------------------------
		int iCnt = 0;
		
		final int ONE_MEG = 1024*1024;
		
		// Only the first 1 MB is dumped; longer data is cut off at that point.
		while( iCnt < data.length && iCnt < ONE_MEG ) //limit to read 1M bytes only
		{			
			//read up to 4 bytes
			byte[] temp;
			 	
			int iLen = 4;
			if( data.length - iCnt < 4 ) iLen = data.length - iCnt;
			temp = new byte[iLen];
			
			System.arraycopy( data, iCnt, temp, 0, temp.length );
			
			//for output
			StringBuffer localOut = new StringBuffer();
			localOut.append("[");
			localOut.append(toHexString(temp));
			localOut.append("] ");
			
			String rawValue = new String(temp) + " ";			
			
			iCnt += iLen;
			// Every 4-byte group is kept, since iCnt is a multiple of 4 or the data end.
			if( iCnt % 4 == 0 || iCnt == data.length )
			{
				out.append( localOut );
				raw.append( rawValue );
				
				//check the line if it can be closed
				if( iCnt % 16 == 0 )
				{
					ret.append( out.toString() + raw.toString() + "\n" );
			
					//update previous line length
					iPrevLineLen = out.length();
					
					//initialize current line buffers
					out = new StringBuffer();
					raw = new StringBuffer();
				}
			}			
		}
		
		// The loop always reaches the data end under 1 MB, so this branch adds nothing then.
		if( data.length < ONE_MEG )
		{
			if( iCnt < data.length )
			{
				byte[] temp;
				temp = new byte[data.length-iCnt];
				System.arraycopy( data, iCnt, temp, 0, data.length-iCnt );
				
				StringBuffer localOut = new StringBuffer();
				
				//fill localOut
				localOut.append("[");
				localOut.append(toHexString(temp));
				localOut.append("] ");
				
				//fill raw
				String rawValue = new String(temp) + " ";
				
				raw.append( rawValue );				
				out.append(localOut);
			}
		}		
		
		//add remained out & raw buffer
		int len = iPrevLineLen-out.length();
		if( out.length() < iPrevLineLen )
			for( int i=0; i<len; i++ )
				out.append(' ');
		
		//insert remained output
		ret.append( out.toString() + raw.toString() + "\n" );
		return ret.toString();
	}
	
	/**
	 * Converts an nibble to a char
	 * 
	 * @param   digit			the nibble
	 * @return  character
	 */
	private static char toHexDigit(int digit) {
		// Masking keeps the result in 0..15, so sign-extended input still maps to one hex digit.
		digit &= 0x0F;
		if (digit >= 0x0A) {
			return (char) (digit - 0x0A + 'a');
		} else {
			return (char) (digit + '0');
		}
	}
	
	public static void main( String[] v )
	{
		String s = "000. ...     0 001 ";
		System.out.println( HexUtil.dump(s.getBytes()) );
	}
	
}
