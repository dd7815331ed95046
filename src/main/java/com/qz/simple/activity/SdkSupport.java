/*
 * Connects the Unity game to BRSdkApi through one lazily created instance. onCreate stores the
 * activity and starts a two-step startup: the protocol step is posted to the UI thread, and its
 * success callback starts onInit. A login requested before init succeeds is parked in
 * m_waitForLogin and replayed from onInitFinished. Init, login, logout and exit results go back to
 * Unity through UnityCallback. m_loginData is non-null while a user is logged in, and pay checks
 * it. Most lifecycle hooks only log; activity results and permission results are passed on to
 * BRSdkApi.
 */
package com.qz.simple.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.brsdk.android.bean.BRSdkPay;
import com.brsdk.android.bean.BRSdkRole;
import com.brsdk.android.bean.BRSdkState;
import com.brsdk.android.bean.BRSdkUser;
import com.brsdk.android.core.BRSdkApi;
import com.brsdk.android.event.BREventListener;
import com.galvidex.sdk.util.UnityCallback;
import com.qz.sdk.log.GameLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSupport {
	/**
	 * Created on the first getInstance call and then reused, so its state outlives any one
	 * activity; onCreate resets that state.
	 */
	private static SdkSupport m_instance;
	private Activity m_activity;
	/**
	 * Set only by a successful onInitFinished; login checks it to choose between calling the SDK
	 * now and deferring the call.
	 */
	private boolean m_inited = false;
	/**
	 * True while a login waits for init; login itself and every login result callback clear it.
	 */
	private boolean m_waitForLogin = false;
	/**
	 * Non-null means logged in; isLogin and therefore pay depend on this.
	 */
	private SdkLoginData m_loginData;
	
	/**
	 * Time in milliseconds of the last successful login callback, used to drop repeats that arrive
	 * within one second. onCreate does not reset it.
	 */
	private long m_preLoginTime = 0;

	public static SdkSupport getInstance(){
		if(m_instance == null){
			m_instance = new SdkSupport();
		}
		return m_instance;
	}
	
	public Activity getActivity(){
		return m_activity;
	}
	/**
	 * Replaces the stored data, so getLoginData and isLogin see the new object; sdkUserID,
	 * sdkUsername, deviceId and extension stay null.
	 */
	public SdkLoginData createLoginData(String userID, String username, String token)
	{
		m_loginData = new SdkLoginData();
		m_loginData.userID = userID;
		m_loginData.username = username;
		m_loginData.token = token;
		
		return m_loginData;
	}
	
	public SdkLoginData getLoginData()
	{
		return m_loginData;
	}
	public void deleteLoginData()
	{
		 m_loginData = null;
		
	}
	/**
	 * m_activity must be assigned before init, because initSDK posts work to this activity's UI
	 * thread.
	 */
	public void onCreate(Activity activity) {
		m_activity = activity;

		m_inited = false;
		m_waitForLogin = false;
		m_loginData = null;
		
		init();
	}

	public void onBackPressed(Activity activity) {
		GameLog.w("SimpleActivity onBackPressed.");
	}

	public void onPause(Activity activity) {
		GameLog.w("SimpleActivity onPause.");
	}

	public void onRestart(Activity activity) {
		GameLog.w("SimpleActivity onRestart.");
	}

	public void onStart(Activity activity) {
		GameLog.w("SimpleActivity onStart.");
	}

	public void onResume(Activity activity) {
		GameLog.w("SimpleActivity onResume.");
	}

	public void onNewIntent(Intent intent) {
		GameLog.w("SimpleActivity onNewIntent.");
	}

	public void onStop(Activity activity) {
		GameLog.w("SimpleActivity onStop.");
	}

	/**
	 * After this, init cannot run again until onCreate supplies a new activity.
	 */
	public void onDestroy(Activity activity) {
		GameLog.w("SimpleActivity onDestroy.");

		m_activity = null;
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		BRSdkApi.getInstance().onActivityResult(requestCode, resultCode, data);

	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		BRSdkApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	
	/**
	 * The listener is registered before initSDK so the protocol and init callbacks have a
	 * receiver. An exception here is only logged, and m_inited stays false.
	 */
	private void init()
	{
		try 
		{
			SetSDKCallbackEvent();
			initSDK();
		}
		catch (Exception e) 
		{
			GameLog.d("init ----------------- exception");
			e.printStackTrace();
		}
	}
	private void InitProtocol()
	{
		GameLog.d("onProtocol-----------");
		BRSdkApi.getInstance().onProtocol();
	}
	/**
	 * runOnUiThread runs the task at once on the UI thread but only queues it from other threads,
	 * so the finish log may come before onProtocol has run.
	 */
	private void initSDK()
	{
		GameLog.d("initSDK-----------");
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				InitProtocol();
			}
		});

		GameLog.d("initSDK-----------finish");
	}
	void SetSDKCallbackEvent() 
	{
		GameLog.d("BRSdkApi.SetSDKCallbackEvent");
		BRSdkApi.getInstance().setEventListener(new BREventListener() {

			@Override
			// 协议配置完成
			public void onProtocolEnd(BRSdkState state) {

				GameLog.d("BRSdkApi.onProtocolEnd. state :" + state.getCode());
				// Only success moves on to onInit; any other code ends startup here, and Unity
				// receives no init result.
				if(state.getCode() == BRSdkState.Code.success)
				{
					BRSdkApi.getInstance().onInit();
				}
			}

			@Override
			// 初始化完成
			public void onInitFinished(BRSdkState state) {
				GameLog.d("BRSdkApi.onInitFinished. state :" + state.getCode());
				// On success, a login that was parked before init is replayed now. On failure
				// m_inited stays false, so later login calls keep deferring until another
				// successful init callback.
				if(state.getCode() == BRSdkState.Code.success){
					m_inited = true;
					UnityCallback.onInitSuccess(state.getMsg());
					if(m_waitForLogin)
					{
						login();
					}
				}else{
					UnityCallback.onInitFailed(state.getMsg());
				}
			}

			@Override
			// 用户登录完成
			public void onLoginFinished(BRSdkState state, BRSdkUser user) {
				GameLog.d("BRSdkApi.onLoginFinished. state :" + state.getCode());
				if(state.getCode() == BRSdkState.Code.success)
				{
					String userId = user.getUid();
				
					
					GameLog.d("Sdk login success");
					GameLog.d(String.format("userId:(%s),userToken:(%s)", userId, ""));
				
					{
						long curLoginTime = System.currentTimeMillis();
						// Example: a success at 10,000 ms followed by one at 10,600 ms gives
						// 10,600 > 11,000, which is false, so the second is ignored; more than
						// 1000 ms must pass. The first login passes because m_preLoginTime starts
						// at 0.
						boolean allowFlag = (curLoginTime > (m_preLoginTime + 1000));// allowed one second delay, when the multi callback received for some unknow reason.

						GameLog.d(String.format("curLoginTime:(%s),m_preLoginTime:(%s), allowFlag:(%s)", curLoginTime, m_preLoginTime, allowFlag));

						// Updated even for ignored callbacks, so a run of callbacks each less than
						// a second apart keeps being ignored.
						m_preLoginTime = curLoginTime;
						
						if(allowFlag)
						{
							try 
							{
								{
									JSONObject json = new JSONObject();

									// Stores the user with an empty name and token; this makes
									// isLogin true and lets pay proceed.
									m_loginData = createLoginData(userId, "", "");

									json.put("userID", userId);
									json.put("token", "");
									// isGuest is sent as the string "false", not as a JSON
									// boolean.
									json.put("isGuest", String.valueOf(false));

									UnityCallback.onLoginSuccess(json.toString());
								}

							} 
							catch (JSONException e) 
							{
								GameLog.e("login userinfo parse json fail");
								e.printStackTrace();
							}
						}
						else
						{
							GameLog.d("ingore unknow reason multi notify Sdk login success event");
						}

						// Cleared whether the callback was accepted or ignored.
						m_waitForLogin  = false;
					}
					
				}
				else
				{
					GameLog.d("Sdk login fail");
					UnityCallback.onLoginFailed("BRSdkApi login fail");
					m_waitForLogin  = false;
				}

			}

			@Override
			// 购买完成
			public void onPayFinished(BRSdkState state, BRSdkPay pay) {
				GameLog.d("BRSdkApi.onPayFinished. state :" + state.getCode());
				if(state.getCode() == BRSdkState.Code.success)
				{
				}
				else if(state.getCode() == BRSdkState.Code.cancel)
				{
					
				}
			}

			@Override
			// 上报用户数据
			public void onUpRoleFinished(BRSdkState state, BRSdkRole role) {
				GameLog.d("BRSdkApi.onUpRoleFinished. state :" + state.getCode());
				if(state.getCode() == BRSdkState.Code.success)
				{
					
				}
			}

			@Override
			// 注销完成
			public void onLogoutFinished(BRSdkState state) {
				GameLog.d("BRSdkApi.onLogoutFinished. state :" + state.getCode());
				if(state.getCode() == BRSdkState.Code.success)
				{
					// With login data cleared, isLogin returns false and pay is refused until the
					// next successful login.
					m_loginData = null;
					UnityCallback.onLogout("Sdk logout success");
				}
			}

			@Override
			// 退出完成
			public void onExitFinished(BRSdkState state) {
				GameLog.d("BRSdkApi.onExitFinished. state :" + state.getCode());

				if(state.getCode() == BRSdkState.Code.success)
				{
					GameLog.d("sdk exit success:");
					UnityCallback.onExit("");
				}
				else if(state.getCode() == BRSdkState.Code.cancel)
				{
				}
			}
		});
	}
	
	
	/**
	 * Clears the current login data first, so isLogin stays false until a success callback
	 * arrives. If init has not finished, the request is parked, and onInitFinished calls login
	 * again.
	 */
	public void login() 
	{
		m_loginData = null;
		GameLog.d("login logindata is null:" + (m_loginData == null ? "1":"0"));
		GameLog.d("login m_inited is :" + m_inited);
		m_waitForLogin = false;
		
		if(m_inited)
		{
			BRSdkApi.getInstance().onLogin();
		}
		else{			
			m_waitForLogin = true;
		}
	}
	
	public boolean isLogin() {
		
		GameLog.d(String.format("isLogin:(%s)", (m_loginData != null) ? "1" : "0"));
		return m_loginData != null;
	}

	
	public void exit(){
		GameLog.d("sdk exit-------");
		BRSdkApi.getInstance().onExit();
	}
	
	public void logout () {
		GameLog.d("sdk logout-------");
		BRSdkApi.getInstance().onLogout();
	}
	
	/**
	 * productInfo is read for amount, productId, productName, productDesc and pt, and userInfo for
	 * serverId, serverName, name and uid. Missing keys become empty strings or 0 through the opt
	 * calls. Invalid JSON is caught, its stack trace is printed, and no payment starts.
	 */
	public void pay(String userInfo, String productInfo) {
		GameLog.d("pay todo ");
		GameLog.w("pay user:" + userInfo);
		GameLog.w("pay product:" + productInfo);
		
		if(isLogin() == false)
		{
			GameLog.e("pay action auto cancel  because didn't have  login  Data");
			return;
		}
		try{
			String ext = "";
			int amount = 0;
			String productId = "";
			String productName = "";
			String productDesc = "";
			JSONObject data = new JSONObject(productInfo);
			// optLong gives 0 when amount is missing; the cast to int feeds setProductPrice.
			amount = (int) data.optLong("amount");

			productId = data.optString("productId");

			productName = data.optString("productName");

			productDesc = data.optString("productDesc");
			ext = data.optString("pt");
			data.optString("orderId");
			
			// roleInfo
			data = new JSONObject(userInfo);
			String serverId = data.optString("serverId");
			String serverName = data.optString("serverName");
			String roleName = data.optString("name");// 角色名称
			String userId = data.optString("uid");
			
			// The uid from userInfo also serves as the role id.
			String roleId = userId;

			int productCount = 1;// 商品数量，默认为1
			
			String currencyName = "金币";
			String exchangeRate="1";
			BRSdkPay pay = new BRSdkPay()
			.setExtInfo(ext)
			.setProductId(productId)
			.setProductName(productName)
			.setProductDesc(productDesc)
			.setProductCount(String.valueOf(productCount))
			.setProductPrice(amount)					
			.setCurrencyName(currencyName)
			.setExchangeRate(exchangeRate)
			.setRoleId(roleId)
			.setRoleName(roleName)
			.setServerId(serverId)
			.setServerName(serverName);
			BRSdkApi.getInstance().onPay(pay);
			
			GameLog.w(" sdk pay start:");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Maps reportType as follows: Report_CreateRole becomes create, Report_Login becomes online
	 * and Report_LevelUp becomes levelUp. Any other type is logged as an error but is still
	 * reported with the unknown event. If the JSON cannot be parsed, nothing is reported, and
	 * Unity gets onException instead.
	 */
	public void ReportEvent(String reportJson){
		
		GameLog.d("ReportEvent:" + reportJson);
		try {
			JSONObject jsobj = new JSONObject(reportJson);
			String type = jsobj.optString("reportType");
			
			BRSdkRole.Event roleEvent =  BRSdkRole.Event.unknown;
			if(type.equals("Report_CreateRole"))
			{
				roleEvent =  BRSdkRole.Event.create;
			}
			else if(type.equals("Report_Login"))
			{
				roleEvent =   BRSdkRole.Event.online;
			}
			else if(type.equals("Report_LevelUp"))
			{
				roleEvent =  BRSdkRole.Event.levelUp;
			}
			else
			{
				GameLog.e("ReportEvent: unknown reportType: " + type + "\n json:\n" + reportJson);
			}
			
			String serverId = jsobj.optString("serverId", "");

			String serverName = jsobj.optString("serverName", "");
			
			String roleId =  jsobj.optString("roleId", "");

			String roleName =  jsobj.optString("roleName", "");
			
			// Defaults to 0 and is sent as a string, so a level of 12 becomes "12".
			int roleLevel = jsobj.optInt("roleLevel", 0);
			
			 String balance = jsobj.optString("balance","");
			 // Read from the key RoleCTime, which is capitalized unlike the other keys.
			 String  createTime = jsobj.optString("RoleCTime", "");

			BRSdkRole role = new BRSdkRole()
			.setRoleId(roleId)
			.setRoleName(roleName)
			.setRoleLevel(String.valueOf(roleLevel))
			.setServerId(serverId)
			.setServerName(serverName)
			.setBalance(balance)
			.setCreateTime(createTime)
			.setRoleEvent(roleEvent)			
			.setGender(BRSdkRole.Gender.unknown);
			
			
			BRSdkApi.getInstance().onUpRole(role);
		
			
		} catch (JSONException e) {
			UnityCallback.onException("ReportEvent Ex:" + e.toString());
			e.printStackTrace();
		}
	}
}
