package com.galtetia.common.handler;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.udp.UDPConstants;
import com.galtetia.common.util.udp.UDPSender;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 출력 데이터를 내부 버퍼에 모으기 위한 Stream Buffer
 * 
 *
 */
final class TelnetSpyStream extends OutputStream {
	private byte[] buffer = new byte[4096];
	private int count = 0;
	private byte[] header = null;
	/** One sender for all spy streams of the process. */
	private static UDPSender sender = null;
	
	public TelnetSpyStream(TelnetHandler handler) {
		// ruleId, 구분자, jobId 순으로 헤더를 구성한다.
		int headerLength = handler.ruleId.getBytes().length + 4 + 
			UDPConstants.HEADER_DELIMETER.length + handler.jobId.getBytes().length + 4;
		// Layout as UDPReceiver reads it: the 4-byte header length, ruleId bytes, the delimiter,
		// jobId bytes, then the 4-byte data length set by flush. For a 3-byte ruleId, a 1-byte
		// delimiter and a 2-byte jobId, that is 4+3+1+2+4 = 14 bytes.
		this.header = new byte[headerLength];
		System.arraycopy(Utility.intToByteArray(headerLength), 0, header, 0, 4);
		System.arraycopy(handler.ruleId.getBytes(), 0, header, 4, handler.ruleId.getBytes().length);
		System.arraycopy(UDPConstants.HEADER_DELIMETER, 0, header, 4 + handler.ruleId.getBytes().length, 
			UDPConstants.HEADER_DELIMETER.length);
		System.arraycopy(handler.jobId.getBytes(), 0, header, 4 + handler.ruleId.getBytes().length + 
			UDPConstants.HEADER_DELIMETER.length, handler.jobId.getBytes().length);
	}

	/**
	 * Sends the output collected since the last flush as one datagram to the telnet spy receiver
	 * (batch.telnet.spy.host and port).
	 */
	@Override
	public final void flush() throws IOException {
		if (count == 0)
			return;
		System.arraycopy(Utility.intToByteArray(count), 0, header, header.length - 4, 4);
		byte[] packet = new byte[header.length + count];
		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(buffer, 0, packet, header.length, count);
		count = 0;
		synchronized (TelnetSpyStream.class) {
			if (sender == null)
				sender = new UDPSender(UDPConstants.host, UDPConstants.port);
		}
		sender.send(packet);
	}

	/**
	 * 데이터를 버퍼에 기록한다.
	 * 
	 * @param b
	 *            기록할 데이터
	 * @throws IOException
	 */
	@Override
	public final void write(int b) throws IOException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> TelnetHandler.SpyStream.write(int)");

		// Growth is checked for one byte only, whatever length is passed.
		reallocate(1);

		buffer[count] = (byte) b;
		count++;

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< TelnetHandler.SpyStream.write(int)");
	}

	/**
	 * Read Buffer 를 reallocation 한다.
	 * 
	 * @param length
	 *            읽어들일 길이
	 */
	private void reallocate(int length) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> TelnetHandler.SpyStream.reallocate(int)");

		// buffer를 늘려야할 경우에만 늘린다.
		if (count + 1 > buffer.length) {
			// buffer의 사이즈를 4096 만큼 증가한다.
			byte[] temp = new byte[count + 4096];
			// When the buffer is full it grows by 4096, so a full 4096-byte buffer becomes 8192;
			// the existing bytes are copied over.
			System.arraycopy(buffer, 0, temp, 0, count);
			buffer = temp;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< TelnetHandler.SpyStream.reallocate(int)");
	}
}
