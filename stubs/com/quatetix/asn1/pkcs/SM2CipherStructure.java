/*
 * Replacement for the security module SDK's SM2 ciphertext structure (no registry serves the SDK):
 * SEQUENCE { INTEGER x, INTEGER y, OCTET STRING hash, OCTET STRING ciphertext }, DER encoded by
 * BouncyCastle.
 */
package com.quatetix.asn1.pkcs;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class SM2CipherStructure {

	private final DERSequence sequence;

	public SM2CipherStructure(BigInteger x, BigInteger y, byte[] c, byte[] m) {
		sequence = new DERSequence(new ASN1Encodable[] {
				new ASN1Integer(x), new ASN1Integer(y), new DEROctetString(m), new DEROctetString(c) });
	}

	public byte[] getDEREncoded() throws IOException {
		return sequence.getEncoded(ASN1Encoding.DER);
	}
}
