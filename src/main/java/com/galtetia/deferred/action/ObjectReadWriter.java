/*
 * Persists rows to a file as Java-serialized objects and reads them back as a list. The writer
 * side either wraps each row's names and values into a DSObject and appends it to one stream kept
 * open across calls, or writes a whole Vector in one pass. The reader loads the file named by
 * setFileName, which must be set before any read or write. Small files, or files that fit in half
 * the free heap, are buffered in memory first; larger ones are streamed from disk.
 */
package com.galtetia.deferred.action;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.NameValue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ObjectReadWriter {

	/**
	 * Static, so every constructor call overwrites it from the deferred.fetch.maxsize property and
	 * the new value applies to all instances.
	 */
	private static long MAXIMUM = 10*1024*1024; // default 10MB
	private String fileName;
	private ObjectOutputStream fos;
	private String id;

	/**
	 * Builds one DAObject holding each name/value pair by index and wraps it in a DSObject, the
	 * same shape writeNextLine(String[], Object[]) writes; names needs at least as many entries as
	 * values.
	 */
	public static DSObject toDSObject( String[] names, Object[] values ) 
	throws FileNotFoundException, IOException {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("> ObjectReadWriter.toDSObject(String[], Object[])");
		DSObject dsObj = new DSObject();
		DAObject da = new DAObject();
		dsObj.addData(da);
		for ( int i=0; i<values.length; i++ )
			da.addData( names[i], values[i] );
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("< ObjectReadWriter.toDSObject(String[], Object[])");
		return dsObj;
	}
	
	public ObjectReadWriter( String idenifier ) {
		id = idenifier;
		MAXIMUM = Common.getPropertyInt("deferred.fetch.maxsize", 10*1024*1024);
	}
	
	public void closeOut() throws IOException {
		if ( fos != null )
			fos.close();
	}

	/**
	 * Each entry is cast to DSObject, so the file must hold what writeNextLine(String[], Object[])
	 * wrote. Reading stops at end of file, where EOFException is swallowed, or at a null object.
	 * If buffering exhausts the heap, the OutOfMemoryError becomes an ISMException carrying the
	 * file length.
	 */
	public List readAll() throws FileNotFoundException, IOException, ClassNotFoundException, ISMException {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("> ObjectReadWriter.readAll()");
		ObjectInputStream fis = null;
		File f = new File(fileName);
		long length = f.length();
		// small files, or large ones that fit in memory, are read into a buffer first
		if ( length < MAXIMUM || isAvailable( length ) )  {
			byte[] inBuf = new byte[(int)length];
			FileInputStream fis0 = new FileInputStream( f );
			fis0.read( inBuf );
			fis0.close();
			fis = new ObjectInputStream( new ByteArrayInputStream( inBuf ) );
		} else 
			fis = new ObjectInputStream( new FileInputStream(fileName) );

		Object rowObj = null;
		List list = new ArrayList();
		try {
			while ( (rowObj=fis.readObject()) != null ) {
				list.add((DSObject)rowObj);
			}
		} catch (EOFException  ex ) {
		} catch (OutOfMemoryError ex) {
			String[] params = ExUtil.params(String.valueOf(length));
			throw new ISMException(ErrorCode.DB_FETCH_FILE_TOO_BIG, params );
		} finally  {
			try { fis.close(); } catch (Exception ingore) {}
		}

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("[" + id + "] list count " + list.size() );
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("< ObjectReadWriter.readAll()");
		return list;
	}

	public void setFileName(String string) {
		fileName = string;
	}

	public void setId(String string) {
		id = string;
	}

	/**
	 * Opens its own stream, replacing the file's contents and closing when done; it neither uses
	 * nor affects the stream kept by writeNextLine.
	 */
	public void writeAll( Vector rowData )
	throws FileNotFoundException, IOException {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("> ObjectReadWriter.writeAll(Vector)");
		ObjectOutputStream fos = new ObjectOutputStream(new FileOutputStream(fileName));
		for ( int i=0; i<rowData.size(); i++ )
			fos.writeObject( (NameValue)rowData.get(i) );
		fos.close();
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("< ObjectReadWriter.writeAll(Vector)");
	}

	/**
	 * The stream is opened lazily on the first call and then reused, so rows accumulate in one
	 * file until closeOut is called.
	 */
	public void writeNextLine(Object[] values)
	throws FileNotFoundException, IOException {
		if ( fos==null )
			fos = new ObjectOutputStream(new FileOutputStream(fileName));
		fos.writeObject( values );
	}
	
	public void writeNextLine( String[] names, Object[] values ) 
	throws FileNotFoundException, IOException {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("> ObjectReadWriter.writeNextLine(String[], Object[])");
		if ( fos==null )
			fos = new ObjectOutputStream(new FileOutputStream(fileName));
		DSObject dsObj = new DSObject();
		DAObject da = new DAObject();
		dsObj.addData(da);
		for ( int i=0; i<values.length; i++ )
			da.addData( names[i], values[i] );
		fos.writeObject( dsObj );
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("< ObjectReadWriter.writeNextLine(String[], Object[])");
	}
	/**
	 * Free heap is the maximum heap minus memory in use; only half of it is counted. Example: max
	 * 512MB, total 256MB, free 56MB gives used 200MB, free 312MB, half 156MB, so a 150MB file fits
	 * and a 160MB one does not.
	 */
	private boolean isAvailable( long required ) {
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("> ObjectReadWriter.isAvailable(long)");
		Runtime r = Runtime.getRuntime();
		long free = r.maxMemory() - (r.totalMemory() - r.freeMemory() );
		if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("[" + id + "] available = " + free/(1024*1024) + "mb, file size is " + required/(1024*1024) );
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
			DefaultLogger.logT("< ObjectReadWriter.isAvailable(long)");
		if ( free/2 >= required ) 
			return true;
		return false;
	}


	/**
	 * Levels 0 to 4 map to error, warning, normal, verbose and trace; any other level logs
	 * nothing.
	 */
	protected void log( String s, int level )
    {
    	switch ( level )
    	{
    		case 0	: DefaultLogger.logE( s );	break;
    		case 1	: DefaultLogger.logW( s );	break;
    		case 2	: DefaultLogger.logN( s );	break;
    		case 3	: DefaultLogger.logV( s );	break;
    		case 4	: DefaultLogger.logT( s );	break;
    	}
    }

}
