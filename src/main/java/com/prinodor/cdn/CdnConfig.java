/*
 * Holds the shared constants for the CDN lookup. These are the SDK id and kind name used when
 * asking for the library's own hosts, the request paths for that lookup and for error reports, and
 * the factory that builds report urls.
 */
package com.prinodor.cdn;

import com.prinodor.cdns.UrlFactory;

import java.util.ArrayList;
import java.util.List;

public class CdnConfig {
	/** cdn sdk id */
	public static final String CDN_SDK_ID = "100077";
	/** cdn sdk 的维度名 */
	public static final String CDN_KEY_DNS_ACCESS = "dns_access";
	
	/** 维度名列表，用于查询自我cdn */
	public static final List<String> CDN_SELF_KIND_NAME;
	/** 查询自我cdn地址时用的默认地址 */
	public static final List<String> DEF_CDN_HOSTS = new ArrayList<String>(2);
	/** 查询自我cdn地址时用的请求路径 */
	public static final String REQ_PATH_CDN = "/query/local/config";
	/** 上报异常地址用的请求路径 */
	public static final String REQ_PATH_ERR_REPORT = "/report/config";
	/** 上报异常地址的接口地址创建器 */
	public static final UrlFactory REPORT_URL_FAC = new UrlFactory() {
		@Override
		public String createUrl(String host) {
			return "http://" + host + ":8083" + REQ_PATH_ERR_REPORT;
		}
	};
	
	
	static{
		DEF_CDN_HOSTS.add("http://s01.cdn.example:8083");
		DEF_CDN_HOSTS.add("http://s02.cdn.com.example:8083");
		CDN_SELF_KIND_NAME = new ArrayList<String>(1);
		CDN_SELF_KIND_NAME.add(CDN_KEY_DNS_ACCESS);
	}
	
}
