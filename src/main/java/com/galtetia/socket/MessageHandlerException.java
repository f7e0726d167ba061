package com.galtetia.socket;

/**
 * MessageHandler에서 발생하는 예외처리 클래스
 */
public  class MessageHandlerException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	/**
	 * The message is kept here and returned by getMessage(). The superclass gets no message.
	 */
	private String msg = null;

	/**
	 * 에러메시지를 매개변수로 새로운 MessageHandlerException 객체를 생성한다. 
	 *
	 * @param message 에러메시지
	 */
	public 					MessageHandlerException(String message){
		super();
		msg = new String(message);
	}
	public String 			getMessage(){
		return msg;
	}
}
