/*
 * Holds connection settings for a database resource: name, user, password, server, URL, server and
 * database names, a last-modified time and a short type code from the constants below. The static
 * getDatabaseType(String) maps a text name onto those codes. getPasswordWithMask turns the
 * password into asterisks for display.
 */
package com.galtetia.bw.beans;

public class DBResourceBean extends BWEntityBean {
    /**
     * Type codes stored in databaseType; only ORACLE_THIN, ORACLE_OCI and INFORMIX can come out of
     * getDatabaseType(String).
     */
    public static final short ORACLE_THIN = 1;
    public static final short ORACLE_OCI  = 2;
    public static final short INFORMIX  = 3;
    public static final short DB2  = 4;
    public static final short MSSQL  = 5;
    
    private String name;
    private String user;
    private String password;
    private String server;
    private short databaseType;
    private String url;
    private long lastModified;
    private String serverName;
    private String databaseName;
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setUser(String user){
        this.user = user;
    }
    
    public void setPassword(String password){
        this.password = password;
    }
    
    public void setServer(String server){
        this.server = server;
    }
    
    public void setDatabaseType(short type){
        this.databaseType = type;
    }
    
    public void setUrl(String url){
        this.url = url;
    }
    
    public void setLastModified(long last){
        this.lastModified = last;
    }
    
    public void setDatabaseName(String dbname){
    	this.databaseName = dbname;
    }
    
    public void setServerName(String svname){
    	this.serverName = svname;
    }
    
    public String getName(){
        return this.name;
    }
    
    public String getUser(){
        return this.user;
    }
    
    public String getPassword(){
        return this.password;
    }
    
    /**
     * Adds one "*" per password character, so "abc" gives "***" and an empty password gives "".
     * The password must be set first, or length() throws NullPointerException.
     */
    public String getPasswordWithMask(){
    	String result = "";
    	for(int i=0; i<password.length(); i++){
    		result = result+"*";
    	}
    	return result;
    }
    
    public String getServer(){
        return this.server;
    }
    
    public short getDatabaseType(){
        return this.databaseType;
    }
    
    public String getUrl(){
        return this.url;
    }
    
    public long getLastModified(){
        return this.lastModified;
    }
    
    public String getServerName()	{ return serverName; }
    public String getDatabaseName() { return databaseName;}
    
    /**
     * The match ignores case: "OracleOCI" gives ORACLE_OCI (2), "oraclethin" gives ORACLE_THIN
     * (1), and any other text, "db2" included, falls back to INFORMIX (3). value must not be null.
     */
    public static short getDatabaseType(String value){
        short type = DBResourceBean.INFORMIX;
        if(value.equalsIgnoreCase("oracleoci")){
            type = DBResourceBean.ORACLE_OCI;
        }else if(value.equalsIgnoreCase("oraclethin")){
            type = DBResourceBean.ORACLE_THIN;
        }
        return type;
    }
    
    @Override
	public String toString(){
    	return getName();
    }
}
