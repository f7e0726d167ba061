package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorMessage_en;
import com.galtetia.common.exception.ErrorMessage_ko;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 에러 메시지 리소스 번들을 읽어서 DB에 저장하는 역할을 한다
 */
public class ErrorMessageLoader
{
	/**
	 * Runs before main so properties and resource DB settings exist when saveMessages reads them.
	 */
	static
	{
		try { Common.init(); }
		catch( ISMException ex ) { DefaultLogger.logE( ex, ex.getMessage() ); }
	}
	
	private static CommonDatabase database = null;	
	
	/** 
	 *	리소스 번들의 에러 메시지를 출력하고 DB 테이블에 저장한다
	 */	 
	public static void main( String[] argv )
	{				
		System.out.println( "----------------------------------" );
		ErrorMessageLoader loader = new ErrorMessageLoader();
		
		//check language - currently only support korean and english
		Locale locale;		
		String sLanguage = System.getProperty( "user.language" );		
		if( sLanguage.equalsIgnoreCase("ko") ) locale = Locale.KOREAN;
		else if( sLanguage.equalsIgnoreCase("en") ) locale = Locale.ENGLISH;
		else locale = Locale.ENGLISH;
		
		//load bundle for locale - English unless the locale is Korean
		ResourceBundle bundle;
		if( locale == Locale.KOREAN )
			bundle = ResourceBundle.getBundle(ErrorMessage_ko.class.getName(), locale);
		else
			bundle = ResourceBundle.getBundle(ErrorMessage_en.class.getName(), Locale.ENGLISH);		
		
		Vector<ErrorMessage2> vecErrors = new Vector<ErrorMessage2>();
		for( Enumeration<String> e = bundle.getKeys(); e.hasMoreElements(); )
		{
			String code = e.nextElement();
			String message = bundle.getString(code);
			// Blank messages are left out of both the printout and the insert.
			if( message != null && message.trim().length() > 0 )
				vecErrors.add( loader.new ErrorMessage2( Integer.parseInt(code), message ));
		}
		
		ErrorMessage2[] messages = vecErrors.toArray( new ErrorMessage2[0] );
		for( int i=0; i<messages.length; i++ )
			System.out.println( messages[i].code + " : " + messages[i].message );
		
		try { loader.saveMessages( messages ); }
		catch( SQLException ex ) { DefaultLogger.logE( ex, ex.getMessage() ); }
	}
	
	/**
	 * 에러 메세지를 DB에 저장한다
	 */
	private void saveMessages( ErrorMessage2[] messages ) throws SQLException
	{
		//setup db
		DBCommon db = Common.getResourceDB( Common.getProperty("rule.db.resource") );
		this.database = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
		this.database.init(db);
		this.database.connect(); 
		
		//insert message code and text into each table
		String[] tables = new String[] {"ERRORMESSAGE"};
		for( int j=0; j<tables.length; j++ )
		{
			// VERSION is always written as 1.0; a code already stored fails on the table's key.
			String sql = "insert into " + tables[j] + "( ERRORCODE, ERRORMESSAGE, VERSION ) values (?,?,1.0)";
			DefaultLogger.logN( sql );
			PreparedStatement ps = this.database.createPreparedStatement(sql);
			
			//save each error
			for( int i=0; i<messages.length; i++ )
			{
				this.database.setParameter( ps, 1, messages[i].code );
				this.database.setParameter( ps, 2, messages[i].message );
				this.database.execute( ps );
			}		
		}
		
		//close
		this.database.commit();
		this.database.close();
	}
	
	/** inner class */
	private class ErrorMessage2
	{
		public int code;
		public String message;
		
		public ErrorMessage2( int nCode, String message )
		{
			this.code = nCode;
			this.message = message;
		}
	}
}
