/*
 * Keeps the pay JSON of each pending order, keyed by order id, so that the result sent to Unity on
 * finish carries the original order data. onPayStart stores it, and onPayFinish removes it and
 * sends it with errorCode and error added.
 */
package com.galvidex.sdk.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkProductData {
    private static SdkProductData m_instance;

    public static SdkProductData getInstance() {
        if (m_instance == null) {
            m_instance = new SdkProductData();
            m_instance.init();
        }
        return m_instance;
    }

    void init() {
        m_mapProduct = new HashMap<String, String>();
    }

    public void onPayStart(String orderId, String payJsonData) {
        // A repeated orderId keeps the first stored JSON.
        if (!m_mapProduct.containsKey(orderId)) {
            m_mapProduct.put(orderId, payJsonData);
        }
    }

    public void onPayFinish(String orderId, int errorCode, String errorMsg) {
        try {
            String json = "";
            if (m_mapProduct.containsKey(orderId)) {
                json = m_mapProduct.get(orderId);
                m_mapProduct.remove(orderId);
            }
            JSONObject jsonObject = null;
            // json keeps its initial value when the order had no entry, so a minimal object
            // holding only the orderId is built, and that JSON is also sent to Unity as an
            // exception.
            if (json == "") {
                jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
            } else {
                jsonObject = new JSONObject(json);
            }
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("error", errorMsg);
            UnityCallback.onPayFinish(jsonObject.toString());
            if (json == "") {
                UnityCallback.onException(jsonObject.toString());
            }

        } catch (Exception exception) {
            // Malformed stored JSON ends here, so Unity gets no pay result for that order.
            exception.printStackTrace();
        }
    }

    public String getJsonProduct(String orderId) {
        if (m_mapProduct.containsKey(orderId))
            return m_mapProduct.get(orderId);
        else
            return "";
    }

    private Map<String, String> m_mapProduct;


}
