package com.prinodor.cdn;

import java.util.Arrays;
import java.util.List;

/** 错误信息 */
public class ErrInfo {
	/** server id */
	private final String appId;
	/** 请求的节点sdk id */
	private final String sdkId;
	/** 使用的cdn地址 */
	private final String errCdn;
	/** 结果维度名 */
	private final String kindName;
	
	/**
	 * 新建一个错误信息对象
	 * @param appId server id
	 * @param sdkId 请求的节点sdk id
	 * @param kindNames 请求的维度名
	 * @param errCdn 使用的cdn地址
	 */
	public ErrInfo(String appId,String sdkId,List<String> kindNames,String errCdn){
		this.appId = appId;
		this.sdkId = sdkId;
		this.errCdn = errCdn;
		
		if(kindNames!=null&&!kindNames.isEmpty()){
			if(kindNames.size()==1){
				kindName = kindNames.get(0);
			}else{
				kindName = Arrays.toString(kindNames.toArray());
			}
			
		}else{
			kindName = null;
		}
	}
	
	/**
	 * 新建一个错误信息对象
	 * @param appId server id
	 * @param sdkId 请求的节点sdk id
	 * @param kindName 请求的维度名
	 * @param errCdn 使用的cdn地址
	 */
	public ErrInfo(String appId, String sdkId, String kindName, String errCdn) {
		this.appId = appId;
		this.sdkId = sdkId;
		this.errCdn = errCdn;
		this.kindName = kindName;
	}

	public String getAppId(){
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
		int res = 0;
		if(appId!=null) res += appId.hashCode()/2;
		if(errCdn!=null) res += errCdn.hashCode()/2;
		if(kindName!=null) res += kindName.hashCode()/2;
		if(sdkId!=null) res += sdkId.hashCode()/2;
		
		return res;
	}

	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		
		if(!(o instanceof ErrInfo))
			return false;
		
		ErrInfo another = (ErrInfo)o;
		return 	sEqual(another.appId, appId) && 
				sEqual(another.errCdn, errCdn) && 
				sEqual(another.kindName, kindName) && 
				sEqual(another.sdkId, sdkId);
	}
	//可以为空的字符串的比较
	private static boolean sEqual(String a, String b){
		if(a==null){
			return b==null;
		}else{
			if(b==null)
				return false;
			return a.equals(b);
		}
	}
	
}
