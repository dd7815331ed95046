/*
 * Command-line check of the hex and AES helpers: it turns CIPHER_TEXT_0 from hex into bytes,
 * decrypts them with the shared EncrypAES instance and prints the text as UTF-8.
 */
package com.prinodor.cdn.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Test {
	static  final String CIPHER_TEXT_0 = "7b7de5de4175c879708133c88ddf9433b46705f891bcece45628d09ada43853c63de704847376aff01ad6ab87f5bf87c1c23b3fe8f608b6d54e3c8db29811ab9c1bfa6f51d91b8068241a902d2bbbfd6";
	static  final String CIPHER_TEXT_1 = "25c6b86680f49a8a9c08199ea5a037dd1c866543f62ae29637a446ef6ef6ca268e84be34af9b394498a8f77fc4d1ca3e6663fda57d9726ef0f100493f0823c2cd3fa469f6069ed07a7884ec44ff64aba";
	public static void main(String[] args) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, UnsupportedEncodingException {
		// Decryption throws BadPaddingException if the text was made with another key, and main
		// passes it on.
		byte[] bytes = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(CIPHER_TEXT_0));
		String src = new String(bytes,"utf-8");
		System.out.println(src);
	}


}
