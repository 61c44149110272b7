/*
 * Replacement for the security module SDK's SM2 ciphertext bean (no registry serves the SDK). It
 * reads the 236-byte buffer: a little-endian ciphertext length, x (32 bytes), y (32 bytes), the
 * ciphertext (136 bytes, the first length of them used) and the hash (32 bytes).
 */
package com.quatetix.device.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SM2refCipher {

	private int cLength;
	private byte[] x;
	private byte[] y;
	private byte[] c;
	private byte[] m;

	public void decode(byte[] data) {
		cLength = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		x = Arrays.copyOfRange(data, 4, 36);
		y = Arrays.copyOfRange(data, 36, 68);
		c = Arrays.copyOfRange(data, 68, 204);
		m = Arrays.copyOfRange(data, 204, 236);
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getC() {
		return c;
	}

	public int getCLength() {
		return cLength;
	}

	public byte[] getM() {
		return m;
	}
}
