/*
 * Holds one service mapping rule: the output service and data structure ids, the input services,
 * and two derived forms of its field mappings. setXmlMapping turns XmlMapping entries into an XSLT
 * string through XMLComposeForXSLT2. It adds every path containing '@' before any path without it,
 * and uses the repeat message paths of the optional XMLMessage array to decide which values are
 * written relative to a repeated row. setServiceMapping regroups flat DataMapping entries into
 * master and detail arrays indexed by data, detail and field index. The Templates object is set
 * separately and is not serialized.
 */
package com.galtetia.rule.entity;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLComposeForXSLT2;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.common.util.XMLValue;
import com.galtetia.rule.entity.data.XMLMessage;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.entity.mapping.XmlSourceColumn;
import com.galtetia.rule.entity.servicemap.InputService;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Templates;

public class ServiceMappingRule extends Rule {
	private static final long serialVersionUID = 1L;
	private String id;
	private String outputServiceId;
	private String outDataStructureId;
	private InputService [] inputServices;
	/**
	 * Indexed [dataIndex][fieldIndex]; setServiceMapping builds it from entries with a negative
	 * detail index.
	 */
	private DataMapping [][] masterMap;
	/**
	 * Indexed [dataIndex][detailIndex][fieldIndex]; setServiceMapping builds it from entries with
	 * a non-negative detail index.
	 */
	private DataMapping [][][] detailMap;
	private XmlMapping[] xmlMapping;
	/**
	 * Stylesheet text from the last setXmlMapping call; it stays null until then.
	 */
	private String xslt;
	/**
	 * Transient, so a deserialized rule holds null here until setXsltTemplate is called again,
	 * while the xslt string survives serialization.
	 */
	private transient Templates xsltTemplate;
	
	/**
	 * ServiceMappingRule Constructor
	 * @param id 서비스 매핑 id
	 * @param outputServiceId output service id
	 * @param outDataStructureId output data structure id
	 */
	public ServiceMappingRule(String id, String outputServiceId, String outDataStructureId) {
		// Only the ids are set here; input services, mappings and xslt stay null until their
		// setters run.
		this.id = id;
		this.outputServiceId = outputServiceId;
		this.outDataStructureId = outDataStructureId;
	}
	
	
	public String getId() {
		return id;
	}
	public String getOutputServiceId() {
		return outputServiceId;
	}
	public String getOutDataStructureId() {
		return outDataStructureId;
	}
	public InputService[] getInputServices() {
		return inputServices;
	}
	public void setInputServices(InputService[] inputServices) {
		this.inputServices = inputServices;
	}
	
	/**
	 * Returns the stored array itself, so any change the caller makes is seen by this rule.
	 */
	public DataMapping[][] getMasterMap() {
		return masterMap;
	}
	public DataMapping[][][] getDetailMap() {
		return detailMap;
	}
	public XmlMapping[] getXmlMapping() {
		return xmlMapping;
	}
	
	/**
	 * Passes no XMLMessage array, so no repeat paths exist: custom functions read from
	 * '/Function...', and non-'@' detail columns point at the '/t0' row step.
	 */
	public void setXmlMapping(XmlMapping[] xmlMapping) {
		setXmlMapping(xmlMapping, null);
	}
	
	/**
	 * xmlMapping must not be null, because its length is read on every path through the method;
	 * inserMsg may be null. Each call rebuilds xslt with a fresh composer and replaces the
	 * previous result.
	 */
	public void setXmlMapping(XmlMapping[] xmlMapping, XMLMessage[] inserMsg) {
		this.xmlMapping = xmlMapping;
		
		XMLComposeForXSLT2 xslf = new XMLComposeForXSLT2();
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			for (int i = 0; i < xmlMapping.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("##### ServiceMappingRule.setXmlMapping debug XmlMapping[" + i + "] : " + xmlMapping[i].getPath());
				}
			}
			
			if (inserMsg != null) {
				for (int i = 0; i < inserMsg.length; i++) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("##### ServiceMappingRule.setXmlMapping debug XMLMessage["+i+"] : " + inserMsg[i].getPath());
					}
				}
			}
		}
		
		
		//xmlMapping 항목이 특정 repeat 항목 하위 항목인지 체크할 repeat path 목록을 생성함
		List numberdMsgPath = new ArrayList();
		
		// Collects repeat paths: message paths ending in '#' with that sign removed, so
		// '/root/items#' becomes '/root/items'.
		if (inserMsg != null) {
			for(int i = 0; i < inserMsg.length; i++){
				String msgPath;
				
				if((msgPath = inserMsg[i].getPath()).endsWith("#")){
					msgPath = msgPath.substring(0, msgPath.trim().length() - 1);
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("###### repeat message path : " + msgPath);
					}
					
					numberdMsgPath.add(msgPath);
				}
			}
		}

		for (int i = 0; i < xmlMapping.length; i++) {
			// First pass handles only paths containing '@'; the second loop handles the rest, so
			// all '@' paths reach the composer before any other path.
			if(xmlMapping[i].getPath().indexOf('@') >= 0){
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("ServiceMappingRule.setXmlMapping [" + i + "] : " + xmlMapping[i].getPath());
				}
				
				// A non-blank custom function replaces all source columns with one value read from
				// the function results, and the mapping's sources are not read.
				if(xmlMapping[i].getCustomFunction()!=null&&(!xmlMapping[i].getCustomFunction().trim().equals(""))){		//커스텀 함수 처리인 경우						
					XMLValue[] xsltValues = new XMLValue[1];
					boolean isInsertMsg = false;
					String msgPath;
							
					for (int j = 0; j < numberdMsgPath.size(); j++) {
						msgPath = (String) numberdMsgPath.get(j);
						
						// A path matches when it equals the repeat path or lies below it; the '/'
						// in the prefix test stops '/a/bc' from matching '/a/b'.
						if (xmlMapping[i].getPath().equals(msgPath) || xmlMapping[i].getPath().startsWith(msgPath + "/")) {
							isInsertMsg = true;
							break;
						}
					}	
					
					if (isInsertMsg) {
						// Example: path '/a/b/@id' under repeat path '/a/b' gives
						// '/inputs/Function/a/b/@id[$index]/value'.
						xsltValues[0] = new XMLValue(0, "/inputs/Function"+xmlMapping[i].getPath()+"[$index"+"]/value");
					}
					else{ 
						xsltValues[0] = new XMLValue(0, "/Function"+xmlMapping[i].getPath() + "/value");
					}
					
					xslf.add(xmlMapping[i].getPath(), xsltValues);							
					continue;
				}
				
				XmlSourceColumn[] xmlSourceColumn;
				XMLValue[] xsltValues = new XMLValue[(xmlSourceColumn = xmlMapping[i].getSource()).length];
				
				for (int j = 0; j < xmlSourceColumn.length; j++) {
					XmlSourceColumn tempSc;
					// A non-blank default value takes precedence over every source reference and
					// is stored with kind 1; all path references use kind 0.
					if ((tempSc = xmlMapping[i].getSource()[j]).getDefaultValue() != null && (!tempSc.getDefaultValue().trim().equals(""))) {
						xsltValues[j] = new XMLValue(1, tempSc.getDefaultValue());
					} else {
						if (tempSc.isXml()) {
							// XML sources address the message directly: message index 2 with
							// source path '/x/y' gives '/t2/x/y'.
							xsltValues[j] = new XMLValue(0, "/t" + tempSc.getMsgIndex() + tempSc.getSourcePath());
						} else {
							if (tempSc.getDetailIndex() == -1) {
								// A non-detail field chains message, data, detail and field
								// indexes as steps: 0, 1, -1 and 3 give '/t0/t1/t-1/t3'.
								xsltValues[j] = new XMLValue(0, "/t" + tempSc.getMsgIndex()+"/t"+tempSc.getDataIndex()+"/t"+tempSc.getDetailIndex()+"/t"+tempSc.getFieldIndex());
							} else {
								// register the repeat message path with its source row
								if (inserMsg != null) {
									for(int k = 0; k < inserMsg.length; k++) {
										String msgPath;
										if ((msgPath = inserMsg[k].getPath()) != null && msgPath.endsWith("#")) {
											// Only the first '#' message whose stripped path
											// equals or contains this mapping's path is used; the
											// break stops the search there.
											if (xmlMapping[i].getPath().equals(msgPath.substring(0, msgPath.length() - 1)) || xmlMapping[i].getPath().startsWith(msgPath.substring(0, msgPath.length() - 1) + "/")) {
												XMLValue[] dummyValue = new XMLValue[1];
												// Registers the repeat path, with its '#' kept,
												// under this detail group: message 0, data 1 and
												// detail 2 give '/t0/t1/t2/t0/'.
												dummyValue[0] = new XMLValue(0, "/t" + tempSc.getMsgIndex()+ "/t" + tempSc.getDataIndex() + "/t" + tempSc.getDetailIndex() + "/t" + "0/");
												xslf.add(msgPath, dummyValue);
												break;
											}
										}
									}
								}
								
								// In this pass a detail column is always written relative, as 't'
								// plus the field index (for example 't4'), whether or not a repeat
								// path matched.
								xsltValues[j] = new XMLValue(0, "t" + tempSc.getFieldIndex());
							}
						}
						
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("xslt values[" + j + "]= " + xsltValues[j]
							            + "[" + xmlSourceColumn[j].getFieldId()
							            + "][" + xmlSourceColumn[j].getMsgIndex()
							            + "][" + xmlSourceColumn[j].getDataIndex()
							            + "][" + xmlSourceColumn[j].getDetailIndex()
							            + "][" + xmlSourceColumn[j].getFieldIndex() + "]");
						}
					}
				}
				// Added even when the mapping has no source columns, in which case the value array
				// is empty.
				xslf.add(xmlMapping[i].getPath(), xsltValues);
			}
		}
		
		// Second pass applies the same rules to paths without '@'. Here custom function paths go
		// through XMLUtil.pathToName, and detail columns may fall back to an absolute path.
		for (int i = 0; i < xmlMapping.length; i++) {
			if (xmlMapping[i].getPath().indexOf('@') < 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("ServiceMappingRule.setXmlMapping ["+ i + "] : " + xmlMapping[i].getPath());
				}
				if (xmlMapping[i].getCustomFunction() != null && (!xmlMapping[i].getCustomFunction().trim().equals(""))) {
					XMLValue[] xsltValues = new XMLValue[1];
					boolean msgPathHasAt = false;
					String msgPath;
					
					for (int j = 0; j < numberdMsgPath.size(); j++) {
						msgPath = (String) numberdMsgPath.get(j);
						
						if (xmlMapping[i].getPath().equals(msgPath) || xmlMapping[i].getPath().startsWith(msgPath + "/")) {
							msgPathHasAt = true;
							break;
						}
					}
					
					if (msgPathHasAt) {
						xsltValues[0] = new XMLValue(0, "/inputs/Function"
								+ XMLUtil.pathToName(xmlMapping[i].getPath()) + "[$index" + "]/value");
					} else {
						xsltValues[0] = new XMLValue(0, "/Function"
								+ XMLUtil.pathToName(xmlMapping[i].getPath()) + "/value");
					}
					xslf.add(xmlMapping[i].getPath(), xsltValues);
					continue; //커스텀 함수 처리인 경우 여기서 끝
				}
				XmlSourceColumn[] xmlSourceColumn;
				XMLValue[] xsltValues = new XMLValue[(xmlSourceColumn = xmlMapping[i].getSource()).length];
				// Holds the stripped repeat path matched for the current detail column; it is
				// recreated for each such column.
				List list = null;
				
				for (int j = 0; j < xmlSourceColumn.length; j++) {
					XmlSourceColumn tempSc;
					if ((tempSc = xmlMapping[i].getSource()[j]).getDefaultValue() != null
							&& (!tempSc.getDefaultValue().trim().equals(""))) {
						xsltValues[j] = new XMLValue(1, tempSc.getDefaultValue());
					} else {
						if (tempSc.isXml()) {
							xsltValues[j] = new XMLValue(0, "/t"+ tempSc.getMsgIndex() + tempSc.getSourcePath());
						} else {
							if (tempSc.getDetailIndex() == -1) {
								xsltValues[j] = new XMLValue(0, "/t" + tempSc.getMsgIndex()+"/t"+tempSc.getDataIndex()+"/t"+tempSc.getDetailIndex()+"/t"+tempSc.getFieldIndex());
							} else {			
								list = new ArrayList();
								
								if (inserMsg != null) {
									// register the repeat message path with its source row
									for(int k = 0; k < inserMsg.length; k++) {
										String msgPath;
										if (inserMsg != null && (msgPath = inserMsg[k].getPath()) != null && msgPath.length() != 0 && msgPath.endsWith("#")) {		//repeat 여부 판단
											if (xmlMapping[i].getPath().equals(msgPath.substring(0, msgPath.length() - 1)) || xmlMapping[i].getPath().startsWith(msgPath.substring(0, msgPath.length() - 1) + "/")) {
												XMLValue[] dummyValue = new XMLValue[1];
												dummyValue[0] = new XMLValue(0, "/t" + tempSc.getMsgIndex()+ "/t" + tempSc.getDataIndex() + "/t" + tempSc.getDetailIndex() + "/t" + "0/");
												xslf.add(msgPath, dummyValue);
												
												// Records the stripped repeat path so the check
												// below can choose a relative value.
												list.add(msgPath.substring(0, msgPath.length() - 1));
												
												break;
											}
										}
									}
								}
								
								
								//루프 내에서도 repeat path가 존재되어야 함
								boolean isInsertMsgPath = false;
								
								// list holds at most one path, added only after the
								// equals-or-below test, so this startsWith test is true exactly
								// when a repeat path matched.
								for (int k = 0; k < list.size(); k++) {
									if (xmlMapping[i].getPath().startsWith((String) list.get(k))) {
										isInsertMsgPath = true;
									}
								}
								
								if (isInsertMsgPath) {
									xsltValues[j] = new XMLValue(0, "t"+ tempSc.getFieldIndex());
								}
								else {
									// With no matching repeat path, the column is read absolutely
									// through the '/t0' row step: message 0, data 1, detail 2 and
									// field 4 give '/t0/t1/t2/t0/t4'.
									xsltValues[j] = new XMLValue(0, "/t"+ tempSc.getMsgIndex() + "/t" + tempSc.getDataIndex() + "/t" + tempSc.getDetailIndex()+"/t0/t" + tempSc.getFieldIndex());
								}
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV(j + "  " + xsltValues[j].getValue());
								}
							}
						}
						
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("xslt values["+ j + "]= " + xsltValues[j] 
							            + "["	+ xmlSourceColumn[j].getFieldId() 
							            + "][" 	+ xmlSourceColumn[j].getMsgIndex() 
							            + "][" 	+ xmlSourceColumn[j].getDataIndex() 
							            + "][" 	+ xmlSourceColumn[j].getDetailIndex()
							            + "][" 	+ xmlSourceColumn[j].getFieldIndex() + "]");
						}
					}
				}
				xslf.add(xmlMapping[i].getPath(), xsltValues);
			}
		}

		// The composer's string form becomes the stylesheet; xsltTemplate is left unchanged by
		// this call.
		xslt = xslf.toString();
	}
	
	public String getXSLT() {
		return xslt;
	}
	
	/**
	 * Entries with a negative data index are skipped. Data and detail groups without mappings
	 * get empty lists. Within a group, each field's list.add(index, ...) call requires every
	 * field index to arrive in order with no gaps. Otherwise ArrayList throws
	 * IndexOutOfBoundsException, and a repeated index inserts and shifts the later entries.
	 */
	public void setServiceMapping(DataMapping[] serviceMapping) {
		// New lists on each call, so any previous masterMap and detailMap are replaced, not
		// merged; serviceMapping must not be null.
		ArrayList masterList = new ArrayList();
		ArrayList detailList = new ArrayList();
		for (int i = 0; i < serviceMapping.length; i++) {
			if (serviceMapping[i].getDataIndex() >= 0) {  // Field Mapping
				if (serviceMapping[i].getDetailIndex() < 0) { // Master list row
					// Pads masterList with empty groups up to the data index: data index 2 on an
					// empty list adds three groups.
					for (int j = masterList.size(); j <= serviceMapping[i].getDataIndex(); j++) {
						masterList.add(new ArrayList());
					}
					((ArrayList)masterList.get(serviceMapping[i].getDataIndex())).add(serviceMapping[i].getFieldIndex(), serviceMapping[i]);
				} else {  // DetailList

					// The detail lists are padded up to the data index and the detail index, so
					// gaps at those levels are filled with empty lists. The field level is not
					// padded.
					for (int j = detailList.size(); j <= serviceMapping[i].getDataIndex(); j++) {
						detailList.add(new ArrayList());
					}
					ArrayList detail = (ArrayList)detailList.get(serviceMapping[i].getDataIndex());
					for (int j = detail.size(); j <= serviceMapping[i].getDetailIndex(); j++) {
						detail.add(new ArrayList());
					}
					((ArrayList)detail.get(serviceMapping[i].getDetailIndex())).add(serviceMapping[i].getFieldIndex(), serviceMapping[i]);
				}
			}
		}
		
		// The master and detail array lengths follow the highest data index seen in each kind
		// separately. Example: (data 0, detail -1, field 0) and (data 1, detail 0, field 0) give a
		// masterMap of length 1 and a detailMap of length 2, where detailMap[0] is empty.
		int size = masterList.size();
		masterMap = new DataMapping[size][];
		for (int i = 0; i < size; i++) {
			masterMap[i] = (DataMapping[])((ArrayList)masterList.get(i)).toArray(new DataMapping[0]);
		}
		
		size = detailList.size();
		detailMap = new DataMapping [size][][];
		for (int j = 0; j < size; j++) {
			if (detailList.size() > j) {
				int detailSize = ((ArrayList)detailList.get(j)).size();
				detailMap[j] = new DataMapping[detailSize][];
				for (int k = 0; k < detailSize; k++) {
					detailMap[j][k] = (DataMapping [])((ArrayList)((ArrayList)detailList.get(j)).get(k)).toArray(new DataMapping [0]);	
				}
			}
		}
	}

	public Templates getXsltTemplate() {
		return xsltTemplate;
	}

	public void setXsltTemplate(Templates xsltTemplate) {
		this.xsltTemplate = xsltTemplate;
	}
}
