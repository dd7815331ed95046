/*
 * Finds working hosts and sends requests through them one host at a time, moving to the next host
 * when one fails. updateSelfAsync asks the lookup service for its own host list and saves it in a
 * CdnStore. reqCdnHosts asks the same service for per-kind host lists for an app and SDK id, and
 * keeps them in memory together with those ids. sendAppRequest and sendAppRequestHasDefaultHost
 * then try those hosts in order, so reqCdnHosts must succeed first. Every chain runs through
 * sendRequest and recursiveAsyncReq, which report failed hosts through sendErrorReport.
 */
package com.prinodor.cdn;

import android.content.Context;
import android.util.Patterns;

import com.prinodor.cdn.model.CdnReq;
import com.prinodor.cdn.model.CdnResp;
import com.prinodor.cdn.model.ErrReport;
import com.prinodor.cdn.model.ErrReportResp;
import com.prinodor.cdn.util.EncrypAES;
import com.prinodor.cdn.util.HexTransfer;
import com.prinodor.cdn.util.JsonUtil;
import com.prinodor.cdn.util.PrefCdnStore;
import com.prinodor.cdns.CdnCallback;
import com.prinodor.cdns.UrlFactory;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** 
 * cdn请求主类。使用流程：1 通过{@link #getInstance(Context)}获取实例。 
 * 2 调用{@link #updateSelfAsync(OkHttpClient, CdnCallback)} 更新自我cdn地址。
 * 3 调用{@link #reqCdnHosts(OkHttpClient, String, String, List, CdnCallback)}更新cdn地址。
 * 4 调用{@link #sendAppRequest(OkHttpClient, String, UrlFactory, Request, CdnCallback)}使用当前最新的cdn地址发送app请求
 */
public class YayaCdn {
	private static final String TAG = "YayaCdn";
	/**
	 * Set by the first getInstance(Context) call and never cleared; getInstance() returns null
	 * before that.
	 */
	private static YayaCdn singleton;
	
	/** 最近一次更新cdn地址的SDK id */
	private String mSdkId;
	
	/** 最近一次更新cdn地址的App id - Server id */
	private String mAppId;
	
	/** 响应“请求cdn地址”的请求的服务地址 */
	private String mReportHost;
	
	/** 缓存上一次的sdk配置 */
	private Map<String, List<String>> mCdnHosts;
	
	/** 默认的httpClient，在调用sendRequest没有设置httpClient时使用 */
	private OkHttpClient mDefaultClient;
	
	/**
	 * Static, but filled by the constructor with bare host names; the url factories add the
	 * scheme, port 8083 and path.
	 */
	private static List<String> DEF_CDN_HOSTS; 
	private CdnStore mSelfCdnStore;
	/**
	 * Base url for requests built in updateSelfAsync and reqCdnHosts; recursiveAsyncReq copies
	 * such a request and sets each host's own url on the copy.
	 */
	private static final String EMPTY_URL = "http://s01.cdn.example:8083"; 
	
	private YayaCdn(Context context) {
		DEF_CDN_HOSTS = new ArrayList<String>(2);
		DEF_CDN_HOSTS.add("s01.cdn.example");
		DEF_CDN_HOSTS.add("s02.cdn.example");
		mSelfCdnStore = PrefCdnStore.get(context);
	}
	
	/**
	 * 获取实例
	 * @param context 上下文
	 * @return YayaCdn的实例
	 */
	public static YayaCdn getInstance(Context context){
		// Later calls return the first instance and ignore their context.
		if (singleton==null) {
			singleton = new YayaCdn(context);
		}
		return singleton;
	}
	
	/**
	 * 获取已经创建的实例
	 * @return 已经创建的实例，如果没创建过，返回null
	 */
	public static YayaCdn getInstance(){
		return singleton;
	}
	

	/**
	 * 更新自我cdn地址表
	 */
	public void updateSelfAsync(OkHttpClient client, final CdnCallback callback){
		CdnLog.d(TAG, "updateSelfAsync");
		// A null app id, the fixed SDK id and the single kind dns_access ask the service for its
		// own hosts.
		CdnReq reqBean = CdnReq.create(null, CdnConfig.CDN_SDK_ID, CdnConfig.CDN_SELF_KIND_NAME);
		
		String plaintext;
		String requestData;
		try {
			plaintext = JsonUtil.toJson(reqBean);
			// The body is the JSON put through EncrypAES.Encrytor and then
			// HexTransfer.byteArr2HexStr; replies are read back with the reverse pair.
			requestData = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(plaintext));
			CdnLog.v(TAG, "prepare post");
			CdnLog.v(TAG, plaintext);
			CdnLog.v(TAG, requestData);
		} catch (Exception e) {
			// Any failure here returns before a request is made, and the callback is never called.
			e.printStackTrace();
			return;
		}

		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),requestData);
		// A matching url just goes on; otherwise the method logs and returns without calling the
		// callback.
		if(Patterns.WEB_URL.matcher(EMPTY_URL).matches()){
		}else{
			CdnLog.d(TAG, "empty url error:"+EMPTY_URL);
			return;
		}
		Request req;
		try {
			req = new Request.Builder().post(requestBody).url(EMPTY_URL).build();
		} catch (Exception e) {
			CdnLog.w(TAG, "cdn exception-0:"+e.getMessage());
			return;
		}
		if(req==null){
			return;
		}
		//按顺序尝试请求cdn地址
		List<String> hosts = getSelfCdnHosts();//使用已保存在sp中的地址或默认地址
		
		UrlFactory urlFactory = new UrlFactory() {
			@Override
			public String createUrl(String host) {
				return "http://"+host+":8083"+CdnConfig.REQ_PATH_CDN;
			}
		};
		if(client==null) 
			client = defaultOkHttpClient();
		// Passing true makes failed hosts be collected and reported to whichever later host
		// answers, instead of being reported at once.
		sendRequest(client, null, CdnConfig.CDN_SDK_ID, CdnConfig.CDN_SELF_KIND_NAME, hosts, urlFactory, req,
				new CdnCallback() {
					@Override
					public void onAllHostsFailure() {
						if(callback!=null)
							callback.onAllHostsFailure();
					}

					@Override
					public void onFailure(Call call, IOException e) {
						if(callback!=null)
							callback.onFailure(call, e);
					};

					@Override
					public void onResponse(Call call, Response response) throws IOException{
						// The body is read whole here, and the response is closed at the end,
						// after the wrapped callback has had it.
						String resData = response.body().string();
						CdnLog.d(TAG, "resolve response");
						CdnLog.v(TAG, resData);
						String json;
						CdnResp cdnResp;
						try {
							byte[] resByte;
							resByte = EncrypAES.getInstance().Decryptor(
									HexTransfer.hexStr2ByteArr(resData));
							json = new String(resByte, "utf-8");
							CdnLog.v(TAG, json);
							cdnResp = JsonUtil.fromJson(json, CdnResp.class);
							// A reply that decodes but is not a success goes to onFailure with its
							// result code.
							if (cdnResp.isSuccess()) {
								Map<String, List<String>> cdnHosts = cdnResp.formatCdn();
									// Only a non-empty dns_access list replaces the stored hosts;
									// an empty map or a missing key leaves them as they were.
									List<String> selfHosts = cdnHosts.isEmpty()?null:cdnHosts.get(CdnConfig.CDN_KEY_DNS_ACCESS);
									if(selfHosts!=null && !selfHosts.isEmpty() && mSelfCdnStore!=null){
									mSelfCdnStore.setCdnHosts(selfHosts);
								}
								if(callback!=null)
									callback.onResponse(call, response);
							}else{
								if(callback!=null)
									callback.onFailure(call, new IOException("fail result "+cdnResp.result));
							}
						} catch (Exception e) {
							// Decode or parse errors also go to onFailure; since the status was
							// below 400 the chain has already stopped, so no further host is
							// tried.
							CdnLog.e(TAG, e.getClass().getSimpleName()+":"+e.getMessage());
							if(callback!=null)
								callback.onFailure(call, new IOException(e));
						}
						response.close();
					}
				},true);
	}
	
	/**
	 * 当前sdk下的app节点的请求地址
	 * @param kindName app节点的维度名
	 * @return 该维度下的cdn地址，尚未获取过cdn地址时返回null
	 */
	public List<String> getCdnHosts(String kindName) {
		// Null until reqCdnHosts has succeeded once; after that, also null for a kind the reply
		// did not contain.
		if(mCdnHosts==null)
			return null;

		return mCdnHosts.get(kindName);
	}
	
	/**
	 * 请求cdn地址。按顺序尝试各地址，第一次成功后即停止。
	 */
	public void reqCdnHosts(OkHttpClient client, String appId, String sdkId, List<String> kindNames,CdnCallback callback){
		CdnLog.d(TAG, "getHostsForTargetApp "+appId+","+sdkId);
		CdnReq reqBean = CdnReq.create(appId, sdkId, kindNames);
		String plaintext;
		String requestData;
		try {
			plaintext = JsonUtil.toJson(reqBean);
			requestData = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(plaintext));
			CdnLog.v(TAG, "prepare post");
			CdnLog.v(TAG, plaintext);
			CdnLog.v(TAG, requestData);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),requestData);
		Request req = new Request.Builder().post(requestBody).url(EMPTY_URL).build();
		//按顺序尝试请求cdn地址
		List<String> hosts = getSelfCdnHosts();//使用已保存在sp中的地址或默认地址
		
		UrlFactory urlFactory = new UrlFactory() {
			@Override
			public String createUrl(String host) {
				return "http://"+host+":8083"+CdnConfig.REQ_PATH_CDN;
			}
		};
		if(client==null)
			client = defaultOkHttpClient();
		// Uses the same host list and lookup path as updateSelfAsync, but the reply is kept in
		// memory instead of in the store.
		sendRequest(client, appId, sdkId, kindNames, hosts, urlFactory, req,
				new CdnCallback() {
					@Override
					public void onAllHostsFailure() {
						CdnLog.w(TAG, "onAllHostsFailure");
						if(callback!=null)
							callback.onAllHostsFailure();
					}

					@Override
					public void onFailure(Call call, IOException e) {
						CdnLog.w(TAG, "onFailure");
						if(callback!=null)
							callback.onFailure(call, e);
					};

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Taken before the body is decoded, so even a reply that later fails to
						// parse becomes the target for error reports from app requests.
						mReportHost = call.request().url().host();
						String resData = response.body().string();
						CdnLog.v(TAG, "resolve response");
						CdnLog.v(TAG, resData);
						String json;
						CdnResp cdnResp;
						try {
							byte[] resByte;
							resByte = EncrypAES.getInstance().Decryptor(
									HexTransfer.hexStr2ByteArr(resData));
							json = new String(resByte, "utf-8");
							CdnLog.v(TAG, json);
							cdnResp = JsonUtil.fromJson(json, CdnResp.class);
							if (cdnResp.isSuccess()) {
								// The whole map is replaced, and the app and SDK ids are saved
								// with it only on success; sendAppRequest reuses all three.
								mCdnHosts = cdnResp.formatCdn();
								CdnLog.d(TAG, "cdnHosts "+mCdnHosts.toString());
								mSdkId = sdkId;
								mAppId = appId;
								if(callback!=null)
									callback.onResponse(call, response);
							}else{
								if(callback!=null)
									callback.onFailure(call, new IOException("result "+cdnResp.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
							if(callback!=null)
								callback.onFailure(call, new IOException(e));
						}
						response.close();
					}
				},true);
	}

	
	/**
	 * 使用当前的cdn地址依次发送app请求
	 * @param kindName 请求当前app的某节点
	 * @param urlFactory 请求url的创建器
	 * @param lastReq url之外的其他所有请求信息，构建请求时使用{@link Request#newBuilder()}方法完成{@code lastReq}的copy
	 * @param callback 请求结果回调
	 */
	public void sendAppRequest(OkHttpClient client, String kindName, final UrlFactory urlFactory, final Request lastReq, final CdnCallback callback){
		//按顺序尝试请求cdn地址
		if(client==null)
			client = defaultOkHttpClient();
		List<String> kindNames = new ArrayList<String>();
		kindNames.add(kindName);
		// Uses the ids of the last successful reqCdnHosts, which are null before one succeeds;
		// with no hosts for kindName the chain ends at once in onAllHostsFailure. The callback is
		// passed straight through and called without a null check, so it must not be null.
		sendRequest(client, mAppId, mSdkId, kindNames, getCdnHosts(kindName), urlFactory, lastReq, callback,false);
	}
	
	/**
	 * 发送请求，先尝试默认地址，再依次尝试cdn地址。
	 * 对{@link #sendAppRequest(OkHttpClient, String, UrlFactory, Request, CdnCallback)}的补充。<br>
	 * @param defHost 最先尝试的默认地址
	 * @param kindName 请求当前app的某节点的某维度
	 * @param urlFactory url创建器
	 * @param lastReq 除url外的其余所有请求信息,构建新的Request时应该使用{@link com.fenberix.okhttp.Request#newBuilder()}方法完成lastReq的copy
	 * @param callback 响应回调
	 */
	public void sendAppRequestHasDefaultHost(OkHttpClient client, String defHost, String kindName,final UrlFactory urlFactory, final Request lastReq, final CdnCallback callback){
		//按顺序尝试请求cdn地址
		if(client==null)
			client = defaultOkHttpClient();
		List<String> kindNames = new ArrayList<String>();
		kindNames.add(kindName);
		// defHost goes first, and with no cdn hosts it is the only one tried. Example: defHost d
		// and hosts [a, b] give the order d, a, b.
		List<String> cdnUrls = getCdnHosts(kindName);
		List<String> urls = new ArrayList<String>();
		urls.add(defHost);
		if(cdnUrls!=null)
			urls.addAll(cdnUrls);
		sendRequest(client, mAppId, mSdkId, kindNames, urls, urlFactory, lastReq, callback,false);
	}
	
	/**
	 * Saved hosts come first and each default not already in the list is added after them, so
	 * saved [x] with defaults d1, d2 gives [x, d1, d2]; a null or empty saved list returns the
	 * defaults alone.
	 */
	private List<String> getSelfCdnHosts(){
		CdnLog.d(TAG, "getCdnHosts");
		List<String> cdnHosts = mSelfCdnStore.getCdnHosts();
		if(cdnHosts==null || cdnHosts.isEmpty()){
			CdnLog.d(TAG, "no saved cdn hosts, use default");
			return DEF_CDN_HOSTS;
		}else{
			//在已保存的地址后追加尚未包含的默认地址
			for(String host:DEF_CDN_HOSTS){
				if(!cdnHosts.contains(host)){
					cdnHosts.add(host);
				}
			}
			CdnLog.d(TAG, cdnHosts.toString());
			return cdnHosts;
		}
		
	}
	
	/**
	 * 按顺序尝试请求cdn地址,上一个地址请求失败才尝试下一个地址的请求。也就是串行请求
	 * @param client 用于发请求的OkHttpClient的单例
	 * @param appId server id
	 * @param sdkId 指定的节点sdk id
	 * @param kindNames 请求的结果维度名
	 * @param enableHosts 要依次尝试的域名列表
	 * @param urlFactory 各个域名对应的url地址创建器
	 * @param lastReq 请求信息，无论是什么样的请求。都必须保证对除url之外的其他参数的设定都被包含在这个lastReq中了，构建新的request时应该使用{@link com.fenberix.okhttp.Request#newBuilder()}完成copy过程
	 * @param callback 请求结果回调
	 */
	private void sendRequest(final OkHttpClient client,final String appId,final String sdkId,final List<String> kindNames, final List<String> enableHosts, final UrlFactory urlFactory,final Request lastReq,final CdnCallback callback,boolean isCdnSelf){
		// A fresh list per chain keeps the failed hosts of one chain apart from those of another.
		List<ErrInfo> errInfo = new LinkedList<ErrInfo>();
		recursiveAsyncReq(client, enableHosts, 0, urlFactory, lastReq, callback, errInfo, appId,sdkId,kindNames,isCdnSelf);
	}

	/**
	 * 递归地向每个cdn地址请求，终止于获取了成功的响应或者请求了每个地址
	 * @param client 用于发请求的OkHttpClient的单例
	 * @param enableHosts 待尝试的cdn域名列表
	 * @param index 请求{@code enableHosts}中的第index个地址
	 * @param urlFactory url创建器
	 * @param lastReq 除url外的其余所有请求信息,构建新的Request时应该使用{@link com.fenberix.okhttp.Request#newBuilder()}方法完成lastReq的copy
	 * @param callback 响应回调
	 */
	private void recursiveAsyncReq(final OkHttpClient client, final List<String> enableHosts, final int index, final UrlFactory urlFactory,final Request lastReq,final CdnCallback callback, final List<ErrInfo> errInfoCache,final String appId,final String sdkId,final List<String> kindNames,final boolean isCdnSelf){
		CdnLog.d(TAG, "recursiveAsyncReq index="+index);
		// A null list or an index past the end ends the chain. Example: hosts [a, b], with a
		// failing and b answering 500, give onFailure twice and then onAllHostsFailure at index 2.
		if(enableHosts==null || enableHosts.size()<=index){
			CdnLog.e(TAG, "all hosts tried fail");
			callback.onAllHostsFailure();
			return;
		}
		
		final String host = enableHosts.get(index);
		String url = urlFactory.createUrl(host);
		Request req = null;
		if(url==null){
			CdnLog.d(TAG, "cdn url is null");
		}else if(Patterns.WEB_URL.matcher(url).matches()){
			try {
				req = lastReq.newBuilder().url(url).build();
			} catch (Exception e) {
				CdnLog.w(TAG, "cdn exception-2:"+e.getMessage());
			}
		}else{
			CdnLog.d(TAG, "cdn url error:"+url);
		}
		// A host that gives no usable request is skipped, and the next one is tried.
		if(req==null){
			// The skip runs on the calling thread with no network call, no onFailure and no error
			// recorded for that host.
			recursiveAsyncReq(client, enableHosts, index+1, urlFactory, lastReq, callback, errInfoCache, appId,sdkId,kindNames, isCdnSelf);
			return;
		}
		Call call = client.newCall(req);
		CdnLog.d(TAG, "use host : "+url);
		// OkHttp runs these callbacks on its own background thread, and the next attempt is
		// enqueued from there.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				CdnLog.w(TAG, e.getClass().getSimpleName()+":"+e.getMessage());
				// The caller's onFailure fires for each failed host, not only for the last one.
				callback.onFailure(call, e);
				if(isCdnSelf){
					ErrInfo myErr = new ErrInfo(appId, sdkId, kindNames, host);
					// ErrInfo equality covers app id, SDK id, kind name and host, so a host listed
					// twice is recorded once.
					if(!errInfoCache.contains(myErr))
						errInfoCache.add(myErr);
				}else{
					// Same rule as ErrInfo: one kind is used as is, several become a list string
					// such as [a, b], and none gives null.
					String kindName = null;
					if(kindNames!=null && !kindNames.isEmpty())
					{
						if(kindNames.size()==1){
							kindName = kindNames.get(0);
						}else{
							kindName = Arrays.toString(kindNames.toArray());
						}
					}
					
					CdnLog.e(TAG, "sendErr host = "+mReportHost+", isSelf = "+"false");
					// Non-self failures are reported at once to mReportHost, the host of the last
					// reqCdnHosts reply, naming the failed host.
					sendErrorReport(client, mReportHost, appId, sdkId, kindName, call.request().url().host());
				}
				recursiveAsyncReq(client, enableHosts, index+1, urlFactory, lastReq, callback, errInfoCache, appId,sdkId,kindNames, isCdnSelf);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any status of 400 or more, such as 404 or 503, is handled as a failure and moves
				// on to the next host.
				if(response.code()>=400){
					onFailure(call,new IOException("status "+response.code()));
					response.close();
				}else{
					callback.onResponse(call, response);
					// The cache is only filled for self chains, so reports here happen only when a
					// self lookup succeeds after at least one host failed.
					if(!errInfoCache.isEmpty()){
						if(isCdnSelf){
							String errCdn = call.request().url().host();
							CdnLog.e(TAG, "sendErr host = "+errCdn+", isSelf = "+"true");
							for(ErrInfo errInfo:errInfoCache){
								// Each stored failure is sent to the host that just answered.
								sendErrorReport(client, errCdn, errInfo.getAppId(), errInfo.getSdkId(), errInfo.getKindName(), errInfo.getErrCdn());
							}
						}
					}
					
				}
			}
		});
	}
	
	
	/**
	 * Fire and forget: the outcome is only logged and never reaches any caller callback.
	 */
	private static void sendErrorReport(final OkHttpClient client,final String errCdn, final String appId,final String sdkId,final String kindName,final String errUrl){
		CdnLog.i(TAG, "sendErrorReport "+appId+","+sdkId+","+kindName+","+errUrl);
		ErrReport reqBean = ErrReport.create(appId, sdkId, kindName, errUrl);
		String plaintext;
		String requestData;
		try {
			plaintext = JsonUtil.toJson(reqBean);
			requestData = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(plaintext));
			CdnLog.v(TAG, "prepare post");
			CdnLog.v(TAG, plaintext);
			CdnLog.v(TAG, requestData);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The report goes to port 8083 of errCdn, with the report path from CdnConfig.
		String url = CdnConfig.REPORT_URL_FAC.createUrl(errCdn);
		if(url==null){
			CdnLog.d(TAG, "report url is null");
			return;
		}else{
			if(Patterns.WEB_URL.matcher(url).matches()){
				
			}else{
				CdnLog.d(TAG, "report url error:"+url);
				return;
			}
		}
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),requestData);
		Request req;
		try {
			req = new Request.Builder().post(requestBody).url(url).build();
		} catch (Exception e) {
			CdnLog.w(TAG, "cdn exception-3:"+e.getMessage());
			return;
		}
		if(req==null){
			return;
		}
		Call call = client.newCall(req);
		call.enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				CdnLog.w(TAG, "send errReport fail : "+"onAllHostsFailure");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String resData = response.body().string();
				ErrReportResp errRep;
				String json;
				try {
					CdnLog.v(TAG, "resolve response");
					CdnLog.v(TAG, resData);
					byte[] resByte = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(resData));
					json=new String(resByte,"utf-8");
					errRep = JsonUtil.fromJson(json, ErrReportResp.class);
					CdnLog.v(TAG, json);
				} catch (Exception e) {
					CdnLog.w(TAG, e.getClass().getSimpleName()+":"+e.getMessage());
					CdnLog.w(TAG, "ErrReport response err");
					return;
				}
				if(errRep.isSuccess()){
					CdnLog.d(TAG, "ErrReport success");
				}else{
					CdnLog.w(TAG, "ErrReport result "+errRep.result);
				}
				response.close();
			}
		});
	}
	

	/**
	 * Created on first use with 10 second connect, read and write timeouts, then shared by every
	 * call that passes a null client.
	 */
	private OkHttpClient defaultOkHttpClient(){
		if(mDefaultClient==null){
			mDefaultClient = new OkHttpClient.Builder()
		    .connectTimeout(10, TimeUnit.SECONDS)
		    .readTimeout(10, TimeUnit.SECONDS)
		    .writeTimeout(10, TimeUnit.SECONDS)
		    .build();
		}
		return mDefaultClient;
	}
}
