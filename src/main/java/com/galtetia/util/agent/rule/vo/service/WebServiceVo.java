package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.id.WebServiceIdVo;

/**
 * <b>Web Service 연계 정보에 대한 정보</b>
 * 
 */
public class WebServiceVo extends RuleVo {
	/**
	 * Holds the lookup data for web services; a service with serviceType 3 uses this object.
	 */
	private static final long serialVersionUID = 1L;

	public WebServiceIdVo id;

	/** Find유형 - (WSDL File/UDDI)- WSDL 파일내             에서 정보를 획득하는 경우(chkWsdl), UDDI를                       통해 정보를 획득하는 경우 */
	public String findType;

	/**
	 * WSDL파일이름을 입력한다. 설정된 Base
	   WSDL경로에서 상대적인 이름이다.Web Service연계 정보에 대한 정보
	*/	
	public String wsdlFileName;

	/** UDDI주소에 대한 정보입력 */
	public String uddiUrl;

	/** Operation명 정보 */
	public String operationName;

	/**
	 * Every field starts as null; findType decides whether wsdlFileName or uddiUrl is used, and
	 * both may be set at once.
	 */
	public WebServiceVo() {}
	public WebServiceVo(WebServiceIdVo id) {
		this.id = id;
	}
	public WebServiceIdVo getId() {
		return id;
	}
	public void setId(WebServiceIdVo id) {
		this.id = id;
	}
	public String getFindType() {
		return findType;
	}
	public void setFindType(String findType) {
		this.findType = findType;
	}
	public String getWsdlFileName() {
		return wsdlFileName;
	}
	public void setWsdlFileName(String wsdlFileName) {
		this.wsdlFileName = wsdlFileName;
	}
	public String getUddiUrl() {
		return uddiUrl;
	}
	public void setUddiUrl(String uddiUrl) {
		this.uddiUrl = uddiUrl;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
}
