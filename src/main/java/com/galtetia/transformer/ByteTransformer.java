/*
 * Converts one byte message into another: carriage returns are stripped, the bytes are parsed into
 * the source structure, cells holding the "<__NULL__>" marker become null, and then either the
 * mapper and maker rebuild the bytes for target under the rule or, with no rule, the parsed
 * input's own bytes are returned.
 */
package com.galtetia.transformer;

import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.MultiDataMaker;
import com.galtetia.transformer.mapper.MultiDataMapper;
import com.galtetia.transformer.parser.MultiDataParser;

public class ByteTransformer
{
	public ByteTransformer()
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
		/*
		 * parse
		 */
		MultiDataParser parser = new MultiDataParser( encoding );
		MultiDataMapper mapper = new MultiDataMapper( encoding );
		MultiDataMaker maker = new MultiDataMaker( encoding );
		
		ByteArray src = new ByteArray( data ); src.replaceAll( "\r".getBytes(), "".getBytes() );
		MultiDataInput org =
			parser.parse( src, source );
		
		/*
		 * null marker -> null
		 */
		byte[][][][] source_data = org.getData();
		// Only the first group of the parsed data (index 0) is scanned for the null marker.
		for( int i = 0; i < source_data[0].length; i++ )
		{
			byte[][] dd = source_data[0][i];
			for( int j = 0; j < dd.length; j++ )
			{
				if( dd[j] == null ) continue;
				if( new String( dd[j] ).equals( "<__NULL__>" ) )
				{
					dd[j] = null;
				}
			}
		}
		byte[] result = null;
		if( rule != null )
		{
			result = maker.combine( mapper.mapping( org , source, target, rule ), target ).getBytes();
		} else
		{
			result = org.getByteData();
		}
		
		byte[] r = new byte[result.length];
		System.arraycopy( result, 0, r, 0, result.length );
		
		return r;
	}
	
}
