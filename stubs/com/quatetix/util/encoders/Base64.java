/*
 * Replacement for the security module SDK's Base64 encoder (no registry serves the SDK): decoding is
 * handed on to BouncyCastle.
 */
package com.quatetix.util.encoders;

public class Base64 {

	public static byte[] decode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
