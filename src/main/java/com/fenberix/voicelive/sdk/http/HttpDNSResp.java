package com.fenberix.voicelive.sdk.http;

import java.util.List;

/**
 * One HttpDNS answer: the host asked for and its IPs.
 */
public class HttpDNSResp {

    private String host;

    private List<String> ips;

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    @Override
    public String toString() {
        return "HttpDNSResp{" + "host='" + host + '\'' + ", ips=" + ips + '}';
    }
}
