/*
 * Decrypts each command-line argument through Dec with the GB2312 charset and prints characters 22
 * to 31 of the plaintext; main catches each failure and prints its message, so later arguments are
 * still processed.
 */
package com.quatetix.zjb;

import com.quatetix.gays.Sm2Dec.Dec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Sm2Decode {

	public static void main(String[] args) throws IOException {
		for(int i=0;i<args.length;i++)
		{   try{
				System.out.println(Sm2Dec(args[i]));
			}
			catch(Exception e)
			{System.out.println(e.getMessage());}
		}
	}
	public static String Sm2Dec( String str_enc) throws UnsupportedEncodingException, IllegalBlockSizeException, 
	BadPaddingException, Exception {
		
		  // This only prints a notice; decryption still runs on the same input.
		  if((str_enc== null) || (str_enc.length()<1))
			  System.out.println("DN' error\n"); 
		
		String DN=null;

			Dec dec=new Dec();
			String plain=dec.GA_Sm2Decrypt(str_enc, "GB2312");
			// the DN is taken from a fixed position in the decrypted text
			if(plain !=null)
			 DN=plain.substring(22, 32);
		
		// DN stays null when decryption returns null, and a plaintext shorter than 32 characters
		// makes substring throw instead.
		if(DN!=null)
		return DN;
		else{
		System.out.println("Decode error\n");
		return DN;
		}
		
}
}
