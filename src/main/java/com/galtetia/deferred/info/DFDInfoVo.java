package com.galtetia.deferred.info;

/**
 * Deferred 규칙 VO 클래스 정의
 */
public class DFDInfoVo {
	private String ruleID;
	private String srcTableName;
	/**
	 * Stored as "Y" or "N" only through the setters here; a field set from a null DB value still
	 * ends up "N".
	 */
	private String srcTableNameChange;	//Y or N
	private String srcTableNameMgr;
	/**
	 * Same "Y" or "N" rule as the source flag.
	 */
	private String tgtTableNameChange;	//Y or N
	private String tgtTableName;
	private String tgtTableNameMgr;
	/**
	 * Defaults to 0 until set; getTgtRule and registerTgtRule rely on the caller or query to fill
	 * it.
	 */
	private int targetIndex;
	
	public DFDInfoVo(String ruleID) {
		this.ruleID = ruleID;
	}
	
	/**
	 * Rule ID 프로퍼티를 조회한다.
	 * @return Rule ID 값
	 */
	public String getRuleID() {
		return ruleID;
	}
	
	/**
	 * Source Table Name 프로퍼티를 조회한다.
	 * @return Source Table Name 값
	 */
	public String getSrcTableName() {
		return srcTableName;
	}
	
	/**
	 * Source Table Name Change 프로퍼티를 조회한다.
	 * @return Source Table Name Change 값
	 */
	public String getSrcTableNameChange() {
		return srcTableNameChange;
	}
	
	public String getSrcTableNameMgr() {
		return srcTableNameMgr;
	}
	
	/**
	 * Target Index 프로퍼티를 조회한다.
	 * @return Target Index 값
	 */
	public int getTargetIndex() {
		return targetIndex;
	}
	
	/**
	 * Target Table Name 프로퍼티를 조회한다.
	 * @return Target Table Name 값
	 */
	public String getTgtTableName() {
		return tgtTableName;
	}
	
	/**
	 * Target Table Name Change 프로퍼티를 조회한다.
	 * @return Target Table Name Change 값
	 */
	public String getTgtTableNameChange() {
		return tgtTableNameChange;
	}
	
	public String getTgtTableNameMgr() {
		return tgtTableNameMgr;
	}
	
	/**
	 * Source Table Name Change 여부를 판별한다.
	 * @return Table Name Change 여부
	 */
	public boolean isSrcTableNameChange() {
		// Comparing from the literal keeps a null field from throwing; null counts as false.
		if("Y".equals(srcTableNameChange))
			return true;
	
		return false;
	}
	
	/**
	 * Target Table Name Change 여부를 판별한다.
	 * @return Table Name Change 여부
	 */
	public boolean isTgtTableNameChange() {
		if("Y".equals(tgtTableNameChange))
			return true;
		
		return false;
	}
	
	/**
	 * Source Table Name 프로퍼티를 설정한다.
	 * @param tn - Source Table Name 값
	 */
	public void setSrcTableName(String tn) {
		srcTableName = tn;
	}
	
	/**
	 * Source Table Name Change 프로퍼티를 설정한다.
	 * @param b - Table Name Change 여부
	 */
	public void setSrcTableNameChange(boolean b) {
		if(b == true)
			srcTableNameChange = "Y";
		else 
			srcTableNameChange = "N";
	}
	
	/**
	 * Source Table Name Change 프로퍼티를 설정한다.
	 * @param b - Table Name Change 여부
	 */
	public void setSrcTableNameChange(String b) {
		// Any value other than exactly "Y", such as "y", "N" or null, is normalized to "N", so the
		// field never holds anything but "Y" or "N" after this call.
		if("Y".equals(b)) {
			srcTableNameChange = "Y";
		} else {
			srcTableNameChange = "N";
		}
	}
	
	public void setSrcTableNameMgr(String mgr) {
		srcTableNameMgr = mgr;
	}

	/**
	 * Target Index 프로퍼티를 설정한다.
	 * @param i - Target Index 값
	 */
	public void setTargetIndex(int i) {
		targetIndex = i;
	}
	
	/**
	 * Target Table Name 프로퍼티를 설정한다.
	 * @param tn - Target Table Name 값
	 */
	public void setTgtTableName(String tn) {
		tgtTableName = tn;
	}
	
	/**
	 * Target Table Name Change 프로퍼티를 설정한다.
	 * @param b - Table Name Change 여부
	 */
	public void setTgtTableNameChange(boolean b) {
		if(b == true)
			tgtTableNameChange = "Y";
		else 
			tgtTableNameChange = "N";	
	}
	
	/**
	 * Target Table Name Change 프로퍼티를 설정한다.
	 * @param b - Table Name Change 여부
	 */
	public void setTgtTableNameChange(String b) {
		// Same normalization as the source setter: only an exact "Y" yields "Y".
		if("Y".equals(b)) {
			tgtTableNameChange = "Y";
		} else {
			tgtTableNameChange = "N";
		}
	}
	
	public void setTgtTableNameMgr(String mgr) {
		tgtTableNameMgr = mgr;
	}
}
