/*
 * Holds one failed CDN request, with app id, SDK id, kind name and CDN host, set through create
 * and written by JsonUtil.toJson(ErrReport) as a flat JSON object.
 */
package com.prinodor.cdn.model;

/**
 * 请求cdn失败时的异常信息
 */
public class ErrReport {
    private String appId;
    private String cdn;
    private String kindName;
    private String sdkId;

    public static ErrReport create(String appId, String sdkId, String kindName, String cdn) {
        ErrReport report = new ErrReport();
        report.appId = appId;
        report.kindName = kindName;
        report.cdn = cdn;
        report.sdkId = sdkId;
        return report;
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
