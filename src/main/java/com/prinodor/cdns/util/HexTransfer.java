/*
 * Converts between byte arrays and lowercase hex strings, two characters per byte.
 */
package com.prinodor.cdns.util;

/**
 * 16进制相关操作类
 */
public class HexTransfer {

	/**
	 * 字节数组转换为16进制字符串
	 */
	public static String byteArr2HexStr(byte[] ib){
    	int ibLen = ib.length;
		StringBuffer strBuf = new StringBuffer(ibLen * 2);
		for(int i = 0; i < ibLen; ++i){
			int itemVal = ib[i];
			// Maps a signed byte into 0..255, e.g. -1 becomes 255, written "ff"; values under 16
			// get a leading zero to keep two characters.
			while(itemVal < 0){
				itemVal += 256;
			}
			if(itemVal < 16){
				strBuf.append("0");
			}
			strBuf.append(Integer.toString(itemVal, 16));
		}
		return strBuf.toString();
    }
	
	/**
	 * 16进制字符串转换为字节数组
	 */
	public static byte[] hexStr2ByteArr(String is){
    	
    	byte[] isBytes = is.getBytes();
    	int isBytesLen = isBytes.length;
    	byte[] result = new byte[isBytesLen/2];
    	
        // Expects an even number of hex characters; each pair is parsed in base 16 and narrowed,
        // so "ff" becomes (byte)-1.
        for(int i = 0; i < isBytesLen; i += 2){
        	String oneByteStr = new String(isBytes, i, 2);
        	result[i/2] = (byte)Integer.parseInt(oneByteStr, 16);
        }
        
        return result;
    }
}
