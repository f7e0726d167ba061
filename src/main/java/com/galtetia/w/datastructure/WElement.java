/*
 * Adds occurrence bounds, kept as strings, to the name and type held by WData. Subclasses extend
 * its toString text and reuse the bounds in their own XML. toXML emits a self-closing Element tag,
 * and an unset bound is written as the literal text null.
 */
package com.galtetia.w.datastructure;

/**
 * @Comment element, complex, simple 중에서 DATA를 관리하기 위한 DataSet
 *
 */
public class WElement extends WData {
  private static final long serialVersionUID = 1L;
  private String minOccur;
  private String maxOccur;

  public String getMinOccur(){
    return this.minOccur;
  }
  public String getMaxOccur(){
    return this.maxOccur;
  }

  public void setMinOccur(String minOccur){
    this.minOccur = minOccur;
  }
  public void setMaxOccur(String maxOccur){
    this.maxOccur = maxOccur;
  }
	
  public String toString(){
    StringBuffer sb = new StringBuffer();

    sb.append(super.toString());
    sb.append("min occurs=").append(this.minOccur).append("\n");
    sb.append("max occurs=").append(this.maxOccur).append("\n");
    return sb.toString();	
  }

  public String toXML() {
    StringBuffer sb = new StringBuffer();
    sb.append("<Element ");
    // Unlike the WComplex and WSimple output, the name here is appended without trim.
    sb.append("name=\"").append(this.getName()).append("\" ");
    sb.append("type=\"").append(this.getType()).append("\" ");
    sb.append("minoccurs=\"").append(this.minOccur).append("\" ");
    sb.append("maxoccurs=\"").append(this.maxOccur).append("\" ");
    sb.append("/>");
    
    return sb.toString();
  }
}
