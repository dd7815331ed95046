/*
 * Holds one report of an app id, SDK id, kind name and one cdn string, set only through create and
 * written out by JsonUtil.toJson(ErrReport).
 */
package com.prinodor.cdns.model;

public class ErrReport {

    private String appId;

    private String cdn;

    private String kindName;

    private String sdkId;


    /**
     * Null arguments are allowed; JsonUtil uses putOpt, so null fields are left out of the JSON.
     */
    public static ErrReport create(String appId, String sdkId, String kindName, String cdn){
        ErrReport errReport = new ErrReport();
        errReport.appId = appId;
        errReport.kindName = kindName;
        errReport.cdn = cdn;
        errReport.sdkId = sdkId;
        return errReport;
    }

    public String getAppId() {
        return appId;
    }

    public String getCdn() {
        return cdn;
    }

    public String getKindName() {
        return kindName;
    }

    public String getSdkId() {
        return sdkId;
    }
}
