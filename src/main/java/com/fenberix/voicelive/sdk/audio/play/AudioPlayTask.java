/*
 * Runs on its own thread and plays raw PCM chunks from a shared blocking queue through a 44.1 kHz
 * stereo 16-bit streaming AudioTrack. run() builds the track, then takes and writes chunks, and
 * calls play() only after about one track buffer's worth has been written. stop() clears a
 * volatile flag that the loop checks between chunks. PlayManager also interrupts the thread so
 * that a take() blocked on an empty queue returns, after which the track is flushed, stopped and
 * released.
 */
package com.fenberix.voicelive.sdk.audio.play;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.fenberix.voicelive.sdk.util.LogUtil;

import java.util.concurrent.BlockingQueue;

/**
 * 从队列中取出PCM数据并通过AudioTrack播放
 */
public class AudioPlayTask implements Runnable {

    private static final String TAG = AudioPlayTask.class.getSimpleName();

    // 缓冲的大小
    private final int mBufferSizeInBytes;

    private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int SAMPLE_SIZE_IN_HZ = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int MODE = AudioTrack.MODE_STREAM;

    private final BlockingQueue<byte[]> mQueue;
    private AudioTrack mAudioTrack;

    private int mBuffered = 0;

    private volatile boolean mIsPlaying;

    private Context mContext;

    public AudioPlayTask(Context context, BlockingQueue<byte[]> queue) {
        this.mContext = context;
        // Twice the platform minimum for this format. For example, a minimum of 14144 bytes gives
        // 28288. The same value sizes the track and is the start threshold in run().
        this.mBufferSizeInBytes = AudioTrack.getMinBufferSize(SAMPLE_SIZE_IN_HZ, CHANNEL_CONFIG,
                AUDIO_FORMAT) * 2;
        this.mQueue = queue;
        // Set here, before the thread starts, so a stop() that comes before run() is not lost.
        mIsPlaying = true;
        LogUtil.d(TAG, "mBufferSizeInBytes=" + mBufferSizeInBytes);
    }

    public synchronized void stop() {
        LogUtil.d(TAG, "stop");
        mIsPlaying = false;
    }

    public synchronized boolean isPlaying() {
        return mIsPlaying;
    }

    private void initAudioTrack() {
        mAudioTrack = new AudioTrack(STREAM_TYPE, SAMPLE_SIZE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT,
                mBufferSizeInBytes, MODE);
    }

    /**
     * Sends output to the speakerphone only when no wired headset is reported.
     */
    private void initAudioState() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        LogUtil.d(TAG, "isWiredHeadsetOn = " + isWiredHeadsetOn);
        audioManager.setSpeakerphoneOn(!isWiredHeadsetOn);
    }

    @Override
    public void run() {

        // Urgent-audio priority makes it less likely that the track runs dry while this thread
        // waits for the CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        LogUtil.d(TAG, "start run() tid=" + Thread.currentThread().getId());
        initAudioTrack();

        mBuffered = 0;
        boolean isStart = false;

        while (isPlaying()) {
            byte[] data = null;
            try {
                // take() blocks until a chunk arrives. If the thread is interrupted, data stays
                // null and the loop goes back to the isPlaying() check, which ends the loop once
                // stop() has run.
                data = mQueue.take();
            } catch (InterruptedException e) {
                LogUtil.d(TAG, "interrupt:" + e.getMessage());
            }
            if (null != data) {
                LogUtil.d(TAG, "write " + data.length);
                mAudioTrack.write(data, 0, data.length);
                // 缓冲满后才开始播放
                if (!isStart) {
                    mBuffered += data.length;
                    // With a 28288-byte threshold and 4096-byte chunks, play() starts after the
                    // seventh write (28672 bytes), and later chunks skip this counting.
                    if (mBuffered >= mBufferSizeInBytes) {
                        mAudioTrack.play();
                        isStart = true;
                        mBuffered = 0;
                    }
                }
            }
        }
        // flush() discards written data that has not been played before the track is stopped and
        // released, so if play() never ran, the buffered chunks are never heard.
        mAudioTrack.flush();
        mAudioTrack.stop();
        mAudioTrack.release();
        LogUtil.d(TAG, "end tid=" + Thread.currentThread().getId());
    }

}
