/*
 * Shared constants for the CDN lookup and error report requests: the request paths, the fixed SDK
 * id, default host URLs, the kind name list for the library's own lookup, and a factory that turns
 * a bare host into the report URL on port 8083.
 */
package com.prinodor.cdns;

import java.util.ArrayList;
import java.util.List;

public class CdnConfig {
    public static final String REQ_PATH_ERR_REPORT = "/report/config";
    public static final String REQ_PATH_CDN = "/query/local/config";
    public static final String CDN_SDK_ID = "100077";

    public static final List<String> DEF_CDN_HOSTS;
    public static final List<String> CDN_SELF_KIND_NAME;
    public final static String CDN_KEY_DNS_ACCESS="dns_access";

    public static final UrlFactory REPORT_URL_FAC = new UrlFactory() {
        @Override
        public String createUrl(String host) {
            return "http://"+host+":8083"+REQ_PATH_ERR_REPORT;
        }
    };

    static{
        DEF_CDN_HOSTS = new ArrayList<>(2);
        DEF_CDN_HOSTS.add("http://s01.cdn.example:8083");
        DEF_CDN_HOSTS.add("http://s02.cdn.example.example:8083");

        CDN_SELF_KIND_NAME = new ArrayList<>(1);
        CDN_SELF_KIND_NAME.add(CDN_KEY_DNS_ACCESS);
    }
}
