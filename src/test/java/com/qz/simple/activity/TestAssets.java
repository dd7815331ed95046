/*
 * Builds Android contexts whose assets come from files made in memory, and builds in-memory zip
 * archives to put in them. context() writes the given files into a temporary apk under assets/ and
 * loads that apk into a new AssetManager. Code reading assets through such a context sees only
 * these files, while every other context call goes to the test application.
 */
package com.qz.simple.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A context whose assets are the files a test makes, packed as an asset-only apk. */
public final class TestAssets {
    private TestAssets() {
    }

    /**
     * Arguments alternate name, text, name, text. A null text makes an empty entry, which becomes
     * a directory when its name ends in '/'. The archive is returned as bytes and is not written
     * to disk.
     */
    public static byte[] zip(String... namesAndTexts) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                if (namesAndTexts[i + 1] != null) {
                    zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static Context context(Map<String, byte[]> assets) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, byte[]> asset : assets.entrySet()) {
                zip.putNextEntry(new ZipEntry("assets/" + asset.getKey()));
                zip.write(asset.getValue());
                zip.closeEntry();
            }
        }
        // AssetManager's no-argument constructor and addAssetPath are hidden APIs, so both are
        // reached by reflection.
        final AssetManager assetManager = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, apk.getPath());
        Context app = RuntimeEnvironment.getApplication();
        // Uses the application's display metrics and configuration, so only the assets differ from
        // the app's own resources.
        final Resources resources = new Resources(assetManager, app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration());
        // Overrides both getAssets and getResources, so assets read either way come from the apk.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assetManager;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
