/*
 * Decides whether a file name fits a pattern, for use as a FilenameFilter in directory listings.
 * accept treats the wildcard text as a Java regular expression matched against the whole name.
 * accept2 treats '*' as a separator instead: the name must start with the text before the first
 * '*', end with the text after the last '*', and contain each text between stars. Mismatches found
 * by accept2 are written only to the log, prefixed with the pid when one was given.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * 'Wild Card'에 부합한 파일을 확인하기 위한 클래스
 */
public class WildCardFilter implements FilenameFilter {

	private String 		wildcard;
	private String 		pid;
	
	private Pattern		pattern;
	
	public WildCardFilter (String pid, String wildcard) {
		this.wildcard   	= wildcard;
		this.pid 			= pid;

		// Compiled once here, so a wildcard that is not a valid regular expression fails at
		// construction rather than on the first accept.
		pattern = Pattern.compile(wildcard);
	}
	
	/**
	 * 파일명이 패턴에 부합하는지 판단한다.
	 * 
	 * @param dir	디렉토리 명
	 * @param name 조건에 부합하는 가 판단할 파일명
	 */
	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
    }
	
	/**
	 * '*' 기준으로 앞, 중간, 뒤 토큰을 나누어 파일명과 비교한다.
	 * 
	 * @param dir	디렉토리 명
	 * @param name 조건에 부합하는 가 판단할 파일명
	 */
	public boolean accept2(File dir, String name) {
		// Without any '*', only an exact, case-sensitive match passes.
		if(wildcard.indexOf('*') < 0) return wildcard.equals(name);
        boolean isHead = !wildcard.startsWith("*");
        boolean isTail = !wildcard.endsWith("*");        
        String head = null;
        String tail = null;
        
		StringTokenizer st  = new StringTokenizer(wildcard, "*");
		int size = st.countTokens();

		// The head and tail tokens are taken out of the count to leave the middle ones: "ab*cd*ef"
		// gives 3 tokens and 1 body, "cd"; "*x*" gives 1 token, no head or tail, and 1 body, "x".
		if(isHead) size--;
		if(isTail) size--;
		
		// A wildcard of just "*" has no tokens, so there is no head, tail or body, and every name
		// passes.
		String[] bodies = new String[(size>0)?size:0];

		if(isHead) head = st.nextToken();
		for(int i = 0; i < bodies.length; i++){
			bodies[i] = st.nextToken();
		}
		if(isTail) tail = st.nextToken();
		
		boolean retVal = true;

        if(!isHead || name.startsWith(head)){
            boolean goodBody = true;
            for(int i = 0; i < bodies.length; i++){
                // A body only has to occur somewhere in the name; its order and any overlap with
                // the head or tail are not checked.
                if(name.indexOf(bodies[i]) < 0){
                    goodBody = false;
                    log("body is not equal["+bodies[i]+"]["+name+"]", true);
                    break;
                }
            }                
            if(!goodBody){
                retVal = false;
            }else{
                if(isTail){
                    if(!name.endsWith(tail)){
                    	log("tail is not equal["+tail+"]["+name+"]", true);
                    	retVal = false;
                    }else{
                        retVal = true;                    	
                    }
                }else{
                    retVal = true;
                }
            }                
        }else{
            log("head is not equal["+head+"]["+name+"]", true);
            retVal = false;
        }
        
		return retVal;
    }
	/*************************************************************************
	* *
	* FUNC : log() *
	* INPUT : msg *
	* *
	* 설 명 : 작업 상태 정보를 출력한다. *
	* *
	*************************************************************************/ 	
	private void log(String msg, boolean onlyLog){
		// accept2 passes onlyLog as true, so its messages never reach the console; they are logged
		// only at NORMAL level or above.
		if(!onlyLog) System.out.println(msg);
		if (pid != null) msg = "[" + pid + "]" + msg;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(msg);
	}
}
