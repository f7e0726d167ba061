/*
 * A node in a tree of components. Plain properties such as name, type, version and two port
 * numbers sit beside a list of child ComponentBean objects, which callers build with setChildren,
 * addChildren and the index-based setters. Children are found either by position or by name
 * through getIndexOfChild. getChildren copies the list into a fresh array. The started flag is
 * transient, so serialization drops it.
 */
package com.galtetia.bw.beans;

import java.util.ArrayList;

public class ComponentBean extends BWEntityBean {
	private long id;
	private String name;
	private String type;
	private String systemName;
	private String developer;
	private String pattern;
	private String version;
	private String isName;
	private int isPort;
	private int conPort;
	/**
	 * A raw list that holds only ComponentBean elements, since getChild and getChildren cast each
	 * element back.
	 */
	private ArrayList children = new ArrayList();
	private transient boolean started;
	public void setId(long id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public void setDeveloper(String developer) {
		this.developer = developer;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public void setIsPort(int port) {
		this.isPort = port;
	}
	public void setConPort(int port) {
		this.conPort = port;
	}
	public void setIsName(String name) {
		this.isName = name;
	}
	public void setStarted(boolean started){
		this.started = started;
	}
	/**
	 * Appends to the existing children rather than replacing them; call removeChildren first to
	 * replace the list.
	 */
	public void setChildren(ComponentBean[] bean){
		for(int i=0; i<bean.length; i++){
			children.add(bean[i]);
		}
	}
	
	/**
	 * index must be from 0 to size-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void setChildAt(int index, ComponentBean bean){
		children.set(index, bean);
	}
	public void removeChildAt(int index){
		children.remove(index);
	}
	public void addChildren(ComponentBean child){
		children.add(child);
	}
	public void removeChildren(){
		children.clear();
	}
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getVersion() {
		return version;
	}
	public String getType() {
		return type;
	}
	public int getIsPort() {
		return isPort;
	}
	public int getConPort() {
		return conPort;
	}
	public String getIsName() {
		return isName;
	}
	public String getSystemName() {
		return systemName;
	}
	public String getDeveloper() {
		return developer;
	}
	public String getPattern() {
		return pattern;
	}
	public boolean getStarted(){
		return started;
	}
	public ComponentBean[] getChildren(){
		if(children==null){
			return null;
		}else{
			ComponentBean[] result = new ComponentBean[children.size()];
			for(int i=0; i<children.size(); i++){
				result[i] = (ComponentBean)children.get(i);
			}
			return result;
		}
	}
	
	public ComponentBean getChild(int index){
		return (ComponentBean)children.get(index);
	}
	
	/**
	 * Matches by name, not by identity, and returns the first child whose name equals the
	 * argument's. For example, with children named a, b, b, a child named b gives 1. The
	 * argument's name must not be null.
	 */
	public int getIndexOfChild(ComponentBean child){
		String name = child.getName();
		for(int i =0; i<children.size(); i++){
			if(name.equals(((ComponentBean)children.get(i)).getName())){
				return i;
			}
		}
		return -1;
	}
	
	public int getChildrenCount(){
		if(children!=null){
			return children.size();
		}else{
			return 0;
		}
	}
}
