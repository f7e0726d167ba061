package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.id.FileServiceIdVo;

/**
 * <b>File Service 연계 정보에 대한 정보</b>
 * 
 */
public class FileServiceVo extends RuleVo {
	/**
	 * Holds settings for file-based services; ServiceVo only uses this object when serviceType is
	 * 1.
	 */
	private static final long serialVersionUID = 1L;

	public FileServiceIdVo id;
	
	/** 파일을 읽거나 쓰기 위한 디렉토리 이름/경로 */
	public String filePath;
	
	/** 대상 파일 이름 또는 이름의 패턴. * 값을 사용하도록 한다. */
	public String fileName;

	/** 파일을 읽거나 쓰기 위해 FTP 시도를 하는 회수( -1: 무제한)*/
	public Integer ftpRetryCount;

	/** 파일쓰기 연경  overwrite 여부…conf 파일의 설정에 따라 동작이 다름 */
	public String overWrite;

	/** 파일의 permission 모드(UNIX 형식) */
	public String filePermission;

	/** DDDS Central로의 전송이 성공한 파일의 삭제여부 */
	public String deleteSentFile;

	/** SERVER가 목적파일을 참조할 때 쓸 파일의 이름( 조건: Rename", "Prefix에 값이 있어야 함)- 사용안할경우 빈칸 */
	public String useSendFileName;
	
	/** - RENAME_IN_PROCESS = Y 이면temp file 을 임시로 생성한       다. */
	public String useTempFileName;
	
	/**
	 * 1. RENAME - 전송되는 파일이름 변경
	   2. PREFIX - 모든 전송 파일에 동일 prefix 지정
	   3. CLASS - 송신유형 CLASS 인 경우 이름 관리 클래스 지정 
	   (경로 및 클래스 이름, Package 이름까지 포함한다. Ex: com.galtetia.util.agent.file.MFileNameMgr2)
	*/
	public String fileNameManagerClass;
	
	/** 1회에 파일을 읽어들이는 횟수 */
	public Integer fetchCount;

	/**
	 * Every field starts as null, including the Integer counts, so unboxing them without a null
	 * check throws.
	 */
	public FileServiceVo() {}
	public FileServiceVo(FileServiceIdVo id) {
		this.id = id;
	}
	public FileServiceIdVo getId() {
		return id;
	}
	public void setId(FileServiceIdVo id) {
		this.id = id;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * The field comment gives -1 as unlimited retries, so values below zero are not an error.
	 */
	public Integer getFtpRetryCount() {
		return ftpRetryCount;
	}
	public void setFtpRetryCount(Integer ftpRetryCount) {
		this.ftpRetryCount = ftpRetryCount;
	}
	/**
	 * Flags such as overWrite and deleteSentFile are kept as raw strings and are not checked to be
	 * Y or N here.
	 */
	public String getOverWrite() {
		return overWrite;
	}
	public void setOverWrite(String overWrite) {
		this.overWrite = overWrite;
	}
	public String getFilePermission() {
		return filePermission;
	}
	public void setFilePermission(String filePermission) {
		this.filePermission = filePermission;
	}
	public String getDeleteSentFile() {
		return deleteSentFile;
	}
	public void setDeleteSentFile(String deleteSentFile) {
		this.deleteSentFile = deleteSentFile;
	}
	public String getUseSendFileName() {
		return useSendFileName;
	}
	public void setUseSendFileName(String useSendFileName) {
		this.useSendFileName = useSendFileName;
	}
	public String getUseTempFileName() {
		return useTempFileName;
	}
	public void setUseTempFileName(String useTempFileName) {
		this.useTempFileName = useTempFileName;
	}
	public String getFileNameManagerClass() {
		return fileNameManagerClass;
	}
	public void setFileNameManagerClass(String fileNameManagerClass) {
		this.fileNameManagerClass = fileNameManagerClass;
	}
	/**
	 * Null when not set; auto-unboxing this value into an int would throw NullPointerException.
	 */
	public Integer getFetchCount() {
		return fetchCount;
	}
	public void setFetchCount(Integer fetchCount) {
		this.fetchCount = fetchCount;
	}
}
