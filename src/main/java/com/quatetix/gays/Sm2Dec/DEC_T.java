/*
 * Decrypts a Base64 SM2 ciphertext that carries a seven-character text header, and returns a fixed
 * slice of the decoded plaintext. Sm2Dec calls the charset overload of GA_Sm2Decrypt, which calls
 * the byte overload. That overload reads the key index and length from the header, Base64-decodes
 * the rest and picks a private key. It then re-encodes the ciphertext as DER through
 * transSM2CipherGM2DER and decrypts it. The constructor must run first, since every getInstance
 * call names the SwxaJCE provider.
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

public class DEC_T{  
 
    public DEC_T(){  
        // Security.addProvider returns -1 and changes nothing if a provider of the same name is
        // already installed, so creating several instances does not register it twice.
        Security.addProvider(new SwxaProvider());  
    }    
    //解密输入的密文数据，并从明文中截取DN返回
    public String Sm2Dec(String str_enc) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, Exception
    {
    	if(str_enc==null || str_enc.length()<1)
    	{
    		System.out.println("DN' error\n");
    	}
    	String dn=null;
    	String plain = GA_Sm2Decrypt(str_enc, "GB2312");
    	if (plain == null) {
				System.out.println("Decode error\n");   				
		}
    	else
    	{
    		// Keeps at most 32 characters starting at index 22: a 60-character plaintext yields
    		// characters 22 to 53, a 40-character one yields 22 to 39, and one shorter than 22
    		// makes substring throw StringIndexOutOfBoundsException.
    		if (plain.length()>54)
        	 dn =plain.substring(22,54);
    		else 
    			dn =plain.substring(22);
    	}
    	
		return dn;
    }
    
    public String GA_Sm2Decrypt(String str_enc,String bianma) throws UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, Exception{
        return new String(GA_Sm2Decrypt(str_enc), bianma);   
    }
    
    public byte[] GA_Sm2Decrypt(String str_enc) throws IllegalBlockSizeException, BadPaddingException, Exception {   
    	
    	if (str_enc == null) {
			throw new ParamException("decode sm2 encdata is null");
    	}
    	
    	//解析前7位，密钥索引和密文长度
		byte[] head = new byte[7];
		// Input shorter than seven bytes makes this copy throw IndexOutOfBoundsException.
		System.arraycopy(str_enc.getBytes(), 0, head, 0, 7);		
        int index = (head[1]-0x30)*10 + (head[2]-0x30);
        if( (index < 0) || (index > 200)) {
        	throw new ParamException("key index error");
        }
        
        // Header characters 4 to 6 are a three-digit length of the Base64 part. Digits '1','7','2'
        // give 172, so the whole string must then be exactly 179 bytes in the platform default
        // charset.
        int baseLen = (head[4]-0x30)*100 + (head[5]-0x30)*10 + (head[6]-0x30);
        if(baseLen != str_enc.getBytes().length-7) {
			throw new ParamException("decode sm2 encdata length error");
        }

        //7位后的base64编码数据
        byte[] basedata = new byte[baseLen];
        System.arraycopy(str_enc.getBytes(), 7, basedata, 0, baseLen);
        
        //base64解码密文数据
        byte[] enc = Base64.decode(basedata);
        
    	KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
		PrivateKey privateKey = null;
		// Index 0 loads a raw 32-byte key from a fixed local file. Any other index has the
		// provider's generator select a key pair by index, for example 5<<16 = 327680 for index 5,
		// and only the private half is used.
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
        return cipher.doFinal(transSM2CipherGM2DER(enc));
    } 
    
    /**
     * 转换GM密文数据格式为DER编码格式
     * @param gaGmdata
     */
    private  byte[] transSM2CipherGM2DER(byte[] gaGmdata) throws Exception {
		// Input must be 96 to 232 bytes: 64 leading bytes, a middle part of length minus 96, and
		// 32 trailing bytes, copied to offsets 4, 68 and 204 of this 236-byte buffer.
		byte[] data = new byte[236];
		if (gaGmdata == null || gaGmdata.length < 96 || gaGmdata.length - 96 > 136) {
			throw new Exception("不是有效的国密格式SM2密文");
		}
		// The byte cast plus the correction below restores middle lengths above 127: a 232-byte
		// input gives 136, which casts to -120 and becomes 136 again.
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
			throw new Exception("不是有效的国密格式SM2密文");
		}

		BigInteger x = new BigInteger(1, cipher.getX());
		BigInteger y = new BigInteger(1, cipher.getY());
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
		// The 32 key bytes follow a four-byte prefix 0,1,0,0 expected by SM2refPrivateKey.decode.
		// A shorter key makes arraycopy throw, and extra bytes are ignored.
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
			throw new ParamException("不是有效的国密格式SM2私钥，请重新选择");
		}
		BigInteger s = new BigInteger(1, privateKey.getD());
	    SM2PrivateKeyStructure structure = new SM2PrivateKeyStructure(s);
	    // Wrapping the scalar as PKCS#8 PrivateKeyInfo, with the ecPublicKey algorithm and the sm2
	    // identifier, gives the SwxaJCE KeyFactory a standard encoding to parse.
	    PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.ecPublicKey, GBObjectIdentifiers.sm2), structure.getDERObject());
	    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(info.getEncoded());
	    KeyFactory keyFactory = KeyFactory.getInstance("SM2", "SwxaJCE");
	    return keyFactory.generatePrivate(keySpec);
	}
    /**
     * 读出公钥或私钥文件
     * @param encpath
     * @return publicKey 或 priKey
     */
    public byte[] readFile(String encpath) throws IOException
	{
	  FileInputStream in=new FileInputStream(encpath);
	  try {
      // The buffer is sized by available() and filled by a single read call. The finally block
      // closes the stream even when the read throws.
      byte[] bytes=new byte[in.available()];
      in.read(bytes);  
      return bytes;
	  } finally {
      in.close();
	  }
	  }
    public static void main(String[] args) throws Exception
    {   //test
    	String  encode = "V01L200Hh3q/02uDklaC8V/UOMOUBmtbVgwT4zI7hvWSPJRBVgfbLkaUKgaNiijZ551X9gsSNyWuide2B9AwLVjL8nGLU1vFECeVpAqbGyuRCKU6n8Oj1VdbiQXi9cS8b4HIFxUROqtHhP+kg3kAHd2eDM/4mlMzCYrgqIBq/YsWwvLbTMFiA4kNlv7ouOR87z0n8xtGyiu34Z6";
		String  encode2 = "V01L1728TCJEAyb7zRu4VXdJMmXfYT+2iWE8IRwansPWTOpnaSAzoZ6+y0A6iPFmAdQgKmdwTtOamLBPVHf9IuEZCPQ0lUuzYwC6KyY8HeqQCbSPkBGnXE1Bg9h/QAj3i6TlSuLD4ilXQ6d9egKF2D7cL6jW9RhLCW3gQhnLYFTMiGM1kk=";
		String  encode3 = "V01L200Hh3q/02uDklaC8V/UOMOUBmtbVgwT4zI7hvWSPJRBVgfbLkaUKgaNiijZ551X9gsSNyWuide2B9AwLVjL8nGLU1vFECeVpAqbGyuRCKU6n8Oj1VdbiQXi9cS8b4HIFxUROqtHhP+kg3kAHd2eDM/4mlMzCYrgqIBq/YsWwvLbTMFiA4kNlv7ouOR87z0n8xtGyiu34Z6";

		DEC_T dec = new DEC_T();
		String dn = dec.Sm2Dec(encode2);
		System.out.println(dn);
	}
}
