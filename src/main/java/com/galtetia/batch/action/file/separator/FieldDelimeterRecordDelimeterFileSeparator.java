/*
 * Splits a file into parts of line_count_per_file records, where records end with record_delimeter
 * and hold field_count fields separated by field_delimeter. separate reads MAX_READ_COUNT-byte
 * chunks, finds record delimiters, including one spanning two chunks, and collects each record in
 * temp_buffer. write(int, ByteBuffer) checks the field count, normalises the record ending and
 * rolls to a new part through the base class helpers. The property transformer.file.lastdelimeter
 * tells getColumnCount whether a field delimiter at a record's end closes the last column. Input
 * and output streams are closed in finally on success and on failure.
 */
package com.galtetia.batch.action.file.separator;

import com.galtetia.common.Common;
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

public class FieldDelimeterRecordDelimeterFileSeparator extends AbstractFileSeparator {

	/**
	 * Set from transformer.file.lastdelimeter only when that property is present; otherwise it
	 * keeps its current value, false on a new instance.
	 */
	private boolean last_field_delimeter = false;
	/**
	 * Size in bytes of each read and of each fresh record buffer; as a mutable static, a change
	 * applies to every instance.
	 */
	public static int MAX_READ_COUNT = 9973;

	public FileInfo[] separate(String _source_path, String _file_name, int line_count_per_file) throws Exception {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterRecordDelimeterFileSeparator.separate(String, String, int)");
		}

		String field_delimeter_last_value = Common.getProperty("transformer.file.lastdelimeter");
		if(field_delimeter_last_value != null) {
			this.last_field_delimeter = Common.getPropertyBoolean("transformer.file.lastdelimeter");
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("field delimeter used for last column end = " + this.last_field_delimeter);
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

        FileInfo[] files = null;
        if(inFile.length() < 1) {
        	files = returnOriginal();
        } else {
	        FileInputStream inStream = null;
	        
	        try {
				inStream = new FileInputStream(new File(current_file));
				
				byte[] buffer = new byte[FieldDelimeterRecordDelimeterFileSeparator.MAX_READ_COUNT];
				int read_count = 0;
		
				ByteBuffer temp_buffer = ByteBuffer.allocate(FieldDelimeterRecordDelimeterFileSeparator.MAX_READ_COUNT);
				// These two carry a record delimiter prefix matched at the very end of one chunk
				// into the next chunk.
				boolean remaining_delimeter = false;
				int remaining_delimeter_count = 0;
				while((read_count = inStream.read(buffer)) != -1) {
					int pos = 0;
					int line_end = 0;
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("read line [" + new String(buffer) + "]");
					}
					while(pos < read_count) {
						int pattern_idx = 0;
						// Resumes matching after the bytes already matched in the previous chunk
						// instead of at the first delimiter byte.
						if(remaining_delimeter) {
							pattern_idx = remaining_delimeter_count;
						}
						//check recode delimeter is found
						while(pattern_idx < this.record_delimeter.length) {
							// The bound is buffer.length, the full chunk size, so a prefix that
							// reaches the end of the array is remembered rather than rejected.
							if((pos + pattern_idx) < buffer.length) {
								if(remaining_delimeter) {
									// Subtracting the carried count maps the pattern index onto
									// this chunk from its start. Example with CRLF: a chunk ending
									// in CR sets the count to 1; at pos 0 of the next chunk
									// pattern_idx starts at 1 and buffer[0] is compared with LF.
									if(buffer[pos + pattern_idx - remaining_delimeter_count] != this.record_delimeter[pattern_idx]) {
										// On a mismatch the carried prefix is dropped; its bytes
										// were already copied to temp_buffer with the chunk's
										// remaining bytes, so they stay in the record data.
										remaining_delimeter_count = 0;
										remaining_delimeter = false;
										break;
									}
								} else {
									if(buffer[pos + pattern_idx] != this.record_delimeter[pattern_idx]) {
										break;
									}
								}
							} else {
								remaining_delimeter_count = pattern_idx;
								remaining_delimeter = true;
								
								DefaultLogger.logW("FieldDelimeterRecordDelimeterFileSeparator recode delimeter over[{}]", remaining_delimeter_count);
								break;
							}
							pattern_idx++;
						}
				
				
						
						if(pattern_idx == this.record_delimeter.length) {
							if(remaining_delimeter) {
								// The carried bytes were appended with the previous chunk, so only
								// the rest of the delimiter is taken here; in the CRLF example the
								// length is 0 + 2 - 0 - 1 = 1, just the LF, and line_end becomes
								// 1.
								temp_buffer = append(temp_buffer, buffer, line_end, pos + pattern_idx - line_end - remaining_delimeter_count);
								line_end = pos + pattern_idx - remaining_delimeter_count;
								remaining_delimeter = false;
								remaining_delimeter_count = 0;
							} else {
								// The record keeps its record delimiter here; write strips it
								// before writing.
								temp_buffer = append(temp_buffer, buffer, line_end, pos + pattern_idx - line_end);
								line_end = pos + pattern_idx;
							}
							//write complete data
							temp_buffer = write(line_count_per_file, temp_buffer);
						}
						pos++;
					}
					//append buffer
					if(line_end < pos) {
						// Unfinished record bytes at the chunk end wait in temp_buffer for the
						// next chunk.
						temp_buffer = append(temp_buffer, buffer, line_end, pos - line_end);
					}
				}
		
		
				// Writes the last record when the input does not end with a record delimiter; when
				// it does, temp_buffer is empty and write skips it.
				temp_buffer = write(line_count_per_file, temp_buffer);
		
				if(this.fos != null) {
					closeFile();
				}
				
				files = (FileInfo[])(this.v.toArray(new FileInfo[0]));
	        } catch (Exception e) {
	        	DefaultLogger.logE("failed to split file...");
	        	throw e;
	        } finally {
	        	if (inStream != null) {
	        		inStream.close();
	        	}
	        	// Closes a part left open when an exception skipped closeFile; on success
	        	// closeFile has already set fos to null.
	        	if(this.fos != null) {
	    			this.fos.close();
	    		}
	        }
        }
		
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        	DefaultLogger.logT("< FieldDelimeterRecordDelimeterFileSeparator.separate(String, String, int)");
        }
		return files;
	}
	
	/**
	 * Copies data[offset, offset+length) and adds it through Utility.put2, whose returned buffer
	 * callers must keep.
	 */
	private ByteBuffer append(ByteBuffer buffer, byte[] data, int offset, int length) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterRecordDelimeterFileSeparator.append(ByteBuffer, byte[], int, int)");
		}
		byte[] tmp = new byte[length];
		System.arraycopy(data, offset, tmp, 0, length);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("offset = " + offset + ", length = " + length + "[" + new String(tmp) + "]");
		}
		buffer = Utility.put2(buffer, tmp);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FieldDelimeterRecordDelimeterFileSeparator.write(int, ByteBuffer)");
		}
		return buffer;
	}

	private int getColumnCount(byte[] buffer) {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterRecordDelimeterFileSeparator.getColumnCount(byte[])");
		}
		int idx = 0;
		int max_idx = 0;
		int count = 0;
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("get column count with input data[" + buffer.length + "][" + new String(buffer) + "]");
		}
		// A trailing record delimiter is excluded so only field bytes are scanned.
		int end = buffer.length;
		if(endsWithRecordDelimeter(buffer)) {
			end -= this.record_delimeter.length;
		}
		while(idx < end) {
			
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
				// With last_field_delimeter true, a field delimiter ending exactly at end closes
				// the last column and is not counted. Example with '|' and LF: a|b|c|LF gives end
				// 6; the delimiters at 1 and 3 count, the one at 5 does not, and the bytes after
				// max_idx 4 add the third column, giving 3.
				if(((idx + delimeter_idx) != end) || !this.last_field_delimeter) {
					count++;
					max_idx = idx + delimeter_idx;
				}
			}
			idx++;
		}
		// Counts the last column when bytes follow the last counted delimiter; with
		// last_field_delimeter false, a|b|c| counts three delimiters and adds nothing, since
		// max_idx equals end.
		if(max_idx < idx) {
			count++;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FieldDelimeterRecordDelimeterFileSeparator.getColumnCount(byte[])");
		}
		return count;
	}

	/**
	 * Compares the last record_delimeter.length bytes with record_delimeter; data shorter than the
	 * delimiter does not match.
	 */
	private boolean endsWithRecordDelimeter(byte[] data) {
		if(this.record_delimeter == null || data.length < this.record_delimeter.length) {
			return false;
		}
		int start = data.length - this.record_delimeter.length;
		for(int i = 0; i < this.record_delimeter.length; i++) {
			if(data[start + i] != this.record_delimeter[i]) {
				return false;
			}
		}
		return true;
	}
	private ByteBuffer write(int line_count_per_file,
			ByteBuffer temp_buffer) throws Exception,
			IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FieldDelimeterRecordDelimeterFileSeparator.write(int, ByteBuffer)");
		}
		if(this.fos == null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("file out is null. create a new file");
			}
			this.createFile();
		}
		byte[] data = Utility.getBytes(temp_buffer);
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("write data [" + new String(data) + "]");
		}
		
		// An empty buffer writes nothing and is returned unchanged.
		if(data != null && data.length > 0) {
			int count = getColumnCount(data);
			if(count != this.field_count) {
				//check whether the data holds anything besides CR/LF
				boolean has_remain_data = false;
				
				for(int i=0; i < data.length;i++) {
					if(data[i] != 0x0d && data[i] != 0x0a) {
						has_remain_data = true;
					}
				}
				// A record made only of CR and LF bytes passes despite the wrong count and is
				// still written below as a blank line; anything else stops the split with
				// FILE_SEP_ERROR.
				if(has_remain_data) {
					throw new ISMException(ErrorCode.FILE_SEP_ERROR, ErrorMessage.getMessage(ErrorCode.FILE_SEP_ERROR, "invalid input data. input data field count[" + count + "] rule field count[" + field_count + "]"));
				}
			}
			
			byte[] check_delimeter = null;
			boolean record_delimeter_included = true;
			// record_delimeter is non-null once setRecordDelimeter has run; a fragment shorter
			// than the delimiter cannot hold it.
			if(this.record_delimeter != null && data.length >= this.record_delimeter.length) {
				check_delimeter = new byte[this.record_delimeter.length];
				
				System.arraycopy(data, data.length - this.record_delimeter.length, check_delimeter, 0, this.record_delimeter.length);
				for(int i=0; i < check_delimeter.length; i++) {
					if(check_delimeter[i] != this.record_delimeter[i]) {
						record_delimeter_included = false;
						break;
					}
				}
			} else {
				record_delimeter_included = false;
			}
			// The trailing record delimiter is removed if present and write(byte[]) appends it
			// again, so each output record ends with exactly one delimiter, including a final
			// record that had none.
			if(record_delimeter_included) {
				int new_length = data.length - this.record_delimeter.length;
				byte[] result = new byte[data.length - this.record_delimeter.length];
				System.arraycopy(data, 0, result, 0, new_length);
				write(result);
			} else {
				int new_length = data.length;
				byte[] result = new byte[data.length];
				System.arraycopy(data, 0, result, 0, new_length);
				write(result);
			}
			line_no++;
			// line_no counts records in the current part; reaching line_count_per_file closes it
			// and opens the next part immediately.
			if(line_no == line_count_per_file) {
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("line no : " + line_no + ", close file and create a new file");
				}
				closeFile();
				createFile();
				line_no = 0;
			}
			temp_buffer = ByteBuffer.allocate(FieldDelimeterRecordDelimeterFileSeparator.MAX_READ_COUNT);
	
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("after clear data [" + temp_buffer.remaining() + "]");
				DefaultLogger.logT("< FieldDelimeterRecordDelimeterFileSeparator.write(int, ByteBuffer)");
			}
		}
		return temp_buffer;
	}

	/**
	 * Writes the record, then record_delimeter, and flushes once per record.
	 */
	private void write(byte[] data) throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> AbstractFileSeparator.write(byte[], FileOutputStream)");
		}
		fos.write(data);
		fos.write(this.record_delimeter);
		fos.flush();
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< AbstractFileSeparator.write(byte[], FileOutputStream)");
		}
	}
}
