package com.galtetia.transformer.common;

/**
 * The made-up rows of a message: one byte row per data block and per detail repetition, with the
 * length of each row.
 */
public class Input {

	private byte[] header;
	private byte[][] data;
	private byte[][][][] detail;
	private int[] dataLength;
	private int[][][] detailLength;

	public byte[] getHeader() {
		return header;
	}

	public byte[][] getData() {
		return data;
	}

	public void setData(byte[][] data) {
		this.data = data;
	}

	public byte[][][][] getDetail() {
		return detail;
	}

	public void setDetail(byte[][][][] detail) {
		this.detail = detail;
	}

	public int[] getDataLength() {
		return dataLength;
	}

	public void setDataLength(int[] dataLength) {
		this.dataLength = dataLength;
	}

	public int[][][] getDetailLength() {
		return detailLength;
	}

	public void setDetailLength(int[][][] detailLength) {
		this.detailLength = detailLength;
	}
}
