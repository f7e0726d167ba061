/*
 * Patches an existing database from an XML schema definition. A table node whose table is missing
 * goes to the inherited SchemaLoader creation path. For an existing table, each child element with
 * an action attribute becomes one alter table statement, built for the configured database type.
 * After each alter, a non-blank default attribute is written by an update into rows where that
 * column is null. Failures are logged with the SQL text rather than thrown, and main initialises
 * Common, picks the patch file and calls loadSchema.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.entity.constant.Constants;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	신규 스키마를 적용하기 위하면 꼭 모든 테이블을 생성해야 하는 것은 아니다.
 *	최초 설치본을 제외한 나머지 패치의 경우 기존 테이블에 변경 사항만 적용해 주는 것이 바람직하다.
 *	이때 테이블 정의의 action 에 따라 컬럼을 추가하거나 변경해 준다.
 *	실제 데이터 처리는 DB 반영전에 따로 처리해야 한다.
 */
public class SchemaPatch extends SchemaLoader
{

	/**
	 *	테이블이 없으면 새로 생성하고, 있으면 각 컬럼 정의의 action 에 따라
	 *	alter table 을 실행한 뒤 기본값이 있으면 해당 컬럼에 반영한다.
	 */
	@Override
	protected final void createTable(Node node)
	{
		StringBuffer buffer = new StringBuffer();
		String tableName = XMLUtil.getAttributeValue(node, "name");
		
		if(!tableExists(tableName))
		{
			DefaultLogger.logN("table does not exist. create table - " + tableName);
			// The static SchemaLoader.reloadAll flag is raised only on this branch, when a table
			// had to be created; the column-by-column alter path below leaves it untouched.
			SchemaLoader.reloadAll = true;
			// 새로운 테이블을 정의한다.
			super.createTable(node);
			return;
		}
		
		NodeList nodeList = null;
		Node child = null;
		
		// Node Type, Processing Instruction, Comment 등 모두 포함 
		nodeList = node.getChildNodes();
		int count = nodeList.getLength();
		// Each child element is one column definition and gets its own alter and its own default
		// update, so a failure on one column is logged and the loop carries on with the next.
		for (int i = 0; i < count; i++)
		{
			buffer = new StringBuffer();
			if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
				buffer.append("alter table `").append(tableName).append("` ");
			else
				buffer.append("alter table ").append(tableName);
			
			child = nodeList.item(i);
			
			// Whitespace between elements reaches this loop as text nodes, which carry no
			// attributes.
			if (child.getNodeType() == Node.TEXT_NODE) {
				continue;
			}
			
			String name = XMLUtil.getAttributeValue(child, "name");
			String type = XMLUtil.getAttributeValue(child, "type");
			String length = XMLUtil.getAttributeValue(child, "length");
			String practal = XMLUtil.getAttributeValue(child, "practal");
			String action = XMLUtil.getAttributeValue(child, "action");
			String def = XMLUtil.getAttributeValue(child, "default");
			
			// action 이 지정된 컬럼만 처리한다.
			if(action==null||action.trim().length()<=0) {
				continue;
			}
			
			Class columnClz = null;
			// The existence check matches the action to the live table: add on an existing column
			// is skipped with a warning, and modify on a missing column becomes add. Any other
			// combination or action word goes into the SQL as written.
			if(columnExists(tableName,name))
			{
				if("add".equalsIgnoreCase(action))
				{
					DefaultLogger.logW("column "+name + " already exists - skip");
					continue;
				}
			}
			else
			{
				if("modify".equalsIgnoreCase(action))
				{
					DefaultLogger.logN("column "+name + " does not exist - change action");
					action = "add";
				}
			}
			
			// For example, on MySQL with table T, action add, column C, type string and length 20
			// the statement becomes alter table `T`  add C varchar(20); on other database types it
			// is alter table T add C varchar2(20).
			buffer.append(" ").append(action).append(" ");
			buffer.append(name).append(" ");
			if("string".equalsIgnoreCase(type))
			{
				if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
					buffer.append("varchar(").append(length).append(")");
				else if(dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL)
					buffer.append("varchar(").append(length).append(")");
				else
					buffer.append("varchar2(").append(length).append(")");
				columnClz = String.class;
			}
			else if("number".equalsIgnoreCase(type))
			{
				// practal supplies the scale: length 12 with practal 3 gives numeric(12,3) on
				// MySQL and MSSQL and number(12,3) elsewhere.
				if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
					buffer.append("numeric(").append(length).append(",").append(practal).append(")");
				else if(dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL)
					buffer.append("numeric(").append(length).append(",").append(practal).append(")");
				else
					buffer.append("number(").append(length).append(",").append(practal).append(")");
				columnClz = BigDecimal.class;
			}
			else if("date".equalsIgnoreCase(type))
			{
				if(dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL)
					buffer.append("datetime");
				else if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
					buffer.append("datetime");
				else
					buffer.append("date");
				columnClz = Date.class;
			}
			else if("timestamp".equalsIgnoreCase(type))
			{
				buffer.append("timestamp");
				columnClz = Timestamp.class;
			}
			else if("clob".equalsIgnoreCase(type))
			{
				if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
					buffer.append("text");
				else if(dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL)
					buffer.append("text");
				else
					buffer.append("clob");
				columnClz = String.class;
			}
			else if("blob".equalsIgnoreCase(type))
			{
				if(dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL)
					buffer.append("blob");
				else if(dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL)
					buffer.append("image");
				else
					buffer.append("blob");
				columnClz = Blob.class;
			}
			
			// A type outside the six handled names appends nothing after the column name and
			// leaves columnClz null.
			String sql = buffer.toString();
			String value = def;
			Class clz = columnClz;
			String columnName = name;
			String createSQL1 = sql;
			String tableName1 = tableName;
			
			Statement stmt = null;
			PreparedStatement pstmt = null;
			// The default-value update writes the value only into rows where the column is null,
			// so existing values are kept.
			String createSQL2 = "update " + tableName1 + " set " + columnName + " =  ? where " + columnName + " is null";
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("sql #1 [" + createSQL1 + "]");
				DefaultLogger.logN("sql #2 [" + createSQL2 + "]");
			}
			
			try
			{
				stmt = database.createStatement();
				// A failed alter is only logged, with the statement for running by hand; the
				// default update below is still attempted for the same column.
				stmt.execute(createSQL1);
			}
			catch(Exception e)
			{
				DefaultLogger.logE(e, "failed to modify table to " + tableName1);
				DefaultLogger.logE("run this query manually [" + createSQL1 + "]");
				if(e instanceof SQLException)
					DefaultLogger.logE("error code : " + ((SQLException)e).getErrorCode()
							+", state = " + ((SQLException)e).getSQLState());
			}
			finally
			{
				try
				{
					if(stmt != null)
						stmt.close();
				}
				catch(Exception e){}
			}
			
			try
			{
				// A missing or blank default ends work on this column; the continue still passes
				// through the finally block, where pstmt is null.
				if(value == null || value.trim().length()<=0)
					continue;
				
				pstmt = database.createPreparedStatement(createSQL2);
				// Number columns receive the default as a double, and date columns receive the
				// current time rather than the attribute text. String, clob, timestamp and blob
				// columns receive the text itself. If columnClz is null this equals call throws,
				// and the catch below logs it like any other failure.
				if(clz.equals(BigDecimal.class))
					database.setParameter(pstmt, 1, new BigDecimal(value).doubleValue());
				else if(clz.equals(Long.class))
					database.setParameter(pstmt, 1, new Long(value).longValue());
				else if(clz.equals(Date.class))
					database.setParameter(pstmt, 1, new Date());
				else if(clz.equals(Double.class))
					database.setParameter(pstmt, 1, new Double(value).doubleValue());
				else
					database.setParameter(pstmt, 1,
							((value==null)||(value.trim().length()<=0)? null:value));
				
				pstmt.executeUpdate();
			}
			catch(Exception e)
			{
				DefaultLogger.logE(e, "failed to add default value " + "" +" to  table " + tableName1);
				DefaultLogger.logE("run this query manually [" + createSQL2 + "] value[" + value +"]");
				if(e instanceof SQLException)
					DefaultLogger.logE("error code : " + ((SQLException)e).getErrorCode()
							+", state = " + ((SQLException)e).getSQLState());
			}
			finally
			{
				try
				{
					if(pstmt != null)
						pstmt.close();
				}
				catch(Exception e){}
			}
		}
	}
	
	public static void main(String[] args)
	{
		Hashtable params = com.galtetia.common.util.Utility.parseArguments(args);
		
		// A -x argument overrides this default patch file; the exit code is 1 when initialisation
		// or loading throws and 0 otherwise.
		String schemaFile = "data/patch.xml";
		String paramSchema = (String)params.get("-x");

		try
		{
			Common.init();
			SchemaPatch loader = new SchemaPatch();
			if(paramSchema != null)
				loader.setSchemaFile(paramSchema);
			else
				loader.setSchemaFile(schemaFile);

			loader.loadSchema();
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "failed to patch schema");
			System.exit(1);
		}
		System.exit(0);
	}

}
