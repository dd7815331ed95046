/*
 * Starts and stops live voice playback. startPlay() creates a VoiceMessageDispatcher and an
 * AudioPlayTask that share one bounded queue, runs the task on a new thread, and then registers
 * the dispatcher for live-voice messages so that incoming chunks are queued for playback.
 * stopPlay() unregisters first and then stops and interrupts the player.
 */
package com.fenberix.voicelive.sdk.audio.play;

import android.content.Context;

import com.fenberix.voicelive.sdk.event.DispatcherType;
import com.fenberix.voicelive.sdk.event.YayaDispatcherManager;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 语音播放管理
 */
public class PlayManager {

    private static final String TAG = PlayManager.class.getSimpleName();

    private BlockingQueue<byte[]> mPlayQueue;
    private AudioPlayTask mPlayTask;
    private Context mContext;

    private Thread mPlayThread;

    private VoiceMessageDispatcher mDispatcher;

    public PlayManager(Context context) {
        this.mContext = context;
        // Holds 100 chunks. The dispatcher uses offer(), so chunks that arrive while the queue is
        // full are dropped rather than blocking the sender.
        this.mPlayQueue = new ArrayBlockingQueue<byte[]>(100);
    }

    public void startPlay() {

        LogUtil.d(TAG, "start play...");

        if (isPlaying()) {
            LogUtil.w(TAG, "current is playing");
            return;
        }

        mDispatcher = new VoiceMessageDispatcher(mPlayQueue);

        mPlayTask = new AudioPlayTask(mContext, mPlayQueue);
        mPlayThread = new Thread(mPlayTask, "VoicePlayThread");
        mPlayThread.start();

        YayaDispatcherManager.getInstance().regist(DispatcherType.TYPE_LIVE_VOICE, mDispatcher);
    }

    public void stopPlay() {

        LogUtil.d(TAG, "stop play...");

        YayaDispatcherManager.getInstance().unregist(DispatcherType.TYPE_LIVE_VOICE);

        if (isPlaying()) {
            mPlayTask.stop();
            mPlayTask = null;
            // The interrupt wakes a take() that is blocked on an empty queue, so the loop sees the
            // cleared flag and releases the track.
            mPlayThread.interrupt();
        }
    }

    public boolean isPlaying() {
        if (mPlayThread == null || mPlayTask == null) {
            return false;
        }
        // A thread that has ended or been interrupted counts as not playing, which lets
        // startPlay() build a new one.
        return (mPlayTask.isPlaying() && mPlayThread.isAlive() && !mPlayThread.isInterrupted());
    }

}
