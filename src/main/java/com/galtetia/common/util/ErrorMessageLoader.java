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
 * 에러메시지와 에러메시지에 해당하는 ID가 저장된 FISS 시스템 에러메시지 설정 XML 파일을 로드한다.  
 *
 */
public class ErrorMessageLoader {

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
	
	public void insertDB(ErrorMessageEntry[] entries) throws SQLException {
		initDB();
		// Every message is stored with version 0, and the batch is committed once after all
		// inserts.
		String sql = "insert into errormessage ( errorcode, errormessage, version ) values (?,?,0)";
		PreparedStatement ps = db.createPreparedStatement(sql);
		for (int i = 0; i < entries.length; i++) {
			db.setParameter(ps, 1, entries[i].code);
			db.setParameter(ps, 2, entries[i].message);
			db.execute(ps);
		}
		db.commit();
		db.close();
	}	
	
	/**
	 * 매개변수로 넘겨진 <code>dir</code>디렉토리에 존재하는 에러메시지설정 XML 파일 중 
	 * <code>systemName</code>, <code>fissMessageLang</code>값에 해당하는 이름을 가진 XML 파일 로드한다. 
	 * @param dir 에러메시지설정 XML 파일이 존재하는 위치의 디렉토리
	 * @param systemName 소스 시스템 코드 
	 * @param fissMessageLang 에러 메시지 언어 코드 
	 * @return 에러코드정보를 갖는 <code>ErrorMessageEntry</code>객체의 배열
	 */
	public ErrorMessageEntry[] loadErrorCode(String dir, String systemName, String fissMessageLang ) {
		
		// The file name is fiss_error_msg_<systemName>_<fissMessageLang>.xml inside dir, with
		// environment references expanded afterwards.
		String filename = dir + '/' + "fiss_error_msg_" + systemName + "_" + fissMessageLang + ".xml";
		filename = Common.replaceEnv(filename);
		
		ArrayList<ErrorMessageEntry> codeList = new ArrayList<ErrorMessageEntry>(); 
		
		FileInputStream stream = null;  
		
		try {
			File f = new File(filename);
			byte[] bufferXML = new byte[(int) f.length()];			
			stream = new FileInputStream(f);
			int io = stream.read(bufferXML);
			// A short read returns null, while a missing file returns an empty array, so callers
			// must handle both.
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
			// Only direct ERROR children of the FISSMESSAGE root are read, and entries keep
			// document order.
			for( int i=0; i<len; i++) {
				group = groups.item(i);
				// TAG_ERROR 와 일치하는 노드를 찾는다.
				if ( ! TAG_ERROR.equals(group.getNodeName()))
					continue;
				
				int code = 0;
				try {
					String codeStr = XMLUtil.getAttributeValue(group, "CODE");
					// Entries whose CODE cannot be parsed as an integer after trimming are skipped
					// without logging.
					code = Integer.parseInt(codeStr.trim());
				} catch (NumberFormatException e1) {
					continue;
				}
				
				String message = XMLUtil.getNodeValue2(group);
				codeList.add( new ErrorMessageEntry(code, message ));
			}
			
			
		} catch (FileNotFoundException e ) {
			
			// The exception is logged and not rethrown, so the caller cannot tell a missing file
			// from a file with no entries.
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
		
		ErrorMessageEntry[] entries = new ErrorMessageEntry[0];
		return codeList.toArray(entries);
	}
	
	
}
