package com.galtetia.socket;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 전문 처리에 필요한 정보들을 처리하기 위한 Handler를 구현하기위한 abstract class 
 */
public abstract class AbstractMessageHandler {
	//Sync / Async 검사 패턴
	protected Pattern syncPattern=null;			// Adapter Sync 검사 패턴
	protected Pattern asyncPattern=null;		// Adapter ASync 검사 패턴
	
	protected Pattern lastMsgPattern=null;		// Adapter Last 검사 패턴
	protected Pattern moreMsgPattern=null;		// Adapter More 검사 패턴

	protected int syncOffset=0;								// 전문에서 Sync 정보가 담긴 위치
	protected int syncLength=0;								// 전문에서 Sync 정보의 길이
	
	protected int lastOffset=0;								// 전문에서 Last 정보가 담긴 위치
	protected int lastLength=0;								// 전문에서 Last 정보의 길이

	/**
	 * Override 해야 할 추상 함수 : 소켓 전문의 LengtField Offset, length, lastBytes 등이 포함된 MessageInfo 객체를 반환한다.
	 * 
	 * @return MessageInfo - parsing에 필요한 정보들이 포함된 MessageInfo객체
	 */
	public abstract MessageInfo getMessageInfo();
	
	/**
	 * 소켓 전문에서 Sync 정보를 추출하기 위해 Adapter 에서 preference에서 값을 가져온다. 
	 * 
	 * @param syncOffset 전문에 Sync 정보가 저장되어 있는 offset값, preference에서 가져온다. 
	 * @param syncLength 전문에 Sync 정보가 저장되어 있는 Sync 값의 length, preference에서 가져온다. 
	 * @param syncRegex 전문에 Sync 정보가 저장되어 있는 Sync 값 정규패턴
	 * @param asyncRegex 전문에 Async 정보가 저장되어 있는 Sync 값 정규패턴
	 * @throws MessageHandlerException 
	 */
	public void setSyncInfo(int syncOffset, int syncLength, String syncRegex, String asyncRegex) throws MessageHandlerException {
		this.syncOffset = syncOffset;
		this.syncLength = syncLength;
		// A null or empty regex leaves the existing pattern unchanged, which is null if it was
		// never set.
		if(syncRegex!=null && !syncRegex.equals("")){
			this.syncPattern = Pattern.compile(syncRegex);
		}
		if(asyncRegex!=null && !asyncRegex.equals("")){
			this.asyncPattern = Pattern.compile(asyncRegex);
		}
	}
	
	/**
	 * 데이터가 Split 된 경우, Split 된 데이터의 마지막 여부를 추출하기 위해 Adapter에서 preference에서 값을 가져온다. 
	 * 
	 * @param lastOffset 전문에 Last 정보가 저장되어 있는 offset값, preference에서 가져온다. 
	 * @param lastLength 전문에 Last 정보가 저장되어 있는 Last 값의 length, preference에서 가져온다. 
	 * @param lastRegex 전문에 Last 정보가 저장되어 있는 LAST_MESSAGE_FLAG 값의 정규패턴
	 * @param moreRegex 전문에 Last 정보가 저장되어 있는 MORE_MESSAGE_FLAG 값의 정규패턴
	 */
	public void setLastInfo(int lastOffset, int lastLength, String lastRegex, String moreRegex) {
		this.lastOffset = lastOffset;
		this.lastLength = lastLength;
		if(lastRegex!=null && !lastRegex.equals("")){
			// Same rule as setSyncInfo: a null or empty regex keeps the previous pattern.
			this.lastMsgPattern = Pattern.compile(lastRegex);
		}
		if(moreRegex!=null && !moreRegex.equals("")){
			this.moreMsgPattern = Pattern.compile(moreRegex);
		}
	}
	
	/**
	 * 해당 전문이 Split된 전문의 마지막 전문 여부 반환한다.
	 * 
	 * @param buffer 소켓에서 입력받은 전문
	 * @return Last Message True / False 값
	 * @throws MessageHandlerException buffer가 null인 경우, 패턴 검사 오류인 경우 예외처리발생
	 */
	public abstract boolean isLastMessage(byte[] buffer) throws MessageHandlerException;

	/**
	 * 해당 전문이 Sync 전문 여부인지 반환한다. 
	 * 
	 * @param buffer 소켓에서 입력받은 전문
	 * @return 입력받은 전문이 Sync 전문이면 true, 아니면 false값 반환함
	 * @throws MessageHandlerException 패턴 검사 오류인 경우 예외처리발생
	 */
	public abstract boolean isSync(byte[] buffer) throws MessageHandlerException;

	/**
	 * 소켓에 입력된 전문의 길이를 반환한다.
	 * 
	 * @param buffer 소켓에서 입력받은 전문
	 * @return Message Length 소켓버퍼의 길이
	 */
	public abstract int getMessageLength(byte[] buffer, int LENGTH_FIELD_LENGTH);

	/**
	 * 전문처리 중 오류발생시 오류처리용 정형화된 전문을 반환한다. 
	 * 
	 * @param buffer 소켓에서 받은 원전문.
	 * @return error message byte array
	 */
	public byte[][] makeErrorMessage(byte[] buffer){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
		byte[][] errMessageArr = new byte[1][];	
		// The fixed reply layout is 666 bytes in total. The length field value 658 is 666 minus
		// its own 8 bytes.
		byte[] errMessage = new byte[666];			//오류발생시 전문전송을 위한 버퍼 
		String lengthField = "00000658";
		String sfixhd1 = "EAIEBWBW_900999900000334                      0110100000";	
		String errCode = "EAI\uc11c\ubc84\uac00 \uac70\ub798\ub97c \ucd94\uac00 \ucc98\ub9ac\ud560 \uc218 \uc5c6\ub294 \uc0c1\ud0dc\uc785\ub2c8\ub2e4.                                                    ZZ";	
		int i =0;

		// Requests shorter than 318 bytes are padded with spaces, so every header position below
		// exists in the reply.
		if(buffer.length<318){	//header 316 + 2
			System.arraycopy(buffer, 0, errMessage, 0, buffer.length);
			for(i = buffer.length; i< 318; i++){
				errMessage[i] = ' ';
			}	
		} else {
			System.arraycopy(buffer, 0, errMessage, 0, 318);
		}
		// Copied after the header, so the 8-byte length field overwrites the request's first 8
		// bytes.
		System.arraycopy(lengthField.getBytes(), 0, errMessage, 0, 8);
		errMessage[64] 		= 'R'; 
		errMessage[302]	= '1'; 
		// 56 bytes at 306..361, then 200 spaces at 362..561, then "01" at 562..563. The 102 bytes
		// from 564 end exactly at 666.
		System.arraycopy(sfixhd1.getBytes(), 0, errMessage, 306, 56);
		
		for(i = 0; i< 200; i++){
			errMessage[362+i] = ' ';
		}	
		errMessage[562] 		= '0'; 
		errMessage[563] 		= '1'; 
		// The encoded message must be at least 102 bytes long, or arraycopy throws.
		System.arraycopy(errCode.getBytes(Charset.forName("EUC-KR")), 0, errMessage, 564, 102);

		String currentTime = sdf.format(new Date());
		// Written last, so it replaces bytes 286..301 of the copied header. Only the first 16 of
		// the 17 formatted characters fit, which drops the last millisecond digit.
		System.arraycopy(currentTime.getBytes(), 0, errMessage, 286, 16);
		
		errMessageArr[0] = errMessage;
		
		return errMessageArr;
	}
	
	/**
	 * By default no message is a health check, and getHealthCheckReturn echoes its input.
	 */
	public boolean isHealthCheck(byte[] buffer){
		return false;
	}
	public byte[] getHealthCheckReturn(byte[] buffer){
		return buffer;
	}
}
