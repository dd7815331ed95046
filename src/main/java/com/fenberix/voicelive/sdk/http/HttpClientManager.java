/*
 * Runs the SDK's HTTP requests on a cached thread pool through one shared Apache
 * DefaultHttpClient, and posts every result back to the Android main thread through a Handler. The
 * public methods hand off to private workers that build a GET, a JSON POST, a form POST or a
 * binary POST, execute it, and pass the response to deliveryResult or, for binary posts, to
 * deliveryResult_tlv. Text requests end in onSuccess(String) or onFailed with a code. Binary posts
 * go to an address looked up through HttpAddress, and their reply is decoded as a TLV header plus
 * body. On any failure of a binary post, that address is dropped and the same bytes are posted
 * again.
 */
package com.fenberix.voicelive.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.config.SysConfigFactory;
import com.fenberix.voicelive.sdk.tlv.TlvAccessHeader;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientManager {

    private final String TAG = HttpClientManager.class.getSimpleName();
    
    /**
     * Created lazily by getInstance; volatile so the double-checked lock below sees a fully built
     * instance.
     */
    private static volatile HttpClientManager mInstance;
    /**
     * Zero-length array used only as the monitor while the instance is created.
     */
    private static final byte sInstanceLock[] = new byte[0];

    /**
     * Cap for the whole pool; each route is held to 10 connections in the static block.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 30;
    /**
     * 20 seconds, used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

    /**
     * Shared by requests from every worker thread; the ThreadSafeClientConnManager built below
     * lets them use it at the same time.
     */
    private static DefaultHttpClient mHttpClient;

    /**
     * Both are set in the constructor: the handler posts callbacks to the main looper, and the
     * executor runs each request on a pooled thread.
     */
    private Handler mHandler = null;
    private Executor mExecutor = null;

    static {
        // Waits at most 1000 ms for a free pooled connection and uses HTTP/1.1 with UTF-8.
        // Stale-connection checks and automatic redirects are off, so a 3xx reply reaches the
        // delivery methods as a non-200 status.
        BasicHttpParams httpParams = new BasicHttpParams();
        ConnManagerParams.setTimeout(httpParams, 1000);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpProtocolParams.setUserAgent(httpParams, "Android client");
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

        // http uses port 80 by default; https uses 443 with the socket factory built below.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // If the key store or the SSL setup throws, the exception is dropped and only the http
        // scheme is registered.
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store; sockets are made from sslContext
            // below, whose trust comes from the system defaults, not from this store.
            trustStore.load(null, null);
            MySSLSocketFactory socketFactory = new MySSLSocketFactory(trustStore);
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", socketFactory, 443));
        } catch (Exception e) {
        }
        // A thread-safe pool, so the concurrent executor tasks can share mHttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        mHttpClient = new DefaultHttpClient(cm, httpParams);
    }
    /**
     * Apache SSL socket factory whose sockets come from a TLS SSLContext, with a trust manager
     * that forwards each check to the platform's default X509 trust manager.
     */
    private static class MySSLSocketFactory extends SSLSocketFactory {   
        
        /**
         * Field initializers run after super and before the rest of the constructor body, so the
         * context exists when init is called at the end of the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");   
     
        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {   
            super(truststore);   

            // delegate certificate checks to the system's default trust manager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            trustManagerFactory.init((KeyStore) null);
            // Only the first manager returned is used; each check below passes its arguments to it
            // unchanged.
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
     
            TrustManager tm = new X509TrustManager() {   
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {   
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }   
     
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {   
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }   
     
                public X509Certificate[] getAcceptedIssuers() {   
                    return defaultTrustManager.getAcceptedIssuers();   
                }   
            };   
     
            // No key managers are given, so the client presents no certificate of its own; the
            // random source is the default.
            sslContext.init(null, new TrustManager[] { tm }, null);   
        }   
     
        /**
         * Both socket-creation paths use sslContext, so the handshake is checked by the forwarding
         * trust manager above rather than by the key store passed to super.
         */
        @Override   
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {   
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);   
        }   
     
        @Override   
        public Socket createSocket() throws IOException {   
            return sslContext.getSocketFactory().createSocket();   
        }   
    } 
    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the locked re-check stops two threads that both saw null from building two instances.
     */
    public static HttpClientManager getInstance() {
        if (mInstance == null) {
            synchronized (sInstanceLock) {
                if (mInstance == null) {
                    mInstance = new HttpClientManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way in. Looper.getMainLooper makes every callback run on
     * the main thread, whichever worker finished the request.
     */
    private HttpClientManager() {
        mHandler = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newCachedThreadPool();
    }
    
    /**
     * Each worker has the same shape: it builds the request inside a Runnable and executes it on a
     * pool thread. When execute throws an IOException, httpResponse stays null, and the delivery
     * method reports that as a failure.
     */
    private void _httpGet(final String url, final ResultCallback resultCallback) {
    	Runnable getThread = new Runnable() {
    		public void run() {
    			HttpGet httpGet = new HttpGet(url);
    			HttpResponse httpResponse = null;
    			try {
    				httpResponse = mHttpClient.execute(httpGet);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			deliveryResult(httpResponse, resultCallback);
    		}
    	};
    	mExecutor.execute(getThread);
    }

    private void _httpPostBody(final String host, final byte[] datas, final ResultCallback resultCallback) {
    	Runnable postBodyThread = new Runnable() {
    		public void run() {
    			String ip = HttpAddress.getInstance().getIpAdress(host);
    			String url = null;
    			if (ip != null) {
    				url = "http://" + ip + ":" + SysConfigFactory.getInstance().getHttpPort() + "/index";
    			} else {
    				url = "http://" + host + ":" + SysConfigFactory.getInstance().getHttpPort() + "/index";
    			}
    			LogUtil.d(TAG, "httpPostBody url:" + url);
    			HttpPost httpPost = new HttpPost(url);
    			ByteArrayEntity entity = new ByteArrayEntity(datas);
    			entity.setContentType("application/octet-stream");
    			httpPost.setEntity(entity);
    			// When the URL holds an IP, the name that was asked for goes in the Host header.
    			if (ip != null) {
    				httpPost.addHeader("host",host);
    			}
    			HttpResponse httpResponse = null;
    			try {
    				httpResponse = mHttpClient.execute(httpPost);
    			} catch (IOException e) {
    				e.printStackTrace();
    				LogUtil.d(TAG, "httpPostBody e=" + e.getMessage());
    			}
    			// host and ip travel with the payload, so a failed reply can drop that address and
    			// resend the same bytes.
    			deliveryResult_tlv(host,ip,datas,httpResponse, resultCallback);
    		}
    	};
    	mExecutor.execute(postBodyThread);
    }
    
    /**
     * Sends jsonString as a UTF-8 application/json body and reports the reply text through
     * deliveryResult.
     */
    private void _httpPostJson(final String url, final String jsonString, final ResultCallback resultCallback) {
    	Runnable postJsonThread = new Runnable() {
    		public void run() {
    			HttpPost httpPost = new HttpPost(url);
    			HttpResponse httpResponse = null;
    			StringEntity stringEntity = null;
    			try {
    				stringEntity = new StringEntity(jsonString, "utf-8");
    			} catch (UnsupportedEncodingException e1) {
    				e1.printStackTrace();
    			}
    			stringEntity.setContentEncoding("utf-8");
    			stringEntity.setContentType("application/json");
    			httpPost.setEntity(stringEntity);
    			try {
    				httpResponse = mHttpClient.execute(httpPost);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			deliveryResult(httpResponse, resultCallback);
    		}
    	};
    	mExecutor.execute(postJsonThread);
    }

    /**
     * Each map entry becomes one form field, URL-encoded as UTF-8; an empty map sends the POST
     * with no body.
     */
    private void _httpPost(final String url, final Map<String, String> postDatas, final ResultCallback resultCallback) {
    	Runnable postThread = new Runnable() {
    		public void run() {
    			HttpPost httpPost = new HttpPost(url);
    			List<NameValuePair> postDataList = new ArrayList<NameValuePair>();
    			for (Entry<String, String> entry : postDatas.entrySet()) {
    				String key = entry.getKey();
    				String value = entry.getValue();
    				NameValuePair nameValuePair = new BasicNameValuePair(key, value);
    				postDataList.add(nameValuePair);
    			}
    			if (postDataList.size() > 0) {
    				UrlEncodedFormEntity formEntity = null;
    				try {
    					formEntity = new UrlEncodedFormEntity(postDataList, "utf-8");
    				} catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}
    				httpPost.setEntity(formEntity);
    			}
    			HttpResponse httpResponse = null;
    			try {
    				httpResponse = mHttpClient.execute(httpPost);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			deliveryResult(httpResponse, resultCallback);
    		}
    	};
    	mExecutor.execute(postThread);
    }
    
    /**
     * The four public methods only forward to the private workers; each returns at once, before
     * its request runs.
     */
    public void httpGet(String url, ResultCallback resultCallback) {
        _httpGet(url, resultCallback);
    }

    /**
     * Despite its name, url is used as a host name here, because _httpPostBody builds the full URL
     * itself.
     */
    public void httpPostBody(String url, byte[] datas, ResultCallback resultCallback) {
        _httpPostBody(url, datas, resultCallback);
    }

    public void httpPostJson(String url, String jsonString, ResultCallback resultCallback) {
        _httpPostJson(url, jsonString, resultCallback);
    }

    public void httpPost(String url, Map<String, String> postDatas, ResultCallback resultCallback) {
        _httpPost(url, postDatas, resultCallback);
    }

    /**
     * Retry step for binary posts. With ip null, the request went to the host name, so that host
     * is removed and the next host HttpAddress offers gets the same payload; when none is left,
     * the callback gets -1. With an ip, only that host and ip pair is removed and the post goes to
     * the same host again, where the address lookup runs anew. Each retry runs as a new executor
     * task.
     */
    private void dealHostAndIp(String host, String ip, byte[] datas, ResultCallback resultCallback){
    	if (ip == null){//访问域名
    		//移除host
    		HttpAddress.getInstance().removeHost(host);
			String newHost = HttpAddress.getInstance().getHostAddress();
			if (newHost != null){
				_httpPostBody(newHost, datas, resultCallback);//访问重写的域名
			}else {
				sendFailedTimeOut(resultCallback);
			}
			
    	}else{//访问ip
    		//移除host   ip
    		HttpAddress.getInstance().removeHostIp(host, ip);
    		_httpPostBody(host, datas, resultCallback);//再次访问host
    	}
    }
    
    /**
     * Every failure path here ends in dealHostAndIp rather than onFailed, so a binary post reports
     * failure only when dealHostAndIp finds no host left. On a 200 reply the body is split into a
     * HEADER_LENGTH-byte header and the rest. For a body of HEADER_LENGTH + 40 bytes,
     * decodeTlvSignal gets the last 40 bytes.
     */
    private void deliveryResult_tlv(String host, String ip, byte[] datas, HttpResponse httpResponse, ResultCallback resultCallback) {
        if (httpResponse == null) {
        	LogUtil.d(TAG, "deliveryResult_tlv null");
        	dealHostAndIp(host, ip, datas, resultCallback);
        } else {
        	LogUtil.d(TAG, "deliveryResult_tlv StatusCode:"+ httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    try {
                    	byte[] data = toByteArray(httpEntity.getContent());
                    	byte[] dataHeader = subBytes(data, 0, TlvAccessHeader.HEADER_LENGTH);
                    	TlvAccessHeader header = null;
						try {
							header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class,dataHeader, YayaVoiceLive.sTlvStore);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
                		// If decodeHeader threw one of the two reflection exceptions, header is
                		// still null here, and the resulting NullPointerException is sent to
                		// dealHostAndIp by the outer catch.
                		header.setModuleId(2);
                        // A body shorter than HEADER_LENGTH makes subBytes throw, here or at the
                        // header split above, and that also falls to the outer catch.
                        byte[] dataBodyNew = subBytes(data, TlvAccessHeader.HEADER_LENGTH, data.length-TlvAccessHeader.HEADER_LENGTH);
                        TlvSignal tlvSignal = TlvCodecUtil.decodeTlvSignal(header, dataBodyNew, YayaVoiceLive.sTlvStore);
                        if(tlvSignal!=null){
                        	// The signal gets a fresh header carrying the decoded fields,
                        	// including module id 2, which was set above.
                        	TlvAccessHeader header2 = new TlvAccessHeader();
                            header2.setVersion(header.getVersion());
                            header2.setModuleId(header.getModuleId());
                            header2.setMsgCode(header.getMsgCode());
                            header2.setEncrypted(header.getEncrypted());
                            header2.setMsgId(header.getMsgId());
                            header2.setLength(header.getLength());
                            tlvSignal.setHeader(header2);
                        }
                        // The static type is TlvSignal, so the Object overload runs and
                        // onSuccess(Object) is called, with null when decodeTlvSignal returned
                        // null.
                        sendSuccessStringCallback(tlvSignal, resultCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        dealHostAndIp(host, ip, datas, resultCallback);
                    } catch (Exception e) {
                        // A reply too short for its header, or a header that can't be decoded.
                        e.printStackTrace();
                        dealHostAndIp(host, ip, datas, resultCallback);
                    }
                } else {
                	LogUtil.d(TAG, "deliveryResult_tlv entity=null");
                	dealHostAndIp(host, ip, datas, resultCallback);
                }
            } else {
            	LogUtil.d(TAG, "deliveryResult_tlv !=200");
            	consume(httpResponse);
            	dealHostAndIp(host, ip, datas, resultCallback);
            }
        }
    }
    
    /**
     * Failure codes: -1 when no response arrived or its body could not be read, the HTTP status
     * for non-200 replies, and 200 with the empty-data message when the entity is missing.
     */
    private void deliveryResult(HttpResponse httpResponse, ResultCallback resultCallback) {
        if (httpResponse == null) {
            sendFailedTimeOut(resultCallback);
        } else {
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    try {
                        // Reads the whole body as UTF-8 text, which is what onSuccess(String)
                        // receives.
                        String result = EntityUtils.toString(httpEntity, "utf-8");
                        sendSuccessStringCallback(result, resultCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendFailedTimeOut(resultCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendFailedTimeOut(resultCallback);
                    }
                } else {
                    sendFailedResultNull(httpResponse.getStatusLine().getStatusCode(), resultCallback);
                }
            } else {
                consume(httpResponse);
                sendFailedResult(httpResponse.getStatusLine().getStatusCode(), resultCallback);
            }
        }
    }

    /**
     * Code -1 marks a failure that has no HTTP status: no response, an unreadable body, or no host
     * left to retry.
     */
    private void sendFailedTimeOut(final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onFailed(-1, "请求失败");
            }
        });
    }

    private void sendFailedResult(final int statusCode, final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onFailed(statusCode, "请求失败");
            }
        });
    }

    /**
     * Like sendFailedResult, but with the message used when a 200 reply has no entity.
     */
    private void sendFailedResultNull(final int statusCode, final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onFailed(statusCode, "数据返回空");
            }
        });
    }

    @SuppressWarnings("unused")
	private void sendFailedStringCallback(final int statusCode, final String result, final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onFailed(statusCode, result);
            }
        });
    }

    /**
     * Each send method posts to mHandler, so the callback runs on the main thread after the
     * worker's run returns, not on the pool thread.
     */
    private void sendSuccessStringCallback(final String result, final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onSuccess(result);
            }
        });
    }

    private void sendSuccessStringCallback(final Object object, final ResultCallback resultCallback) {
        mHandler.post(new Runnable() {
            public void run() {
                resultCallback.onSuccess(object);
            }
        });
    }

    /**
     * Both onSuccess forms must be implemented: text requests call the String form, and binary
     * posts call the Object form with a TlvSignal.
     */
    public abstract static class ResultCallback {
        public abstract void onSuccess(Object t);
        public abstract void onFailed(int statusCode, String result);
        public abstract void onSuccess(String result);
        	
    }
    
    @SuppressWarnings("unused")
	private static String binary(byte[] bytes, int radix){    
        return new BigInteger(1, bytes).toString(radix);//这里的1代置正数    
    }

    /**
     * Reads out the body of a reply that is not used, which hands its pooled connection back.
     */
    private static void consume(HttpResponse httpResponse) {
        try {
            if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 and returns exactly the bytes read; an empty
     * body gives an empty array.
     */
    private static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] data  = new byte[4096];
        int count=-1;
        while((count=inputStream.read(data,0,4096))!=-1)
            result.write(data, 0, count);
        result.close();
        return result.toByteArray();
    } 
    
    /**
     * Copies count bytes starting at begin, and throws if count is negative or the range runs past
     * src. For example, begin 10 with count 5 needs src.length of at least 15.
     */
    private static byte[] subBytes(byte[] src, int begin, int count) { 
    	  byte[] bs = new byte[count]; 
    	  System.arraycopy(src, begin, bs, 0, count); 
    	  return bs; 
    } 


}
