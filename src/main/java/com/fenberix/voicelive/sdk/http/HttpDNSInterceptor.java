package com.fenberix.voicelive.sdk.http;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.IOException;

/**
 * Tries the three resolver addresses of the setting in order and returns the first successful response. The
 * third response is returned whatever its status. An IOException from any attempt propagates and
 * skips the remaining addresses.
 */
public class HttpDNSInterceptor implements Interceptor {

	private static final String TAG = "HttpDNSInterceptor";

    /**
     * Setting that names the three resolver addresses, comma-separated, each an IP with an
     * optional port (for example 127.0.0.1:8053); the public resolvers are its default.
     */
    public static final String RESOLVERS_PROPERTY = "yaya.httpdns.resolvers";

    static final String[] IP_ARR = System.getProperty(RESOLVERS_PROPERTY,
            "203.107.1.67,203.107.1.33,203.107.1.1").split(",");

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
        // With a port in the URL, the host text to swap includes it.
        String host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
        String urlStr = url.toString();
        String newUrl = replaceHost(urlStr, host, IP_ARR[0]);
        LogUtil.d(TAG, "url:" + newUrl);
        Request newRequest = request.newBuilder().url(newUrl).build();

        Response response = chain.proceed(newRequest);
        if (response.isSuccessful()) {
            return response;
        }
        // OkHttp refuses a second proceed while the failed response is still open.
        response.close();

        newUrl = replaceHost(newUrl, IP_ARR[0], IP_ARR[1]);
        LogUtil.d(TAG, "url:" + newUrl);
        newRequest = request.newBuilder().url(newUrl).build();
        response = chain.proceed(newRequest);
        if (response.isSuccessful()) {
            return response;
        }
        response.close();

        newUrl = replaceHost(newUrl, IP_ARR[1], IP_ARR[2]);
        LogUtil.d(TAG, "url:" + newUrl);
        newRequest = request.newBuilder().url(newUrl).build();
        response = chain.proceed(newRequest);

        return response;
    }
}
