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
}
