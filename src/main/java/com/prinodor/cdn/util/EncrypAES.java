/*
 * Provides one shared AES cipher pair built from a 16-byte key derived from defaultKey. Encrytor
 * turns a UTF-8 string into ciphertext bytes and Decryptor reverses it, while HexTransfer carries
 * those bytes as hex text. The constructor runs once during class initialization, so both ciphers
 * are set up before getInstance returns. Cipher objects hold state, and the instance shares them
 * across all callers.
 */
package com.prinodor.cdn.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncrypAES {

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    private static final String KEY_NAME = "AES";

    // mode + padding
    private static final String TRANSFORMATION = "AES";
    private static String defaultKey = "YOUR_AES_KEY";

    private EncrypAES(String skey) {
        if(skey == null){
            skey = defaultKey;
        }

        byte[] raw = null;

        try {
            raw = skey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // 密钥补齐或截断为16字节
        byte[] enCodeFormat = new byte[16];
        // Bytes past 16 are dropped and shorter keys keep trailing zeros, so a 12-byte key gives
        // its 12 bytes followed by 4 zero bytes; 16 bytes means AES-128.
        for (int i = 0; i < raw.length && i < enCodeFormat.length; i++) {
            enCodeFormat[i] = raw[i];
        }
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, KEY_NAME);

        try {
            encryptCipher = Cipher.getInstance(TRANSFORMATION);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher = Cipher.getInstance(TRANSFORMATION);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();

        }
    }
    
    /**
     * Declared after defaultKey, so static initialization has already set the key string when this
     * constructor runs.
     */
    private static EncrypAES instance = new EncrypAES(defaultKey);
    
    
    public static EncrypAES getInstance() {
        return instance;
    }
    

    // 加密
    public byte[] Encrytor(String str) throws InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] src = null;

        try {
            src = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // doFinal finishes the operation and resets the cipher, so the same instance can serve the
        // next call.
        byte[] result = encryptCipher.doFinal(src);

        return result;

    }

    // 解密
    public byte[] Decryptor(byte[] str) throws InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        byte[] result = decryptCipher.doFinal(str);

        return result;
    }

}
