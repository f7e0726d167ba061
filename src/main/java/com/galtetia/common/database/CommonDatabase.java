package com.galtetia.common.database;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.transaction.xa.XAResource;

/**
 * 공통으로 사용하는 Database Wrapper 클래스. 각 구현체가 동일한 메소드를 제공하도록 한다.
 * 
 */
public interface CommonDatabase {
	
	/**
	 * Field separator, a single control character.
	 */
	public final static String _SEP = "\u0014";

	/**
	 * Placeholder tokens for line feeds, carriage returns and SQL NULL, so these can travel inside
	 * separated text.
	 */
	public final static String _LINE_FEED = "<!LF!>";

	public final static String _CARRIAGE_RETURN = "<!CR!>";

	public final static String _NULL = "<__NULL__>";
	
	/**
	 * Error categories returned by getErrorType. Only CONNECTION_ERROR leads connect() to retry.
	 */
	public final static short DATA_ERROR 			= 1;

	public final static short CONNECTION_ERROR 		= 2;

	public final static short PROGRAM_ERROR 		= 3;

	
	/**
	 * Database 가 연결되었는지 확인
	 * 
	 * @return connection status
	 */
	public boolean isConnected();

	/**
	 * Common Information 을 가져온다.
	 * 
	 * @param com
	 *            Common Information
	 */
	public void init(DBCommon com);

	/**
	 * Database 에 connect 한다
	 */
	public void connect();

	/**
	 * XA Resource를 얻는다.
	 * 
	 * @return XA Resource
	 * @throws SQLException
	 *             Resource 를 만들지 못했다.
	 */
	public XAResource getXAResource() throws SQLException;



	/**
	 * Database connection 을 close 한다.
	 */
	public void close();

	/**
	 * Connection 을 가져온다.
	 * 
	 * @return Connection
	 */
	public Connection getConnection();


	/**
	 * 단순 query 를 수행한다.
	 * 
	 * 주의) user input 이 삽입되지 않는 간단한 query 에 한해 한정적으로 사용해야 한다.
	 * 
	 * @param ddl
	 *            ddl statement
	 * @return result count
	 * @throws SQLException
	 */
	public int execute(String ddl) throws SQLException;
	
	/**
	 * Runs a statement without a result count; the same caution about user input applies.
	 */
	public void executeNoReturn(String ddl) throws SQLException;

	public int execute(PreparedStatement pstmt) throws SQLException;

	/**
	 * 트랜잭션을 commit 한다.
	 * 
	 * @throws SQLException
	 */
	public void commit() throws SQLException;

	/**
	 * 트랜잭션을 rollback 한다.
	 * 
	 * @throws SQLException
	 */
	public void rollback() throws SQLException;



	/**
	 * autocommit mode on/off
	 */
	public void setAutoCommit(boolean autoCommit);


	/**
	 * Statement 를 생성한다.
	 * 
	 * @return Statement
	 * @throws SQLException
	 */
	public Statement createStatement() throws SQLException;

	/**
	 * Statement 를 생성한다. 결과값으로 ResultSet 타입이 지정된다.
	 * 
	 * @param rsType
	 *            결과 반환 형태
	 * @return Statement
	 * @throws SQLException
	 */
	public Statement createStatement(int rsType) throws SQLException;

	/**
	 * PreparedStatement 로 Query 를 수행한다.
	 * 일반적으로 ResultSet 을 반환하는 모든 Query 는 이 Method 를 통하도록 한다.
	 * 
	 * @param ps PreparedStatement
	 * @return ResultSet
	 * @throws SQLException
	 */
	public ResultSet query(PreparedStatement ps) throws SQLException;


	/**
	 * ResultSet 의 Column Information 을 얻는다.
	 * 
	 * @param rs
	 *            ResultSet
	 * @return ResultSetMetaData;
	 * @throws SQLException
	 */
	public ResultSetMetaData getColumnInfo(ResultSet rs) throws SQLException;

	/**
	 * PreparedStatement 를 생성한다.
	 * 
	 * @param query
	 *            SQL query statement
	 * @return PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement createPreparedStatement(String query)
			throws SQLException;

	/**
	 * Binds value to parameter index i. The boolean return tells callers whether binding
	 * succeeded.
	 */
	public boolean setParameter(PreparedStatement pstmt, int i, String value);
	public boolean setParameter(PreparedStatement pstmt, int i, CacheKey key);

	public boolean setParameter(PreparedStatement pstmt, int i, int value);

	public boolean setParameter(PreparedStatement pstmt, int i, float value);

	public boolean setParameter(PreparedStatement pstmt, int i, long value);

	public boolean setParameter(PreparedStatement pstmt, int i, double value);

	public boolean setParameter(PreparedStatement pstmt, int i,
			Date value);


	public boolean setParameter(PreparedStatement pstmt, int i,
			byte[] value);

	public boolean setParameter(PreparedStatement pstmt, int i,  BigDecimal value);


	/**
	 * ResultSet 의 컬럼제목을 얻는다.
	 * 
	 * @param rs
	 *            ResultSet
	 * @return column names
	 * @throws SQLException
	 */
	public String[] getColumnNames(ResultSet rs) throws SQLException;


	/**
	 * ResultSet 의 컬럼 데이터 타입을 얻는다.
	 * 
	 * @param rs
	 *            ResultSet
	 * @return column data types
	 * @throws SQLException
	 */
	public int[] getColumnTypes(ResultSet rs) throws SQLException;

	

	/**
	 * Table 이름의 array 를 가져온다.
	 * 
	 * @return array of table names
	 */
	public String[] viewTables();

	/**
	 * 지정된 owner 의 Table 이름의 array 를 가져온다.
	 * 
	 * @return array of table names
	 */
	public String[] viewTables(String owner);

	/**
	 * column 이름의 array 를 가져온다.
	 * 
	 * @param table
	 *            table name
	 * @return array of column names
	 */
	public String[] viewColumns(String table);

	/**
	 * column 이름의 array 를 가져온다.
	 * 
	 * @param table
	 *            table name
	 * @param owner
	 * @return array of column names
	 */
	public String[] viewColumns(String table, String owner);

	/**
	 * table의 Row 정보를 가져온다.
	 * 
	 * @param table
	 *            table name
	 * @param owner
	 * @return row size
	 */
	public int getRowSize(String table, String owner);

	/**
	 * table의 Row 정보를 가져온다.
	 * 
	 * @param table
	 *            table name
	 * @param owner
	 * @return row size
	 */
	public int getRowSize(String table, String owner, String[] pkColumns);

	/**
	 * SQLException 의 오류 유형(DATA_ERROR, CONNECTION_ERROR, PROGRAM_ERROR)을 판단한다.
	 * 
	 * @param se
	 *            SQLException
	 * @return error type
	 */
	public short getErrorType(SQLException se);


	/**
	 * Returns the last error kept by connect(), or null after a successful connect.
	 */
	public Exception getException();



	public Blob createEmptyBlob() throws SQLException;



	public CallableStatement createCallableStatement(String string)
			throws SQLException;



	/**
	 * Registers a listener whose reset() is called through notifyReset().
	 */
	public void addStatusListener(ConnectionStatusListener listener);

	public void notifyReset() throws SQLException;


	/**
	 * Builds the JDBC URL from DBCommon; it may return null for an unknown driver type.
	 */
	public String getConnectionString(DBCommon com);

	public String getBinary(InputStream stream) throws SQLException, IOException, FileNotFoundException;


	public String getBinary(InputStream inputStream, long length) throws SQLException, IOException, FileNotFoundException;


	/**
	 * @return DB type
	 */
	public int getDBType();

	/**
	 * 
	 * @return user 
	 */
	public String getUser();

	/**
	 * 
	 * @return sid
	 */
	public String getSID();
}
