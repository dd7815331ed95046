/*
 * Value object for one failed CDN host: the app id, SDK id, kind name and the host that failed.
 * Equality and hashing use all four fields and tolerate nulls, so a list's contains check can drop
 * repeated failures before they are reported.
 */
package com.prinodor.cdns;

import java.util.Arrays;
import java.util.List;

public class ErrInfo{
    private final String appId;
    private final String sdkId;
    private final String kindName;
    private final String errCdn;

    /**
     * Collapses the kind name list into one string: a null or empty list gives null, one element
     * gives that element unchanged, and more give Arrays.toString, so [a, b] becomes "[a, b]".
     */
    public ErrInfo(String appId, String sdkId, List<String> kindNameList, String errCdn) {
        this.appId = appId;
        this.sdkId = sdkId;
        this.errCdn = errCdn;
        String kindName = null;
        if(kindNameList != null && !kindNameList.isEmpty()){
            if(kindNameList.size() == 1){
                kindName = kindNameList.get(0);
            }else{
                kindName = Arrays.toString(kindNameList.toArray());
            }
        }
        this.kindName = kindName;
    }

    public ErrInfo(String appId, String sdkId, String kindName, String errCdn) {
        this.appId = appId;
        this.sdkId = sdkId;
        this.errCdn = errCdn;
        this.kindName = kindName;
    }

    public String getAppId() {
        return appId;
    }

    public String getErrCdn() {
        return errCdn;
    }

    public String getKindName() {
        return kindName;
    }

    public String getSdkId() {
        return sdkId;
    }

    @Override
    public int hashCode() {
        // Each non-null field adds half its hash and a null field adds nothing; equal objects have
        // equal fields, so their sums match.
        int hash = 0;
        if(appId != null)
            hash += appId.hashCode()/2;
        if(errCdn != null)
            hash += errCdn.hashCode()/2;
        if(kindName != null)
            hash += kindName.hashCode()/2;
        if(sdkId != null)
            hash += sdkId.hashCode()/2;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)return  false;
        if(obj instanceof  ErrInfo){
            ErrInfo e = (ErrInfo)obj;
            return sEqual(e.appId,this.appId)
                    && sEqual(e.errCdn,this.errCdn)
                    && sEqual(e.kindName,this.kindName)
                    && sEqual(e.sdkId,this.sdkId);
        }
        return false;
    }

    /**
     * Null-aware comparison: two nulls are equal, and exactly one null is not.
     */
    private static boolean sEqual(String a, String b){
        if(a==null)return b==null ? true:false;
        if(b==null)return  false;
        return a.equals(b);
    }
}
