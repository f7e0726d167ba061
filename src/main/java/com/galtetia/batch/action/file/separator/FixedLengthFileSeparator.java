/*
 * Splits a file of fixed-length records, unit_length bytes each and without delimiters, into parts
 * of line_count_per_file records. separate reads the whole file into one array, copies bytes into
 * a 4096-byte temp_buffer, and writes the previous record each time the index reaches a multiple
 * of unit_length; the last record is handled after the loop. Parts are created and listed through
 * the base class, and line_no is derived here from the byte index rather than counted per part.
 */
package com.galtetia.batch.action.file.separator;

import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FixedLengthFileSeparator extends AbstractFileSeparator {

	public FileInfo[] separate(String _source_path, String _file_name, int line_count_per_file) throws Exception {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FixedLengthFileSeparator.separate(String, String, int)");
		}

		FileInfo[] ret_files = null;
		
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

        FileInputStream inStream = null;
        try {
	        File inFile = new File(current_file);
	        if(inFile.length() < 1) {
	        	ret_files = returnOriginal();
	        } else {
				inStream = new FileInputStream(inFile);
				// The whole input is loaded into one array sized from the file length.
				byte[] buffer = new byte[(int)inFile.length()];
				inStream.read(buffer, 0, buffer.length);
		
				
				// Holds one record, so unit_length must not exceed 4096.
				byte[] temp_buffer = new byte[4096];
				for(int i=0; i<buffer.length; i++) {
					// Index i starts a new record, so the unit_length bytes before it form a
					// complete one; index 0 is skipped because nothing precedes it.
					if(i != 0 && (i % this.unit_length == 0)) {
						if(fos == null) {
							createFile();
						}
						if(this.unit_length == 0) {
							this.unit_length = i+1;
						}
						// Records completed so far; with unit_length 10, i 10 gives 11/10 = 1 and
						// i 20 gives 2.
						line_no = (i+1)/this.unit_length;
						write(temp_buffer);
				
						// Rolls to the next part after every line_count_per_file records; with 2
						// per file and 30 bytes of 10-byte records, name.1 gets records 1 and 2
						// and the third goes to name.2.
						if((line_no) % line_count_per_file == 0) {
							if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
								DefaultLogger.logT("current line no in file is " + line_no);
							}
							closeFile();
							createFile();
						}
						// Reset before byte i is stored, since that byte is the first of the next
						// record.
						col_length = 0;
						temp_buffer = new byte[4096];
					}
					temp_buffer[col_length++] = buffer[i];
				}
				//write remaining data to current file
				if(((line_no) % line_count_per_file) != 0 || (col_length == this.unit_length)) {
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("current line no after split process in file is " + line_no);
					}
					// Opens the first part when the loop reached no record boundary, as with a
					// single-record file.
					if(fos == null && col_length == this.unit_length) {
						createFile();
					}
					if(fos != null) {
						if(col_length == this.unit_length) {
							write(temp_buffer);
							line_no++;
						}
						// closeFile lists the part in v if it has bytes.
						closeFile();
					}
				}
		
				ret_files = (FileInfo[])(this.v.toArray(new FileInfo[0]));
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("finished file split process. splited to [" + this.v.size() + "] files");
				}
	        }
        } catch (Exception e) {
        	DefaultLogger.logE("failed to split file...");
        	throw e;
        } finally {
        	// fos is still set here only when closeFile was skipped; that part is closed but not
        	// added to v.
        	if(this.fos != null) {
        		try {
        			this.fos.close();
        			fos = null;
        		} catch (Exception e) {
        			
        		}
        	}
        	if(inStream != null) {
        		inStream.close();
        	}
        }
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
        	DefaultLogger.logT("< FixedLengthFileSeparator.separate(String, String, int)");
        }
		return ret_files;
	}
	
	/**
	 * Writes only the first unit_length bytes of the 4096-byte buffer, with no record delimiter
	 * added.
	 */
	private void write(byte[] data) throws IOException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> FixedLengthFileSeparator.write(byte[])");
		}
		fos.write(data, 0, unit_length);
		fos.flush();
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< FixedLengthFileSeparator.write(byte[])");
		}
	}
}
