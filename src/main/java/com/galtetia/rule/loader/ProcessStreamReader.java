/*
 * Thread that drains an input stream line by line into DBLogger until end of stream, logs any read
 * error, then closes the reader.
 */
package com.galtetia.rule.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ProcessStreamReader extends Thread {

	private InputStream is = null;
	
	public ProcessStreamReader(InputStream is) {
		this.is = is;
	}

	@Override
	public final void run() {
		
		BufferedReader br = null;

		try {
			InputStreamReader isr = new InputStreamReader(this.is);
			br = new BufferedReader(isr);
			String line = null;
			// readLine returns null only at end of stream, which ends the loop and the thread.
			while ((line = br.readLine()) != null) {
				DBLogger.log(line);
			}
		} catch (IOException e) {
			DBLogger.log("", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
				}
			}
		}
	}

}
