/*
 * Tests the Dec and DEC_T decoders end to end. encrypt builds a header-framed SM2 ciphertext for
 * the public key of one provider key slot, and each test decrypts it and compares either the cut
 * plaintext or the error message. Every test uses its own slot, so tests share no keys. Some tests
 * write c:/prk.dat, the key file that header index 0 decrypts with. Each of these writes the file
 * just before using it, so test order does not matter.
 */
package com.quatetix.gays.Sm2Dec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.gays.exception.ParamException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.Test;

/**
 * Runs in target/test-run with the key slots in target/test-keys (see the pom); every ciphertext is
 * made here for a slot's public key.
 */
public class Sm2DecTest {

	/** "V", the header index, "L", the base64 length, then base64 of C1C2C3 without the leading 0x04. */
	public static String encrypt(int headerIndex, int slot, byte[] plain) throws Exception {
		new Dec();
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
		// The slot number rides in the upper 16 bits of the key size, and the provider's generator
		// shifts it back down: slot 3 gives 3 << 16 = 196608, and 196608 >>> 16 = 3.
		kpg.initialize(slot << 16);
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
		// The generator rebuilds the pair from the private key stored in that slot, creating the
		// slot file first if it is missing, so this public key belongs to the stored key.
		engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(kpg.generateKeyPair().getPublic()), new SecureRandom()));
		byte[] enc = engine.processBlock(plain, 0, plain.length);
		// SM2Engine output starts with the 0x04 marker of the uncompressed C1 point. It is
		// dropped, so the encoded bytes are 64 bytes of C1, then C2 as long as the plaintext, then
		// 32 bytes of C3.
		String data = Base64.toBase64String(Arrays.copyOfRange(enc, 1, enc.length));
		// For header 1 and 128 base64 characters this gives V01L128 followed by the data; %03d
		// pads shorter lengths with zeros and prints four digits past 999.
		return String.format("V%02dL%03d%s", headerIndex, data.length(), data);
	}

	/**
	 * The text begins with 11 characters, four of them Chinese, then pads with letters picked by
	 * the current length, so position 11 holds 'l' and position 26 holds 'a'. Lengths count
	 * characters; in GB2312 the Chinese ones take two bytes each, so text(n) encodes to n + 4
	 * bytes.
	 */
	private static String text(int length) {
		StringBuilder sb = new StringBuilder("CN=张三,O=公安,");
		while (sb.length() < length)
			sb.append((char) ('a' + sb.length() % 26));
		return sb.toString();
	}

	/**
	 * On Windows this is the root of drive C; elsewhere "c:" is an ordinary relative folder, made
	 * in the working directory so that the write below can succeed.
	 */
	private static void writeKeyFile(byte[] key) throws Exception {
		new File("c:").mkdirs();
		Files.write(Paths.get("c:/prk.dat"), key);
	}

	@Test
	public void decSm2DecCutsCharacters22To53() throws Exception {
		String plain = text(60);
		// The expected value is cut by character index from the Java string, while the ciphertext
		// holds the GB2312 bytes of that string.
		assertEquals(plain.substring(22, 54), new Dec().Sm2Dec(encrypt(1, 1, plain.getBytes("GB2312"))));
		assertEquals("DN' is null", assertThrows(ParamException.class, () -> new Dec().Sm2Dec(null)).getMessage());
		assertEquals("DN' length error", assertThrows(ParamException.class, () -> new Dec().Sm2Dec("")).getMessage());
	}

	@Test
	public void decTSm2DecCutsFrom22ToTheEnd() throws Exception {
		String plain = text(50);
		assertEquals(plain.substring(22), new DEC_T().Sm2Dec(encrypt(2, 2, plain.getBytes("GB2312"))));
	}

	@Test
	public void gaSm2DecryptReturnsTheLongestPlaintext() throws Exception {
		// 136 bytes: a ciphertext length that is negative as a signed byte
		byte[] plain = Arrays.copyOf(text(136).getBytes("GB2312"), 136);
		// text(136) encodes to 140 GB2312 bytes, and copyOf keeps the first 136; no character is
		// split, because the four double-byte ones come first.
		assertArrayEquals(plain, new DEC_T().GA_Sm2Decrypt(encrypt(3, 3, plain)));
	}

	@Test
	public void keyIndex0ReadsTheKeyFile() throws Exception {
		String plain = text(40);
		String enc = encrypt(0, 4, plain.getBytes("GB2312"));
		// The raw 32-byte private key of slot 4 goes into the key file, so header index 0 decrypts
		// the ciphertext made for slot 4.
		writeKeyFile(Files.readAllBytes(Paths.get(System.getProperty("swxa.keys"), "slot4.dat")));
		assertEquals(plain, new Dec().GA_Sm2Decrypt(enc, "GB2312"));
	}

	@Test
	public void decMainPrintsErrorForItsNullEntry() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Output is captured with autoflush, and System.out is restored in finally, so a failing
		// main does not leave later tests writing into the buffer.
		System.setOut(new PrintStream(buf, true));
		try {
			Dec.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("ERROR"));
	}

	@Test
	public void badInputFails() throws Exception {
		String enc = encrypt(5, 5, text(40).getBytes("GB2312"));
		// Dropping four base64 characters makes the data shorter than the length written after L;
		// Dec and DEC_T report this with different messages.
		String shortened = enc.substring(0, enc.length() - 4);
		assertEquals("DN' length error", assertThrows(ParamException.class, () -> new Dec().Sm2Dec(shortened)).getMessage());
		assertEquals("decode sm2 encdata length error", assertThrows(ParamException.class, () -> new DEC_T().Sm2Dec(shortened)).getMessage());
		// A non-digit where the two-digit header index belongs gives the key index error.
		assertEquals("key index error", assertThrows(ParamException.class, () -> new Dec().Sm2Dec("VZ0" + enc.substring(3))).getMessage());
		// 95 zero bytes encode to 128 base64 characters, so the input reads V05L128 and its length
		// field is right. The data is one byte short of 64 bytes of C1 plus 32 of C3, with no C2
		// at all.
		String tooShort = Base64.toBase64String(new byte[95]);
		assertEquals("不是有效的国密格式SM2密文", assertThrows(Exception.class, () -> new Dec().Sm2Dec("V05L" + tooShort.length() + tooShort)).getMessage());
		// Header index 6 is used on a ciphertext made for slot 5, and the failed decryption
		// surfaces as BadPaddingException.
		assertThrows(BadPaddingException.class, () -> new Dec().Sm2Dec("V06" + enc.substring(3)));
		// This leaves c:/prk.dat at 31 bytes; keyIndex0ReadsTheKeyFile writes a full key again
		// before it reads the file.
		writeKeyFile(new byte[31]);
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new Dec().GA_Sm2Decrypt(encrypt(0, 5, new byte[40])));
	}
}
