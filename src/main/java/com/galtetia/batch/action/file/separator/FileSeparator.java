/*
 * Contract for splitting a file: set field count, delimiters or record length, then separate
 * writes parts of at most line_count_per_file records and returns their FileInfo.
 */
package com.galtetia.batch.action.file.separator;

import com.galtetia.common.file.FileInfo;

public interface FileSeparator {
	public void setFieldCount(int field_count);
	public void setFieldDelimeter(byte[] field_delimeter);
	public void setRecordDelimeter(byte[] recode_delimeter);
	public void setRecordLength(int length);
	public int getTotalCount();
	public abstract FileInfo[] separate(String source_path, String file_name, int line_count_per_file) throws Exception;
}
