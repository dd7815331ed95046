/*
 * Defines the settings each environment supplies: SDK id, access string, HTTP and TCP endpoints as
 * strings, and a test flag; only the TCP endpoint has setters.
 */
package com.fenberix.voicelive.sdk.config;

/**
 * sdk 相关参数配置
 * 
 */
abstract class SystemConfig {

	public abstract String getSdkId();

	public abstract String getSdkAccess();

	/** 获取Http 地址 */
	public abstract String getHttpAddress();

	public abstract String getHttpPort();
 
	public abstract String getTcpAddress();

	public abstract String getTcpPort();

	public abstract void setTcpAddress(String tcpAddress);

	public abstract void setTcpPort(String tcpPort);

	public abstract boolean isTest();
}
