/*
 * Describes one service rule and groups its per-type settings: a ServiceIdVo key, descriptive
 * strings, one nested object each for file, DB, DB filter, web and M3O details, and the input,
 * output and error DataStructureVo objects beside their ID strings. Setters store values as given
 * and most getters return them unchanged. The three last-update getters and the status getter
 * instead fall back to a value from RuleVo while their own field is null, so a reader gets a
 * parent-derived value until one is set explicitly.
 */
package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.data.DataStructureVo;
import com.galtetia.util.agent.rule.vo.service.id.ServiceIdVo;

import java.util.Date;

/**
 * <b>서비스기규칙에 대한 정보</b>
 * 
 */
public class ServiceVo extends RuleVo {
	private static final long serialVersionUID = 1L;
	/**
	 * Key of this rule; the no-argument constructor leaves it null.
	 */
	public ServiceIdVo id;

	/** 서비스명 */
	public String name;
	/** 서비스정의에 대한 설명 */
	public String desc;
	/** 서비스 Block 유무 (Y/N,default: 'N') */
	public String serviceBlockFlag;
	/** 송신 DataStructure의 ID */
	public String inputDataStructureId;
	/** 수신 DataStructure의 ID */	
	public String outputDataStructureId;
	/** 오류수신 DataStructure의 ID */
	public String errorDataStructureId;

	/**
	 * 서비스의 종류 *
	 * 1	file 종류의 연계인 경우
       2	Databse 연계인 경우
       3	Web Service 연계인 경우(Server Only)
       5	User Define Service
       6	M30
	 */	
	public String serviceType;
	/**
	 * Interface Type
       1	Adapter interface(Server Only)
       2	File Interface
       3	Database직접 연계(Adapter Only)
	 */
	public String interfaceType;
	/**
	 *  송수신 구분을 위한 Key값 - 	
	 *  1:송신인 경우
        2:수신인 경우
	 * */
	public String sendReceiveType;

	/** file 서비스 타입이 1일때만 사용 */
	public FileServiceVo fileService;
	/** dbService 서비스 타입이 2일때만 사용*/
	public DBServiceVo dbService;
	/** dbService 서비스 타입이 2일때만 사용 - Filter 설정시에만 사용되는 필드*/
	public DBFilterVo dbFilter;
	/** webService 서비스 타입이 3일때만 사용 */
	public WebServiceVo webService;
	/** M3O 서비스 정보 */
	public M3OServiceVo m3oService;
	
	/**
	 *  Input DataStructure
	 */
	public DataStructureVo inputDataStructure;
	
	/**
	 *  Output DataStructure
	 */
	public DataStructureVo outputDataStructure;
	
	/**
	 * error  DataStructure
	 */
	public DataStructureVo errorDataStructure;

	/** lastUpdateIp 최종 수정자의 아이피 */
	public String lastUpdateIp;

	/** lastUpdateUser 최종 수정자 */
	public String lastUpdateUser;
	
	/** lastUpdateTime 최종 수정시간 */
	public Date lastUpdateTime;
	
	/** ruleStatus */
	public String ruleStatus;	

	/**
	 * Only null triggers the super.getHost() fallback; an empty string counts as set and is
	 * returned as is, and setting null again restores the fallback.
	 */
	public String getLastUpdateIp() {
		if (this.lastUpdateIp == null) return super.getHost();
		else return lastUpdateIp;
	}

	public void setLastUpdateIp(String lastUpdateIp) {
		this.lastUpdateIp = lastUpdateIp;
	}

	/**
	 * Same pattern as the IP getter, with super.getDefaultUser() as the fallback while the field
	 * is null.
	 */
	public String getLastUpdateUser() {		
		if (this.lastUpdateUser == null) return super.getDefaultUser();
		else return lastUpdateUser;
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}

	/**
	 * The fallback from super.getNow() is not written back to the field, so each call on an unset
	 * field asks RuleVo again.
	 */
	public Date getLastUpdateTime() {
		if (this.lastUpdateTime == null) return super.getNow();
		else return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * A status set on this object takes precedence; while the field is null the parent's own
	 * getRuleStatus() result is returned instead.
	 */
	@Override
	public String getRuleStatus() {
		if (this.ruleStatus == null) return super.getRuleStatus();
		else return ruleStatus;
	}

	public void setRuleStatus(String ruleStatus) {
		this.ruleStatus = ruleStatus;
	}

	public ServiceVo() {}
	
	/**
	 * Only the key is set; every other field, including the nested service objects and data
	 * structures, starts null.
	 */
	public ServiceVo(ServiceIdVo id) {
		this.id = id;
	}

	public ServiceIdVo getId() {
		return id;
	}
	public void setId(ServiceIdVo id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * Returned raw: the 'N' default noted on the field is not applied here, so an unset flag reads
	 * as null.
	 */
	public String getServiceBlockFlag() {
		return serviceBlockFlag;
	}
	public void setServiceBlockFlag(String serviceBlockFlag) {
		this.serviceBlockFlag = serviceBlockFlag;
	}
	public String getInputDataStructureId() {
		return inputDataStructureId;
	}
	public void setInputDataStructureId(String inputDataStructureId) {
		this.inputDataStructureId = inputDataStructureId;
	}
	public String getOutputDataStructureId() {
		return outputDataStructureId;
	}
	public void setOutputDataStructureId(String outputDataStructureId) {
		this.outputDataStructureId = outputDataStructureId;
	}
	public String getErrorDataStructureId() {
		return errorDataStructureId;
	}
	public void setErrorDataStructureId(String errorDataStructureId) {
		this.errorDataStructureId = errorDataStructureId;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getInterfaceType() {
		return interfaceType;
	}
	public void setInterfaceType(String interfaceType) {
		this.interfaceType = interfaceType;
	}
	public String getSendReceiveType() {
		return sendReceiveType;
	}
	public void setSendReceiveType(String sendReceiveType) {
		this.sendReceiveType = sendReceiveType;
	}

	/**
	 * None of the nested service getters consult serviceType, so any of them may be set or null
	 * whatever the type code says, and a caller must check for null itself.
	 */
	public FileServiceVo getFileService() {
		return fileService;
	}
	public void setFileService(FileServiceVo fileService) {
		this.fileService = fileService;
	}
	public DBServiceVo getDbService() {
		return dbService;
	}
	public void setDbService(DBServiceVo dbService) {
		this.dbService = dbService;
	}
	public DBFilterVo getDbFilter() {
		return dbFilter;
	}
	public void setDbFilter(DBFilterVo dbFilter) {
		this.dbFilter = dbFilter;
	}

	public WebServiceVo getWebService() {
		return webService;
	}

	public void setWebService(WebServiceVo webService) {
		this.webService = webService;
	}

	public M3OServiceVo getM3oService() {
		return m3oService;
	}

	public void setM3oService(M3OServiceVo m3oService) {
		this.m3oService = m3oService;
	}

	/**
	 * The DataStructureVo objects are separate from the matching ID strings; setting one never
	 * updates the other, so the two can hold different structures.
	 */
	public DataStructureVo getInputDataStructure() {
		return inputDataStructure;
	}

	public void setInputDataStructure(DataStructureVo inputDataStructure) {
		this.inputDataStructure = inputDataStructure;
	}

	public DataStructureVo getOutputDataStructure() {
		return outputDataStructure;
	}

	public void setOutputDataStructure(DataStructureVo outputDataStructure) {
		this.outputDataStructure = outputDataStructure;
	}

	public DataStructureVo getErrorDataStructure() {
		return errorDataStructure;
	}

	public void setErrorDataStructure(DataStructureVo errorDataStructure) {
		this.errorDataStructure = errorDataStructure;
	}
	
}
