/*
 * Request value built by create and serialized by JsonUtil.toJson, which writes kindName as a JSON
 * array beside appId and sdkId.
 */
package com.prinodor.cdn.model;

import java.util.List;

/**
 * 项目配置表 请求
 *
 */
public class CdnReq {
    private String appId;
    private String sdkId;
    private List<String> kindName;

    /**
     * 构造项目配置表请求
     */
    public static CdnReq create(String appId, String sdkId , List<String> kindName) {
        CdnReq req = new CdnReq();
        req.appId = appId;
        req.sdkId = sdkId;
        // The list reference is stored as passed, not copied, so later changes by the caller show
        // through getKindName.
        req.kindName = kindName;
        return req;
    }

    public String getAppId() {
        return appId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public List<String> getKindName() {
        return kindName;
    }
}
