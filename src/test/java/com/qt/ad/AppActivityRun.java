/*
 * Prints the ad setup the app arrives at after a normal start. It launches with permissions still
 * ungranted, grants everything the activity then asks for, waits for QTAds to be ready, and prints
 * ids, timings and the network each ad type would pick.
 */
package com.qt.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The start, not a test (surefire leaves it out): the stand-in config server on 127.0.0.1, AppActivity
 * launched under Robolectric, its permission prompt answered, and what came back printed.
 * Run it with: mvn -q test -Dtest=AppActivityRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output, including the QTAD lines, to the console.
        ShadowLog.stream = System.out;
        serveConfig();
        System.out.println("config server: " + System.getProperty("qtads.config.url"));

        AppActivity activity = launch(false);
        // launch(false) leaves permissions ungranted, so the activity raises a request that can be
        // read here.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Marks every requested permission as granted, in the order they were asked for.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        waitFor(() -> QTAds.getInstance().isReady);

        QTAds ads = QTAds.getInstance();
        System.out.println("GDT app " + ads.gdtAppId + ": banner " + ads.gdtBannerId + ", interstitial " + ads.gdtInterstitialId
                + ", native " + ads.gdtNativeId + ", video " + ads.gdtVideoId);
        System.out.println("TouTiao app " + ads.toutiaoAppId + ": banner " + ads.toutiaoBannerId + ", interstitial " + ads.toutiaoInterstitialId
                + ", native " + ads.toutiaoNativeId + ", video " + ads.toutiaoVideoId);
        System.out.println("timings (s): wdt " + ads.waitDelayTime + ", lot " + ads.loadOverTime + ", iast " + ads.interstitialAutoShowTime
                + ", iwt " + ads.interstitialWaitTime + ", crwt " + ads.configRefreshWaitTime + ", bslwt " + ads.bannerSLoadWaitTime);
        // These are the same getters the ad classes call, such as getBannerAdPlatform in
        // QTAdsBanner.load.
        System.out.println("picked: banner " + ads.getBannerAdPlatform() + ", interstitial " + ads.getInterstitialAdPlatform()
                + ", native " + ads.getNativeAdPlatform() + ", video " + ads.getVideoAdPlatform());
    }
}
