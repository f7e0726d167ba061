package com.galtetia.socket;

/**
 * 소켓 전문의 정보를 담고있는 클래스.
 */
public class MessageInfo{

	private int				lengthFieldOffset; 		// 전문 길이 정보가 혹은 시작패턴 offset
	private int				lengthFieldLength; 		// 전문 길이 정보 혹은 시작패턴 길이
	private byte[]			lastBytesContent;		// 전문 레코드의 END를 나타내는 패턴 값(buffer로 저장) 
	private int				lastBytesLength;		// 전문 레코드의 END를 나타내는 패턴 길이  
	/**
	 * Timeout is in seconds, and maxMsgLength is in bytes.
	 */
	private int				timeOut = 60;			// 전문수신시 timeOut 시간(sec), 기본값 60  
	private boolean			isTotalLengthFlag = false;	//전문의 길이가 lengthfield인지 total인지 여부 ( lengthfield 전용)
	private int				maxMsgLength = 1000000;		//전문 최대 길이, 기본값 1000000  
	private String			remoteAddr     = null;				// Adapter 접속 주소  
	
	/**
	 * 전문 레코드 정보들이 담긴 MessageInfo 값을 리턴 
	 *
	 * @param lengthFieldOffset 전문 시작부분의 길이 위치
	 * @param lengthFieldLength 전문 시작부분의 길이 길이
	 * @param lastBytes 전문의 마지막을 구분할 수 있는 byte array 문자열
	 * @param lastBytesLength 전문의 마지막을 구분할 수 있는 byte array 문자열 길이
	 * @param isTotalLengthFlag 전문 시작부분의 길이가 전체 길이를 의미하는지 나머지 부분의 길이를 의미하는지 구분 flag 값
	 */
	public					MessageInfo(int lengthFieldOffset, int lengthFieldLength, byte[] lastBytes
			, int lastBytesLength, boolean isTotalLengthFlag){
		this.lengthFieldOffset = lengthFieldOffset;
		this.lengthFieldLength = lengthFieldLength; 
		// Copies only the first lastBytesLength bytes, so lastBytes must be at least that long.
		this.lastBytesContent	= new byte[lastBytesLength];
		System.arraycopy(lastBytes, 0, this.lastBytesContent, 0, lastBytesLength);
		this.lastBytesLength   	= lastBytesLength;	
		this.isTotalLengthFlag 	= isTotalLengthFlag;
		
	}
	
	/**
	 * 전문 시작부분의 길이 위치 설정
	 * 
	 * @param lengthFieldOffset 전문 시작부분의 길이 위치
	 */
	public void				setLengthFieldOffset(int lengthFieldOffset){
		this.lengthFieldOffset = lengthFieldOffset;
	}
	
	/**
	 * 전문 시작부분의 길이 위치 반환
	 * 
	 * @return 전문 시작부분의 길이 위치
	 */
	public int				getLengthFieldOffset(){
		return this.lengthFieldOffset;
	}
	
	/**
	 * 전문 시작부분의 길이 길이 설정
	 *
	 * @param lengthFieldLength 전문 시작부분의 길이 길이
	 */
	public void				setLengthFieldLength(int lengthFieldLength){
		this.lengthFieldLength = lengthFieldLength;
	}
	
	/**
	 * 전문 시작부분의 길이 길이 반환
	 *
	 * @return lengthFieldLength 전문 시작부분의 길이 길이 
	 */
	public int				getLengthFieldLength(){
		return this.lengthFieldLength;
	}
	
	/**
	 * Last Byte 길이 설정
	 *
	 * @param lastBytesLength Last Byte 길이
	 */
	public void				setLastBytesLength(int lastBytesLength){
		// Changing the length does not resize or copy lastBytesContent.
		this.lastBytesLength = lastBytesLength;
	}
	
	/**
	 * Last Byte 길이 반환
	 *
	 * @return lastBytesLength Last Byte 길이 
	 */
	public int				getLastBytesLength(){
		return this.lastBytesLength;
	}
	
	/**
	 * LengthField 가 전체 길이인지 여부 반환
	 *
	 * @return isTotalLengthFlag IsTotalLength 여부 
	 */
	public boolean			isTotalLength(){
		return this.isTotalLengthFlag;
	}
	public void				setIsTotalLength(boolean isTotalLengthFlag){
		this.isTotalLengthFlag = isTotalLengthFlag;
	}
	/**
	 * Returns the internal array itself, so changes by the caller affect this object.
	 */
	public byte[]				getLastBytes(){
		return this.lastBytesContent;
	}
	
	/**
	 * 전문의 마지막을 구분할 수 있는 byte array 문자열 설정
	 *
	 * @param lastBytes 전문 마지막부분 Byte 문자열 
	 */
	public void				setLastBytes(byte[] lastBytes){
		// Copies the array but leaves lastBytesLength unchanged. Callers that use it must also
		// call setLastBytesLength.
		this.lastBytesContent   	= new byte[lastBytes.length];
		System.arraycopy(lastBytes, 0, this.lastBytesContent, 0, lastBytes.length);
	}
	
	/**
	 * 전문 수신시 timeout 시간 설정(초 단위)
	 *
	 * @param timeOut 전문 수신시 timeout 시간 
	 */
	public void				setTimeout(int timeOut){
		this.timeOut = timeOut;
	}
	
	/**
	 * 전문 수신시 timeout 시간 반환(초 단위)
	 *
	 * @return timeout 시간 
	 */
	public int				getTimeout(){
		return this.timeOut;
	}
	
	/**
	 * 전문 수신시 최대 길이 설정(Byte 단위)
	 *
	 * @param maxMsgLength 전문 최대 길이
	 */
	public void				setMaxMsgLength(int maxMsgLength){
		this.maxMsgLength = maxMsgLength;
	}
	
	/**
	 * 전문 수신시 최대 길이 반환(Byte 단위)
	 *
	 * @return 전문최대 길이(Byte)
	 */
	public int				getMaxMsgLength(){
		return this.maxMsgLength;
	}
	
	/**
	 * Adapter 접속 ip 설정
	 *
	 * @param remoteAddr 접속한 ip
	 */
	public void				setRemoteAddr(String remoteAddr){
		this.remoteAddr = remoteAddr;
	}
	
	/**
	 * Adapter 접속 ip 반환
	 *
	 * @return Adapter 접속 ip 반환
	 */
	public String				getRemoteAddr(){
		return this.remoteAddr;
	}
	
	//debug
	public String toString(){
		String s = new String();
		// Prints, in order: lengthFieldLength, lengthFieldOffset, trailer content, trailer length
		// and the total-length flag. The labels are fixed text and do not follow this order.
		s += "MessageInfo - LastLength : "+lengthFieldLength+"\n";
		s += "              LastOffset : "+lengthFieldOffset+"\n";
		s += "              LastLength : "+new String(lastBytesContent)+"\n";
		s += "              LastOffset : "+lastBytesLength+"\n";
		s += "              LastOffset : "+isTotalLengthFlag;
	
		return s;
	}
}
