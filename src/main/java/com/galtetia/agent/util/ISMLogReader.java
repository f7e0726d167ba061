package com.galtetia.agent.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;

public class ISMLogReader {
	private InputStream in;
	protected Object lock;

	private byte cb[];
	private int nChars, nextChar;

	private static final int INVALIDATED = -2;
	private static final int UNMARKED = -1;
	private int markedChar = UNMARKED;
	private int readAheadLimit = 0; /* Valid only when markedChar > 0 */
	/**
	 * This is static, so the Windows delimiter set by any constructor applies to every instance
	 * and to later reads.
	 */
	private static byte[] matches = "<!ISM_END!>\n".getBytes();
	private static int matchLength = matches.length;
	private int matchIndex = 0;	// delimeter match count

	private static int defaultCharBufferSize = 8192;

	/**
	 * Creates a buffering character-input stream that uses an input buffer of
	 * the specified size.
	 */
	public ISMLogReader(InputStream in, int sz) {
		if (sz <= 0)
			throw new IllegalArgumentException("Buffer size <= 0");
		this.in = in;
		cb = new byte[sz];
		nChars = nextChar = 0;
		lock = this;

		String osname = System.getProperty("os.name");
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("os name = ["+osname+"]");

		// The OS name is matched case-insensitively on "win". On those systems the line end is
		// "<!ISM_END!>\r\n" instead of "<!ISM_END!>\n".
		if (osname.toLowerCase().indexOf("win") != -1) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("default end delimeter = [" + matches + "][" + matchLength + "]");

			// Windows writes CRLF after the end delimeter
			String delimeter = "<!ISM_END!>\r\n";
			matches = delimeter.getBytes();
			matchLength = matches.length;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("os specific end delimeter = [" + matches + "][" + matchLength + "]");
		}
	}

	/**
	 * Creates a buffering character-input stream that uses a default-sized
	 * input buffer.
	 */
	public ISMLogReader(InputStream in) {
		this(in, defaultCharBufferSize);
	}

	/** Checks to make sure that the stream has not been closed */
	private void ensureOpen() throws IOException {
		if (in == null)
			throw new IOException("Stream closed");
	}

	private void fill() throws IOException {
		int dst;

		// Without a valid mark, new data overwrites the buffer from index 0.
		if (markedChar <= UNMARKED) {
			/* No mark */
			dst = 0;
		} else {
			/* Marked */
			int delta = nextChar - markedChar;
			if (delta >= readAheadLimit) {
				/* Gone past read-ahead limit: Invalidate mark */
				markedChar = INVALIDATED;
				readAheadLimit = 0;
				dst = 0;
			} else {
				if (readAheadLimit <= cb.length) {
					/* Shuffle in the current buffer */
					System.arraycopy(cb, markedChar, cb, 0, delta);
					markedChar = 0;
					dst = delta;
				} else {
					/* Reallocate buffer to accommodate read-ahead limit */
					byte ncb[] = new byte[readAheadLimit];
					System.arraycopy(cb, markedChar, ncb, 0, delta);
					cb = ncb;
					markedChar = 0;
					dst = delta;
				}
				nextChar = nChars = delta;
			}
		}

		int n;
		// Zero-length reads are retried. On -1, nChars and nextChar stay unchanged, so the caller
		// sees nextChar >= nChars and treats it as EOF.
		do {
			n = in.read(cb, dst, cb.length - dst);
		} while (n == 0);
		if (n > 0) {
			nChars = dst + n;
			nextChar = dst;
		}
	}

	/**
	 * Reads a line of data
	 * 
	 * @return A byte[] containing the contents of the line
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public byte[] readLine() throws IOException {
		ByteArray baos = null;
		
		// The match count restarts on each call, so a delimiter is matched only within a single
		// readLine call.
		matchIndex = 0;
		
		synchronized (lock) {
			ensureOpen();
			for (;;) {

				if (nextChar >= nChars)
					fill();
				// At EOF, bytes read without a closing delimiter are still returned. Null comes
				// back only when nothing was collected.
				if (nextChar >= nChars) { /* EOF */
					if ((baos != null) && (baos.length() > 0)) {
						return baos.getBytes();
					} else {
						return null;
					}
				}
				boolean eol = false;
				byte c = 0;
				int i;
				int startChar = nextChar;

				/*
				 * Search for line separator
				 * 
				 * discover end delimeter: default -> <!ISM_END!>\n
				 * Windows -> <!ISM_END!>\r\n
				 */

				for (i = nextChar; i < nChars; i++) {
					c = cb[i];

					if (c == matches[matchIndex]) {
						matchIndex++;
					} else {
						matchIndex = 0;
					}

					if (matchIndex >= matchLength) {
						eol = true;
						break;
					}
				}

				startChar = nextChar;
				// On a match, i points at the delimiter's last byte, so that byte is not yet
				// copied into ret.
				nextChar = i;

				// found end delimeter
				if (eol) {
					byte[] ret = null;
					if (baos == null) {
						ret = new byte[i - startChar];
						System.arraycopy(cb, startChar, ret, 0, i - startChar);
					} else {
						baos.append(cb, startChar, i - startChar);
						ret = baos.getBytes();
					}

					// ret holds the data plus all but the last delimiter byte. For
					// "abc<!ISM_END!>\n", ret is 14 bytes and matchLength is 12, so 14 - 12 + 1 =
					// 3 bytes give "abc".
					nextChar++; // skip the last byte of the end delimeter
					byte[] retWithExcludeEndDlim = new byte[ret.length
							- matchLength + 1];
					System.arraycopy(ret, 0, retWithExcludeEndDlim, 0,
							retWithExcludeEndDlim.length);
					return retWithExcludeEndDlim;

				} else {
					if (baos == null) {
						baos = new ByteArray();
					}
					baos.append(cb, startChar, i - startChar);
				}
			}
		}
	}
	
	/**
	 * Closes the stream and releases any system resources associated with it.
	 * Closing a previously closed stream has no effect.
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public void close() throws IOException {
		synchronized (lock) {
			if (in == null)
				return;
			in.close();
			in = null;
			cb = null;
		}
	}
}
