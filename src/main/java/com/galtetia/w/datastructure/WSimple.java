/*
 * Leaf data type that adds length limits and a format string to an element's name, type and
 * occurrence bounds. toString appends the limits to the inherited text. toXML writes a Simple
 * element carrying all of these values, which WComplex embeds for both its attributes and its
 * children.
 */
package com.galtetia.w.datastructure;

/**
 * @Comment simple type before parsing
 *
 */
public class WSimple extends WElement {
	private static final long serialVersionUID = 1L;
	
	private int minLength;
	private int maxLength;
	private String format;
	
	public int getMinLength(){
		return this.minLength;
	}
	public int getMaxLength(){
		return this.maxLength;
	}

	public void setMinLength(int minLength){
		this.minLength = minLength;
	}
	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());
		sb.append("min length=").append(this.minLength).append("\n");
		sb.append("max length=").append(this.maxLength).append("\n");
		return sb.toString();		
	}
	
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String toXML() {
		StringBuffer sb = new StringBuffer();
	    sb.append("<Simple ");
	    sb.append("name=\"").append(this.trim(this.getName())).append("\" ");
	    sb.append("type=\"").append(this.getType()).append("\" ");
	    // format goes through trim like the name and bounds, while type is written unchanged.
	    sb.append("format=\"").append(this.trim(format)).append("\" ");
	    sb.append("minoccurs=\"").append(this.trim(this.getMinOccur())).append("\" ");
	    sb.append("maxoccurs=\"").append(this.trim(this.getMaxOccur())).append("\" ");
	    sb.append("minlength=\"").append(this.minLength).append("\" ");
	    // The lengths are ints that default to 0, so unset limits render as 0 instead of being
	    // left out.
	    sb.append("maxlength=\"").append(this.maxLength).append("\">");
	    sb.append("</Simple>\n");
	    
	    return sb.toString();
	}
}
