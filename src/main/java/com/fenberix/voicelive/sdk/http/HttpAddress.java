package com.fenberix.voicelive.sdk.http;

import com.fenberix.voicelive.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 域名解析管理类，对域名进行解析结果进行暂时缓存
 */
public class HttpAddress {

	private static volatile HttpAddress sHttpAddress;
	private final String TAG = "HttpAddress";

	private Map<String, List<String>> mMap = new HashMap<String, List<String>>();

	private final String KEY_HOST = "address";
	private final String KEY_IP = "ip";

	private Executor mExecutor = Executors.newSingleThreadExecutor();

	private HttpAddress() {

	}

	public static HttpAddress getInstance() {
		if (sHttpAddress == null) {
			synchronized (HttpAddress.class) {
				if (sHttpAddress == null) {
					sHttpAddress = new HttpAddress();
				}
			}
		}

		return sHttpAddress;
	}

	/** 获取可用的地址 */
	public synchronized String getHostAddress() {
		// Returns whichever key HashMap iterates first, which is not insertion order. Returns null
		// until some host has been resolved.
		for (String host : mMap.keySet()) {
			return host;
		}
		return null;
	}

	/** 获取可用的地址 */
	public synchronized String getIpAdress(String host) {
		// Returns null if the host is unknown or its list is empty; otherwise returns the first IP
		// in the list.
		if (mMap.get(host) != null && mMap.get(host).size() > 0) {
			return mMap.get(host).get(0);
		}
		return null;
	}

	/** 删除不可用的域名 */
	public synchronized void removeHost(String host) {
		mMap.remove(host);
	}

	/** 删除不可用的ip */
	public synchronized void removeHostIp(String host, String ip) {
		// The host may have been removed or never resolved meanwhile.
		if (mMap.get(host) != null) {
			mMap.get(host).remove(ip);
		}
	}

	/** 添加数据 */
	public void addHost(String host) {

		hostToIp(host);
	}

    /** 添加数据 */
    public void addHost(List<String> hosts) {
		LogUtil.d(TAG, "addHost");

		if(hosts == null || hosts.size() == 0)
        {
            return;
        }

        LogUtil.d(TAG, "addHost:" + hosts.toString());

        for (String host : hosts)
        {
            hostToIp(host);
        }

    }

	/**
	 * The lookup runs on the single background thread, so hosts resolve one at a time in
	 * submission order. mMap is filled only after this method has returned.
	 */
	public void hostToIp(final String host)
	{
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {

				List<String> ips = HttpDNS.getInstance().requestIpFromDNS(
						host);
				// A repeated host overwrites its earlier IP list. The map is shared with the
				// callers' threads, so it is written under the same lock as they read it.
				synchronized (HttpAddress.this) {
					mMap.put(host, ips);
				}

			}
		});
	}

}
