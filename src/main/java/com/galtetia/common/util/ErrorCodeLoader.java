package com.galtetia.common.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 에러 코드 설정 XML 파일을 로드하여 DB에 저장한다.
 *
 */
public class ErrorCodeLoader {

	/**
	 * The connection is shared statically, so concurrent loaders reuse and close the same database
	 * object.
	 */
	public static CommonDatabase db = null;
	
	/**
	 * FISS 메시지<code>XML</code>파일의 루트 엘리먼트를 식별하는 문자열
	 */
	private static final String TAG_FISSMESSAGERE = "FISSMESSAGE";
	
	/**
	 * FISS 메시지<code>XML</code>파일의 <code>ERROR</code>엘리먼트를 식별하는 문자열
	 */
	private static final String TAG_ERROR = "ERROR";

	public void initDB() {
		DBCommon common = Common.getResourceDB(Common.getProperty("rule.db.resource")); 
		db = DatabaseFactory.getDatabase(common._DB_TYPE, common, false);
		db.init(common);
		db.connect();
	}
	
	public static void main(String[] args)
	{
		try {
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		System.out.println("----------------------------------");
		ErrorCodeLoader cl = new ErrorCodeLoader();
		
		// Prints the loaded entries and inserts them under the system name upper-cased by
		// insertDB. Arguments: [directory [system]].
		String dir = args.length > 0 ? args[0] : "c://FISS//properties";
		String system = args.length > 1 ? args[1] : "eai";
		ErrorCodeEntry[] entries = cl.loadErrorCode(dir, system);
		
		for (int i = 0; i < entries.length; i++)
		{
			System.out.println( entries[i].code + " : " + entries[i].message );
		}
		
		try{
			cl.insertDB(entries, system);	
		}catch(SQLException e){
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	
	public void insertDB(ErrorCodeEntry[] entries, String systemName) throws SQLException {
		initDB();
		// Every row is written with an empty error code name and version 0; the system code is
		// stored upper-cased.
		String sql = "insert into errorcodemap ( systemcode, errorcode, apperrorcode, errorcodename, version ) values ( ?, ?,?,'',0)";
		PreparedStatement ps = db.createPreparedStatement(sql);
		for (int i = 0; i < entries.length; i++) {
			db.setParameter(ps, 1, systemName.toUpperCase());
			db.setParameter(ps, 2, entries[i].code);
			db.setParameter(ps, 3, entries[i].message);
			db.execute(ps);
		}
		// All inserts are committed together after the loop, and the connection is closed even
		// when the list is empty; an SQLException from any insert skips both.
		db.commit();
		db.close();
	}	
	
	/**
	 * 매개변수로 넘겨진 <code>dir</code>디렉토리에 존재하는 에러코드설정 XML 파일 중 
	 * <code>systemName</code>값에 해당하는 이름을 가진 XML 파일 로드한다. 
	 * @param dir 에러코드설정 XML 파일이 존재하는 위치의 디렉토리
	 * @param systemName 소스 시스템 코드 
	 * @return 에러코드정보를 갖는 <code>ErrorCodeEntry</code>객체의 배열
	 */
	public ErrorCodeEntry[] loadErrorCode(String dir, String systemName ) {
		
		// The file name is ism_error_code_<systemName>.xml inside dir, with environment references
		// expanded by Common.replaceEnv.
		String filename = dir + '/' + "ism_error_code_" + systemName + ".xml";
		filename = Common.replaceEnv(filename);
		
		ArrayList<ErrorCodeEntry> codeList = new ArrayList<ErrorCodeEntry>(); 
		
		FileInputStream stream = null;  
		
		try {
			File f = new File(filename);
			// The whole file is read into one array sized from File.length(), so files over
			// Integer.MAX_VALUE bytes cannot be read this way.
			byte[] bufferXML = new byte[(int) f.length()];			
			stream = new FileInputStream(f);
			int io = stream.read(bufferXML);
			// A single read call returning fewer bytes than the file length makes the method
			// return null instead of an empty array.
			if ( io < (int) f.length() ) 
				return null;
			
			// XML 문서 파싱
			Document _metadoc = XMLUtil.getDocument(bufferXML);
			if ( _metadoc == null) 
				return null;
			
			// get root element ( <FISSMESSAGE> )
			Element rootErrorTag = _metadoc.getDocumentElement();
			// root element 가 TAG_FISSMESSAGERE 와 다르면 null을 리턴한다.
			if ( ! TAG_FISSMESSAGERE.equals( rootErrorTag.getNodeName()))
				return null;
			
			NodeList groups = rootErrorTag.getChildNodes();
			int len = groups.getLength();
			
			int cnt2;
			Node group = null;
			Node detail = null;
			NodeList details = null;
			String mName = null;
			// Only direct children named ERROR are taken; other nodes such as whitespace text are
			// skipped.
			for( int i=0; i<len; i++) {
				group = groups.item(i);
				// TAG_ERROR 와 일치하는 노드를 찾는다.
				if ( ! TAG_ERROR.equals(group.getNodeName()))
					continue;
				
				int code = 0;
				try {
					String codeStr = XMLUtil.getAttributeValue(group, "CODE");
					// An entry whose CODE is not an integer is silently dropped; a missing CODE
					// attribute depends on XMLUtil.getAttributeValue.
					code = Integer.parseInt(codeStr.trim());
				} catch (NumberFormatException e1) {
					continue;
				}
				
				String message = XMLUtil.getNodeValue2(group);
				codeList.add( new ErrorCodeEntry(code, message ));
			}
			
			
		} catch (FileNotFoundException e ) {
			
			// On a missing or unreadable file the error is logged and whatever entries were
			// collected are returned, usually an empty array.
			DefaultLogger.logE( e, e.getMessage() );
			
		} catch (IOException e) {
			
			DefaultLogger.logE( e, e.getMessage() );
			
		} finally {
			
			if ( stream != null ) {
				try { stream.close(); } catch (IOException e2) {
					DefaultLogger.logE( e2, e2.getMessage() );
				}
			}		
		}
		
		ErrorCodeEntry[] entries = new ErrorCodeEntry[0];
		return codeList.toArray(entries);
	}
	
	
}
