/*
 * A contract for a generator that takes a service id, file and sheet names and a record count
 * through setters, and runs on execute().
 */
package com.galtetia.util.data;

public interface DataGeneratorInterface {
	
	public void setService_id(String service_id);
	
	public void setFile_name(String file_name);
	
	public void execute();

	public void setRecord_count(int record_count);
	
	public void setSheet_name(String sheet_name);
	
	public void setExcel_file_name(String excel_file_name);

}
