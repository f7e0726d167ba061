package com.galtetia.socket;

import java.util.regex.Matcher;

/**
 * AbstractMessageHandler를 상속 받아 socket 전문에 맞도록 구현한 MessageHandler 클래스. 
 */

public class MessageHandler extends AbstractMessageHandler{
	//전문 파싱을 위한 정보 getter

	/**
	 * 소켓 전문의 LengtField Offset, length, lastBytes 등의 정보가 들어있는 MessageInfo값을 반환한다.  
	 * @return MessageInfo - parsing에 필요한 정보들이 저장된 MessageInfo object 
	 */
	public MessageInfo getMessageInfo(){
		// There is an 8-byte length field at offset 0 and no trailer. isTotalLength false means
		// the length does not count the field itself.
		int lengthFieldOffset = 0;							//isTotalLength == false일때, 전문의 lengthfield offset 값
		int lengthFieldLength = 8;							//isTotalLength == false일때, 전문의 lengthfield length 값
		byte[] lastBytesContent = "".getBytes();			//전문 끝의 문자열(없으면 "")
		int lastBytesLength = 0;							//전문 끝의 문자열 길이(없으면 0)
		boolean isTotalLengthFlag = false;
		
		MessageInfo messageinfo = new MessageInfo(lengthFieldOffset, lengthFieldLength
				, lastBytesContent, lastBytesLength, isTotalLengthFlag); 
		return messageinfo;
	}
	
	/**
	 * 해당 전문이 Split된 전문의 마지막 전문 여부 반환한다.
	 * 
	 * @param bytes 소켓에서 입력받은 전문
	 * @return Last Message True / False 값
	 * @throws MessageHandlerException bytes가 null인 경우, 패턴 검사 오류인 경우 예외처리발생
	 */
	public boolean isLastMessage(byte[] bytes) throws MessageHandlerException{
		if(bytes == null){
			throw new MessageHandlerException("Message is too short. message is null");
		}
		// Checked before the slice below, so new String cannot index past the end.
		if(bytes.length < lastOffset + lastLength){
			throw new MessageHandlerException("Message is too short. "+
					" Handler can't get LAST_MESSAGE_INFO from message. offset["+lastOffset+"/"+lastLength+"] "+
					"input message length["+bytes.length+"]");
		}
		
		// Decoded with the platform default charset.
		String message = new String(bytes, lastOffset, lastLength);
		if(lastMsgPattern==null||moreMsgPattern==null){
			throw new MessageHandlerException("Invalid value in Last/More message Pattern in socket connector. Check connector properties.");
		}

		Matcher lastMsgMatcher = lastMsgPattern.matcher(message);
		Matcher moreMsgmatcher = moreMsgPattern.matcher(message);
		// The last pattern is tested first, so a value matching both patterns counts as the last
		// message.
		if(lastMsgMatcher.matches()){
			return true;
		}else if(moreMsgmatcher.matches()){
			return false;
		}else{
			throw new MessageHandlerException("Invalid value in Last/More message Field : input["+message+"]");
		}		
	}
	
	/**
	 * 해당 전문이 Sync 전문 여부인지 반환한다. 
	 * 
	 * @param bytes 소켓에서 입력받은 전문
	 * @return 입력받은 전문이 Sync 전문이면 true, 아니면 false값 반환함
	 * @throws MessageHandlerException 전문이 짧은 경우, 패턴 검사 오류인 경우 예외처리발생
	 */
	public boolean isSync(byte[] bytes) throws MessageHandlerException{
		// There is no null check here. A null array fails with NullPointerException instead of
		// MessageHandlerException.
		if(bytes.length < syncOffset + syncLength){
			throw new MessageHandlerException("Message is too short. "+
					"Handler can't get Sync/Async Infomation from message.");
		}
		String		message = new String(bytes, syncOffset, syncLength);
		
		if(syncPattern==null||asyncPattern==null){
			throw new MessageHandlerException("Invalid value in Sync/Async Pattern in socket connector. Check connector properties.");
		}
		Matcher syncMatcher = syncPattern.matcher(message);
		Matcher asyncMatcher = asyncPattern.matcher(message);
		// Sync is tested first, so a value matching both patterns counts as sync.
		if(syncMatcher.matches()){
			return true;
		}else if(asyncMatcher.matches()){
			return false;
		}else{
			throw new MessageHandlerException("Invalid value in Sync/Async Field : ["+syncOffset+":"+syncLength+"]"+message+"]");
		}
	}
	/**
	 * 소켓에 입력된 전문의 길이를 반환한다.
	 * 
	 * @param buffer 소켓에서 입력받은 전문
	 * @return Message Length 소켓버퍼의 길이, 변환 실패시 -1
	 */
	public int getMessageLength(byte[] buffer, int LENGTH_FIELD_LENGTH){
		// Parses every byte from index LENGTH_FIELD_LENGTH to the end of the buffer. For example,
		// "ABCD00123" with 4 gives 123. Any parse error, or a parameter larger than the buffer,
		// gives -1.
		int messageLength =-1;
		try{
			byte[] messageLengthBytes = new byte[buffer.length-LENGTH_FIELD_LENGTH];
			System.arraycopy(buffer, LENGTH_FIELD_LENGTH, messageLengthBytes, 0, messageLengthBytes.length);
			
			messageLength = Integer.parseInt(new String(messageLengthBytes));
			
		}catch(Exception e){
			messageLength = -1;
		}
		return messageLength;
	}
}
