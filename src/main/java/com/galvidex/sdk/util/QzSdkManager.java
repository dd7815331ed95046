/*
 * Holds the shared manager that the game calls for SDK login, logout, payment, event reporting and
 * exit (forwarded to SdkSupport), zip extraction (forwarded to ZipUtils with the stored activity),
 * battery tracking and an emulator check. initQzSdk must run first to store the activity; until
 * then getApplication returns null and ZipUtils is given a null activity.
 */
package com.galvidex.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.galvidex.sdk.util.action.IAction;
import com.galvidex.sdk.util.zip.ZipUtils;
import com.qz.sdk.log.GameLog;
import com.qz.simple.activity.SdkSupport;

public class QzSdkManager {
    public static QzSdkManager getInstance() {
        if (m_pInstance == null) {
            m_pInstance = new QzSdkManager();
        }
        return m_pInstance;
    }

    //初始化
    public void initQzSdk(Activity activity) {
        m_pCurActivity = activity;
        GameLog.d("QzSdkManager initQzSdk:");
    }

    //获取当前的电量信息
    public int getBatteryValue() {
        return m_iCurBattery;
    }

    //设置当前的电量信息
    public void setBatteryValue(int battery) {
        // Counts consecutive repeats of one reading: starting from 100, calls with 80, 80, 80, 79
        // leave the count at 0, 1, 2, 0.
        if (battery == m_iCurBattery)
            ++m_iSameBatteryCount;
        else
            m_iSameBatteryCount = 0;

        m_iCurBattery = battery;
    }

    public int getSameBatteryCount() {
        return m_iSameBatteryCount;
    }

    public Application getApplication() {
        return m_pCurActivity == null ? null : m_pCurActivity.getApplication();
    }

    //是否为模拟器
    public boolean isEmulator() {
        return m_isEmulator;
    }

    //解压所有 zip 文件
    public void decompressionAllZips(String path) {
        ZipUtils.decompressionAllZips(m_pCurActivity, path);
    }

    //解压
    public void decompressionAsync(String szName, String descDir) {
        ZipUtils.decompressionAsync(m_pCurActivity, szName, descDir);
    }

    //返回解压进度
    public String getDecompressionProgress() {
        return ZipUtils.getDecompressionProgress();
    }

    //登录
    public void login() {
        SdkSupport.getInstance().login();
    }

    public boolean isLogin() {
        return SdkSupport.getInstance().isLogin();
    }

    public void exit() {
        SdkSupport.getInstance().exit();
        // OnExit is sent to Unity only when an extraction was running, after ZipUtils reports it
        // stopped; otherwise this method sends nothing to Unity itself.
        if (ZipUtils.isOnDecompression()) {
            ZipUtils.stopDecompression(new IAction() {
                @Override
                public void action() {
                    UnityCallback.onExit("");
                }
            });
        }
    }

    public void logout() {
        SdkSupport.getInstance().logout();
    }

    public void pay(String userInfo, String productInfo) {
        SdkSupport.getInstance().pay(userInfo, productInfo);
    }

    public void ReportEvent(String roleinfo) {
        SdkSupport.getInstance().ReportEvent(roleinfo);
    }

    public QzSdkManager() {
        // Battery starts at 100, so a first reading of 100 already counts as one repeat. The
        // emulator flag is computed once here from Build fields and never updated.
        m_iCurBattery = 100;
        m_iSameBatteryCount = 0;
        // The usual marks of the Android emulator's system images.
        m_isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MODEL.startsWith("sdk_")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /*成员变量*/
    private int m_iCurBattery;
    private Activity m_pCurActivity;
    private int m_iSameBatteryCount;
    private boolean m_isEmulator;

    private static QzSdkManager m_pInstance;
}
