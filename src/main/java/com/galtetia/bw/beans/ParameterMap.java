/*
 * Turns a comma-separated key=value parameter string into a Hashtable and back. parse fills the
 * entries and remembers the raw string, which toString returns unchanged. serialize and getKeys
 * build their results from the entries alone, so later put calls show there but not in toString.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

final class ParameterMap implements Serializable {
	private Hashtable entries = new Hashtable();
	private String source;
	public ParameterMap(BWIntegrationServerBean parent){
		
	}
	/**
	 * Splits each piece at its first "=": "x=1,y=a=b,z" stores x→1 and y→a=b and drops z. A key
	 * seen twice keeps the later value, and earlier entries stay.
	 */
	public final void parse(String value){
		String[] params = value.split(",");
		int index = -1;
		for(int i=0; i<params.length; i++){
			index = params[i].indexOf("=");
			if(index!=-1){
				put(params[i].substring(0,index), 
						params[i].substring(index+1)); 
			}
		}
		source = value;
	}
	public final void put(String key, String val){
		entries.put(key, val);
	}
	public final Hashtable getEntries(){
		return entries;
	}
	/**
	 * Pairs come out in the Hashtable's key order with the last comma removed, and no entries
	 * gives an empty string.
	 */
	public final String serialize(){
		String result = "";
		Enumeration ens = entries.keys();
		String key =null;
		String val = null;
		while(ens.hasMoreElements()){
			key = (String)ens.nextElement();
			val = (String)entries.get(key); 
			result+=(key+"="+val)+",";
		}
		if(result.endsWith(",")){
			result = result.substring(0, result.length()-1);
		}
		return result;
	}
	public final String[] getKeys(){
		String[] keys = null;
		Enumeration ens = entries.keys();
		keys = new String[entries.size()];
		int index = 0;
		while(ens.hasMoreElements()){
			keys[index++] = (String)ens.nextElement(); 
		}
		return keys;
	}
	@Override
	public final String toString(){
		return source;
	}
}
