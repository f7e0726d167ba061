/*
 * Turns delimited text or database rows into a byte file laid out by a target structure. The
 * byte-input transform splits the data into records and columns using the source master group,
 * wraps each row as a DSObject and passes the rows to the DSObject transform. That transform, like
 * the String[][] transform, turns values into strings, maps them with StringMapper and calls
 * combine. combine either pads each value to its field length or strips delimiters from it, then
 * joinRecords concatenates the result. Field definitions come from a RuleCacheManager that init
 * fetches once per instance.
 */
package com.galtetia.transformer;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.ColumnSepParser;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

public class DBToByteTransformer 
{
	/**
	 * Rule cache that supplies Field definitions by id; init sets it once and every later call on
	 * this instance shares it.
	 */
	private RuleCacheManager rMgr;
	/**
	 * Set after the first successful init, so later init calls return at once and the encoding of
	 * that first call decides which cache is used.
	 */
	boolean initialized = false;
	
	/**
	 * Whether joinRecords also writes the field delimiter after each record's last column; it
	 * starts false, only the byte-input transform updates it, and the value carries over to later
	 * calls.
	 */
	boolean last_field_delimeter = false;

	public DBToByteTransformer()
	{
	}
		
	public byte[] transform(
		byte[] data,
		DataStructure source,
		ServiceMappingRule rule,
		DataStructure target, 
		String encoding
		) throws TransformerException
	{
		// init runs here with the real encoding; the other transforms pass an empty string, which
		// matters only if one of them is called first.
		init( encoding );
		
		/*
		 * field delimeter at last column end option
		 */
		String prop;
		// The flag is only overwritten when the property exists; otherwise the value from an
		// earlier call, or false, stays.
		if( ( prop = Common.getProperty( "transformer.db2file.lastdelimeter") ) != null )
		{
			last_field_delimeter = Common.getPropertyBoolean( "transformer.db2file.lastdelimeter" );
		}
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN( "property name : transformer.db2file.lastdelimeter. field delimeter for last column end = " + last_field_delimeter );
				
		// Without a rule the input bytes are returned unchanged.
		if( rule != null )
		{
			ColumnSepParser parser = new ColumnSepParser();
			
			DSObject[] r = null;

			{
				/*
				 * field delimeter
				 */
				String delimeter = source.getData()[0].getMaster().getFieldDelimeter();
				if( delimeter == null || delimeter.length() == 0 )
				{
					if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
						DefaultLogger.logN( "column delimeter should be \0. use \0 as default value.[" + source.getData()[0].getMaster().getId() + "]" );
						
					// With no field delimiter in the source, a fixed fallback string is used so
					// that split always has a delimiter to search for.
					delimeter = "\24";
				}
				
				// Number of fields in the source master group; split uses it to know how many
				// field delimiters end one record.
				int fc = source.getData()[0].getMaster().getFields().length;
				/*
				 * record delimeter, line separator by default
				 */
				String delimeter2 = source.getData()[0].getRecordDelimeter();
				if (delimeter2 == null || delimeter2.length() == 0) {
					delimeter2 = Utility.getLineSeparator();
				}
				
				// Each returned string is one record, ending with its last field delimiter.
				String[] sa = split( delimeter, delimeter2, fc, data );
				
				/*
				 * for column 
				 */
				String[][] rows = parser.parseColumnDelimeter( 
					sa,
					source
					);
				r = new DSObject[rows.length];
				for( int i = 0; i < rows.length; i++ )
				{
					DAObject o = new DAObject();
					// Column j is stored under the id of the j-th field of the source master
					// group, so a row must not have more columns than that group has fields.
					for( int j = 0; j < rows[i].length; j++ )
						o.addData( source.getData()[0].getMaster().getFields()[j].getFieldId(), rows[i][j] );
					r[i] = new DSObject();
					r[i].addData( o );
				}
				
			}
			
			// The rows go through the DSObject transform, and its bytes replace data as the return
			// value.
			data = transform( 
				source,
				rule,
				target,
				encoding, r
				);
			
		}
		
		return data;
	}
	
	public byte[] transform(
		DataStructure source,
		ServiceMappingRule rule,
		DataStructure target, 
		String encoding, 
		DSObject[] dsobjects
		) throws TransformerException
	{
		StringMapper mapper = new StringMapper( encoding );
		
		// Does nothing when init already ran, for example from the byte-input transform.
		init( "" );
		
		/*
		 * dsobject -> string[][]
		 */
		String[][] sobjects = new String[dsobjects.length][];
		// Lets the date format be logged only once per call, for the first date value whose field
		// definition is found.
		boolean do_escape = true;
		for( int i = 0; i < dsobjects.length; i++ )
		{
			// Only the first DAObject of each DSObject is read, and its values are matched to the
			// source master fields by position.
			DAObject o = dsobjects[i].getDataAt(0);
			sobjects[i] = new String[o.getDataSize() ];
			
			for( int j = 0; j < sobjects[i].length; j++ )
			{
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV( "_D_ DSObject[" + j + "] " + o.toString() + " : " + o.getClass().getName() );

				FieldGroupMap[] maps = source.getData()[0].getMaster().getFields();
				
				Object data = o.getDataAt( j );
				/*
				 * dates are formatted with the field format if one is set
				 */
				if( data != null && data instanceof Timestamp ||
					data instanceof Date || 
					data instanceof java.util.Date
				)
				{
					Field f = null;
					String format = null;
					try
					{
						// A failed lookup is logged and leaves f null, so the value falls back to
						// toString below.
						f = rMgr.getField( maps[j].getFieldId() );
					} catch( Exception e )
					{
						DefaultLogger.logE( e, e.getMessage() );
					}
					
					if( f != null )
					{
						format = f.getFormat();	
						if( do_escape == true && DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
						{
							DefaultLogger.logN( f.getId() + " format : " + format );
							do_escape = false;
						}
					}
					
					// For example, a Timestamp whose field has a format is formatted by
					// Utility.getFormattedDate; with no format it becomes its toString text.
					sobjects[i][j] = 
						format != null ? 
								Utility.getFormattedDate(format, (java.util.Date)data) : 
									(data == null ? null : data.toString())
									;
				} else
					sobjects[i][j] = data == null ? null : data.toString();
					
			}
		}
		
		// The empty string is passed as the mapping id.
		String[][] results= mapper.mapping(
			sobjects,
			source,
			target,
			rule, 
			""
			);
		
		try
		{
			// Rule errors from combine are rethrown as a TransformerException with the same error
			// code.
			return combine( results, target );
		}
		catch( RuleInterfaceException e )
		{
			throw new TransformerException( 
				e.getErrorCode(), 
				"failed to combine message[" + e.getMessage() + "]"
				);
		}
	}
	
	public byte[] transform(
		DataStructure source,
		ServiceMappingRule rule,
		DataStructure target, 
		String encoding,
		String[][] sobjects
		) throws TransformerException
	{
		StringMapper mapper = new StringMapper( encoding );
			
		init( "" );
		
		/*
		 * null marker -> null
		 */
		for( int i = 0; i < sobjects.length; i++ )
		{
			// Marker cells are set to null in the caller's own row arrays, so the caller sees the
			// change too.
			String[] dd = sobjects[i];
			for( int j = 0; j < dd.length; j++ )
			{
				if( dd[j] == null ) continue;
				if( new String( dd[j] ).equals( "<__NULL__>" ) )
				{
					dd[j] = null;
				}
			}
		}
		
		String[][] results= mapper.mapping(
			sobjects,
			source,
			target,
			rule, 
			""
			);
		
		try
		{
			return combine( results, target );
		}
		catch( RuleInterfaceException e )
		{
			throw new TransformerException( 
				e.getErrorCode(), 
				"failed to combine message[" + e.getMessage() + "]"
				);
		}
	}
	
	/**
	 * Changes data in place before joining: in fixed-length mode each value becomes exactly its
	 * field's length, otherwise delimiters and line breaks are removed from each value.
	 */
	private byte[] combine(
		String[][] data,
		DataStructure target
		) throws RuleInterfaceException 
	{
		FieldGroup master = target.getData()[0].getMaster();
		FieldGroupMap[] fg_maps = master.getFields();
		
		Field[] fields = new Field[fg_maps.length ];
		// Field definitions for the target master group, by position; column j uses fields[j].
		for ( int i = 0; i < fields.length; i++ )
		{
			fields[i] = rMgr.getField(fg_maps[i].getFieldId());

		}

		/*
		 * delimeter
		 */
		String delimeter = master.getFieldDelimeter();
		
		/*
		 * --- field delimeter가 없을 경우 길이를 통한 파싱.
		 */
		boolean flength = false;
		if( delimeter != null && delimeter.length() > 0 )
		{
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN( "field delimeter set. [" + delimeter + "]" );
			
		} else
		{
			// With no field delimiter, records are fixed-length and joinRecords puts nothing
			// between values.
			flength = true;
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN( "field delimeter not set. assume fixed length" );
		}
		
		String r_delimeter = target.getData()[0].getRecordDelimeter();
		
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN( "record delimeter : " + r_delimeter + "]" );
		
		for ( int i = 0; i < data.length; i++ )
		{
			for ( int j = 0;  j < data[i].length;  j++ ) 
			{
				if ( flength == true )
				{
					// fit cuts the value to the field's byte length and padBytes then fills it
					// out, so a null value becomes a field made only of fill characters.
					data[i][j] = new String( padBytes( fields[j], data[i][j] == null ? null : fit( fields[j], data[i][j] ).getBytes() ) );
						
				} else if( data[i][j] != null )
				{
					/*
					 *   data 에 field delimeter, record delimeter 및 CR 을 포함하고 있으면 
					 *   날린다.
					 */
					if( data[i][j].indexOf( delimeter ) >= 0 ) data[i][j] = data[i][j].replace( delimeter, "" );
					// Removing these keeps a value from splitting its own field or record when the
					// output is read back.
					if( data[i][j].indexOf( r_delimeter ) >= 0 ) data[i][j] = data[i][j].replace( r_delimeter, "" );
					if( data[i][j].indexOf( '\n' ) >= 0 ) data[i][j] = data[i][j].replaceAll( "\n", "" );
					if( data[i][j].indexOf( '\r' ) >= 0 ) data[i][j] = data[i][j].replaceAll( "\r", "" );
				}
			}
		}

		byte[] result = null;
		
		result = joinRecords( data, delimeter, r_delimeter );
		
		return result;
	}
	
	/**
	 * Drops whole code points from the end until the default-charset byte length fits
	 * f.getLength(); for example, length 4 turns "abcdef" into "abcd". A null field or value
	 * returns the value unchanged.
	 */
	private String fit( Field f, String value )
	{
		if( f == null || value == null ) return value;
		while( value.length() > 0 && value.getBytes().length > f.getLength() )
			value = value.substring( 0, value.offsetByCodePoints( value.length(), -1 ) );
		return value;
	}
	
	/**
	 * Fetches the rule cache on first use only; a RuleInterfaceException becomes a
	 * TransformerException with the same error code.
	 */
	private void init( String encoding ) throws TransformerException
	{
		if( initialized ) return;
		
		try
		{
			if( rMgr == null )
			{
				rMgr = RuleCacheManager.getInstance( encoding );
			}
			
			initialized = true;
		} catch( RuleInterfaceException e )
		{
			throw new TransformerException( e.getErrorCode(), e.getMessage(), e );
		}
	}
	
	/**
	 * Builds a buffer of exactly the field length, filled with the fill character, and copies the
	 * data in according to alignment; a null field returns data unchanged and null data gives only
	 * fill characters.
	 */
	private byte[] padBytes(
		Field fdata, 
		byte[] data
		)
	{
		if( fdata == null ) return data;
		
		int field_type = fdata.getType();
		int field_length = fdata.getLength();
		int align_type = fdata.getAlignType();
		
		byte fillchar = fdata.getFillChar();
		// A zero fill char means none was set, so type 1 uses '0' and every other type uses a
		// space.
		if( fillchar == 0 )
		{
			// type 1 is numeric
			if( field_type == 1 )
			{
				fillchar = '0';
			} else
			{
				fillchar = ' ';

			}
		}
		
		byte[] result = new byte[ field_length ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = fillchar;
		}
		
		if( data != null )
		{
			// align type 0 is left
			if( align_type == Constants.ALIGN_LEFT )
			{
				// Left alignment: length 5, data "ab" and space fill give "ab   "; longer data is
				// cut to its first field_length bytes.
				System.arraycopy( 
					/*src=*/data, /*srcpos=*/0, /*dest=*/result, /*dpos=*/0,
					/*length=*/field_length - data.length > 0 ? data.length : field_length 
					);
				for( int i = data.length; i < result.length; i++ )
				{
					result[i] = fillchar;
				}
			} else
			{
				if( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
					DefaultLogger.logT( "field length [" + field_length + "] value length [" + result.length + "]" );
					
				// Right alignment: length 5, data "42" and '0' fill give "00042"; longer data
				// keeps its first field_length bytes.
				if( data.length > field_length )
				{
					System.arraycopy( 
							/*src=*/data, /*srcpos=*/0, /*dest=*/result, /*dpos=*/0,
							/*length=*/field_length 
							);
				} else
				{
					System.arraycopy( 
						/*src=*/data, /*srcpos=*/0, /*dest=*/result, /*dpos=*/field_length - data.length, 
						/*length=*/data.length 
						);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Concatenates records in two passes: the first sums the lengths of every value, delimiter and
	 * record delimiter to size the output exactly, and the second copies them in; null values add
	 * nothing but their delimiters.
	 */
	private byte[] joinRecords( 
			String[][] data, 
			String field_delimeter, 
			String record_delimeter 
			)
	{
		int length = 0;
		byte[][][] m_data = new byte[data.length][][];
		
		byte[] f_del = null;
		if( field_delimeter != null ) f_del = field_delimeter.getBytes();

		byte[] r_del = null;
		if( record_delimeter != null ) r_del = record_delimeter.getBytes();
		
		for( int i = 0; i < data.length; i++ )
		{
			m_data[i] = new byte[data[i].length][];
			
			for( int j = 0; j < data[i].length; j++ )
			{
				m_data[i][j] = data[i][j] == null ? new byte[0] : data[i][j].getBytes();
				length += m_data[i][j].length;
				
				// Every column counts one delimiter here, and the one after the last column is
				// taken back below unless the option is on; for example, fields a, b, c with "|"
				// and "\n" give "a|b|c\n", 6 bytes.
				if( f_del != null ) length += f_del.length;
			}
			
			/*
			 * support field_delimeter at last column end option
			 */
			if( last_field_delimeter == false && f_del != null )
				length -= f_del.length;
			
			if( r_del != null ) length += r_del.length;
		}
		
		byte[] ret = new byte[length];
		int idx = 0;
		for( int i = 0; i < m_data.length; i++ )
		{
			for( int j = 0; j < m_data[i].length; j++ )
			{
				/*
				 * data
				 */
				System.arraycopy( 
						m_data[i][j], /*srcpos=*/0, /*dest=*/ret, /*dpos=*/idx,
						/*length=*/m_data[i][j].length
					);
				
				idx += m_data[i][j].length;
				/*
				 * f_del
				 */
				if( f_del != null )
				{
					/*
					 * support field_delimeter at last column end option
					 */
					if( j == m_data[i].length - 1 )
					{
						// The last column gets a delimiter only when the option is on, matching
						// the count made in the first pass.
						if( last_field_delimeter == true )
						{
							System.arraycopy( 
									f_del, /*srcpos=*/0, /*dest=*/ret, /*dpos=*/idx,
									/*length=*/f_del.length
									);
								
								idx += f_del.length;
						} 
					} else
					{
						System.arraycopy( 
								f_del, /*srcpos=*/0, /*dest=*/ret, /*dpos=*/idx,
								/*length=*/f_del.length
								);
							
							idx += f_del.length;
					}

				}
			}
			
			/*
			 * r_del
			 */
			if( r_del != null )
			{
				System.arraycopy( 
					r_del, /*srcpos=*/0, /*dest=*/ret, /*dpos=*/idx,
					/*length=*/r_del.length
					);
				
				idx += r_del.length;
			}
		}
		
		return ret;
	}

	/**
	 * Splits raw bytes into records: each field delimiter match counts up and marks where the next
	 * field starts, and once field_length delimiters are seen a record delimiter match ends the
	 * record. For example, with "|", "\n" and two fields, "a|b|\nc|d|\n" gives "a|b|" and "c|d|".
	 * Bytes after the last matched record delimiter are not returned.
	 */
	private String[] split(
			String fd, 
			String rd,
			int field_length,
			byte[] data
		)
	{
		int idx = 0;
		Vector v_result = new Vector();
		
		byte[] fd_ = fd.getBytes();
		byte[] rd_ = rd.getBytes();

		int mark = 0;
		int count = 0;
		
		for( int i = 0; i < data.length; i++ )
		{
			/*
			 * get f-delimeter position
			 */
			boolean flag = true;
			for( int j = 0; j < fd_.length; j++ )
			{
				if( data[i+j] != fd_[j] ) 
				{
					flag = false;
					break;
				}
			}
			if( flag == true )
			{
				count++;
				mark = i + fd_.length;
			}
			
			/*
			 * get r-delimeter position
			 */
			if ( count == field_length)
			{
				flag = true;
				for( int j = 0; j < rd_.length; j++ )
				{
					if( data[i+j] != rd_[j] ) 
					{
						flag = false;
						break;
					}
				}
				if( flag == true )
				{
					count = 0;
					// The record runs from the end of the previous record delimiter to the end of
					// its last field delimiter, so bytes between that delimiter and the record
					// delimiter are dropped; count then restarts for the next record.
					v_result.add( new String( data, idx, mark - idx ) );
					idx = i + rd_.length;
				}
			}
		}

		return (String[]) v_result.toArray( new String[0] );
	}

}
