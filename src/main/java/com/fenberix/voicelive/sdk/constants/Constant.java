package com.fenberix.voicelive.sdk.constants;

/**
 * 常量类
 **/
public class Constant {
	
	/** 模块号 */
	public static final byte MODULEID_ALL = 0x00;
	
	/** tcp服务器分配消息号 */
	public static final byte MSGCODE_REGISTRESP = 0x02; 
	
	/** --请求发起 */
	public static final byte MSGCODE_LOGININREQ = 0x01;
	/** --登录成功 */
	public static final byte MSGCODE_LOGININRESP = 0x02;	
	/** --查看所有注册登录人 */
	public static final byte MSGCODE_QUERYUSERSEQ = 0x11;	
	/** --查看所有注册登录人 */
	public static final byte MSGCODE_QUERYUSERSRESP = 0x12;
	/** --向服务器发送消息 */
	public static final byte MSGCODE_SENDMSGREQ = 0x03;	
	/** --服务器向客户端发送消息响应 */
	public static final byte MSGCODE_SENDMSGRESP = 0x04;	
	/** --推送消息通知 */
	public static final byte MSGCODE_MSGNOTIC = 0x05;
	
	/** 登出请求:发起 */
	public static final byte MSGCODE_LOGINOUTREQ = 0x07;	
	/** 登出请求:回应 */
	public static final byte MSGCODE_LOGINOUTRESP = 0x08;
	
	/**--成功*/
	public static final byte  RESULT_OK = 0x00;
	
	/**--请求超时code*/
	public static final byte RESULT_TIMEOUT_CODE = -1;
	/**--请求超时msg*/
	public static final String RESULT_TIMEOUT_MSG = "亲，请求数据超时，请检查您的网络连接";
	
}
