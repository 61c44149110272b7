/*
 * Replacement for the security module SDK's PKCS#8 PrivateKeyInfo (no registry serves the SDK):
 * the encoding is BouncyCastle's.
 */
package com.quatetix.asn1.pkcs;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PrivateKeyInfo extends org.bouncycastle.asn1.pkcs.PrivateKeyInfo {

	public PrivateKeyInfo(AlgorithmIdentifier algorithm, ASN1Encodable privateKey) throws IOException {
		super(algorithm, privateKey);
	}
}
