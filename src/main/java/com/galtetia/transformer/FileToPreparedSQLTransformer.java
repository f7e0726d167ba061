/*
 * Parses a byte file into the source structure with MultiDataParser and turns each row of the
 * first parsed group into a String array. When a rule is given, StringMapper maps those rows for
 * the given mapping id; otherwise the parsed strings are used as they are. PreparedSQLMaker then
 * builds SQLOutput entries for the target structure and DB service from the records.
 */
package com.galtetia.transformer;

import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.PreparedSQLMaker;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.MultiDataParser;

import java.util.ArrayList;

public class FileToPreparedSQLTransformer
{
	public FileToPreparedSQLTransformer()
  {
  }
	
	public SQLOutput[] transform(
		byte[] data,
		DataStructure source,
		ServiceMappingRule rule,
		DataStructure target, 
		DBService service,
		String encoding,
		String mapping_id
		) throws TransformerException
	{
		StringMapper mapper = new StringMapper( encoding );
		PreparedSQLMaker maker = new PreparedSQLMaker( encoding );

		ByteArray packet = new ByteArray( data );

		/*
		 * parse
		 */
		MultiDataParser parser = new MultiDataParser( encoding );

		MultiDataInput org_data =
			parser.parse( packet, source );
		
		/*
		 * re-align to mapping as String[][]
		 */		
		String[][] results;
		byte[][][] source_data = org_data.getData()[0];
		
		results = new String[source_data.length][];
		for( int i = 0; i < source_data.length; i++ )
		{
			byte[][] row = source_data[i];
			
			ArrayList tmp = new ArrayList();
			for( int j = 0; j < row.length; j++ )
			{
				// Each cell is decoded with the platform default charset; the encoding argument
				// goes only to the parser, mapper and maker.
				tmp.add( new String( row[j] ) );
			}
			
			results[i] = (String[])(tmp.toArray( new String[0] ));
		}
		
		String[][] records;
		if( rule != null )
		{
			records = mapper.mapping( results,
				source, target, rule, mapping_id );
		} else
		{
			records = results;
		}
		
		SQLOutput[] rst =
			maker.combinePreparedSQL( records, target, service );

		return rst;
	}
}
