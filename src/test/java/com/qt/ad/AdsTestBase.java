/*
 * Shared ad tests that each subclass runs for one network. The constructor sets the network, and
 * the @Before step serves a config where that network gets 100 and the other 0 on each of the
 * eight odds keys. Each test starts the app, drives an ad through DKUtils, checks the views,
 * dialogs, toasts or game-side counters that result, and checks the QTAD log to confirm that only
 * the chosen network was picked.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DKUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The four ads as the game calls them through DKUtils, with the config giving one network all the odds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppActivity.class)
public abstract class AdsTestBase extends AppTestBase {

    /**
     * Set once by the subclass constructor.
     */
    private final QTAds.AdPlatform network;

    protected AdsTestBase(QTAds.AdPlatform network) {
        this.network = network;
    }

    @Before
    public void serveOneNetwork() throws Exception {
        // Anything other than GDT gets the TouTiao side, so the other network always serves 0.
        String gdt = network == QTAds.AdPlatform.GDT ? "100" : "0";
        String toutiao = network == QTAds.AdPlatform.GDT ? "0" : "100";
        serveConfig("tncb", gdt, "tnci", gdt, "tncv", gdt, "tncn", gdt, "cncb", toutiao, "cnci", toutiao, "cncv", toutiao, "cncn", toutiao);
    }

    /**
     * load logs the picked platform's name under the QTAD tag, so that name must appear and the
     * other network's must not.
     */
    private void assertPickedNetwork() {
        QTAds.AdPlatform other = network == QTAds.AdPlatform.GDT ? QTAds.AdPlatform.TouTiao : QTAds.AdPlatform.GDT;
        assertTrue(ShadowLog.getLogsForTag("QTAD").stream().anyMatch(log -> log.msg.equals(network.toString())));
        assertFalse(ShadowLog.getLogsForTag("QTAD").stream().anyMatch(log -> log.msg.equals(other.toString())));
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndGoes() {
        launchReady();
        DKUtils.bannerLoad();
        // bannerReady counts calls that reach the game side; 1 means the banner has finished
        // loading once.
        waitFor(() -> ShadowAppActivity.bannerReady == 1);
        assertPickedNetwork();

        ViewGroup root = QTAds.getInstance().getRootView();
        // The holder is the root view's first child, and its single child is the ad view.
        RelativeLayout holder = (RelativeLayout) root.getChildAt(0);
        assertEquals(1, holder.getChildCount());
        assertEquals(Gravity.BOTTOM, holder.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // Zero bottom padding means the banner sits flush with the bottom edge.
        assertEquals(0, holder.getPaddingBottom());

        DKUtils.bannerHide();
        assertEquals(View.INVISIBLE, holder.getVisibility());
        DKUtils.bannerShow();
        assertEquals(View.VISIBLE, holder.getVisibility());
        DKUtils.bannerRemove();
        // Removal takes the holder off the root view altogether.
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void nativeShowsAboveTheBottomHidesAndGoes() {
        AppActivity activity = launchReady();
        DKUtils.nativeLoad();
        waitFor(() -> QTAds.getInstance().nativeShowed.size() == 1);
        runFor(300);
        assertPickedNetwork();

        ViewGroup root = QTAds.getInstance().getRootView();
        RelativeLayout holder = (RelativeLayout) root.getChildAt(0);
        assertEquals(1, holder.getChildCount());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The native holder is padded 7% of the screen height up from the bottom; on a 1920 px
        // tall display that is (int) 134.4 = 134 px.
        assertEquals((int) (metrics.heightPixels * 0.07), holder.getPaddingBottom());
        assertEquals(View.VISIBLE, holder.getVisibility());

        DKUtils.nativeHide();
        assertEquals(View.INVISIBLE, holder.getVisibility());
        DKUtils.nativeShow();
        assertEquals(View.VISIBLE, holder.getVisibility());
        DKUtils.nativeRemove();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void interstitialShowsThenWaitsItsCoolDownWithTheNextOneLoaded() {
        launchReady();
        DKUtils.interstitialLoad();
        DKUtils.interstitialShow();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertPickedNetwork();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        runFor(200);

        DKUtils.interstitialShow();
        // Within the cool-down, show brings up no new dialog.
        assertSame(first, ShadowDialog.getLatestDialog());

        // Moves the main Looper clock one second past interstitialWaitTime; after that, show is
        // expected to open a new dialog from the next loaded interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(QTAds.getInstance().interstitialWaitTime + 1));
        DKUtils.interstitialShow();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoRewardsWhenWatchedToTheEnd() {
        launchReady();
        DKUtils.videoShow();
        // With no video loaded yet, show only puts up a toast.
        assertEquals("没有视频可供观看！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowAppActivity.videoReady == 1);
        assertEquals("1", DKUtils.videoIsReady());
        assertPickedNetwork();

        DKUtils.videoShow();
        // The test counts 30 seconds of Looper time before dismissing as watching to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> ShadowAppActivity.videoReward == 1);
        // videoReady reaching 2 shows that another video was loaded after the first one was used.
        waitFor(() -> ShadowAppActivity.videoReady == 2);

        DKUtils.videoShow();
        // Dismissed at once this time, so the skip toast appears and the reward count stays at 1.
        ShadowDialog.getLatestDialog().dismiss();
        runFor(100);
        assertEquals("跳过视频，不能获得奖励！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowAppActivity.videoReward);
    }
}
