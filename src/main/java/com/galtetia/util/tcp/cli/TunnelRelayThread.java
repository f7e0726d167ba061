/*
 * Relays bytes from one stream to another on its own thread, logging each chunk unless the system
 * property PROD is true. Otherwise run prints sender and receive time, and showContents adds
 * name-tagged sender, time, length and EUC-KR text. Setting DEBUG true appends a hexDump. Once the
 * source ends or fails, both streams are closed.
 */
package com.galtetia.util.tcp.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class TunnelRelayThread extends Thread {

	private String peerHost;
	private int port;
	private InputStream input;
	private OutputStream output;

	/**
	 * Get a char representing the lowest 4 bits
	 */
	private static char hexDigit(int digit) {
		// Masking to the low nibble maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'a' to 'f'.
		digit &= 0xf;
		if (digit >= 10) {
			byte val = (byte) ((digit - 10) + 'a');
			return (char) val;
		} else {
			byte val = (byte) (digit + '0');
			return (char) val;
		}
	}

	/**
	 * Get a String representation of a byte[] array
	 *
	 * @param data data to convert to hex string
	 * @return hex representation of the data
	 */
	private static String toHex(byte[] data) {
		StringBuffer buf = new StringBuffer(data.length << 1);
		for (int i=0; i<data.length; i++) {
			// For byte 0xF0 (-16), the shift gives -1, which masks to 15, then the low nibble 0,
			// giving "f0".
			buf.append(hexDigit(data[i] >> 4));
			buf.append(hexDigit(data[i]));
		}
		return buf.toString();
	}

	private static String hexDump(byte[] data) {
		StringBuffer hexBuf = new StringBuffer();
		StringBuffer strBuf = new StringBuffer();
		StringBuffer returnBuf = new StringBuffer();

		String hexStr = null;
		String readableStr = null;

		int bufLength = 0;
		int tokenCount = 0;

		// tokenCount is 4 except for a tail of 1 to 3 bytes. Each full group renders as 11 chars,
		// four per line.
		for(int i=0; i<data.length; ) {

			if(data.length - i < 4)
				tokenCount = (data.length - i);
			else
				tokenCount = 4;

			byte[] tokenData = new byte[tokenCount];
			System.arraycopy(data, i, tokenData, 0, tokenCount);
			hexStr = "[" + toHex(tokenData) + "] ";
			readableStr = new String(tokenData) + " ";

			i = (i + tokenCount);

			if(i % 4 == 0) {
				hexBuf.append(hexStr);
				strBuf.append(readableStr);

				// At each 16 bytes the line is emitted and its 44-char hex width is saved in
				// bufLength.
				if(i % 16 == 0) {
					returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");

					// 헥사 라인과 ASCII 라인 길이 보정을 위한 변수 초기화
					bufLength = hexBuf.length();

					hexBuf = new StringBuffer();
					strBuf = new StringBuffer();

				}
			}

		}

		// A tail group leaves i off a multiple of four, so it is appended here instead of in the
		// loop.
		if(data.length % 4 != 0) {
			hexBuf.append(hexStr);
			strBuf.append(readableStr);

			returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");
		}

		int fillLength = bufLength - hexBuf.length();

		// Pads a short last line to the saved width. After 24 bytes, two groups (22 chars) get 22
		// spaces.
		if(hexBuf.length() < bufLength) {
			for(int j = 0 ; j < fillLength ; j++)
				hexBuf.append(' ');
		}

		returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");

		return returnBuf.toString();
	}

	/**
	 * 스트림을 스레드로 계속 중계한다.
	 *
	 * @param input
	 * @param output
	 */
	public TunnelRelayThread(InputStream input, OutputStream output, String fromHost, int fromPort) {
		this.input = input;
		this.output = output;
		this.peerHost = fromHost;
		this.port = fromPort;

		setName("T."+fromPort);
	}

	public final void run() {
		int read;
		byte[] readBuffer = new byte[1024];
		try {

			while ((read = input.read(readBuffer)) > 0) {
				// Boolean.getBoolean reads a system property, so starting with -DPROD=true
				// silences these lines and those in showContents.
				if (!(Boolean.getBoolean("PROD"))) {/* 상태보고 */
					System.out.println("발신 : [From " + peerHost + ":" + port + "]");
					System.out.println("수신시간 : [" + formatDate("yyyyMMdd HH:mm:ss.SS", new java.util.Date()) + "]");
				} // PROD

				output.write(readBuffer, 0, read);
				output.flush();

				showContents(readBuffer, read);

				// 재사용을 위해 1024 size의 readBuffer를 0으로 비운다.
				for(int i = 0 ; i < 1024 ; i++ ) {
					readBuffer[i] = 0x00;
				}
			}

		} catch (IOException ioe) {
		} catch (Exception e) {
			// This return still runs finally, and closing a socket's stream also closes that
			// socket.
			return;
		} finally {
			try {
				input.close();
				output.close();
			} catch (IOException ioe) {
			}
		}
	}

	private void showContents(byte[] data, int length) throws UnsupportedEncodingException {
		String fmtStr = "yyyyMMdd HH:mm:ss.SS";

		if (!(Boolean.getBoolean("PROD"))) {/* 상태보고 */
			System.out.println("[" + this.getName() + "]" + "발신 : [From " + peerHost + ":" + port + "]");
			System.out.println("[" + this.getName() + "]" + "시간 : [" + formatDate(fmtStr, new java.util.Date()) + "]");
			System.out.println("[" + this.getName() + "]" + "길이 : [" + length + "]");
			System.out.println("[" + this.getName() + "]" + "전문 : [" + new String(data, 0, length, "EUC-KR") + "]");
		} // PROD

		if(Boolean.getBoolean("DEBUG")) {

			byte[] contents = new byte[length];
			System.arraycopy(data, 0, contents, 0, length);

			System.out.println(hexDump(contents));
		}
	}

	/**
	 * 일자포맷설정
	 * yyyyMMdd HH:mm:ss
	 */
	private static String formatDate(String pFormat, java.util.Date pDate) {
		if (pDate == null || pFormat == null) return "";

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat (pFormat);
		String pResult = sdf.format(pDate);
		// With the 20-char pattern, a three-digit millisecond such as 987 ms makes 21 chars, and
		// the cut keeps ".98".
		if (pResult.length() <= pFormat.length()) return pResult;

		return pResult.substring(0, pFormat.length());
	}

}
