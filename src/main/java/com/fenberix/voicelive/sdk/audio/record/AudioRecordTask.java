/*
 * Records mono 16-bit PCM at 11025 Hz from the microphone and writes the raw samples to a fixed
 * file on external storage. The constructor sets up the AudioRecord and the running flag. run()
 * recreates the file, starts recording and copies each read buffer into the file until stop()
 * clears the flag, then closes the file and releases the recorder.
 */
package com.fenberix.voicelive.sdk.audio.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 录音并将PCM数据写入外部存储的文件
 */
public class AudioRecordTask implements Runnable {

    private static final String TAG = AudioRecordTask.class.getSimpleName();

    protected int mBufsize;
    protected AudioRecord mAudioRecord;
    protected LinkedList<byte[]> mInquer;
    protected volatile boolean mKeepRunning;
    protected byte[] mInbytes;

    public AudioRecordTask() {
        init();
    }

    @SuppressWarnings("resource")
    @Override
    public void run() {
        LogUtil.d(TAG, "AudioRecordTask_start run() tid=" + Thread.currentThread().getId());

        // Any earlier file at this path is deleted first, so each run starts with an empty file.
        File pcm = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenberix.pcm");
        if (pcm.exists()) {
            pcm.delete();
        }

        try {
            pcm.createNewFile();
        } catch (IOException e) {

        }

        try {
            mAudioRecord.startRecording();

            FileOutputStream os = new FileOutputStream(pcm);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);

            while (mKeepRunning) {

                mInbytes = new byte[mBufsize];
                // read() may return fewer bytes than requested, or a negative error code. The loop
                // writes only len bytes, and writes none when len is not positive.
                int len = mAudioRecord.read(mInbytes, 0, mBufsize);
                for (int i = 0; i < len; i++) {
                    dos.writeByte(mInbytes[i]);
                }

            }

            dos.close();
            mAudioRecord.stop();
            mAudioRecord.release();
            // The recorder is released and set to null here, so one task object supports a single
            // recording, and the next recording needs a new AudioRecordTask.
            mAudioRecord = null;
            mInbytes = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        mBufsize = AudioRecord.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufsize);
        mKeepRunning = true;
        mInquer = new LinkedList<byte[]>();
    }

    /**
     * Clears the flag and then sleeps the caller's thread for one second. It does not wait for
     * run() itself to finish.
     */
    public void stop() {
        mKeepRunning = false;
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.d("sleep exceptions...\n", "");
        }
    }
}
