/*
 * Supplies the production settings: a fixed HTTP host and port, a fixed SDK id and access string,
 * and a false test flag.
 */
package com.fenberix.voicelive.sdk.config;

/**
 * sdk 相关参数配置  生产环境
 **/
class ProductSysConfig extends SystemConfig {

	private String httpAddress = "media-prod.example";
	private String httpPort = "80";
	/**
	 * Null until setTcpAddress is called, as is tcpPort until setTcpPort; their getters return
	 * null before that.
	 */
	private String tcpAddress;
	private String tcpPort;

    @Override
    public String getHttpAddress() {
        return httpAddress;
    }


    @Override
    public String getHttpPort() {
        return httpPort;
    }

	@Override
	public String getTcpAddress() {
		return tcpAddress;
	}

	@Override
	public String getTcpPort() {
		return tcpPort;
	}

	@Override
	public void setTcpAddress(String tcpAddress) {
		this.tcpAddress = tcpAddress;
	}

	@Override
	public void setTcpPort(String tcpPort) {
		this.tcpPort = tcpPort;
	}

    @Override
	public String getSdkAccess() {
		return "access";
	}

	@Override
	public String getSdkId() {
		return "100082";
	}

	@Override
	public boolean isTest() {  //是否是测试
		return false;
	}

}
