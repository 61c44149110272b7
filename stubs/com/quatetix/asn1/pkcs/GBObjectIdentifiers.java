/*
 * Replacement for the security module SDK's GB object identifiers (no registry serves the SDK),
 * taken from BouncyCastle.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

public interface GBObjectIdentifiers {

	/** The SM2 curve, 1.2.156.10197.1.301 */
	ASN1ObjectIdentifier sm2 = GMObjectIdentifiers.sm2p256v1;
}
