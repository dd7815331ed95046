/*
 * Holds an app id, an SDK id and a list of kind names, set only through create;
 * JsonUtil.toJson(CdnReq) turns it into a JSON object.
 */
package com.prinodor.cdns.model;

import java.util.List;

public class CdnReq {

    private String appId;

    private List<String> kindName;

    private String sdkId;


    /**
     * The list is stored by reference, so later changes by the caller show through getKindName.
     */
    public static CdnReq create(String appId, String sdkId, List<String> kindName){
        CdnReq cdnReq = new CdnReq();
        cdnReq.appId = appId;
        cdnReq.sdkId = sdkId;
        cdnReq.kindName = kindName;
        return cdnReq;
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
