/*
 * Turns raw byte buffers into rows of string fields as described by a DataStructure. parseFromDB
 * cuts the bytes into records itself with split, using the column and record delimiters of the
 * first data entry, and then hands the records to ColumnSepParser to break into columns.
 * parseFromFile lets MultiDataParser do all of the parsing and copies the field bytes of its first
 * data block into strings. The project name given to the constructor is used only by
 * parseFromFile.
 */
package com.galtetia.batch.util;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ByteArray;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.parser.ColumnSepParser;
import com.galtetia.transformer.parser.MultiDataParser;

import java.util.ArrayList;
import java.util.Vector;

public class TempFileParser
{

	/**
	 * Passed to MultiDataParser on every parseFromFile call.
	 */
	private String _projectName = null;

	/**
	 * 
	 * @param projectName
	 */
	public TempFileParser(String projectName)
	{

		_projectName = projectName;

	}

	/**
	 * parse DB data format(ColumnSepParser)
	 * 
	 * @param structure
	 * @param bytes
	 * @return String[][]
	 * @throws TransformerException
	 */
	public String[][] parseFromDB(DataStructure structure, byte[] bytes) throws TransformerException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> TempFileParser.parseFromDB(DataStructure, byte[])");

		ColumnSepParser parser = new ColumnSepParser();

		// Only the first data entry's master defines the delimiter, field count and record
		// delimiter; any further entries are ignored.
		String delim = structure.getData()[0].getMaster().getFieldDelimeter();
		if (delim == null || delim.length() == 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("column delimeter is null. default use \u0014["
						+ structure.getData()[0].getMaster().getId() +  "]");
			// The fallback column delimiter is the single control character U+0014.
			delim = "\u0014";
		}

		// split expects one column delimiter after every field, so this count is also the number
		// of delimiters that closes a record.
		int numberOfFields = structure.getData()[0].getMaster().getFields().length;

		String lineDel = structure.getData()[0].getRecordDelimeter();
		if(lineDel == null || lineDel.length() == 0)
		{
			// Used when the structure gives no record delimiter.
			lineDel = Utility.getLineSeparator();
		}

		// Each record handed to the parser still ends with its last column delimiter.
		String[][] result = parser.parseColumnDelimeter(split(delim, lineDel, numberOfFields, bytes), structure);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< TempFileParser.parseFromDB(DataStructure, byte[])");

		return result;
	}

	/**
	 * parse file data format(MultiDataParser[ColumnParser, FixedParser])
	 * 
	 * @param structure
	 * @param bytes
	 * @return
	 * @throws TransformerException
	 */
	public String[][] parseFromFile(DataStructure structure, byte[] bytes) throws TransformerException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> TempFileParser.parseFromFile(DataStructure, byte[])");

		MultiDataInput in = new MultiDataParser(_projectName).parse(new ByteArray(bytes), structure);

		// Only the first data block is read; its line count sets the number of result rows.
		String[][] result = new String[in.getData()[0].length][];

		for (int l = 0; l < in.getData()[0].length; l++)
		{

			ArrayList parsedline = new ArrayList();

			for (int c = 0; c < in.getData()[0][l].length; c++)
			{

				// Field bytes are decoded with the platform default charset.
				parsedline.add(new String(in.getData()[0][l][c]));
			}

			result[l] = (String[]) parsedline.toArray(new String[] {});
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< TempFileParser.parseFromFile(DataStructure, byte[])");

		return result;
	}

	/**
	 * split
	 * 
	 * @param colDel
	 * @param lineDel
	 * @param numOfCol
	 * @param bytes
	 * @return
	 * @throws TransformerException
	 */
	private String[] split(String colDel, String lineDel, int numOfCol, byte[] bytes) throws TransformerException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> TempFileParser.split(String, String, int, byte[])");

		int colCnt = 0;
		int start = 0, end = 0;
		Vector result = new Vector();

		// Delimiters are encoded with the default charset, so they have to match the input bytes
		// under that same encoding.
		byte[] delim = colDel.getBytes();
		byte[] delim2 = lineDel.getBytes();

		for (int i = 0; i < bytes.length; i++)
		{
			boolean foundDel = true;

			for (int d = 0; d < delim.length; d++)
			{

				// Compares the delimiter byte by byte at offset i; a match that would run past the
				// end of the buffer counts as no match.
				if (i + d >= bytes.length || bytes[i + d] != delim[d])
				{
					foundDel = false;
					break;
				}
			}

			if (foundDel)
			{
				colCnt++;
				// end marks the byte just past the latest column delimiter, so any bytes between
				// that delimiter and the record delimiter are left out of the record.
				end = i + delim.length;
			}

			// A record with more column delimiters than the rule defines never ends; it fails
			// with 334 instead of taking every later record with it.
			if (colCnt > numOfCol)
			{
				throw new TransformerException(ErrorCode.TRNS_INVALID_DATA_LENGTH,
						"Input data length is different from the rule defined length." + "[" + colCnt + "]" + "[" + numOfCol
								+ "]");
			}

			// The record delimiter is looked for only after all numOfCol column delimiters have
			// been seen. Example: "|" and "\n" with 2 columns on "a|b|\nc|d|\n" yields "a|b|" and
			// "c|d|".
			if (colCnt == numOfCol)
			{
				foundDel = true;

				for (int d = 0; d < delim2.length; d++)
				{

					if (i + d >= bytes.length || bytes[i + d] != delim2[d])
					{
						foundDel = false;

						break;
					}
				}

				if (foundDel)
				{
					// The column count is reset so the next record starts counting from zero.
					colCnt = 0;
					result.add(new String(bytes, start, end - start));
					// The next record begins just after the record delimiter.
					start = i + delim2.length;
				}
			}
		}

		// Besides a record with too many columns, error 334 is raised when non-empty input produced
		// no record at all; trailing bytes after the last complete record are dropped without error.
		if (bytes.length > 0 && result.size() == 0)
		{
			throw new TransformerException(ErrorCode.TRNS_INVALID_DATA_LENGTH,
					"Input data length is different from the rule defined length." + "[" + colCnt + "]" + "[" + numOfCol
							+ "]");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< TempFileParser.split(String, String, int, byte[])");

		return (String[]) result.toArray(new String[] {});
	}
}
