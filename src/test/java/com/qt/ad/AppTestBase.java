package com.qt.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.qt.ad.server.AdsConfigServer;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, against the stand-in config server. */
public abstract class AppTestBase {

    /**
     * Replaced by each serveConfig call and stopped after every test.
     */
    protected HttpServer server = null;

    /** Serves stubs/ads-config.json with the given keys of its entry replaced (key, value, ...; a null value removes the key). */
    protected void serveConfig(String... keysAndValues) throws Exception {
        // Allows a test to swap the served config mid-run.
        stopServer();
        JSONObject entries = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ads-config.json")), StandardCharsets.UTF_8));
        JSONObject entry = entries.getJSONObject("org.cocos2dx.cpp");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Removed first, so a null value leaves the key out and a non-null one replaces it.
            entry.remove(keysAndValues[i]);
            if (keysAndValues[i + 1] != null) {
                entry.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        File data = File.createTempFile("ads-config", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), entries.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port; the URL is built from the port actually
        // bound.
        server = AdsConfigServer.start(0, data);
        System.setProperty("qtads.config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/agao.do");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Launches AppActivity (create, start, resume); the ad singletons outlive each test's activity, so they start anew. */
    protected AppActivity launch(boolean permissionsGranted) {
        // QTAds is a singleton that outlives the previous test's activity, so its activity and
        // ready flag are reset.
        QTAds.getInstance().activity = null;
        QTAds.getInstance().isReady = false;
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected AppActivity launchReady() {
        AppActivity activity = launch(true);
        waitFor(() -> QTAds.getInstance().isReady);
        return activity;
    }

    /** Runs the main Looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Real time, since the ad threads sleep on the wall clock rather than Robolectric's.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            runFor(20);
        }
    }

    /** Runs the main Looper for the given real time. */
    protected static void runFor(long millis) {
        // Runs posted main-thread tasks every 10 ms so that work posted from background threads
        // through runOnUiThread gets executed.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
