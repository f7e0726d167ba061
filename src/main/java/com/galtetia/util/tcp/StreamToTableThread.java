/*
 * Copies one input stream to an output stream on its own thread. For each chunk forwarded, it
 * appends a row to a JTable holding the byte count and the chunk decoded as EUC-KR.
 */
package com.galtetia.util.tcp;

import com.galtetia.util.gui.TableAdapter;
import com.galtetia.util.gui.TableSorter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.swing.JTable;

public final class StreamToTableThread extends Thread {

	/**
	 * 스트림을 스레드로 계속 처리하며 받은 내용을 테이블에 표시한다.
	 */

	private InputStream input;
	private OutputStream output;

	private JTable table;

	private byte[] readBuffer = new byte[1024];

	public StreamToTableThread(InputStream input, OutputStream output, JTable table) {
		this.input = input;
		this.output = output;
		this.table = table;
	}

	public final void run() {
		int read;
		try {
			while ((read = input.read(readBuffer)) > 0) {
				output.write(readBuffer, 0, read);
				output.flush();
				showValuesOnTable(read, readBuffer);
			}
		} catch (IOException ioe) {
		} catch (Exception e) {
			return;
		} finally {
			try {
				input.close();
				output.close();
			} catch (IOException ioe) {
			}
		}
	}

	private void showValuesOnTable(int length, byte[] buffer)
		throws UnsupportedEncodingException{

		Vector row = new Vector();
		row.add(new Integer(length));
		row.add(new String(buffer, 0, length, "EUC-KR"));

		// The table's model must be a TableSorter wrapping a TableAdapter. Any other model throws
		// ClassCastException, which run catches, ending the thread and closing both streams.
		TableAdapter ta = (TableAdapter)((TableSorter)table.getModel()).getModel();
			// TableSorter -> TableAdapter
		ta.addRow(row);
	}

}
