/*
 * Composite type holding child elements and attribute simples, serving two kinds chosen by
 * datastructureType: COMPLEX_WEBSERVICE or COMPLEX_SAP. Children are appended one at a time
 * through addChild or replaced whole through setChildren. toString and toXML visit the attributes
 * first and then the children, so nested complexes render as nested blocks. The SAP kind adds a
 * structure type and an input/output mode, each stored as an index into a name array, with -1
 * meaning unset.
 */
package com.galtetia.w.datastructure;

/**
 * @Comment complex exist to user define information
 *
 */
public class WComplex extends WElement {

  private static final long serialVersionUID = 1L;
  public static int COMPLEX_WEBSERVICE = 1;
  public static int COMPLEX_SAP = 2;

  public static int SEQUENCE = 1;
  public static int ALL      = 2;

  public static int STRUCT_TYPE       = 0;
  public static int TABLE_TYPE        = 1;
  public static int TABLE_EMBED_TYPE  = 2;
  
  /**
   * sap_types and sap_type_names are parallel, and complexType is used directly as an index into
   * the names, so a set value must stay between 0 and 2.
   */
  public static int[]    sap_types       = { STRUCT_TYPE, TABLE_TYPE, TABLE_EMBED_TYPE };
  public static String[] sap_type_names = { "STRUCT", "TABLE", "EMBEDDED TABLE" };
 
  public static int INPUT_TYPE    = 0;
  public static int OUTPUT_TYPE   = 1;
  
  /**
   * Parallel to inouttype_names, so inoutType 0 renders as IN and 1 as OUT.
   */
  public static int[]    inouttypes        = { INPUT_TYPE, OUTPUT_TYPE };
  public static String[] inouttype_names  = { "IN", "OUT" };
  
  private int alignment;
  private WElement[] children;
  private WSimple[] attributes;
	
  /**
   * DB를 위한 변수로 WEBSERVICE COMPLEX, SAP COMPLEX 둘다 관리
   */
  private int datastructureType ;
  /**
   * SAP COMPLEX TYPE
   */
  private int complexType = -1;
  /**
   * SAP COMPLEX MODE Input, Output
   */
  private int inoutType = -1;
  
  public int getAlignment(){
    return this.alignment;
  }
  public WElement[] getChildren(){
    return this.children;
  }
  public WSimple[] getAttributes(){
    return this.attributes;
  }

  public void setAlignment(int alignment){
    this.alignment = alignment;
  }
  public void setChildren(WElement[] children){
    this.children = children;
  }
  public void setAttributes(WSimple[] attributes){
    this.attributes = attributes;
  }
  
  /**
   * Appends by copying into an array one slot longer, which keeps the length equal to the child
   * count; a null or empty array becomes a one-slot array. With 2 children, a 3-slot copy is made
   * and the new child lands at index 2.
   */
  public void addChild(WElement child){
    if(this.children != null && this.children.length > 0){
      WElement[] temp = new WElement[this.children.length + 1];
      System.arraycopy(children, 0, temp, 0, children.length);
      this.children = temp;
    }else{
      this.children = new WElement[1];
    }
    this.children[this.children.length - 1] = child;
  }
  
  public String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append("==== Complex Type ====\n");
    sb.append("\t").append(super.toString());
    sb.append("\talignment=").append(this.alignment).append("\n");
    // The SAP line appears only for COMPLEX_SAP with complexType set; complexType 1 prints
    // saptype=TABLE.
    if(datastructureType == COMPLEX_SAP) if(complexType != -1) sb.append("\tsaptype=").append(sap_type_names[complexType]).append("\n");
    if(attributes != null) for(WSimple simple : attributes) sb.append("\t").append(simple.toString()).append("\n");
    if(children != null) for(WElement element : children) sb.append("\t").append(element.toString()).append("\n");
    return sb.toString();	
  }
  
  public int getComplexType() {
	return complexType;
  }
  
  public void setComplexType(int complexType) {
	this.complexType = complexType;
  }

  /**
   * The opening tag's attributes depend on the kind. SAP writes the saptype name when set, while
   * web service writes type, the trimmed occurrence bounds and alignment. inout is written for
   * either kind when it is not -1. Nested tags are each prefixed with a tab.
   */
  public String toXML(){
	StringBuffer sb = new StringBuffer();
    sb.append("<Complex ");
    sb.append("name=\"").append(this.trim(this.getName())).append("\" ");
    if(this.inoutType != -1)sb.append("inout=\"").append(inouttype_names[this.inoutType]).append("\" ");
    
    if(this.datastructureType == COMPLEX_SAP) {
      if(this.complexType != -1)  sb.append("saptype=\"").append(sap_type_names[this.complexType]).append("\">\n ");
      else sb.append(">\n ");
    } else if(this.datastructureType == COMPLEX_WEBSERVICE) {
      sb.append("type=\"").append(this.getType()).append("\" ");
      sb.append("minoccurs=\"").append(this.trim(this.getMinOccur())).append("\" ");
      sb.append("maxoccurs=\"").append(this.trim(this.getMaxOccur())).append("\" ");
      sb.append("alignment=\"").append(alignment).append("\">\n");
    }
    
    if(attributes != null) for(WSimple simple : attributes) sb.append("\t").append(simple.toXML()).append("\n");
    if(children != null) for(WElement element : children) sb.append("\t").append(element.toXML()).append("\n");
    sb.append("</Complex>\n");
    
    return sb.toString();	
  }
/**
  * @return the datastructureType
  */
  public int getDatastructureType() {
    return datastructureType;
  }
  /**
   * @param datastructureType the datastructureType to set
   */
  public void setDatastructureType(int datastructureType) {
    this.datastructureType = datastructureType;
  }
  /**
   * @return the inoutType
   */
  public int getInoutType() {
    return inoutType;
  }
  /**
   * @param inoutType the inoutType to set
   */
  public void setInoutType(int inoutType) {
    this.inoutType = inoutType;
  }
	
}
