/*
 * Generates test records whose layout comes from the rule cache and whose field values can come
 * from spreadsheet rules. init gets the rule cache manager, builds the static tree root from the
 * integration service's output data structure, then reads generation rules from the named sheet;
 * the setters must be called before it. generate then, record_count times, fills and formats leaf
 * values, back-fills variable-length and length fields, and flattens the tree into bytes. Records
 * are joined with the optional record delimiter. The tree is reused for every record, so values
 * and sequence counters carry over from one record to the next.
 */
package com.galtetia.util.data;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Date;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public abstract class AbstractDataGenerator implements DataGeneratorInterface
{
	protected String excel_file_name;
	
	protected String file_name;
	
	protected int record_count;
	
	protected String service_id;
	
	protected String sheet_name;
	
	protected byte[] record_delimeter;
	
	/**
	 * Static, so it is shared by every instance; load_rule replaces it on each init, and generate2
	 * rewrites its values in place for each record.
	 */
	protected static ComplexNameValue root;

	protected RuleCacheManager mgr;
	
	/**
	 * Stays null unless a sheet matching sheet_name is read; then leaf fields keep the values they
	 * already hold instead of values from rules.
	 */
	GenerationRule[] grs = null;
	
	CommonDatabase oracle;
	
	public abstract void execute();
	
	/**
	 * Builds record_count records one after another from the same tree; any exception is logged
	 * and null is returned.
	 */
	public byte[] generate() {
		byte[][] result;
		try
		{
			ComplexNameValue[] cnv = new ComplexNameValue[record_count];
			result = new byte[cnv.length][];
			for(int i=0;i<record_count;i++)	{
				// generate2 returns root itself, so every cnv entry is the same tree; the bytes
				// must be taken at once, before the next pass overwrites the values.
				cnv[i] = this.generate2(root);
				result[i] = this.getValue(cnv[i]);
			}
			// Sum of the record lengths, for example 3 records of 10 bytes give 30; this sizes the
			// output buffer.
			int total = 0;
			for(int i=0;i<cnv.length;i++){
				total += result[i].length;
			}
			if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
				DefaultLogger.logV("length : "+total);
			ByteBuffer bb = ByteBuffer.allocate(total);
			for(int i=0;i<result.length;i++) {
				// put2 returns the buffer that later writes must use, so its result is reassigned
				// each time.
				bb = Utility.put2(bb,result[i]);
				if(record_delimeter!=null)
					bb = Utility.put2(bb,record_delimeter);
			}
			return Utility.getBytes(bb);
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e,"failed to generate message");
		}
		return null;
	}
	/**
	 * Follows service id to integration service, then to its template, then to the first service
	 * entry only, and returns that service's output data structure id.
	 */
	public String getDataStructure() throws RuleInterfaceException
	{
		IntegrationService is = mgr.getIntegrationService(service_id);
		String servicemapid = is.getServiceTempleteId();
		ServiceTemplete st = mgr.getServiceTemplete(servicemapid);
		ServiceEntity[] ses = st.getServices();
		String servicid = ses[0].getServiceId();
		Service s = mgr.getService(servicid);
		return s.getOutputDataStructureID();
	}
	
	public String getExcel_file_name()
	{
		return excel_file_name;
	}

	public String getFile_name()
	{
		return file_name;
	}
	public int getRecord_count()
	{
		return record_count;
	}
	public byte[] getRecord_delimeter()
	{
		return record_delimeter;
	}
	public String getService_id()
	{
		return service_id;
	}
	public String getSheet_name()
	{
		return sheet_name;
	}
	/**
	 * mgr must be set before load_rule, which reads the data structure through it, and the tree
	 * should exist before the rules are read; only ISMException is logged here, other exceptions
	 * pass straight out.
	 */
	public void init() throws Exception
	{
		try
		{
			this.mgr = RuleCacheManager.getInstance("");
			this.load_rule();
			this.load_generation_rules();
		}
		catch(ISMException e)
		{
			DefaultLogger.logE(e,"failed to init rule cache manager");
			throw e;
		}

	}
	/**
	 * Without an Excel file, grs stays null. sheet_name must be set whenever excel_file_name is,
	 * since equalsIgnoreCase is called on it. Sheet names match case-insensitively. Columns are
	 * field name, generation type, initial value, default value, function and format. Trailing
	 * cells that are missing leave those rule fields unset.
	 */
	public void load_generation_rules() throws Exception
	{
		if(excel_file_name==null)	
			return;
		Workbook workbook = Workbook.getWorkbook(new File(excel_file_name));
		String[] sheet_names = workbook.getSheetNames();
		for(int i=0;i<sheet_names.length;i++)
		{
			if(sheet_name.equalsIgnoreCase(sheet_names[i]))
			{
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
					DefaultLogger.logN("read rules from   : "+sheet_name);
				Sheet sheet = workbook.getSheet(sheet_name);
				int rows = sheet.getRows();
				// Row 0 is treated as a header, so a sheet with 5 rows gives 4 rules.
				grs = new GenerationRule[rows-1];
				for(int row=1;row<rows;row++)
				{
					int index = row-1;
					grs[index] = new GenerationRule();
					Cell[] cells = sheet.getRow(row);
					grs[index].field_name = cells[0].getContents();
					if(cells.length>1)
						grs[index].generation_type = cells[1].getContents();
					if(cells.length>2)
						grs[index].initial_value = cells[2].getContents();
					if(cells.length>3)
						grs[index].default_value = cells[3].getContents();
					if(cells.length>4)
						grs[index].function = cells[4].getContents();
					if(cells.length>5)
						grs[index].format = cells[5].getContents();
					if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
						DefaultLogger.logN("add rule  : "+grs[index].field_name);
				}
			}
		}
		workbook.close();
	}
	public void setExcel_file_name(String string)
	{
		excel_file_name = string;
	}
	public void setFile_name(String string)
	{
		file_name = string;
	}
	public void setRecord_count(int l)
	{
		record_count = l;
	}
	public void setRecord_delimeter(byte[] record_delimeter)
	{
		this.record_delimeter = record_delimeter;
	}
	public void setService_id(String string)
	{
		service_id = string;
	}
	public void setSheet_name(String string)
	{
		sheet_name = string;
	}
	/**
	 * Walks the first-child chain down to a leaf, with parent tracking the node just above it,
	 * then writes a length into that leaf's formatted_value if it is a length field. isLength 0
	 * uses the whole master node, 1 and 3 use the parent, and any other value leaves the leaf
	 * unchanged.
	 */
	private void checkLength(ComplexNameValue master_node,ComplexNameValue parent,ComplexNameValue node)
	{
		while(true)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("check length field..."+node.name);
			if(node.children==null||node.children.length<=0)
				break;
			// descend into the first child
			parent = node;
			node = (ComplexNameValue)node.children[0];
		}

		if(node.isLength==0)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("field is total length field...");
			// Example: a master whose leaves total 120 bytes, with diffValue 4 and length 4, gets
			// createLengthAsByte(116, 4).
			node.formatted_value = Utility.createLengthAsByte(getLength(master_node)-node.diffValue,node.length);
		}
		if(node.isLength==1)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("field is partial length field...");
			node.formatted_value = Utility.createLengthAsByte(getLength(parent)-node.diffValue,node.length);
		}
		if(node.isLength==3)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("field is group length field...");
			node.formatted_value = Utility.createLengthAsByte(getLength(parent)-node.diffValue,node.length);
		}
	}
	/**
	 * After descending to a leaf, a leaf of length 0 counts as variable-width. Its byte count is
	 * written into a length field elsewhere in the tree. lengthMasterPosition picks a child of the
	 * master, lengthDetailPosition optionally picks the nth detail group inside it, and
	 * lengthIndex picks the field.
	 */
	private void checkVariableLength(ComplexNameValue master_node,ComplexNameValue parent,ComplexNameValue node)
	{
		while(true)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("check variable length field..."+node.name);
			if(node.children==null||node.children.length<=0)
				break;
			// descend into the first child
			node = (ComplexNameValue)node.children[0];
		}

		if(node.length==0)
		{
			ComplexNameValue eachChild = null;
			if(node.lengthMasterPosition!=-1)
			{
				eachChild = (ComplexNameValue)master_node.children[node.lengthMasterPosition];
			}
			if(node.lengthDetailPosition!=-1)
			{
				int idx = 0;

				ComplexNameValue[] children = (ComplexNameValue[])eachChild.children;
				for(int i=0;	i<children.length;i++)
				{
					// Detail nodes are created with the name "detail" in load_rule, so idx counts
					// only detail groups and skips plain fields; lengthDetailPosition 1 selects
					// the second detail group.
					if(children[i].name.equals("detail"))
					{
						if(idx==node.lengthDetailPosition)
						{
							eachChild = children[i];
							break;
						}
						else
						{
							idx++;
						}
					}
				}
			}
			// The count is of bytes in the platform charset, so "ABCDE" stores "5"; a null value
			// stores "0".
			eachChild.children[node.lengthIndex].value = node.value==null?"0":node.value.toString().getBytes().length+"";
			((ComplexNameValue)eachChild.children[node.lengthIndex]).formatted_value = 
				this.formatValue((ComplexNameValue)eachChild.children[node.lengthIndex]);
			
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("length value of "+eachChild.children[node.lengthIndex].name+" value = ["+eachChild.children[node.lengthIndex].value+"]");
		}
	}
	/**
	 * Converts the value by field type and then always pads it to node.length, using alignment 0
	 * or 1 and the fill character.
	 */
	private byte[] formatValue(ComplexNameValue node)
	{
		byte[] result = null;
		Object value = node.value;

		if(node.type==String.class)
		{
			result = node.value.toString().getBytes();
		}
		else if(node.type==java.util.Date.class)
		{
			String s = Utility.getFormattedDate(node.format,(java.util.Date)value);
			result = s.getBytes();
		}
		else if(node.type==Double.class)
		{
			if(value==null)
				value="0";
			result = value.toString().getBytes();
		}
		else if(node.type==byte[].class)
		{
			// A binary field holds a decimal number text, which is parsed and turned into bytes.
			result = Utility.intToByteArray(Integer.parseInt((String)value));
		}
		else
		{
			result = value.toString().getBytes();
		}
		if(node.alignment==0)
			result = Utility.formatBytes(result,node.length,(short)0,(char)node.fillchar);
		else
			result = Utility.formatBytes(result,node.length,(short)1,(char)node.fillchar);
		return result;
	}
	/**
	 * Runs in two passes. All groups are first given values, because length fields can point into
	 * other groups and total lengths need every formatted value. Variable-length fields are
	 * settled before totals so that the totals count their final padded widths.
	 */
	private ComplexNameValue generate2(ComplexNameValue master_node) throws Exception
	{
		try
		{
			// generate and format the field values of each group
			for(int j=0;j<master_node.children.length;j++)
			{
				ComplexNameValue node = (ComplexNameValue)master_node.children[j];
				FieldGroup fg = mgr.getFieldGroup(node.id);
				// Each top-level group is formatted with its own field delimiter from the cache.
				this.getValue(node,fg.getFieldDelimeter());
			}
			
			// resolve length fields of each group
			for(int m=0;m<master_node.children.length;m++)
			{
				ComplexNameValue node = (ComplexNameValue)master_node.children[m];
				String fg_name = node.name;
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
					DefaultLogger.logV("generate2. child name = "+fg_name);
				NameValue[] children = node.children;
				// variable length 
				for(int l=0;l<children.length;l++)
				{
					ComplexNameValue child = (ComplexNameValue)children[l];
					// For a detail group only its first-child chain is checked, not every field
					// inside it.
					this.checkVariableLength(master_node,node,child);
					if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
						DefaultLogger.logV("generate2.checkVariableLength master_node name = "+child.name);
				}
				// resolve total length
				for(int l=0;l<children.length;l++)
				{
					this.checkLength(master_node,node,(ComplexNameValue)children[l]);
					if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
						DefaultLogger.logV("generate2.checkLength master_node name = "+node.name);
				}
			}
			return master_node;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	/**
	 * Recursively adds the formatted_value lengths of all leaves. Example: a master with fields of
	 * 4 and 10 bytes and a detail group of 6 bytes gives 20. Length fields count toward the total.
	 */
	private int getLength(ComplexNameValue node)
	{
		int total = 0;
		NameValue[] children = node.children;

		if(children==null)
		{
			return node.formatted_value.length;
		}
		for(int i=0;i<children.length;i++)
		{
			ComplexNameValue child = (ComplexNameValue)children[i];
			if(child.children!=null)
			{
				total += this.getLength(child);
			}
			else
			{
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
					DefaultLogger.logV("add total length from "+child.name);
				total += child.formatted_value.length;
			}
		}
		return total;
	} 
	/**
	 * Flattens the tree depth-first, joining each leaf's formatted_value. A node with no children
	 * returns its plain value text instead.
	 */
	private byte[] getValue(ComplexNameValue node) throws Exception
	{
		byte[] result = null;
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
			DefaultLogger.logN("getValue(cnv) - "+node.name);
		if(node.children==null)
		{
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("getValue(cnv) - "+node.name+":"+node.value);
			result = node.value.toString().getBytes();
			return result;
		}
		if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
			DefaultLogger.logT("getValue()"+node.children.getClass().getName());
		NameValue[] children = node.children;

		ByteBuffer buffer = ByteBuffer.allocate(4096);
		for(int k=0;k<children.length;k++)
		{
			ComplexNameValue eachChild = (ComplexNameValue)children[k];
			if(eachChild.children!=null)
			{
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
					DefaultLogger.logV("call getValue(cnv) - "+eachChild.name);
				result = this.getValue(eachChild);
				buffer = Utility.put2(buffer,result);
			}
			else
			{
				buffer = Utility.put2(buffer,eachChild.formatted_value);
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
					DefaultLogger.logV("buffer : ["+new String(Utility.getBytes(buffer))+"]");
			}
		}
		result = Utility.getBytes(buffer);
		return result;
	}
	/**
	 * Formats each leaf, padding to its fixed length only when no delimiter is used. It then
	 * appends the delimiter, stores those bytes as formatted_value and keeps the undelimited bytes as the string value
	 * (a binary field keeps its number text).
	 */
	private void getValue(ComplexNameValue node,String delimeter) throws Exception
	{
		if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
			DefaultLogger.logT("getValue()"+node.children.getClass().getName());
		NameValue[] children = node.children;
		// Nested groups are formatted with their own group's delimiter, not the caller's.
		for(int k=0;k<children.length;k++)
		{
			ComplexNameValue eachChild = (ComplexNameValue)children[k];
			if(eachChild.children!=null)
			{
				FieldGroup fg = mgr.getFieldGroup(eachChild.id);

				this.getValue(eachChild,fg.getFieldDelimeter());
			}
			else
			{
				if(grs!=null)
				{
					for(int i=0;i<grs.length;i++)
					{
						// Every rule whose name matches is evaluated, so all matching sequence
						// counters advance; if several match, the last one sets the value.
						if(eachChild.name.equalsIgnoreCase(grs[i].field_name))
						{
							eachChild.value = this.getValue(grs[i]);
						}
					}
				}
				
				Object value = eachChild.value;
				byte[] result = null;
				if(eachChild.type==String.class)
				{
					result = eachChild.value.toString().getBytes();
				}
				else if(eachChild.type==java.util.Date.class)
				{
					String s = value instanceof java.util.Date ? Utility.getFormattedDate(eachChild.format,(java.util.Date)value) : String.valueOf(value);
					result = s.getBytes();
				}
				else if(eachChild.type==Double.class)
				{
					if(value==null)
						value="0";
					result = value.toString().getBytes();
				}
				else if(eachChild.type==byte[].class)
				{
					// A field without a rule keeps its empty default, which gives 0.
					if("".equals(value))
						value="0";
					result = Utility.intToByteArray(Integer.parseInt((String)value));
				}
				else
				{
					result = value.toString().getBytes();
				}
				// Padding to the fixed length happens only without a delimiter; delimited fields
				// keep their natural width.
				if(delimeter==null||delimeter.length()==0)
				{
					if(eachChild.length!=0)
					{
						// pad fixed-length field with its fill character
						if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
							DefaultLogger.logV("delimeter is null. fill with fillchar "+eachChild.length+" "+result.length+"["+(char)eachChild.fillchar+"]");
						
						if(eachChild.alignment==0)
							result = Utility.formatBytes(result,eachChild.length,(short)0,(char)eachChild.fillchar);
						else
							result = Utility.formatBytes(result,eachChild.length,(short)1,(char)eachChild.fillchar);
					}
				}
				// A null delimiter adds no bytes. Example: "AB" with delimiter "|" gives "AB|",
				// three bytes.
				byte[] formatted_value = new byte[result.length + (delimeter==null?0:delimeter.getBytes().length)];
				System.arraycopy(result,0,formatted_value,0,result.length);
				if(delimeter!=null)
					System.arraycopy(delimeter.getBytes(),0,formatted_value,result.length,delimeter.getBytes().length);
				eachChild.formatted_value = formatted_value;
				// A binary field keeps its number text, so the next record can format it again.
				eachChild.value = eachChild.type==byte[].class?value:new String(result);
				if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
					DefaultLogger.logV("formatted value ["+new String(eachChild.formatted_value)+"]");
			}
		}
	}
	/**
	 * Generation type 1 picks from a comma list, 2 counts up, and 3 calls a named function; any
	 * other type gives an empty string.
	 */
	private Object getValue(GenerationRule rule) throws Exception
	{
		if(rule.getGenerationType()==1)
		{
			if(rule.default_value==null)
				return "";
			String[] rtn = rule.default_value.split(",");
			// The pick comes from the clock: with "A,B,C" and a time ending in 7, 7 % 3 = 1
			// selects "B".
			int idx = (int)(System.currentTimeMillis()%rtn.length);
			return rtn[idx];
		}
		else if(rule.getGenerationType()==2)
		{
			if(rule.initial_value==null)
			{
				// Without an initial value the sequence starts at 1; with "100" the first value
				// returned is "101".
				rule.initial_value="1"; 
				return rule.initial_value;
			}
			long next = Long.parseLong(rule.initial_value)+1;
			rule.initial_value=Long.toString(next);
			return rule.initial_value;
		}
		else if(rule.getGenerationType()==3)
		{
			if(rule.function==null)
				return "";
			if("hostname".equals(rule.function))
			{
				return InetAddress.getLocalHost().getHostName();
			}
			else if("today".equals(rule.function))
			{
				if(rule.format==null)
					return "";
				// "today" and "now" both format the current time with rule.format.
				return Utility.getFormattedDate(rule.format,new Date());
			}
			else if("now".equals(rule.function))
			{
				if(rule.format==null)
					return "";
				return Utility.getFormattedDate(rule.format,new Date());
			}
			else if(rule.function!=null&&rule.function.indexOf("random")!=-1)
			{
				// The first argument is passed to getRandomValue as the length, so "random(8)"
				// gives arg[0] = 8.
				int[] arg = parse(rule.function);
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
					DefaultLogger.logN("random field length "+arg[0]);
				return Utility.getRandomValue(arg[0]);
			}
			else
				return "";
		}
		return "";
	}
	/**
	 * Rebuilds root from scratch. For each Data entry it adds a "master" node holding the master
	 * group's fields, then one "detail" node per detail group with that group's fields.
	 */
	private void load_rule() throws Exception
	{
		root = new ComplexNameValue("root","");
		String id = this.getDataStructure();
		DataStructure ds = mgr.getDataStructure(id);
		String ds_name = ds.getName();
		String ds_id = ds.getId();
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
			DefaultLogger.logN("data structure id : "+ds_id+":"+ds_name);
		Data[] datas = ds.getData();
		for(int i=0;i<datas.length;i++)
		{
			String master_id = datas[i].getMasterFieldGroupId();
			FieldGroup master_fg = mgr.getFieldGroup(master_id);
			String master_name = master_fg.getFieldGroupName();
			
			String rd = datas[i].getRecordDelimeter();
			// A non-blank delimiter overrides one set through the setter; with several Data
			// entries the last non-blank one wins.
			if(rd!=null&&rd.trim().length()>0)
				this.record_delimeter = rd.getBytes();

			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("master id : "+master_id+":"+master_name);
			ComplexNameValue node = new ComplexNameValue("master",master_name);
			node.id = master_id;
			this.root.addChild(node);
			ComplexNameValue[] children = this.loadFields(master_id);
			for(int j=0;j<children.length;j++)
			{
				node.addChild(children[j]);
			}
			Detail[] details = datas[i].getDetail();
			if(details==null)
				continue;
			for(int k=0;k<details.length;k++)
			{
				String detail_id = details[k].getDetailId();
				FieldGroup fg = mgr.getFieldGroup(detail_id);
				String fg_name = fg.getFieldGroupName();
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
					DefaultLogger.logN("detail id : "+detail_id+":"+fg_name);
				ComplexNameValue node2 = new ComplexNameValue("detail",fg_name);
				node2.id= detail_id;
				node.addChild(node2);
				ComplexNameValue[] children2 = this.loadFields(detail_id);
				for(int l=0;l<children2.length;l++)
				{
					node2.addChild(children2[l]);
				}
			}
		}
	}
	/**
	 * Each field starts with the value "". Width and alignment come from the field itself, while
	 * isLength and diffValue come from its place in the group map. A fill character of 0 means the
	 * type's default fill is used.
	 */
	private ComplexNameValue[] loadFields(String fieldGroupId) throws RuleInterfaceException
	{
		// get field list from field group
		FieldGroup fg = mgr.getFieldGroup(fieldGroupId);
		FieldGroupMap[] fgm = fg.getFields();
		Field[] fields = new Field[fgm.length];
		for(int k=0;k<fields.length;k++)
		{
			fields[k] = mgr.getField(fgm[k].getFieldId());
		}
		
		// fill with field information
		ComplexNameValue[] rtn = new ComplexNameValue[fields.length];
		for(int k = 0; k<fields.length; k++)
		{
			String default_value = "";
			byte fillchar = fields[k].getFillChar();
			rtn[k] = new ComplexNameValue(fields[k].getName(),default_value);

			int type = fields[k].getType();
			switch(type)
			{
				case 0:	
					rtn[k].type = String.class;
					rtn[k].fillchar = fillchar==0?(byte)' ':fillchar;
					break;
				case 1:
					if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
						DefaultLogger.logV("found number type "+rtn[k].name);
				
					rtn[k].fillchar = fillchar==0?(byte)'0':fillchar;
					rtn[k].type = Double.class;
					break;
				case 2:	
					rtn[k].type = java.util.Date.class;
					rtn[k].fillchar = fillchar==0?(byte)' ':fillchar;
					break;
				case 3:	
					// Binary fields get no fill character here.
					rtn[k].type = byte[].class;
					break;
				default:	
					rtn[k].type = String.class;
					rtn[k].fillchar = fillchar==0?(byte)'2':fillchar;
					break;
			}
			rtn[k].length = fields[k].getLength();
			rtn[k].isLength = fgm[k].getLengthFieldType();
			rtn[k].alignment = fields[k].getAlignType();
			rtn[k].diffValue = fgm[k].getDiffValue();

			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
				DefaultLogger.logN("field : "+rtn[k].name+":"+rtn[k].isLength);
		}
		return rtn; 
	}
	/**
	 * The last '(' sets the start and the last ')' after it sets the end. The text in between is
	 * split on commas into ints, so "random(8, 2)" gives {8, 2}. Text that is not a number throws
	 * NumberFormatException.
	 */
	private int[] parse(String function)
	{
		int lp = 0;
		int rp = 0;
		boolean flag = false;
		char[] tmp = function.toCharArray();
		for(int i=0;i<tmp.length;i++)
		{
			if(tmp[i]=='(')
			{
				lp = i;
				flag = true;
				continue;
			}
			if(tmp[i]==')')
			{
				if(flag)
				{
					rp = i;
					continue;
				}
			}
		}
		String args = function.substring(lp+1,rp);
		String[] x = args.split(",");
		int[] rtn = new int[x.length];
		for(int i=0;i<x.length;i++)
		{
			rtn[i]=Integer.parseInt(x[i].trim());
		}
		return rtn;
	}
}
