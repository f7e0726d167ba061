package com.galtetia.transformer.common;

import java.io.Serializable;

/**
 * A parsed multi-record file: for each data block its rows of fields ([data][row][field]), the
 * header fields and the raw bytes.
 */
public class MultiDataInput implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[][] header;
	private byte[][][][] data;
	private byte[] byteData;

	public byte[][] getHeader() {
		return header;
	}

	public byte[][][][] getData() {
		return data;
	}

	public void setData(byte[][][][] data) {
		this.data = data;
	}

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}
}
