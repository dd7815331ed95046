/*
 * Receives live-voice payloads and passes each non-null one to the playback queue it shares with
 * AudioPlayTask.
 */
package com.fenberix.voicelive.sdk.audio.play;

import com.fenberix.voicelive.sdk.event.Dispatcher;

import java.util.concurrent.BlockingQueue;

/**
 * Dispatcher for voice
 */
public class VoiceMessageDispatcher implements Dispatcher<byte[]> {

    private static final String TAG = VoiceMessageDispatcher.class.getSimpleName();

    private final BlockingQueue<byte[]> mVoiceMessageQueue;

    public VoiceMessageDispatcher(BlockingQueue<byte[]> queue) {
        this.mVoiceMessageQueue = queue;
    }

    @Override
    public void dispatchMessage(byte[] payload) {
        if (null != payload) {
            // offer() does not block: when the queue is full, the payload is dropped and the
            // returned false is ignored.
            mVoiceMessageQueue.offer(payload);
        }
    }

}
