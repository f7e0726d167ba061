package com.galtetia.transformer.common;

/**
 * A made message with, when it was built from rows, those rows and where each starts.
 */
public class Output {

	private byte[] bytes;
	private Input input;
	private int[] dataOffset;
	private int[][][] detailOffset;

	public Output(byte[] bytes) {
		this.bytes = bytes;
	}

	public Output(byte[] bytes, Input input) {
		this.bytes = bytes;
		this.input = input;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public Input getInput() {
		return input;
	}

	public int[] getDataOffset() {
		return dataOffset;
	}

	public void setDataOffset(int[] dataOffset) {
		this.dataOffset = dataOffset;
	}

	public int[][][] getDetailOffset() {
		return detailOffset;
	}

	public void setDetailOffset(int[][][] detailOffset) {
		this.detailOffset = detailOffset;
	}
}
