/*
 * Decrypts a Base64 SM2 ciphertext wrapped in a seven-character text header and returns a slice of
 * the plaintext, rejecting bad input with ParamException. Sm2Dec validates its input, then goes
 * through both GA_Sm2Decrypt overloads. Those overloads parse the header, load or generate the
 * private key and convert the ciphertext to DER with transSM2CipherGM2DER before the SwxaJCE
 * cipher decrypts it. The exception messages "DN' is null" and "DN' length error" are matched
 * literally by main, so changing their text changes what main prints. The constructor registers
 * the provider that every getInstance call here names.
 */
package com.quatetix.gays.Sm2Dec;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import com.quatetix.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.asn1.pkcs.PrivateKeyInfo;
import com.quatetix.asn1.pkcs.SM2CipherStructure;
import com.quatetix.asn1.pkcs.SM2PrivateKeyStructure;
import com.quatetix.asn1.x509.AlgorithmIdentifier;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.gays.exception.ParamException;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.util.encoders.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class Dec{  
 
    public Dec(){  
        // Repeated construction is harmless, because addProvider leaves an already installed
        // provider of the same name in place and returns -1.
        Security.addProvider(new SwxaProvider());  
    }    
    //解密输入的密文数据，并从明文中截取DN返回
    public String Sm2Dec(String str_enc) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, Exception
    {
    	if(str_enc == null)
    	{
    		System.out.println("DN' is null");
    		throw new ParamException("DN' is null");  
    	}
    	// Only the empty case can reach this branch, since null was rejected just above.
    	if(str_enc.length()<1 || str_enc==null)
    	{
    		System.out.println("DN' error");
    		throw new ParamException("DN' length error");  
    	}
    	String dn = null;
    	String plain = GA_Sm2Decrypt(str_enc, "GB2312");
    	
    	if (plain == null) {
			System.out.println("Decode error, DN is null");   
			throw new ParamException("Decode error,DN is null");  
		}
    	else{
    		// Keeps up to 32 characters from index 22: an 80-character plaintext gives characters
    		// 22 to 53, a 30-character one gives 22 to 29, and under 22 characters substring
    		// throws StringIndexOutOfBoundsException.
    		if (plain.length()>54)
    			dn =plain.substring(22,54);
    		else 
    			dn =plain.substring(22);
    	}
		return dn;
    }
    
    public String GA_Sm2Decrypt(String str_enc,String bianma) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, Exception{
        // The decrypted bytes are decoded with the caller's charset (GB2312 from Sm2Dec), and an
        // unknown name raises UnsupportedEncodingException.
        return new String(GA_Sm2Decrypt(str_enc), bianma);   
    }
    
    public byte[] GA_Sm2Decrypt(String str_enc) throws IllegalBlockSizeException, BadPaddingException, Exception {   
    	
    	if(str_enc == null)
    	{
    		System.out.println("DN' is null");
    		throw new ParamException("DN' is null");  
    	}
    	//解析前7位，密钥索引和密文长度
		byte[] head = new byte[7];
		System.arraycopy(str_enc.getBytes(), 0, head, 0, 7);		
        // Characters 1 and 2 are taken as decimal digits by subtracting the code of '0', so
        // '1','2' gives 12. The check below only rejects results outside 0 to 200.
        int index = (head[1]-0x30)*10 + (head[2]-0x30);
        if( (index < 0) || (index > 200)) {
        	System.out.println("key index error");
        	throw new ParamException("key index error");  
        }
        
        // Characters 4 to 6 give the Base64 length, for example '2','0','0' gives 200. The byte
        // length of the whole string must then be 207, or the call fails before any decoding.
        int baseLen = (head[4]-0x30)*100 + (head[5]-0x30)*10 + (head[6]-0x30);
        if(baseLen != str_enc.getBytes().length-7) {
        	System.out.println("DN' length error");
        	throw new ParamException("DN' length error");  
        }

        //7位后的base64编码数据
        byte[] basedata = new byte[baseLen];
        System.arraycopy(str_enc.getBytes(), 7, basedata, 0, baseLen);
        
        //base64解码密文数据
        byte[] enc = Base64.decode(basedata);

    	KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
		PrivateKey privateKey = null;
		// Index 0 reads a raw key file at a fixed local path and converts it. A nonzero index
		// instead initializes the generator with the index shifted left 16 bits, for example 3
		// becomes 196608, and uses only the private key of the generated pair.
		if(index == 0) {
			privateKey = transSM2PriKeyGMKey(readFile("c:/prk.dat"));
		}
		else {
            //密钥索引放在高16位
            kpg.initialize(index<<16);
            privateKey  = kpg.genKeyPair().getPrivate();
		}
		
        Cipher cipher = Cipher.getInstance("SM2", "SwxaJCE");  
        cipher.init(Cipher.DECRYPT_MODE, privateKey);   
        // The Base64-decoded bytes use the GM layout and must be turned into DER before doFinal.
        return cipher.doFinal(transSM2CipherGM2DER(enc));
    } 

    /**
     * 转换GM密文数据格式为DER编码格式
     * @param gaGmdata
     */
    private  byte[] transSM2CipherGM2DER(byte[] gaGmdata) throws Exception {
		// Accepted sizes are 96 to 232 bytes. The first 64 bytes go to offset 4, the variable
		// middle part to offset 68, and the last 32 bytes to offset 204 of a 236-byte buffer whose
		// first byte holds the middle length.
		byte[] data = new byte[236];
		if (gaGmdata == null || gaGmdata.length < 96 || gaGmdata.length - 96 > 136) {
			System.out.println("不是有效的国密格式SM2密文");
			throw new Exception("不是有效的国密格式SM2密文");
		}
		// The byte cast wraps lengths above 127 to negatives, and adding 256 restores them: a
		// 228-byte input has a 132-byte middle, which casts to -124 and becomes 132.
		int tmplen = (byte) (gaGmdata.length - 96);

		if (tmplen < 0) {
			tmplen += 256;
		}

		data[0] = (byte) tmplen;

		System.arraycopy(gaGmdata, 0, data, 4, 64);
		System.arraycopy(gaGmdata, 64, data, 68, gaGmdata.length - 96);
		System.arraycopy(gaGmdata, gaGmdata.length - 32, data, 204, 32);

		SM2refCipher cipher = new SM2refCipher();
		try {
			cipher.decode(data);
		} catch (Exception e) {
			System.out.println("不是有效的国密格式SM2密文");
			throw new Exception("不是有效的国密格式SM2密文");
		}

		BigInteger x = new BigInteger(1, cipher.getX());
		BigInteger y = new BigInteger(1, cipher.getY());
		// Copying only getCLength bytes keeps the DER C field at its real length rather than the
		// full array returned by getC.
		byte[] c = new byte[cipher.getCLength()];
		System.arraycopy(cipher.getC(), 0, c, 0, c.length);
		byte[] m = cipher.getM();

		SM2CipherStructure structure = new SM2CipherStructure(x, y, c, m);
		return structure.getDEREncoded();
	}	
   /**
    * 转换国密私钥为标准私钥
    * @param prikey
    */
    public  PrivateKey transSM2PriKeyGMKey(byte[] prikey) throws ParamException, IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		// SM2refPrivateKey.decode gets a 36-byte buffer: prefix 0,1,0,0 then the first 32 key
		// bytes. A key file shorter than 32 bytes makes arraycopy throw IndexOutOfBoundsException.
		byte[] tmppriKey = new byte[36];
		tmppriKey[0] = 0;
		tmppriKey[1] = 1;
		tmppriKey[2] = 0;
		tmppriKey[3] = 0;
		System.arraycopy(prikey, 0, tmppriKey, 4, 32);

	    SM2refPrivateKey privateKey = new SM2refPrivateKey();
		try{
			privateKey.decode(tmppriKey);
		} catch (Exception e) {
			System.out.println("不是有效的国密格式SM2私钥，请重新选择");
			throw new ParamException("不是有效的国密格式SM2私钥，请重新选择");
		}
		BigInteger s = new BigInteger(1, privateKey.getD());
	    SM2PrivateKeyStructure structure = new SM2PrivateKeyStructure(s);
	    // The scalar d goes into a PKCS#8 PrivateKeyInfo tagged ecPublicKey with the sm2
	    // identifier, which PKCS8EncodedKeySpec then hands to the SwxaJCE KeyFactory.
	    PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, GBObjectIdentifiers.sm2), structure.getDERObject());
	    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(info.getEncoded());
	    KeyFactory keyFactory = KeyFactory.getInstance("SM2", "SwxaJCE");
	    return keyFactory.generatePrivate(keySpec);
	}
    /**
     * 读出公钥或私钥文件为二进制数据
     * @param encpath
     * @return publicKey 或 priKey
     */
    public byte[] readFile(String encpath) throws IOException
	{
	  FileInputStream in=new FileInputStream(encpath);
	  try {
      // The buffer length comes from available() and is filled by one read call. The stream is
      // closed in finally whether or not the read throws.
      byte[] bytes=new byte[in.available()];
      in.read(bytes);  
      return bytes;
	  } finally {
      in.close();
	  }
	}
    public static void main(String[] args) throws Exception
    {   //test
    	Dec dec = new Dec();

		// Five inputs exercise the path, including a null entry that Sm2Dec rejects with "DN' is
		// null".
		String array[] = new String[5];
		array[0]= "V01L200Hh3q/02uDklaC8V/UOMOUBmtbVgwT4zI7hvWSPJRBVgfbLkaUKgaNiijZ551X9gsSNyWuide2B9AwLVjL8nGLU1vFECeVpAqbGyuRCKU6n8Oj1VdbiQXi9cS8b4HIFxUROqtHhP+kg3kAHd2eDM/4mlMzCYrgqIBq/YsWwvLbTMFiA4kNlv7ouOR87z0n8xtGyiu34Z6";
		array[1]= "V01L1728TCJEAyb7zRu4VXdJMmXfYT+2iWE8IRwansPWTOpnaSAzoZ6+y0A6iPFmAdQgKmdwTtOamLBPVHf9IuEZCPQ0lUuzYwC6KyY8HeqQCbSPkBGnXE1Bg9h/QAj3i6TlSuLD4ilXQ6d9egKF2D7cL6jW9RhLCW3gQhnLYFTMiGM1kk=";
		array[2]= null;
		array[3]= "V01L2005vqnLa1D5gJTU9RoCk0uJYkdFWh3ATtgKLaCPi5/9iCLiB9kLsZ5pU8TRjkKCxbahZM9BV6MelUFbDKwYBK+FWMb5WPGiJIs+a7wm8p2HeELcvkBFQcPbYT2MsB8mLX/6twTS58MeV0ekmfDpo6l8LJYcOKw+rRaZBTrSLGqDoimRd8Z0SDON/x8GnMh/4phNF8MDIp5";
		array[4]= "V01L200XerAEg69Jtt4uez0TrSKv0b3uKUJBWSW255hWTyK3C85JvpResZ7m4dZuXNpxm5AxIFLBjpa3JGzLAJPziGtY8ODIcXnmKuiEgQ9He3KwGqHPaVN5WXGgX7dVWdmga1mcp65R+p4SZ0USWYvFuSUVXBOSfcOWEEHWVEk7gGOr/qFkJWDhHZ/p6Egk3aIrX3oa5jzjk/d";
		String dn = null;
		
		for(int i=0;i<array.length;i++)
	    {   try{
	    	    dn = dec.Sm2Dec(array[i]);
	    	    System.out.println(dn);
	    	    }
	    	catch(Exception e)
	    	{if ("DN' is null".equals(e.getMessage()) ||"DN' length error".equals(e.getMessage()))
	    		System.out.println("ERROR");}
	    }
	}
}
