/*
 * Holds the state and file handling shared by the separators: the setter values, the current
 * output stream and the list of produced parts. A subclass sets _directory, _file_path_only and
 * _file_name_only, then calls createFile to open the next numbered part and closeFile to finish
 * it. Both build the name from the same fileCount, so closeFile must follow the createFile for
 * that part. Only parts that end up non-empty are added to v, which separate returns as an array.
 */
package com.galtetia.batch.action.file.separator;

import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public abstract class AbstractFileSeparator implements FileSeparator {
	protected int line_no = 0;
	protected Vector v = new Vector();
	/**
	 * Suffix of the current part; createFile pre-increments it, so the first part is name.1.
	 * Neither it nor v is reset by separate.
	 */
	private int fileCount = 0;
	protected int col_length = 0;
	protected int unit_length = 0;
	protected FileOutputStream fos = null;
	protected byte[] field_delimeter;
	protected byte[] record_delimeter;
	protected int field_count;
	protected String _directory = null;
	protected String _file_name_only = null;
	protected String _file_path_only = null;
	protected String _filename = null;

	@Override
	public int getTotalCount() {
		return this.line_no;
	}

	@Override
	public abstract FileInfo[] separate(String file_path, String file_name, int line_count_per_file) throws Exception;
	
	@Override
	public void setFieldCount(int field_count) {
		this.field_count = field_count;
	}

	@Override
	public void setFieldDelimeter(byte[] field_delimeter) {
		this.field_delimeter = field_delimeter;
	}

	@Override
	public void setRecordDelimeter(byte[] record_delimeter) {
		// A null or empty delimiter falls back to the single byte 0x0a, so the write methods that
		// append it add at least one byte per record.
		if(record_delimeter == null || record_delimeter.length == 0) {
			this.record_delimeter = new byte[] { 0x0a };
		} else {
			this.record_delimeter = record_delimeter;
		}
	}

	@Override
	public void setRecordLength(int length) {
		this.unit_length = length;
	}

	protected void closeFile() throws Exception {
		String result_file = this._file_path_only + "/" + this._file_name_only + "." + this.fileCount;
        String current_file = this._directory + "/" + result_file;
		if (fos != null) {
			try {
				fos.close();
				fos = null;
			} catch (Exception e) {
			}
		}
		File fOut = new File(current_file);
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
	        DefaultLogger.logV("separated file [" + result_file + "]");
		}
		// A part with no bytes, such as one opened by a rollover after the last record, is left
		// out of v.
		if (fOut.length() > 0) {
			FileInfo file_info = new FileInfo();
			file_info._name = this._file_name_only + "." + this.fileCount;
			file_info._path = this._file_path_only;
			file_info._originalSize = fOut.length();
			v.add(file_info);
		}
	}

	protected void createFile() throws Exception {
		String result_file = this._file_path_only + "/" + this._file_name_only + "." + (++this.fileCount);
        String current_file = this._directory + "/" + result_file;
		fos = new FileOutputStream(new File(current_file));

	}

	protected FileInfo[] returnOriginal() {
		FileInfo file_info = new FileInfo();
		file_info._name = this._file_name_only;
		file_info._path = this._file_path_only;
		file_info._originalSize = 0L;
		return new FileInfo[] { file_info };
	}
}
