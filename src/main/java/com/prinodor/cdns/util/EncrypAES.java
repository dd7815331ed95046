/*
 * Wraps one AES encrypt cipher and one AES decrypt cipher, both initialised once in the
 * constructor from the same key bytes derived from a fixed string. Encrytor turns UTF-8 text into
 * cipher bytes and Decryptor reverses it; Test pairs Decryptor with HexTransfer to read hex text.
 */
package com.prinodor.cdns.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncrypAES {
	
	private static String defaultKey = "YOUR_AES_KEY";
	
	/**
	 * Built eagerly at class load, so the constructor runs once, with defaultKey.
	 */
	private static EncrypAES instance = new EncrypAES(defaultKey);
	
	public static EncrypAES getInstance(){
		return instance;
	}
	
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	
	private EncrypAES(String key){
		
		if(key == null){
			key = defaultKey;
		}
		
		byte[] bytes = null;
		try {
			bytes = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// AES key is the first 16 bytes of the key string, zero-padded
		byte[] uniqueBytes = new byte[16];
        
        // Key strings shorter than 16 bytes leave trailing zero bytes, and longer ones are cut at
        // 16, giving a 128-bit key.
        for(int i = 0; i < bytes.length && i < 16; ++i){
        	uniqueBytes[i] = bytes[i];
        }
		
		SecretKeySpec spec = new SecretKeySpec(uniqueBytes, "AES");
		
		// If any of these throw, the exception is only printed and a cipher stays null, so later
		// Encrytor or Decryptor calls throw NullPointerException.
		try {
			encryptCipher = Cipher.getInstance("AES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, spec);
			decryptCipher = Cipher.getInstance("AES");
			decryptCipher.init(Cipher.DECRYPT_MODE, spec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
	}
	
	public byte[] Encrytor(String content) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		
		byte[] resultBytes = null;
		
		byte[] bytes = null;
		try {
			bytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		resultBytes = encryptCipher.doFinal(bytes);
		
		return resultBytes;
	}
	
	public byte[] Decryptor(byte[] encrypBytes) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException{
		return decryptCipher.doFinal(encrypBytes);
	}
	
	
}
