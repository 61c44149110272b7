/*
 * Runs Sm2Decode.main on three slot-7 ciphertexts, the middle one corrupted, and checks the exact
 * output. Each good argument prints characters 22 to 31 on one line, the bad one prints its error
 * twice, and the third argument is still processed after the failure.
 */
package com.quatetix.zjb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.gays.Sm2Dec.Sm2DecTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class Sm2DecodeTest {

	@Test
	public void mainPrintsCharacters22To31OfEachArgument() throws Exception {
		String first = "uid=0000000001,cn=first,o=example,c=cn";
		String second = "uid=0000000002,cn=second,o=example,c=cn";
		// An extra 9 after L makes the length field disagree with the base64 that follows it.
		String bad = Sm2DecTest.encrypt(7, 7, first.getBytes()).replace("V07L", "V07L9");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Sm2Decode.main(new String[] { Sm2DecTest.encrypt(7, 7, first.getBytes()), bad, Sm2DecTest.encrypt(7, 7, second.getBytes()) });
		} finally {
			System.setOut(out);
		}
		String n = System.lineSeparator();
		// Dec prints the length error itself before main prints the message
		assertEquals(first.substring(22, 32) + n + "DN' length error" + n + "DN' length error" + n + second.substring(22, 32) + n, buf.toString());
	}
}
