/*
 * Android service that owns one TcpConnection thread and the AccessPresenter feeding it. The first
 * start command creates and starts both, later start commands reuse them, and onDestroy shuts both
 * down.
 */
package com.fenberix.voicelive.sdk.serivce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenberix.voicelive.sdk.presenter.AccessPresenter;
import com.fenberix.voicelive.sdk.tcp.TcpConnection;
import com.fenberix.voicelive.sdk.util.LogUtil;

/**
 * 已作废
 */
@Deprecated
public class VoiceLiveService extends Service {

    private static final String TAG = "VoiceLiveService";
    private TcpConnection mTcpConnection = null;
    private AccessPresenter mAccessPresenter;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "VoiceLiveService onStartCommand");
        if (mTcpConnection == null){
            mTcpConnection = new TcpConnection();
            mTcpConnection.start();
        }
        if (mAccessPresenter == null){
            mAccessPresenter = new AccessPresenter(mTcpConnection);
            mAccessPresenter.start();
        }
        // NOT_STICKY means that if the process is killed, the system won't recreate the service on
        // its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "VoiceLiveService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "" +
                "VoiceLiveService onDestroy");
        if (mTcpConnection != null) {
            // Passing false ends both reconnect loops and disposes the connector, so no new link
            // can open after the service is gone.
            mTcpConnection.close(false);
            mTcpConnection = null;
        }

        if (mAccessPresenter != null){
            mAccessPresenter.stop();
            mAccessPresenter = null;
        }
    }
}
