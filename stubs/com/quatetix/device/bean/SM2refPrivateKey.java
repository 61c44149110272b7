/*
 * Replacement for the security module SDK's SM2 private key bean (no registry serves the SDK). It
 * reads the 36-byte key: a 4-byte little-endian bit length (256), then the 32-byte private key.
 */
package com.quatetix.device.bean;

import java.util.Arrays;

public class SM2refPrivateKey {

	private byte[] d;

	public void decode(byte[] data) {
		d = Arrays.copyOfRange(data, 4, 36);
	}

	public byte[] getD() {
		return d;
	}
}
