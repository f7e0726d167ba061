/*
 * Expands a filename template in which text between a pair of '#' marks is a token. A token made
 * only of date pattern letters becomes the current date in that pattern, and any other token goes
 * to the subclass's convert, which may read the parameter string or table set beforehand.
 */
package com.galtetia.common.file;

import com.galtetia.common.util.Utility;

import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

public abstract class FilenameGenerator {
	
	protected static final char SEPARATER = '#';
	
	protected String userParameter;
	
	protected Hashtable props;
	
	public FilenameGenerator() {		
	}
	
	public void setUserParameter(String userParameter) {
		this.userParameter = userParameter;
	}
	
	public void setUserParameter(Hashtable props) {
		this.props = props;
	}
	
	/**
	 * For example, "A_#yyyyMMdd#.dat" puts today's date in place of the token. "##" sends an empty
	 * token to convert, and an unclosed '#' is kept with its text, so "x#ab" stays "x#ab".
	 */
	public String generate(String input) {		
		
		char[] chars = input.toCharArray();
		
		StringBuffer name = new StringBuffer();
		
		boolean append = false;
		
		StringBuffer convertStr = new StringBuffer();		
		
		for (int i = 0; i < chars.length; i++) {
			
			if (chars[i] == SEPARATER) {
				
				if (append) {
					
					String token = convertStr.toString();
					
					if (isDateFormat(token)) {						
						name = name.append(convertDate(token));	
					} else {
						name = name.append(convert(token));
					}
					
					convertStr = convertStr.delete(0, convertStr.length());
					
					append = false;
				} else {
					append = true;
				}				
				
			} else {				
				
				if (append) {
					convertStr.append(chars[i]);
				} else {							
					name = name.append(chars[i]);										
				}						
			}			
		}
		
		if (append) {			
			name.append(SEPARATER).append(convertStr.toString());
		}
		
		
		return name.toString();  
	}
	
	public abstract String convert(String str);
	
	/**
	 * The whole token must consist of runs such as yyyy, MM, dd, HH, mm, ss or SSS, so "yyyyMMdd"
	 * matches and "yyyy-MM" does not.
	 */
	protected boolean isDateFormat(String str) {
			
		String format = "(y{2,4}|M{1,2}|d{1,2}|H{1,2}|m{1,2}|s{1,2}|S{3})+";
		
		return Pattern.matches(format, str);
	}
	
	protected String convertDate(String str) {
		
		String result = Utility.getFormattedDate(str, new Date());		
		
		return result;
	}

}
