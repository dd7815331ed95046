package com.qz.sdk.Crypto.algorithm;

import android.util.Base64;

/**
 * 描述：BASE64<br>
 */

public class Base64Utils
{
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
		// Base64.DEFAULT inserts a newline every 76 characters and ends the output with one.
		return Base64.encodeToString(key,Base64.DEFAULT);
	}
}
