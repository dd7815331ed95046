/*
 * Singleton that looks up CDN hosts and sends requests through them, trying hosts one after
 * another until one answers with a status below 400. Every lookup serialises a request to JSON,
 * encrypts and hex-encodes it and posts it; replies are hex-decoded, decrypted and parsed.
 * updateSelfAsync refreshes the library's own host list in the CdnStore, and reqCdnHosts fetches
 * hosts per kind for an app and caches them with its app and SDK ids, which both sendApp methods
 * then read. Failed hosts go to a report endpoint: for own lookups once a later host answers, and
 * for app requests at once, to the host that last served reqCdnHosts.
 */
package com.prinodor.cdns;

import android.content.Context;
import android.util.Patterns;

import com.prinodor.cdns.model.CdnReq;
import com.prinodor.cdns.model.CdnResp;
import com.prinodor.cdns.model.ErrReport;
import com.prinodor.cdns.model.ErrReportResp;
import com.prinodor.cdns.util.EncrypAES;
import com.prinodor.cdns.util.HexTransfer;
import com.prinodor.cdns.util.JsonUtil;
import com.prinodor.cdns.util.PrefCdnStore;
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

public class YayaCdn {
    private final static String TAG = "YayaCdn";

    /**
     * Built lazily by defaultOkHttpClient and reused whenever a caller passes a null client.
     */
    private OkHttpClient mDefaultClient;
    /** app sdk提供的cdn伪域名 */
    private final static String EMPTY_URL = "http://s01.cdn.example:8083";
    /** 两个cdn服务器域名 */
    private static List<String> DEF_CDN_HOSTS;

    /**
     * Hosts per kind name from the last successful reqCdnHosts; null until then, so getCdnHosts
     * returns null.
     */
    private Map<String, List<String>> mCdnHosts;
    /**
     * App and SDK ids of the last successful reqCdnHosts, sent with every app request and its
     * error reports.
     */
    private String mAppId;
    private String mSdkId;
    /** 当前能使用的Host */
    private String mReportHost;
    /**
     * The library's own saved hosts; getSelfCdnHosts reads them and updateSelfAsync writes them.
     */
    private  CdnStore mSelfCdnStore;


    /**
     * Created by the first getInstance(Context) call; getInstance() returns null before that.
     */
    private static YayaCdn instance;

    /**
     * Default own hosts are bare names, since the lookup URL factories add scheme, port and path;
     * the context is used only to obtain the store.
     */
    private YayaCdn(Context context) {
        DEF_CDN_HOSTS = new ArrayList<>(2);
        DEF_CDN_HOSTS.add("s01.cdn.example");
        DEF_CDN_HOSTS.add("s02.cdn.example");

        mSelfCdnStore = PrefCdnStore.get(context);
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static YayaCdn getInstance(Context context){
        if(instance == null){
            instance = new YayaCdn(context);
        }
        return instance;
    }

    public static YayaCdn getInstance(){
        return instance;
    }

    /**
     * Null when no lookup has succeeded or the kind was absent from the last reply.
     */
    public List<String> getCdnHosts(String kind) {
        if(mCdnHosts == null) return null;
        return mCdnHosts.get(kind);
    }

    /**
     * 更新自己
     */
    public void updateSelfAsync(final OkHttpClient okClient, final CdnCallback callback){
        CdnLog.d(TAG, "updateSelfAsync");

        // The own lookup sends no app id, only the fixed SDK id and the single own kind name.
        String appId = null;
        String sdkId = CdnConfig.CDN_SDK_ID;
        List<String> kindName = CdnConfig.CDN_SELF_KIND_NAME;
        final CdnReq cdnReq = CdnReq.create(appId,sdkId,kindName);
        String postBody = null;
        // Any failure while building the encrypted body ends the call without notifying the
        // callback.
        try {
            String json = JsonUtil.toJson(cdnReq);
            postBody = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(json));

            CdnLog.v(TAG,"prepare post");
            CdnLog.v(TAG,json);
            CdnLog.v(TAG,postBody);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Request request = null;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postBody);

        // EMPTY_URL only seeds the request builder; recursiveAsyncReq swaps in each host's URL
        // before anything is sent.
        if(!Patterns.WEB_URL.matcher(EMPTY_URL).matches()){
            CdnLog.d(TAG,"empty url error:"+EMPTY_URL);
            return;
        }

        try {
            request = new Request.Builder()
                    .post(body)
                    .url(EMPTY_URL)
                    .build();
        } catch (Exception e) {
            CdnLog.w(TAG,"cdn exception-0:"+e.getMessage());
            return;
        }
        if(request == null)return;

        // Saved hosts with missing defaults appended, or the defaults alone when nothing is saved.
        List<String> hosts = getSelfCdnHosts();
        // Own lookups go to the query path on port 8083 of each bare host.
        UrlFactory urlFactory = new UrlFactory() {
            @Override
            public String createUrl(String host) {
                return "http://"+host+":8083"+CdnConfig.REQ_PATH_CDN;
            }
        };
        // Passing true makes failed hosts collect in a list that is reported to the first host
        // that answers.
        sendRequest(okClient !=null ? okClient:defaultOkHttpClient(),appId, sdkId,kindName, hosts, urlFactory,request, new CdnCallback() {
            @Override
            public void onAllHostsFailure() {
                if(callback != null)
                    callback.onAllHostsFailure();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null)
                    callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here, so the callback receives a response whose body is
                // already consumed.
                String responseBody = response.body().string();
                CdnLog.d(TAG, "resolve response");
                CdnLog.v(TAG,responseBody);
                try {

                    byte[] decryptorBytes = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(responseBody));
                    String decryptorData= new String(decryptorBytes,"utf-8");
                    CdnLog.v(TAG,decryptorData);
                    CdnResp cdnResp = JsonUtil.fromJson(decryptorData, CdnResp.class);
                    // A reply that decodes but is not a success becomes onFailure carrying the
                    // result code; no further host is tried.
                    if(!cdnResp.isSuccess()){
                        if(callback != null){
                            callback.onFailure(call,new IOException("fail result "+cdnResp.result));
                        }
                        response.close();
                        return;
                    }
                    Map<String,List<String>> hosts = cdnResp.formatCdn();
                    // Only the CDN_KEY_DNS_ACCESS list is kept; a missing or empty list leaves the
                    // stored hosts unchanged.
                    List<String> selfHosts = hosts.isEmpty() ? null : hosts.get(CdnConfig.CDN_KEY_DNS_ACCESS);

                    if(selfHosts != null && !selfHosts.isEmpty()){
                        if(mSelfCdnStore != null){
                            mSelfCdnStore.setCdnHosts(selfHosts);
                        }
                    }
                    if(callback != null)
                        callback.onResponse(call,response);
                } catch (Exception e) {
                    // Any hex, decrypt or JSON error reaches the callback as an IOException
                    // wrapping the cause.
                    CdnLog.e(TAG,e.getClass().getSimpleName()+":"+e.getMessage());
                    if(callback != null)
                    callback.onFailure(call,new IOException(e));
                }
                response.close();
            }
        },true);
    }

    /**
     * 根据应用获取其cdn地址
     */
    public void reqCdnHosts(final OkHttpClient okClient, final String appId, final String sdkId, final List<String> kindName, final CdnCallback callback){
        CdnLog.d(TAG, "getHostsForTargetApp " + appId + "," + sdkId);

        // Same encrypted request as the own lookup, but for the caller's app id, SDK id and kind
        // names.
        final CdnReq cdnReq = CdnReq.create(appId,sdkId,kindName);
        String postBody = null;
        try {
            String json = JsonUtil.toJson(cdnReq);
            postBody = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(json));

            CdnLog.v(TAG,"prepare post");
            CdnLog.v(TAG,json);
            CdnLog.v(TAG,postBody);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postBody);
        final Request request = new Request.Builder()
                .post(body)
                .url(EMPTY_URL)
                .build();
        // App lookups also go through the library's own hosts.
        List<String> hosts = getSelfCdnHosts();
        UrlFactory urlFactory = new UrlFactory() {
            @Override
            public String createUrl(String host) {
                return "http://"+host+":8083"+CdnConfig.REQ_PATH_CDN;
            }
        };
        sendRequest(okClient !=null ? okClient:defaultOkHttpClient(),appId, sdkId,kindName, hosts, urlFactory,request, new CdnCallback() {
            @Override
            public void onAllHostsFailure() {
                CdnLog.w(TAG,"onAllHostsFailure");
                if(callback != null)
                    callback.onAllHostsFailure();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                CdnLog.w(TAG,"onFailure");
                if(callback != null)
                    callback.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The answering host becomes the report target for later app request failures; it
                // is set before the reply is checked, so even a failed result sets it.
                mReportHost = call.request().url().host(); // 记录本次请求成功的Host
                String responseBody = response.body().string();
                CdnLog.v(TAG, "resolve response");
                CdnLog.v(TAG,responseBody);
                try {

                    byte[] decryptorBytes = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(responseBody));
                    String decryptorData= new String(decryptorBytes,"utf-8");
                    CdnLog.v(TAG,decryptorData);
                    CdnResp cdnResp = JsonUtil.fromJson(decryptorData, CdnResp.class);
                    if(!cdnResp.isSuccess()){
                        if(callback != null){
                            callback.onFailure(call,new IOException("result "+cdnResp.result));
                        }
                        response.close();
                        return;
                    }
                    // Replaces the whole cache, so kinds missing from this reply are dropped.
                    mCdnHosts = cdnResp.formatCdn();
                    CdnLog.d(TAG, "cdnHosts " + mCdnHosts.toString());
                    // Ids are stored only after a successful reply, so they belong to the hosts
                    // just cached.
                    mSdkId = sdkId;
                    mAppId = appId;
                    if(callback != null)
                        callback.onResponse(call,response);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null)
                    callback.onFailure(call,new IOException(e));
                }
                response.close();
            }
        },true);
    }

    /**
     * Tries the cached hosts for one kind in order with the caller's URL factory and request; with
     * nothing cached, the callback gets onAllHostsFailure at once.
     */
    public void sendAppRequest(OkHttpClient okClient, String kindName, UrlFactory urlFactory, Request request, CdnCallback callback){
        List<String> knames = new ArrayList<>();
        knames.add(kindName);
        List<String> hosts = getCdnHosts(kindName);
        sendRequest(okClient !=null ? okClient:defaultOkHttpClient(),mAppId, mSdkId,knames, hosts, urlFactory,request, callback,false);
    }

    /**
     * Like sendAppRequest but tries the given default host first: default d with cached [a, b]
     * tries d, then a, then b.
     */
    public void sendAppRequestHasDefaultHost(OkHttpClient okClient, final String defaultHosts, String kindName, UrlFactory urlFactory, Request request, CdnCallback callback){
        List<String> knames = new ArrayList<>();
        knames.add(kindName);
        List<String> hosts = getCdnHosts(kindName);
        //加入默认主机
        List<String> dfhosts =new ArrayList<String>();
        dfhosts.add(defaultHosts);
        // With no cached hosts, only the default host is tried.
        if(hosts != null)
            dfhosts.addAll(hosts);

        sendRequest(okClient !=null ? okClient:defaultOkHttpClient(),mAppId, mSdkId,knames, dfhosts, urlFactory,request, callback,false);
    }

    //<editor-fold desc="send">
    private List<String> getSelfCdnHosts(){
        CdnLog.d(TAG, "getCdnHosts");
        // Saved hosts keep priority and missing defaults are appended after them: saved [x, d1]
        // with defaults [d1, d2] gives [x, d1, d2].
        List<String> targets = mSelfCdnStore.getCdnHosts();
        // With nothing saved, the static default list itself is returned.
        if(targets == null || targets.isEmpty()){
            CdnLog.d(TAG, "no saved cdn hosts, use default");
            return DEF_CDN_HOSTS;
        }
        for (String host :DEF_CDN_HOSTS){
            if(!targets.contains(host)){
                targets.add(host);
            }
        }
        CdnLog.d(TAG,targets.toString());
        return targets;
    }

    /**
     * Each call gets a fresh failure list and starts at index 0, so failures from one walk are
     * never reported by another.
     */
    private void sendRequest(OkHttpClient okClient, String appId, String sdkId, List<String> kindName, List<String> hosts, UrlFactory urlFactory, Request request,  CdnCallback callback,boolean isCdnSelf){
        LinkedList<ErrInfo> errInfos = new LinkedList<ErrInfo>();
        int index = 0;
        recursiveAsyncReq(okClient,hosts,index,urlFactory,request,callback,errInfos,appId,sdkId,kindName,isCdnSelf);
    }

    /**
     * Tries hosts[index] and, on failure, moves to index+1 from inside the async callback, so
     * hosts are tried one at a time in list order; hosts with no usable URL are skipped
     * synchronously.
     */
    private void recursiveAsyncReq(final OkHttpClient client, final List<String> hosts, int index, UrlFactory urlFactory, final Request lastReq, final CdnCallback callback, final List<ErrInfo> errInfos, final String appId, final String sdkId, final List<String> kindName,final boolean isCdnSelf){
        CdnLog.d(TAG, "recursiveAsyncReq index=" + index);
        // A null list or an index past the end ends the walk with onAllHostsFailure; e.g. two
        // hosts that both fail give index 2 here.
        if(hosts == null || hosts.size() <= index){
            CdnLog.e(TAG,"all hosts tried fail");
            callback.onAllHostsFailure();
            return;
        }
        final String targetHost = hosts.get(index);
        // A null URL, or one that fails Android's WEB_URL pattern, leaves request null.
        String url = urlFactory.createUrl(targetHost);
        Request request = null;
        if(url == null){
            CdnLog.d(TAG,"cdn url is null");
        }else if(!Patterns.WEB_URL.matcher(url).matches()){
            CdnLog.d(TAG,"cdn url error:"+url);
        }else{
            try {
                // newBuilder keeps the template's method, headers and body, and only the URL
                // changes.
                request = lastReq.newBuilder().url(url).build();
            } catch (Exception e) {
                CdnLog.w(TAG,"cdn exception-2:"+e.getMessage());
            }
        }
        // A host that gives no usable request is skipped, and the next one is tried.
        if(request == null){
            recursiveAsyncReq(client,hosts, index+1,urlFactory,lastReq,callback,errInfos,appId,sdkId,kindName,isCdnSelf);
            return;
        }

        // enqueue is asynchronous, so this method returns before any host answers.
        Call call = client.newCall(request);
        CdnLog.d(TAG,"use host : "+url);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CdnLog.w(TAG,e.getClass().getSimpleName()+":"+e.getMessage());
                // The caller gets onFailure for every failed host, and afterwards still gets
                // either onResponse or onAllHostsFailure.
                callback.onFailure(call,e);
                if(isCdnSelf){
                    // 记下失败的Host及其appId、sdkId、kindName，成功后再上报
                    ErrInfo errInfo = new ErrInfo(appId,sdkId,kindName,targetHost);
                    // A host listed twice is recorded once, through ErrInfo's field-wise equality.
                    if(!errInfos.contains(errInfo)){
                        errInfos.add(errInfo);
                    }
                }else{
                    // Flattens kind names exactly as ErrInfo does, so both report paths send the
                    // same string form.
                    String kindNameStr = null;
                    if(kindName != null && !kindName.isEmpty()){
                        if(kindName.size() == 1){
                            kindNameStr = kindName.get(0);
                        }else{
                            kindNameStr = Arrays.toString(kindName.toArray());
                        }
                    }
                    // 向自己可用的report Host上报其他cdn的错误

                    CdnLog.e(TAG,"sendErr host = "+mReportHost+", isSelf = false");
                    // App request failures are reported at once to the host that last served
                    // reqCdnHosts, naming the failed host from the request URL.
                    sendErrorReport(client, mReportHost,appId,sdkId,kindNameStr,call.request().url().host());
                }
                // The next host is tried whether or not a report was sent.
                recursiveAsyncReq(client,hosts, index+1,urlFactory,lastReq,callback,errInfos,appId,sdkId,kindName,isCdnSelf);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status of 400 or above counts as a host failure and runs through onFailure, so
                // it is recorded or reported and the next host is tried.
                if (response.code() >= 400){
                    onFailure(call,new IOException("status "+response.code()));
                    response.close();
                    return;
                }
                // Success ends the walk; this method does not close the response, so the callback
                // must.
                callback.onResponse(call,response);
                //自己用的cdn：向本次成功的Host上报之前失败的Host
                if(!errInfos.isEmpty() && isCdnSelf){
                    String reportTarget = call.request().url().host();
                    CdnLog.e(TAG,"sendErr host = "+reportTarget+", isSelf = true");
                    for (ErrInfo info : errInfos) {
                        sendErrorReport(client, reportTarget,info.getAppId(),info.getSdkId(),info.getKindName(),info.getErrCdn());
                    }
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="ErrReport">
    private static void sendErrorReport(final OkHttpClient client,String host, String appId, String sdkId, String kindName, final String errCdn){
        CdnLog.i(TAG,"sendErrorReport "+appId+","+sdkId+","+kindName+","+errCdn);

        // Same JSON, AES and hex encoding as the lookups, built from an ErrReport.
        ErrReport errReport = ErrReport.create(appId,sdkId,kindName,errCdn);
        String postBody = null;
        try {
            String json = JsonUtil.toJson(errReport);
            postBody = HexTransfer.byteArr2HexStr(EncrypAES.getInstance().Encrytor(json));

            CdnLog.v(TAG,"prepare post");
            CdnLog.v(TAG,json);
            CdnLog.v(TAG,postBody);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 只报告给Host；
        String url = CdnConfig.REPORT_URL_FAC.createUrl(host);
        if(url == null){
            CdnLog.d(TAG,"report url is null");
            return;
        }
        // An invalid report URL drops the report with only a debug log; nothing is retried.
        if(!Patterns.WEB_URL.matcher(url).matches()){
            CdnLog.d(TAG,"report url error:"+url);
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postBody);
        Request request = null;
        try {
            request = new Request.Builder()
                    .post(body)
                    .url(url)
                    .build();
        } catch (Exception e) {
            CdnLog.w(TAG,"cdn exception-3:"+e.getMessage());
            return;
        }
        if(request == null)return;

        // The report's outcome is only logged and never reaches any caller callback.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CdnLog.w(TAG,"send errReport fail : onAllHostsFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ErrReportResp resp;
                String decryptorData;
                String responseStr = response.body().string();
                try {
                    CdnLog.v(TAG, "resolve response");
                    CdnLog.v(TAG,responseStr);

                    byte[] decryptorBytes = EncrypAES.getInstance().Decryptor(HexTransfer.hexStr2ByteArr(responseStr));
                    decryptorData= new String(decryptorBytes,"utf-8");
                    resp = JsonUtil.fromJson(decryptorData, ErrReportResp.class);
                    CdnLog.v(TAG,decryptorData);
                } catch (Exception e) {
                    // Decode or parse errors are logged and the report is dropped.
                    CdnLog.w(TAG,e.getClass().getSimpleName()+":"+e.getMessage());
                    CdnLog.w(TAG,"ErrReport response err");
                    return;
                }
                if(resp.isSuccess()){
                    CdnLog.d(TAG,"ErrReport success");
                }else{
                    CdnLog.w(TAG,"ErrReport result "+resp.result);
                }
                response.close();
            }
        });
    }

    /**
     * Created on first use with 10 second connect, read and write timeouts, then shared by every
     * call made without a client.
     */
    private OkHttpClient defaultOkHttpClient() {
        if(mDefaultClient == null){
            mDefaultClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mDefaultClient;
    }
    //</editor-fold>

}
