/*
 * Resolves a host name to IP addresses by asking an HTTP DNS resolver, and keeps each non-empty
 * answer in memory under that host. init must run first, since it builds the cache map and the
 * OkHttp client, whose HttpDNSInterceptor swaps the request's host for resolver addresses.
 * requestIpFromDNS blocks the calling thread on the request and returns null on failure. getIps
 * answers from the cache when it can.
 */
package com.fenberix.voicelive.sdk.http;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDNS {

    private static final String TAG = "HttpDNS";

    private static HttpDNS sInstance;

    // host:ip:ip:........
    private Map<String, List<String>> mIps;

    /**
     * Query URL prefix; the host being resolved is appended as the host parameter. The interceptor
     * rewrites this URL's host on every call.
     */
    private String mUri = "http://" + HttpDNSInterceptor.IP_ARR[0] + "/YOUR_ACCOUNT_ID/d?host=";

    private Context mContext;

    private OkHttpClient mOkHttpClient;

    private HttpDNS() {
    }

    public static HttpDNS getInstance() {
        if (sInstance == null) {
            synchronized (HttpDNS.class) {
                if (sInstance == null) {
                    sInstance = new HttpDNS();
                }
            }
        }

        return sInstance;
    }

    public void init(Context context) {
        mContext = context;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reading, writing and connecting to the resolver each time out after 5 seconds.
        builder.readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpDNSInterceptor());
        mOkHttpClient = builder.build();

        mIps = new HashMap<>();
    }

    /**
     * Sends a synchronous GET to the resolver, parses the JSON reply and caches the IP list under
     * address. Each failure returns null and leaves the cache untouched: a null address, an
     * IOException, a non-2xx status, an unreadable body, unparseable JSON, or a missing or empty
     * ips list.
     */
    public List<String> requestIpFromDNS(String address) {
        if (address == null) {
            LogUtil.d(TAG, "host is null");
            return null;
        }

        LogUtil.d(TAG, "host:" + address);
        Request request = new Request.Builder()
                .get()
                .url(buildUrl(address))
                .build();

        Call call = mOkHttpClient.newCall(request);

        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            LogUtil.d(TAG, "response is null");
            return null;
        }

        if (!response.isSuccessful()) {
            LogUtil.d(TAG, "request fail");
            return null;
        }

        String result = null;
        try {
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result == null) {
            LogUtil.d(TAG, "body is bad");
            return null;
        }
        
        HttpDNSResp httpDNSResp = getHttpDNSResp(result);
        if (httpDNSResp == null) {
        	LogUtil.d(TAG, "resolve json error");
        	return null;
        }
        LogUtil.d(TAG, "HttpDNSResp:" + httpDNSResp.toString());
        
        if (httpDNSResp.getIps() == null || httpDNSResp.getIps().size() == 0) {
        	LogUtil.d(TAG, "ip is empty");
        	return null;
        }
        
        // A later lookup of the same address replaces the cached list.
        mIps.put(address, httpDNSResp.getIps());
        
        return httpDNSResp.getIps();
    }

    @SuppressWarnings("unused")
	public List<String> getIps(String address) {
    	List<String> result = mIps.get(address);
    	if (result != null && result.size() > 0) {
    		return result;
    	}
        return requestIpFromDNS(address);
    }

    private String buildUrl(String host) {
        StringBuilder builder = new StringBuilder();
        builder.append(mUri)
            .append(host);

        return builder.toString();
    }

    public static HttpDNSResp getHttpDNSResp(String json) {
    	
    	HttpDNSResp httpDNSResp = new HttpDNSResp();
    	
    	JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "bad json");
            return null;
        }
        
        try {
        	String host = jsonObject.getString("host");
        	httpDNSResp.setHost(host);
        } catch (JSONException e) {
        	e.printStackTrace();
        	LogUtil.d(TAG, "host:" + e.getMessage());
        }
        
        try {
			JSONArray jsonArray = jsonObject.getJSONArray("ips");
			List<String> ips = new ArrayList<String>();
			for (int i=0; i<jsonArray.length(); i++) {
				String ip = jsonArray.getString(i);
				ips.add(ip);
			}
			
			httpDNSResp.setIps(ips);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.d(TAG, "ips:" + e.getMessage());
		}

        return httpDNSResp;
    }
}
