/*
 * Holds one process-wide SystemConfig, chosen by either buildConfig overload, and forwards every
 * getter and setter to it. A buildConfig call must come first: until then mSystemConfig is null
 * and each forwarding method throws NullPointerException. Calling buildConfig again replaces the
 * config, dropping any TCP address or port set earlier.
 */
package com.fenberix.voicelive.sdk.config;

/**
 * sdk 相关参数配置工厂
 **/
public class SysConfigFactory {
 
	private SystemConfig mSystemConfig;

	private static SysConfigFactory sSysConfigFactory;
 
	private SysConfigFactory() {}

	// 支持多线程的单例
	public static synchronized SysConfigFactory getInstance() {
		if (sSysConfigFactory == null) {
			synchronized (SysConfigFactory.class) {
				if (sSysConfigFactory == null) {
					sSysConfigFactory = new SysConfigFactory();
				}
			}
		}

		return sSysConfigFactory;
	}

	/** 创建系统配置 */
	public <T extends SystemConfig> T buildConfig(Class<T> clz) {
		try {
			// If reflection fails, the exception is only printed, and the previous config, or
			// null, is returned cast to T.
			mSystemConfig = (SystemConfig) (Class.forName(clz.getName())
					.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) mSystemConfig;
	}

	/**
	 * 测试用的 {@link TestSysConfig} 正式用的 {@link ProductSysConfig}
	 * 
	 * @param environmentString
	 */
	public void buildConfig(String environmentString) {
		// A null, unrecognised or "product" string selects ProductSysConfig; only "test", in any
		// letter case, selects TestSysConfig.
		if (environmentString == null) {
			getInstance().mSystemConfig = new ProductSysConfig();
		} else if ("test".equalsIgnoreCase(environmentString)) {
			getInstance().mSystemConfig = new TestSysConfig();
		} else if ("product".equalsIgnoreCase(environmentString)) {
			getInstance().mSystemConfig = new ProductSysConfig();
		} else {
			getInstance().mSystemConfig = new ProductSysConfig();
		}

	}
 
	public String getSdkId() {
		return mSystemConfig.getSdkId();
	}

	public String getSdkAccess() {
		return mSystemConfig.getSdkAccess();
	}

	public boolean isTest() {
		return mSystemConfig.isTest();
	}

	public String getHttpAddress() {
		return mSystemConfig.getHttpAddress();
	}

	public String getHttpPort() {
		return mSystemConfig.getHttpPort();
	}

	public String getTcpAddress() {
		return mSystemConfig.getTcpAddress();
	}

	public String getTcpPort() {
		return mSystemConfig.getTcpPort();
	}

	public void setTcpAddress(String tcpAddress) {
		mSystemConfig.setTcpAddress(tcpAddress);
	}

	public void setTcpPort(String tcpPort) {
		mSystemConfig.setTcpPort(tcpPort);
	}
}
