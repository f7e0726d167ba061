/*
 * Rewrites line endings byte by byte while forwarding to the wrapped stream. In CR LF mode a lone
 * LF gets a CR in front of it. In LF mode a CR becomes LF, and an LF right after it is dropped.
 * The array writes send every byte through write(int), so the one-byte state also carries across
 * buffer boundaries.
 */
package com.galtetia.common.file;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AsciiOutputStream extends FilterOutputStream {
	private boolean __lastWasCR = false;
	private boolean __lastWasLF;
	// true: write CR LF line endings, false: write LF only line endings
	private boolean __isWindows;

	public AsciiOutputStream(OutputStream out, boolean isWindows) {
		super(out);
		__isWindows = isWindows;
	}

	/**
	 * Example: "a\nb" becomes "a\r\nb", while "a\r\nb" passes unchanged because the flag set by
	 * the CR stops a second CR being added.
	 */
	private void writeWindow(int ch) throws IOException {
		switch (ch) {
		case '\r':
			__lastWasCR = true;
			out.write('\r');
			return;
		case '\n':
			if (__lastWasCR) {
				break;
			}
			out.write('\r');
			break;
		}

		__lastWasCR = false;
		out.write(ch);
	}

	/**
	 * Example: "a\r\nb" and "a\rb" both become "a\nb"; the next byte clears the flag set on CR, so
	 * a later LF is written normally.
	 */
	private void writeUnix(int ch) throws IOException {
		switch (ch) {
		case '\r':
			__lastWasLF = true;
			out.write('\n');
			return;
		case '\n':
			if (__lastWasLF) {
				__lastWasLF = false;
				break;
			}
			out.write('\n');
			__lastWasLF = false;
			break;
		default:
			__lastWasLF = false;
			out.write(ch);
			break;
		}
	}

	@Override
	public synchronized void write(int ch) throws IOException {
		if (__isWindows) {
			writeWindow(ch);
			return;
		} else {
			writeUnix(ch);
			return;
		}
	}

	@Override
	public synchronized void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	@Override
	public synchronized void write(byte[] buffer, int offset, int length)
			throws IOException {
		while (length-- > 0)
			write(buffer[offset++]);
	}
}
