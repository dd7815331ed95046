/*
 * Converts between byte arrays and lowercase two-digit hex strings, used to carry AES ciphertext
 * as text.
 */
package com.prinodor.cdn.util;

public class HexTransfer {
    public static String byteArr2HexStr(byte[] arrB) {
        int iLen = arrB.length;
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            // A byte of -1 becomes 255 after adding 256 and prints as ff; 10 prints as 0a because
            // of the zero padding below.
            int intTmp = arrB[i];
            while (intTmp < 0) {// 把负数转化为正数
                intTmp = intTmp + 256;
            }
            if (intTmp < 16) {// 小于0F的数需要在前面补0
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    public static byte[] hexStr2ByteArr(String strIn) {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;

        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
        byte[] arrOut = new byte[iLen / 2];
        // Needs an even number of ASCII hex characters; each pair such as "ff" parses to 255, and
        // the cast keeps the low byte, -1.
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }
}
