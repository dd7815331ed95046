/*
 * Starts SimpleActivity as the system would, then checks that startup sets the app class and
 * Unity's activity and sends the creation and init messages once each, and that destroy sends exit
 * once.
 */
package com.qz.simple.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startingTheActivityRunsProtocolAndInitThenDestroyTellsUnityToExit() {
        // setup() drives create, start, resume and visible, in that order.
        ActivityController<SimpleActivity> controller = Robolectric.buildActivity(SimpleActivity.class).setup();
        // Init work posted during startup reaches Unity only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GameApp.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals(controller.get(), UnityPlayer.currentActivity);
        assertEquals(1, UnityLog.messages("OnActivityCreate").size());
        assertEquals("[success]", UnityLog.messages("OnInitSuccess").toString());

        controller.destroy();
        assertEquals(1, UnityLog.messages("OnExit").size());
    }
}
