package com.fenberix.voicelive.sdk.http;

import com.fenberix.okhttp.HttpUrl;
import com.fenberix.okhttp.Interceptor;
import com.fenberix.okhttp.Request;
import com.fenberix.okhttp.Response;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.IOException;

/**
 * Tries the three fixed resolver addresses in order and returns the first successful response. The
 * third response is returned whatever its status. An IOException from any attempt propagates and
 * skips the remaining addresses.
 */
public class HttpDNSInterceptor implements Interceptor {

	private static final String TAG = "HttpDNSInterceptor";

    private static final String[] IP_ARR = {"203.107.1.67", "203.107.1.33", "203.107.1.1"};

    /**
     * String.replace swaps every occurrence in the whole URL, including path and query, not only
     * the host part.
     */
    private static String replaceHost(String url, String host, String ip) {
        return url.replace(host, ip);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        String urlStr = url.toString();
        String newUrl = replaceHost(urlStr, host, IP_ARR[0]);
        LogUtil.d(TAG, "url:" + newUrl);
        Request newRequest = request.newBuilder().url(newUrl).build();

        Response response = chain.proceed(newRequest);
        if (response.isSuccessful()) {
            return response;
        }

        newUrl = replaceHost(newUrl, IP_ARR[0], IP_ARR[1]);
        LogUtil.d(TAG, "url:" + newUrl);
        newRequest = request.newBuilder().url(newUrl).build();
        response = chain.proceed(newRequest);
        if (response.isSuccessful()) {
            return response;
        }

        newUrl = replaceHost(newUrl, IP_ARR[1], IP_ARR[2]);
        LogUtil.d(TAG, "url:" + newUrl);
        newRequest = request.newBuilder().url(newUrl).build();
        response = chain.proceed(newRequest);

        return response;
    }
}
