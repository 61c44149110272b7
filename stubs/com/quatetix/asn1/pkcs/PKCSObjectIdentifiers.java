/*
 * Replacement for the security module SDK's PKCS object identifiers (no registry serves the SDK),
 * taken from BouncyCastle.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public interface PKCSObjectIdentifiers {

	/** 1.2.840.10045.2.1 */
	ASN1ObjectIdentifier ecPublicKey = X9ObjectIdentifiers.id_ecPublicKey;
}
