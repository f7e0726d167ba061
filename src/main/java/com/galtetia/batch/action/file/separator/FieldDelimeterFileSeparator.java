/*
 * Splits a file whose records are known only by field count: every field_count-th field delimiter
 * ends a record, so each record must close its last field with a delimiter. separate reads
 * 1024-byte chunks, gathers record bytes in temp_buffer across chunk borders, and hands each
 * complete record to write(int, ByteBuffer). That method checks the record's field count, replaces
 * the closing field delimiter with record_delimeter and rolls to a new part every
 * line_count_per_file records. Parts are opened and recorded through the base class helpers, and v
 * lists the non-empty ones.
 */
package com.galtetia.batch.action.file.separator;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FieldDelimeterFileSeparator extends AbstractFileSeparator {

	public FileInfo[] separate(String _source_path, String _file_name, int line_count_per_file) throws Exception {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterFileSeparator.separate(String, String, int)");
		}

		_filename = _file_name;
		this._directory = _source_path;

		if(_filename.indexOf("/") != -1) {
			int idx = _filename.lastIndexOf("/");
			this._file_name_only = _filename.substring(idx + 1);
			this._file_path_only = _filename.substring(0, idx);
		} else {
			this._file_name_only = _file_name;
			this._file_path_only = "";
		}

        String current_file = this._directory + "/" + _filename;
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        	DefaultLogger.logN("start file split process[" + current_file + "]");
        }

        File inFile = new File(current_file);

        // An empty or missing input yields one entry naming the source itself with size 0, without
        // opening any part.
        if(inFile.length() < 1) {
        	return returnOriginal();
        }
		FileInputStream inStream = new FileInputStream(new File(current_file));
		
		byte[] buffer = new byte[1024];
		int read_count = 0;
		// Field delimiters seen in the current record; unlike pos and line_end it carries over
		// from one chunk to the next.
		int push_delimeter_count = 0;

		ByteBuffer temp_buffer = ByteBuffer.allocate(1024);
		
		int pos = 0;
		while((read_count = inStream.read(buffer)) != -1) {
			pos = 0;
			// Start, within this chunk, of the bytes not yet copied into temp_buffer.
			int line_end = 0;
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("read line [" + new String(buffer) + "]");
			}
			while(pos < read_count) {
				int pattern_size = field_delimeter.length;
				int delimeter_idx = 0;
				boolean found = true;
				//check field delimeter is found
				while(delimeter_idx < this.field_delimeter.length && found) {

					// A delimiter split across two reads is not matched.
					if(pos + delimeter_idx >= read_count || buffer[pos + delimeter_idx] != this.field_delimeter[delimeter_idx]) {
						found = false;
						break;
					}

					delimeter_idx++;
				}
				if(delimeter_idx == pattern_size) {
					found = true;
				}
		
				if(found) {
					push_delimeter_count++;
					// Example: with field_count 3 and delimiter '|', the input a|b|c|d|e|f|
					// completes a record at the third and at the sixth '|'.
					if(push_delimeter_count == field_count) {
						push_delimeter_count = 0;
						// Copies from line_end through the end of the delimiter, so the record
						// keeps its closing delimiter, which getColumnCount counts and write then
						// removes.
						temp_buffer = append(temp_buffer, buffer, line_end, pos + delimeter_idx - line_end);
						line_end = pos + delimeter_idx;
						//write complete data
						temp_buffer = write(line_count_per_file, temp_buffer);
					}
				}
				pos++;
			}
			//append buffer
			if(line_end < pos) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("append remaining data to temp buffer. current field count[" + push_delimeter_count + "]");
				}
				temp_buffer = append(temp_buffer, buffer, line_end, pos - line_end);
			}
		}
		

		// fos is null here if no record was completed; after a rollover it is the freshly opened
		// part, which closeFile lists only if it got bytes.
		if(this.fos != null) {
			closeFile();
		}
		inStream.close();
		
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        	DefaultLogger.logT("< FieldDelimeterFileSeparator.separate(String, String, int)");
        }
		return (FileInfo[])(this.v.toArray(new FileInfo[0]));
	}
	
	/**
	 * Copies data[offset, offset+length) and adds it through Utility.put2; callers must keep the
	 * returned buffer, not the one passed in.
	 */
	private ByteBuffer append(ByteBuffer buffer, byte[] data, int offset, int length) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterFileSeparator.append(ByteBuffer, byte[])");
		}
		byte[] tmp = new byte[length];
		System.arraycopy(data, offset, tmp, 0, length);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("offset = " + offset + ", length = " + length + "[" + new String(tmp) + "]");
		}
		buffer = Utility.put2(buffer, tmp);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FieldDelimeterFileSeparator.append(ByteBuffer, byte[])");
		}
		return buffer;
	}

	/**
	 * Counts every field delimiter occurrence in the record and adds one more when max_idx stays
	 * below the scanned length; for a|b|c| with '|' it returns 3, matching a field_count of 3.
	 */
	private int getColumnCount(byte[] buffer) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterFileSeparator.getColumnCount(byte[]):[" + buffer.length + "][" + new String(buffer) + "]");
		}
		int idx = 0;
		int max_idx = 0;
		int count = 0;
		while(idx < buffer.length) {
			
			int delimeter_idx = 0;
			boolean found = false;
			//check field delimeter is found
			while(delimeter_idx < this.field_delimeter.length && (idx + delimeter_idx) < buffer.length) {
				if(buffer[idx + delimeter_idx] != this.field_delimeter[delimeter_idx]) {
					break;
				}
				delimeter_idx++;
			}
			if(delimeter_idx == this.field_delimeter.length) {
				found = true;
			}
			if(found) {
				count++;
				max_idx += idx + delimeter_idx;
			}
			idx++;
		}
		if(max_idx < idx) {
			count++;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FieldDelimeterFileSeparator.getColumnCount(byte[])");
		}
		return count;
	}
	/**
	 * Writes one complete record held in temp_buffer and returns a new empty 1024-byte buffer for
	 * the next record.
	 */
	private ByteBuffer write(int line_count_per_file,
			ByteBuffer temp_buffer) throws Exception,
			IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterFileSeparator.write(int, ByteBuffer)");
		}
		// The first part is opened lazily here, so an input with no complete record creates none.
		if(this.fos == null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("file out is null. create a new file");
			}
			this.createFile();
		}
		byte[] data = Utility.getBytes(temp_buffer);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("write data [" + new String(data) + "]");
		}
		int count = getColumnCount(data);
		// A record whose delimiter count differs from field_count stops the whole split with
		// FILE_SEP_ERROR.
		if(count != this.field_count) {
			throw new ISMException(ErrorCode.FILE_SEP_ERROR, ErrorMessage.getMessage(ErrorCode.FILE_SEP_ERROR, "invalid input data. input data field count[" + count + "] rule field count[" + field_count + "]"));
		}
		// Drops the closing field delimiter bytes the record ends with, then write appends
		// record_delimeter instead.
		int new_length = data.length - this.field_delimeter.length;
		byte[] result = new byte[data.length - this.field_delimeter.length];
		System.arraycopy(data, 0, result, 0, new_length);
		write(result);
		line_no++;
		// line_no counts records in the current part; at line_count_per_file the part is closed
		// and the next opened at once, so with 2 per file the third record goes to name.2.
		if(line_no == line_count_per_file) {
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("line no : " + line_no + ", close file and create a new file");
			}
			closeFile();
			createFile();
			line_no = 0;
		}
		temp_buffer = ByteBuffer.allocate(1024);

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("after clear data [" + temp_buffer.remaining() + "]");
			DefaultLogger.logT("< FieldDelimeterFileSeparator.write(int, ByteBuffer)");
		}
		return temp_buffer;
	}

	/**
	 * Appends record_delimeter after each record and flushes once per record.
	 */
	private void write(byte[] data) throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> AbstractFileSeparator.write(byte[])");
		}
		fos.write(data);
		fos.write(this.record_delimeter);
		fos.flush();
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< AbstractFileSeparator.write(byte[])");
		}
	}
}
