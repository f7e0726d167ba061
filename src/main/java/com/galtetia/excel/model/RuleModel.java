package com.galtetia.excel.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects everything read from the workbook. Every map and list starts empty instead of null,
 * while the single-object fields start null.
 */
public final class RuleModel {

	/**
	 * 저장할 데이터 모음
	 */
	public ArrayList rows = new ArrayList();

	/**
	 * 마커 정보
	 */
	public Marker marker = null;

	public Marker marker2 = null;

	/**
	 * 홀더 정보
	 */
	public Holder holder = null;
	
	/**
	 *  서비스 정보 맵
	 */
	public HashMap serviceIndex = new HashMap();
	
	/**
	 *  서비스 그룹 정보 맵
	 */
	public HashMap serviceGroupIndex = new HashMap();
	
	/**
	 * 데이터 구조 정보
	 */
	public DataStructure2 dataStructure;

	public DataStructure2 dataStructure2;
	
	/**
	 * 데이터 구조 정보 맵
	 */
	public HashMap dataStructureHistory = new HashMap();
	
	/**
	 * 데이터 구분 정보
	 */
	public Section section;
	
	/**
	 * 데이터 구분 정보
	 */
	public Section sectionHistory;

	/**
	 * 페이지 정보
	 */
	public HashMap pageIndex = new HashMap();
	
	
	/**
	 * 컬럼 식별자 맵
	 */
	public HashMap fieldIndex = new HashMap();

	/**
	 * 컬럼 그룹 맵
	 */
	public HashMap groupIndex = new HashMap();
	
	/**
	 * 컬럼 식별자 맵
	 */
	public HashMap fieldHistoryIndex = new HashMap();

	/**
	 * 컬럼 그룹 맵
	 */
	public HashMap fieldGroupIndex = new HashMap();

	/**
	 * 매핑 정보 맵
	 */
	public HashMap mappingIndex = new HashMap();
	
	/**
	 * 비고
	 */
	public ArrayList notes = new ArrayList();

	/**
	 * 서비스 정보
	 */
	public Service2 serviceInfo;

	/**
	 * 서비스 정보
	 */
	public Service2 serviceInfo2;

	/**
	 * 매핑 정보
	 */
	public ServiceMapping serviceMapping;
	
	public HashMap serviceFieldIndex = new HashMap();

	/**
	 * 송신(send) / 수신(receive) 데이터 정의서에서 읽은 정보: 데이터 구조, 서비스, DB SQL 구분, 파일 마커,
	 * 필드 그룹, 필드, 매핑 키, 반복 요소, 필드 속성 (키는 그룹코드 또는 "그룹코드.필드코드")
	 */
	public DataStructure2 sendDataStructure, receiveDataStructure;
	public Service2 sendService, receiveService;
	public Section sendSection, receiveSection;
	public Marker sendMarker, receiveMarker;
	public HashMap<String, FieldGroup2> sendFieldGroups = new HashMap<String, FieldGroup2>(), receiveFieldGroups = new HashMap<String, FieldGroup2>();
	public HashMap<String, FieldDefinition> sendFields = new HashMap<String, FieldDefinition>(), receiveFields = new HashMap<String, FieldDefinition>();
	public HashMap<String, KeyValue> sendMappingKeys = new HashMap<String, KeyValue>(), receiveMappingKeys = new HashMap<String, KeyValue>();
	public HashMap<String, Element2> sendElements = new HashMap<String, Element2>(), receiveElements = new HashMap<String, Element2>();
	public HashMap<String, Property> sendProperties = new HashMap<String, Property>(), receiveProperties = new HashMap<String, Property>();

	/**
	 * 매핑 시트의 필드 매핑 (수신 필드 위치) 과 그 자리 표시자, 같은 순서
	 */
	public ArrayList<Triple> mappingEntries = new ArrayList<Triple>();
	public ArrayList<Placeholder> placeholders = new ArrayList<Placeholder>();
}
