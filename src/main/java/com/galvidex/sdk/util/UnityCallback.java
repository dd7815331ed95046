/*
 * Forwards SDK events to Unity: each method passes its string unchanged, through
 * UnityPlayer.UnitySendMessage, to the method of the same name with a capital first letter on the
 * GameObject named by m_szQzGame. onInitSuccess and the login and logout events are also logged
 * first. Code in this package calls onPayFinish, onException and onExit.
 */
package com.galvidex.sdk.util;

import com.qz.sdk.log.GameLog;
import com.unity3d.player.UnityPlayer;

public class UnityCallback
{
    /**
     * UnitySendMessage finds the receiver by this name, so the Unity scene needs an object with
     * exactly this name that has the On... methods, or messages are not delivered.
     */
    static final String m_szQzGame = "QzGameSdk";

    public static void onInitSuccess(String szJsonData)
    {
        GameLog.d("UnityCallback onInitSuccess:" + szJsonData);
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnInitSuccess",szJsonData);
    }
    public static void onInitFailed(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnInitFailed",szJsonData);
    }
    //登录
    public static void onLoginSuccess(String szJsonData)
    {
        GameLog.d("UnityCallback onLoginSuccess:" + szJsonData);
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnLoginSuccess",szJsonData);
    }
    public static void onLoginFailed(String szJsonData)
    {
        GameLog.d("UnityCallback onLoginFailed:" + szJsonData);
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnLoginFailed",szJsonData);
    }
    public static void onLoginCancel(String szJsonData)
    {
        GameLog.d("UnityCallback onLoginCancel:" + szJsonData);
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnLoginCancel",szJsonData);
    }
    public static void onLogout(String szJsonData)
    {
        GameLog.d("UnityCallback onLogout:" + szJsonData);
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnLogout",szJsonData);
    }
    //支付
    public static void  onPayFinish(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnPayFinish",szJsonData);
    }
    public static void onPaySuccess(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnPaySuccess",szJsonData);
    }
    public static void onPayFailed(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnPayFailed",szJsonData);
    }
    public static void onPayCancel(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnPayCancel",szJsonData);
    }
    /**
     * Sent by QzSdkManager.exit once a running extraction has stopped.
     */
    public static void onExit(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnExit",szJsonData);
    }
    /**
     * Receives exception text from AssetTxtLoader, which is not JSON, and order JSON from
     * SdkProductData when a finish arrives for an unknown order.
     */
    public static void onException(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnException",szJsonData);
    }

    //解压相关
    public static void onDecompressFinished(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnDecompressFinished",szJsonData);
    }
    //application
    public static void onApplicationCreate(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnApplicationCreate",szJsonData);
    }
    

    public static void onActivityCreate(String szJsonData)
    {
        UnityPlayer.UnitySendMessage(m_szQzGame,"OnActivityCreate",szJsonData);
    }

    
}
