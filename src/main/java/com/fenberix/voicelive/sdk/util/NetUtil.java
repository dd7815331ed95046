/*
 * Resolves a host name to the text of one IP address, returning null when the host is unknown.
 */
package com.fenberix.voicelive.sdk.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {
	/**
	 * 有就访问之后的信息
	 * 没有就为空
	 * @param name
	 * @return
	 */
    public static String GetInetAddressIp(String name) {
        String ip = null;
        try {
            // May block while a network lookup runs.
            ip = InetAddress.getByName(name).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ip = null;
        }
        return ip;
    }
}
