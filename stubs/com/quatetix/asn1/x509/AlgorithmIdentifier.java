/*
 * Replacement for the security module SDK's AlgorithmIdentifier (no registry serves the SDK): the
 * encoding is BouncyCastle's.
 */
package com.quatetix.asn1.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class AlgorithmIdentifier extends org.bouncycastle.asn1.x509.AlgorithmIdentifier {

	public AlgorithmIdentifier(ASN1ObjectIdentifier algorithm, ASN1Encodable parameters) {
		super(algorithm, parameters);
	}
}
