/*
 * Stand-in for the hardware security module's JCE provider "SwxaJCE". The module is a device and is
 * not rebuilt: its key slots are files in the folder named by the system property swxa.keys (default
 * "keys" in the working directory), each holding a 32-byte SM2 private key as in c:/prk.dat. An empty
 * slot gets a new random key, written there. The arithmetic is BouncyCastle's.
 */
package com.quatetix.jce.provider;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public class SwxaProvider extends Provider {
	private static final long serialVersionUID = 1L;

	private static final Provider BC = new BouncyCastleProvider();
	private static final ECParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

	public SwxaProvider() {
		super("SwxaJCE", 1.0, "Stand-in for the hardware security module's provider");
		put("KeyPairGenerator.SM2", SlotKeyPairGenerator.class.getName());
		put("KeyFactory.SM2", SM2KeyFactory.class.getName());
		put("Cipher.SM2", SM2Cipher.class.getName());
	}

	/** The key pair held in a slot; initialize(index << 16) picks the slot. */
	public static class SlotKeyPairGenerator extends KeyPairGeneratorSpi {
		private int index;

		public void initialize(int keysize, SecureRandom random) {
			index = keysize >>> 16;
		}

		public KeyPair generateKeyPair() {
			try {
				File slot = new File(System.getProperty("swxa.keys", "keys"), "slot" + index + ".dat");
				if (!slot.exists()) {
					BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, SM2.getN().subtract(BigInteger.ONE), new SecureRandom());
					slot.getAbsoluteFile().getParentFile().mkdirs();
					Files.write(slot.toPath(), BigIntegers.asUnsignedByteArray(32, d));
				}
				BigInteger d = new BigInteger(1, Files.readAllBytes(slot.toPath()));
				KeyFactory ec = KeyFactory.getInstance("EC", BC);
				return new KeyPair(ec.generatePublic(new ECPublicKeySpec(SM2.getG().multiply(d).normalize(), SM2)),
						ec.generatePrivate(new ECPrivateKeySpec(d, SM2)));
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException("key slot " + index + ": " + e.getMessage(), e);
			}
		}
	}

	/** Handed on to BouncyCastle's EC key factory. */
	public static class SM2KeyFactory extends KeyFactorySpi {
		private final KeyFactory ec = KeyFactory.getInstance("EC", BC);

		public SM2KeyFactory() throws GeneralSecurityException {
		}

		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws java.security.spec.InvalidKeySpecException {
			return ec.generatePrivate(spec);
		}

		protected PublicKey engineGeneratePublic(KeySpec spec) throws java.security.spec.InvalidKeySpecException {
			return ec.generatePublic(spec);
		}

		protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws java.security.spec.InvalidKeySpecException {
			return ec.getKeySpec(key, type);
		}

		protected Key engineTranslateKey(Key key) throws InvalidKeyException {
			return ec.translateKey(key);
		}
	}

	/** SM2 decryption of SEQUENCE { x, y, hash, ciphertext } through BouncyCastle's SM2Engine. */
	public static class SM2Cipher extends CipherSpi {
		private final SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);

		protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
			// The opmode is ignored and the engine is always set up to decrypt, so
			// Cipher.ENCRYPT_MODE still yields a decrypting cipher, unlike a JCE cipher, which
			// encrypts in that mode.
			engine.init(false, ECUtil.generatePrivateKeyParameter((PrivateKey) key));
		}

		protected byte[] engineDoFinal(byte[] input, int offset, int len) throws BadPaddingException {
			try {
				ASN1Sequence seq = ASN1Sequence.getInstance(Arrays.copyOfRange(input, offset, offset + len));
				byte[] c1c2c3 = Arrays.concatenate(new byte[] { 4 },
						BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
						BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
				c1c2c3 = Arrays.concatenate(c1c2c3, ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets(),
						ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
				return engine.processBlock(c1c2c3, 0, c1c2c3.length);
			} catch (Exception e) {
				throw new BadPaddingException("SM2 decryption failed: " + e.getMessage());
			}
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
			engineInit(opmode, key, random);
		}

		protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
			engineInit(opmode, key, random);
		}

		protected void engineSetMode(String mode) {
			throw new UnsupportedOperationException();
		}

		protected void engineSetPadding(String padding) {
			throw new UnsupportedOperationException();
		}

		protected int engineGetBlockSize() {
			return 0;
		}

		protected int engineGetOutputSize(int inputLen) {
			return inputLen;
		}

		protected byte[] engineGetIV() {
			return null;
		}

		protected AlgorithmParameters engineGetParameters() {
			return null;
		}

		protected byte[] engineUpdate(byte[] input, int offset, int len) {
			throw new UnsupportedOperationException();
		}

		protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) {
			throw new UnsupportedOperationException();
		}

		protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) {
			throw new UnsupportedOperationException();
		}
	}
}
