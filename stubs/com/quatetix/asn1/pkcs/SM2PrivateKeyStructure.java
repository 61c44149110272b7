/*
 * Replacement for the security module SDK's SM2 private key structure (no registry serves the
 * SDK): the SEC 1 ECPrivateKey of a 256-bit scalar, encoded by BouncyCastle.
 */
package com.quatetix.asn1.pkcs;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.sec.ECPrivateKey;

public class SM2PrivateKeyStructure extends ECPrivateKey {

	public SM2PrivateKeyStructure(BigInteger key) {
		super(256, key);
	}

	public ASN1Primitive getDERObject() {
		return toASN1Primitive();
	}
}
