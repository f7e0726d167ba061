/*
 * Reads a text file line by line, splits each line on the U+0014 control character, and prints the
 * line number, field index and text of each field at one of the listed indices that is empty or
 * whitespace only.
 */
package com.galtetia.util.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class BatchFetchDataViewer {
	
	/**
	 * Zero-based field positions to check; an index beyond a line's field count is simply not
	 * reached for that line.
	 */
	int[] columnIndice = {
			1, 2, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
			36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 62, 63, 64, 65, 66, 69, 74
	};
	
	public void view(String file_name) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(file_name)));
			String line = null;
			
			int lineCount = 0;
			while ( (line = reader.readLine()) != null ) {
				lineCount++;
				// split drops trailing empty strings, so blank fields at the end of a line are
				// never reported.
				String[] fields	= line.split("\u0014");
				for (int i=0; i<fields.length; i++) {
					for (int c=0; c<columnIndice.length; c++) {
						if (i == columnIndice[c] && fields[i].trim().length() <= 0) {
							System.out.println("[" + lineCount + "][" + i + "]" + fields[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
