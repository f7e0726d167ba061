package com.galtetia.util.test.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A processor is a Runnable so the server can start one thread per accepted connection.
 */
public interface ISocketProcessor extends Runnable {

	/**
	 * process 생성후 setting
	 * @param socket
	 * @param opType 1 = sync, 2 = async, 3 = async with ack 
	 * @param relayHost async일 경우 메세지를 전달할 서버
	 * @param relayPort async일 경우 메세지를 전달할 서버의 포트
	 */
	public abstract void init(Socket socket, int opType, String relayHost, int relayPort);
	
	/**
	 * InputStream 정보로부터 데이터 추출
	 */
	public abstract byte[] read(InputStream pis) throws IOException; 
	
	/**
	 * 입력받은 데이터를 응답용 데이터로 변환
	 * 실제 소켓으로부터 받은 정보를 출력하는 부분 
	 * 상속받은 클래스에서 구현
	 */
	public abstract byte[] makeReturn(byte[] in) throws IOException;

	/**
	 * 응답소켓으로 데이터 전송
	 */
	public abstract void write(OutputStream pos, byte[] pData) throws IOException;

	/**
	 * Returns the operation type carried by a message, or -1 to fall back to the configured type.
	 */
	public int getReturnType(byte[] pData);
	
}
