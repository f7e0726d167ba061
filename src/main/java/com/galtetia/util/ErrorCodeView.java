/*
 * Console tool that prints the message text of error codes. main takes an optional -c code, picks
 * a Korean or English message bundle from the user.language property and collects the public
 * fields of ErrorCode. showErrorCodes then prints each field's value with its bundle message. If
 * -c gave no code, it asks on the console, and -1 means show every code.
 */
package com.galtetia.util;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage_en;
import com.galtetia.common.exception.ErrorMessage_ko;
import com.galtetia.common.logger.DefaultLogger;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 에러 코드에 대한 메시지를 콘솔에서 확인할 수 있습니다
 */
public class ErrorCodeView
{
	
	private ResourceBundle bundle;
	private Field[] codeFields = null;	
	/**
	 * Static so main can set it from -c before the instance exists; -1 selects all codes.
	 */
	private static int selectedCode = -1;	
	
	private void showErrorCodes() {
		
		// Asks only when -c gave no code, so a code from the command line skips the question.
		if( selectedCode == -1 ) {
			System.out.print( "enter error code number or just press enter to see all error codes" );
			
			String scode = Utility.readConsoleLine();
			//empty input keeps -1 so that all error codes are shown
			if( scode == null || scode.trim().length() > 0 ) {
				try { selectedCode = Integer.parseInt(scode.trim()); }
				catch( Exception ex ) { System.err.println( "error code is not number type - ["+scode+"]" ); return; }
			}
		}
		
		//loop fields to get values of each code
		for( int i=0; i<codeFields.length; i++ )
		{
			try
			{
				// get(null) reads a static field; a non-Integer field or a code missing from the
				// bundle throws, and that field is logged and skipped.
				Integer codeValue = (Integer)codeFields[i].get(null);				
				if( selectedCode == -1 || codeValue.intValue() == selectedCode ) {
					// The code string goes through Utility.padString before printing, and the
					// message is looked up with the code's decimal string as bundle key.
					System.out.println( "code : "+Utility.padString(codeValue.toString(), 6, (short) 1) + "\nmessage : "+bundle.getObject(codeValue.toString()) );
				}
			}
			catch( Exception ex ) //just skip it
			{
				DefaultLogger.logE( ex, ex.getMessage());
			}
		}
	}
	
	private static String  title 	  			  = "ISM ErrorCode Viewer";
	private static String[] codeParamNames  	  = new String[]{ "error code number" };
	
	private static String[] optionNames = new String[]{
		"-c"
	};
	
	public static void main( String[] argv )
	{		
		Hashtable  arguments;		
		if( argv != null && argv.length <= 0 ) {
			Utility.printUsage( title, optionNames, codeParamNames );
		}
		else 
		{ 
			arguments = Utility.parseArguments( argv );
		
			if( arguments.containsKey("-c") )
			{
				try
				{
					String s = (String) arguments.get("-c");
					if( s != null ) selectedCode = Integer.parseInt(s.trim());
				}
				catch( Exception ex ) 
				{
					System.err.println( "failed to read input error code - ["+((String)arguments.get("-c"))+"] error message : "+ex.getMessage()); 
				}
			}
		}
		
		ErrorCodeView me = new ErrorCodeView();
		me.codeFields = ErrorCode.class.getFields();		
		System.setProperty("cache.local", "true");
		
		//check language - currently only support korean and english
		Locale locale;		
		String sLanguage = System.getProperty( "user.language" );		
		// Any language other than ko falls back to English.
		if( sLanguage.equalsIgnoreCase("ko") ) locale = Locale.KOREAN;
		else if( sLanguage.equalsIgnoreCase("en") ) locale = Locale.ENGLISH;
		else locale = Locale.ENGLISH;
		
		//load bundle for locale - English unless the locale is Korean
		if( locale == Locale.KOREAN ) me.bundle =  ResourceBundle.getBundle(ErrorMessage_ko.class.getName(), locale);
		else me.bundle = ResourceBundle.getBundle(ErrorMessage_en.class.getName(), Locale.ENGLISH);		
		
		me.showErrorCodes();
	}	
		

}
