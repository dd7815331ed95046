/*
 * Exercises the unzip paths the game uses: every zip under Android/ in the assets, one named
 * asset, a listed entry that cannot be opened, and an unzip still running when the game exits.
 * Assets come from TestAssets contexts. Results are read from files in a temporary folder and from
 * Unity messages. The helpers poll because unzipping runs on its own thread.
 */
package com.qz.simple.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.galvidex.sdk.util.QzSdkManager;
import com.galvidex.sdk.util.zip.ZipUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    /**
     * Gives each test a new empty folder, which is deleted after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Polls for up to 500 × 10 ms = 5 s and returns quietly on timeout; the assertions after it
     * catch any shortfall.
     */
    private static void awaitMessages(String method, int count) throws InterruptedException {
        for (int i = 0; i < 500 && UnityLog.messages(method).size() < count; i++) {
            Thread.sleep(10);
        }
    }

    /** Waits until the unzip thread is inside its entry loop, blocked on the pipe. */
    private static void awaitUnzipBlockedOnItsInput() throws InterruptedException {
        // Looks for a thread whose stack holds both the pipe read and the unzip loop; after about
        // 5 s it returns anyway.
        for (int i = 0; i < 500; i++) {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                String trace = java.util.Arrays.toString(stack);
                if (trace.contains("PipedInputStream.read") && trace.contains("MyZipThread.decompression")) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void unityUnpacksAllZipsAndOneAssetThroughTheManagerAndGetsTheTotals() throws Exception {
        // Archive a holds a 5-byte file, a directory entry and a 5-byte nested file, and b holds
        // one 3-byte file, so 13 bytes unpack in all.
        byte[] a = TestAssets.zip("top.txt", "hello", "sub/", null, "sub/deep/x.txt", "12345");
        byte[] b = TestAssets.zip("b/y.txt", "abc");
        Map<String, byte[]> assets = new HashMap<>();
        assets.put("Android/a.zip", a);
        assets.put("Android/b.zip", b);
        // Not a zip, so it adds nothing to the totals below.
        assets.put("Android/notes.txt", "not a zip".getBytes("UTF-8"));
        final Context context = TestAssets.context(assets);
        QzSdkManager sdk = QzSdkManager.getInstance();
        // Only getResources is overridden, so the manager's asset reads reach the test apk.
        sdk.initQzSdk(new Activity() {
            @Override
            public Resources getResources() {
                return context.getResources();
            }
        });
        String dir = folder.getRoot().getPath() + "/out/";

        sdk.decompressionAllZips(dir);
        awaitMessages("OnDecompressFinished", 1);

        assertEquals("hello", read(new File(dir, "top.txt")));
        assertEquals("12345", read(new File(dir, "sub/deep/x.txt")));
        assertEquals("abc", read(new File(dir, "b/y.txt")));
        assertEquals(1, UnityLog.messages("OnDecompressFinished").size());
        JSONObject progress = new JSONObject(UnityLog.messages("OnDecompressFinished").get(0));
        // inputSize counts only the archive bytes of a and b, which shows that notes.txt was
        // skipped.
        assertEquals(a.length + b.length, progress.getLong("inputSize"));
        // 5 + 5 + 3 bytes; the directory entry adds nothing.
        assertEquals(13, progress.getLong("sizeDecompressed"));
        assertTrue(progress.getBoolean("finished"));
        assertEquals(0, progress.getInt("errorCode"));
        // The polled progress equals the JSON sent with the finish message.
        assertEquals(progress.toString(), new JSONObject(sdk.getDecompressionProgress()).toString());

        sdk.decompressionAsync("Android/b.zip", dir + "again/");
        // Polls the progress until it is finished, for up to 5 s.
        for (int i = 0; i < 500 && !new JSONObject(sdk.getDecompressionProgress()).getBoolean("finished"); i++) {
            Thread.sleep(10);
        }
        assertEquals("abc", read(new File(dir, "again/b/y.txt")));
        // The total starts over for each run, so it holds only b's 3 bytes.
        assertEquals(3, new JSONObject(sdk.getDecompressionProgress()).getLong("sizeDecompressed"));

        sdk.decompressionAsync("Android/missing.zip", dir);
        // Checked without waiting, so a missing asset is reported before decompressionAsync
        // returns.
        assertTrue(UnityLog.messages("OnException").get(0).contains("Android/missing.zip"));
    }

    @Test
    public void aListedZipThatCannotBeOpenedIsReportedAndTheUnzipStillFinishes() throws Exception {
        // The trailing '/' stores the name as a directory entry, so the asset is listed but cannot
        // be opened as a zip.
        Context context = TestAssets.context(java.util.Collections.singletonMap("Android/dir.zip/", new byte[0]));
        ZipUtils.decompressionAllZips(context, folder.getRoot().getPath() + "/");
        assertTrue(UnityLog.messages("OnException").get(0).contains("Android/dir.zip"));
        // One OnDecompressFinished is still sent after the failure.
        assertEquals(1, UnityLog.messages("OnDecompressFinished").size());
    }

    @Test
    public void exitWaitsForARunningUnzipToStopThenTellsUnity() throws Exception {
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class).create().get();
        QzSdkManager.getInstance().initQzSdk(activity);
        PipedOutputStream feed = new PipedOutputStream();
        // Nothing has been written to the pipe yet, so the unzip thread blocks on its first read.
        ZipUtils.decompressionAsync(new PipedInputStream(feed), folder.getRoot().getPath() + "/", "slow.zip");
        awaitUnzipBlockedOnItsInput();

        // With the unzip blocked, exit still sends one OnExit at once.
        QzSdkManager.getInstance().exit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityLog.messages("OnExit").size());

        // Feeding the archive lets the blocked thread go on. It writes the first entry and stops
        // before the second, and then a second OnExit follows.
        feed.write(TestAssets.zip("late.txt", "x", "later.txt", "y"));
        feed.close();
        awaitMessages("OnExit", 2);
        assertEquals(2, UnityLog.messages("OnExit").size());
        assertTrue(new File(folder.getRoot(), "late.txt").exists());
        assertTrue(!new File(folder.getRoot(), "later.txt").exists());
    }
}
