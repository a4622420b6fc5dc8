/*
 * Covers how starting AppActivity gets QTAds its config. The cases are: a fetch from the server
 * that is then cached to a file; a fallback to that file when the server is down; a delayed load
 * once the network returns after an offline start; a start that goes ahead despite a refused
 * permission; and a refresh that fetches again only after its period. One test checks that a zh-CN
 * locale reads different odds keys.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qt.ad.QTAds.AdPlatform;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DKUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends AppTestBase {

    // banner odds: all to TouTiao under the other keys, all to GDT under the CN keys
    private static final String[] REGIONAL_ODDS = {"tncb", "0", "cncb", "100", "tcb", "100", "ccb", "0"};

    @Test
    public void startLoadsAdsConfigFromServerAndCachesIt() throws Exception {
        serveConfig(REGIONAL_ODDS);
        AppActivity activity = launchReady();

        assertEquals("a1.0", DKUtils.getVersion());
        assertNotNull(AppActivity.wxApi);
        QTAds ads = QTAds.getInstance();
        assertEquals("1110000001", ads.gdtAppId);
        assertEquals("901000004", ads.toutiaoVideoId);
        assertEquals(2, ads.waitDelayTime);
        assertEquals(60, ads.interstitialWaitTime);
        assertEquals(AdPlatform.TouTiao, ads.getBannerAdPlatform());
        // The config is cached as QTAdsCoinfigInfo in the app's files dir, and the cached text
        // holds the served tak value.
        String cached = new String(Files.readAllBytes(new File(activity.getFilesDir(), "QTAdsCoinfigInfo").toPath()), StandardCharsets.UTF_8);
        assertTrue(cached.contains("\"tak\":\"1110000001\""));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaReadsTheCnOdds() throws Exception {
        serveConfig(REGIONAL_ODDS);
        launchReady();
        assertEquals(AdPlatform.GDT, QTAds.getInstance().getBannerAdPlatform());
    }

    @Test
    public void unreachableServerUsesCachedConfig() throws Exception {
        // Seeds the cache before launch, then stops the server so the fetch must fail.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "QTAdsCoinfigInfo").toPath(),
                "{\"status\":\"ok\",\"tak\":\"cached-app\",\"tbk\":\"cached-banner\",\"tncb\":\"100\"}".getBytes(StandardCharsets.UTF_8));
        serveConfig();
        server.stop(0);
        launchReady();
        assertEquals("cached-app", QTAds.getInstance().gdtAppId);
        assertEquals(AdPlatform.GDT, QTAds.getInstance().getBannerAdPlatform());
    }

    @Test
    public void offlineStartLoadsConfigWhenNetworkReturns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start finds itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        serveConfig();
        launch(true);
        // 1.5 s of running without readiness shows that the start is waiting.
        runFor(1500);
        assertFalse(QTAds.getInstance().isReady);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what lets the delayed config load go ahead.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> QTAds.getInstance().isReady);
        assertEquals("1110000001", QTAds.getInstance().gdtAppId);
    }

    @Test
    public void refusedPermissionStillStartsAds() throws Exception {
        serveConfig();
        AppActivity activity = launch(false);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Two permissions are asked for; the first is refused below.
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        // The refused permission is logged by name, and the ads still become ready.
        assertTrue(ShadowLog.getLogsForTag("QTAD").stream()
                .anyMatch(log -> log.msg.equals("Permissions Denied: [" + request.requestedPermissions[0] + "]")));
        waitFor(() -> QTAds.getInstance().isReady);
        assertEquals("1110000001", QTAds.getInstance().gdtAppId);
    }

    @Test
    public void refreshConfigFetchesAgainOnlyAfterItsPeriod() throws Exception {
        serveConfig();
        launchReady();
        // From here on the server hands out a new app id.
        serveConfig("tak", "1110000002");

        QTAds.getInstance().refreshConfig();
        // A refresh right after start is ignored, so the old id stays.
        runFor(1000);
        assertEquals("1110000001", QTAds.getInstance().gdtAppId);

        // After 61 seconds of Looper time, the same call is expected to fetch the new id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        QTAds.getInstance().refreshConfig();
        waitFor(() -> "1110000002".equals(QTAds.getInstance().gdtAppId));
    }
}
