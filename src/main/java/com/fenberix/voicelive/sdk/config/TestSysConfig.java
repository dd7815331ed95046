package com.fenberix.voicelive.sdk.config;

/**
 * sdk 相关参数配置  测试环境
 **/
class TestSysConfig extends SystemConfig {

	/**
	 * Test HTTP endpoint: the address has no scheme, as in production, and the port is 8088.
	 */
	private String httpAddress = "media-test.example";
	private String httpPort = "8088";
	/**
	 * Stays null until set at run time through the setters.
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
		return "live_access";
	}

	@Override
	public String getSdkId() {
		return "100082";
	}

	@Override
	public boolean isTest() {
		return true;
	}

}
