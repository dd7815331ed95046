/*
 * Maps the CDN models to and from JSON by hand with org.json. The toJson overloads build request
 * bodies from CdnReq and ErrReport; fromJson picks a parser by target class for CdnResp or
 * ErrReportResp. Each parser reads the integer result first, and the CdnResp parser reads the cdn
 * array only when that status is 200.
 */
package com.prinodor.cdns.util;

import com.prinodor.cdns.CdnLog;
import com.prinodor.cdns.model.CdnReq;
import com.prinodor.cdns.model.CdnResp;
import com.prinodor.cdns.model.ErrReport;
import com.prinodor.cdns.model.ErrReportResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Classes are compared exactly; any type other than CdnResp or ErrReportResp throws
     * JSONException, so a new reply model needs its own branch here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> classOfT) throws JSONException {
        CdnLog.d(TAG, "fromJson to " + classOfT);

        if (classOfT == CdnResp.class) {
            return (T) resolveCdnResp(json);
        }

        if (classOfT == ErrReportResp.class) {
            return (T) resolveErrReportResp(json);
        }
        throw new JSONException("unknown type " + classOfT.getName() );
    }

    public static String toJson(ErrReport errReport) throws JSONException {
        JSONObject reqJson = new JSONObject();
        // putOpt skips null values, so a null field is absent rather than written as null.
        reqJson.putOpt("sdkId", errReport.getSdkId())
                .putOpt("appId", errReport.getAppId())
                .putOpt("kindName", errReport.getKindName())
                .putOpt("cdn", errReport.getCdn());
        return reqJson.toString();
    }

    public static String toJson(CdnReq cdnReq) throws JSONException {
        JSONObject reqJson = new JSONObject();

        // kindName is always written as an array, empty when the list is null or empty, while a
        // null appId or sdkId is left out.
        JSONArray kindNames = new JSONArray();

        List<String> names = cdnReq.getKindName();
        if (null != names && !names.isEmpty()) {
            for (String str : names) {
                kindNames.put(str);
            }
        }

        reqJson.put("kindName", kindNames)
                .putOpt("appId", cdnReq.getAppId())
                .putOpt("sdkId", cdnReq.getSdkId());
        return reqJson.toString();
    }

    private static ErrReportResp resolveErrReportResp(String json) throws JSONException {
        ErrReportResp resp = new ErrReportResp();
        JSONObject jsonObject = new JSONObject(json);
        // getInt throws JSONException when result is missing or not numeric.
        resp.result = jsonObject.getInt("result");
        return resp;
    }

    private static CdnResp resolveCdnResp(String json) throws JSONException {
        CdnResp cdnResp = new CdnResp();
        JSONObject jsonObject = new JSONObject(json);
        cdnResp.result = jsonObject.getInt("result");

        // A non-200 reply returns with cdn still null, which formatCdn treats as empty.
        if (cdnResp.result != 200) {
            return cdnResp;
        }

        List<Map<String, String>> list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("cdn");
        int length = jsonArray.length();
        CdnLog.d(TAG, "cdn length = " + length);

        for (int i = 0; i < length; i++) {
            // Each element must be a JSON object; its keys become map keys with their string
            // values, e.g. {"x":"h1"} gives {x=h1}.
            JSONObject childJson = jsonArray.getJSONObject(i);
            Iterator<String> it = childJson.keys();
            Map<String, String> map = new HashMap<>();

            while (it.hasNext()) {
                String key = it.next();
                map.put(key, childJson.getString(key));
            }
            list.add(map);
        }

        cdnResp.cdn = list;
        return cdnResp;
    }
}
