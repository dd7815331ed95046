/*
 * Maps the CDN models to and from JSON text with org.json. toJson builds the request and
 * error-report bodies, and fromJson dispatches on the target class to a hand-written parser for
 * CdnResp or ErrReportResp. Parsing fills the public result field first and reads the cdn array
 * only on status 200.
 */
package com.prinodor.cdn.util;

import com.prinodor.cdn.CdnLog;
import com.prinodor.cdn.model.CdnReq;
import com.prinodor.cdn.model.CdnResp;
import com.prinodor.cdn.model.ErrReport;
import com.prinodor.cdn.model.ErrReportResp;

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

    public static <T> T fromJson(String resp, Class<T> clz) throws JSONException {
        CdnLog.d(TAG, "fromJson to " + clz);
        // Only these two classes are handled; the unchecked cast holds because each branch returns
        // the requested type, and any other class raises JSONException.
        if (clz == CdnResp.class) {
            return (T) resolveCdnResp(resp);
        } else if (clz == ErrReportResp.class) {
            return (T) resolveErrReportResp(resp);
        } else {
            throw new JSONException("unknown type " + clz.getName());
        }
    }

    public static String toJson(ErrReport report) throws JSONException {
        // putOpt skips null values, so a report with a null field just omits that key.
        JSONObject jsonObj = new JSONObject()
                .putOpt("sdkId", report.getSdkId())
                .putOpt("appId", report.getAppId())
                .putOpt("kindName", report.getKindName())
                .putOpt("cdn", report.getCdn());
        return jsonObj.toString();
    }

    public static String toJson(CdnReq report) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        JSONArray nameArray = new JSONArray();
        List<String> kindList = report.getKindName();
        if (kindList != null && !kindList.isEmpty()) {
            for (String name : kindList) {
                nameArray.put(name);
            }

        }

        // kindName is always written, as an empty array when the list is null or empty, while a
        // null appId or sdkId is left out by putOpt.
        jsonObj.put("kindName", nameArray)
                .putOpt("appId", report.getAppId())
                .putOpt("sdkId", report.getSdkId());
        return jsonObj.toString();
    }

    private static ErrReportResp resolveErrReportResp(String resp) throws JSONException {
        ErrReportResp respDetail = new ErrReportResp();
        JSONObject objModel = new JSONObject(resp);

        // getInt throws JSONException when result is missing or not numeric.
        respDetail.result = objModel.getInt("result");

        return respDetail;
    }

    private static CdnResp resolveCdnResp(String resp) throws JSONException {
        CdnResp respDetail = new CdnResp();
        JSONObject objModel = new JSONObject(resp);
        respDetail.result = objModel.getInt("result");
        if (respDetail.result != 200) {
            return respDetail;
        }
        List<Map<String, String>> cdnArray = new ArrayList<>();

        // On status 200 the cdn array is required; getJSONArray throws if it is absent.
        JSONArray kinds = objModel.getJSONArray("cdn");

        int count = kinds.length();
        CdnLog.d(TAG, "cdn length = " + count);

        for (int i = 0; i < count; i++) {

            JSONObject jsonObject = kinds.getJSONObject(i);

            Iterator<String> iterator = jsonObject.keys();

            // A fresh map per element keeps hosts from different elements apart; merging equal
            // keys is left to CdnResp.formatCdn.
            Map<String, String> nodemap = new HashMap<String,String>();
            while (iterator.hasNext()) {
                // 例子：[{"1": "cdn1", "2": "cdn2"},{"1": "cdn3", "2": "cdn2"}],返回map中，key="1",value = "cdn1"
                String key = iterator.next();
                String value = jsonObject.getString(key);
                nodemap.put(key, value);
            }

            cdnArray.add(nodemap);
            
        }
        
        respDetail.cdn = cdnArray;
        return respDetail;
    }
}
