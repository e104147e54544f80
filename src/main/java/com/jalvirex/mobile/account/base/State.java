/*
 * Process-wide singleton that holds the latest photo bytes; setByteImage keeps the array reference
 * and getByteImage returns it without copying.
 */
package com.jalvirex.mobile.account.base;

/**
 * 应用状态，保存最近一次拍摄的照片
 */
public class State {

	private static final State sState = new State();

	private byte[] byteImage;

	public static State getState() {
		return sState;
	}

	public byte[] getByteImage() {
		return byteImage;
	}

	public void setByteImage(byte[] byteImage) {
		this.byteImage = byteImage;
	}
}
