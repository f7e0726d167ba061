/*
 * Relays bytes between two streams on its own thread, holding each chunk for a fixed number of
 * seconds before writing it. Every chunk is announced with sender, receive time and the wait.
 * After forwarding, showContents prints the name-tagged sender, time, length and EUC-KR text, and
 * the system property DEBUG adds a hexDump. Once the source ends or fails, both streams are
 * closed.
 */
package com.galtetia.util.tcp.cli;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class DelayedTunnelRelayThread extends Thread {

	private String peerHost;
	private int port;
	private InputStream input;
	private OutputStream output;
	private int delaySeconds;

	/**
	 * Get a char representing the lowest 4 bits
	 */
	private static char hexDigit(int digit) {
		// Only the low nibble is used, so 14 gives 'e' and 5 gives '5', even for sign-extended
		// input.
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
			// A negative byte such as 0xC0 (-64) shifts to -4, which masks to 12, then its low
			// nibble 0 gives "c0".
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

		// Bytes are taken four at a time. Full groups render as the 11-char "[xxxxxxxx] ", and 16
		// bytes fill one line of hex then text.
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

				// A 16-byte boundary flushes the line, and bufLength records its 44-char hex width
				// for padding a shorter last line.
				if(i % 16 == 0) {
					returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");

					// 헥사 라인과 ASCII 라인 길이 보정을 위한 변수 초기화
					bufLength = hexBuf.length();

					hexBuf = new StringBuffer();
					strBuf = new StringBuffer();

				}
			}

		}

		// Only a length not divisible by four leaves a group unappended. For a 10-byte chunk, that
		// is the last 2 bytes.
		if(data.length % 4 != 0) {
			hexBuf.append(hexStr);
			strBuf.append(readableStr);

			returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");
		}

		int fillLength = bufLength - hexBuf.length();

		if(hexBuf.length() < bufLength) {
			for(int j = 0 ; j < fillLength ; j++)
				hexBuf.append(' ');
		}

		returnBuf.append(hexBuf.toString() + strBuf.toString() + "\n");

		return returnBuf.toString();
	}

	/**
	 * 스트림을 스레드로 계속 중계하며, 매번 지정한 시간만큼 지연시킨다.
	 *
	 * @param input
	 * @param output
	 * @param delaySeconds
	 */
	public DelayedTunnelRelayThread(InputStream input, OutputStream output, String fromHost, int fromPort, int delaySeconds) {
		this.input = input;
		this.output = output;
		this.peerHost = fromHost;
		this.port = fromPort;
		this.delaySeconds = delaySeconds;

		setName("T."+fromPort);
	}

	public final void run() {
		int read;
		byte[] readBuffer = new byte[1024];
		try {

			while ((read = input.read(readBuffer)) > 0) {
				/* 상태보고 */
				System.out.println("발신 : [From " + peerHost + ":" + this.port + "]");
				System.out.println("수신시간 : [" + formatDate("yyyyMMdd HH:mm:ss.SS", new java.util.Date()) + "]");
				System.out.println("wait " + delaySeconds + " seconds");

				// Each chunk waits the full delay before the next read, so delays add up across
				// chunks. A negative value makes sleep throw, which ends the thread through the
				// generic catch.
				Thread.sleep(1000 * delaySeconds);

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
			// finally still runs after this return, and closing a socket's stream closes the
			// socket too.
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

		/* 상태보고 */
		System.out.println("[" + this.getName() + "]" + "발신 : [From " + peerHost + ":" + port + "]");
		System.out.println("[" + this.getName() + "]" + "시간 : [" + formatDate(fmtStr, new java.util.Date()) + "]");
		System.out.println("[" + this.getName() + "]" + "길이 : [" + length + "]");
		System.out.println("[" + this.getName() + "]" + "전문 : [" + new String(data, 0, length, "EUC-KR") + "]");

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
		if (pResult.length() <= pFormat.length()) return pResult;

		// "yyyyMMdd HH:mm:ss.SS" is 20 chars, but SS prints all millisecond digits, so 123 ms
		// gives 21 chars and the cut keeps ".12".
		return pResult.substring(0, pFormat.length());
	}

}
