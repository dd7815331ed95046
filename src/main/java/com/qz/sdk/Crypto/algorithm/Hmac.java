/*
 * Holds Base64 helpers and HMAC routines. initMacKey generates a random HmacSHA256 key and returns
 * it as Base64 text. encryptHMAC computes a MAC over the data with the key string's bytes, using
 * the algorithm named by type, e.g. "HmacSHA256". Base64.DEFAULT wraps the encoded text with line
 * breaks, so the returned strings contain newlines.
 */
package com.qz.sdk.Crypto.algorithm;

import android.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {

	/**
	 * <p>
	 * BASE64解码
	 * </p>
	 * 
	 * 
	 * @return byte[]
	 */
	public static byte[] decryptBASE64(String key) throws Exception
	{
		return Base64.decode(key,Base64.DEFAULT);
	}

	/**
	 * <p>
	 * BASE64编码
	 * </p>
	 * 
	 * @return String
	 */
	public static String encryptBASE64(byte[] key) throws Exception
	{
		return Base64.encodeToString(key, Base64.DEFAULT);
	}

	/*
	 * 初始化HMAC密钥
	 */
	public static String initMacKey() throws Exception
	{
		KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA256");

		SecretKey secretKey = keyGenerator.generateKey();
		return encryptBASE64(secretKey.getEncoded());
	}
	
	/**
	 * HMAC加密，算法由type指定
	 */
	public static byte[] encryptHMAC(byte[] data, String key, String type) throws Exception
	{
		// getBytes uses the platform default charset, so the same key string could give different
		// key bytes on another charset.
		SecretKey secretKey = new SecretKeySpec(key.getBytes(), type);
		// Throws NoSuchAlgorithmException when type names no available Mac algorithm.
		Mac mac = Mac.getInstance(secretKey.getAlgorithm());
		mac.init(secretKey);
		return mac.doFinal(data);
	}
}
