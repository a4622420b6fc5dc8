/*
 * Keeps one interstitial ad preloaded from whichever platform QTAds.getInterstitialAdPlatform()
 * picks, and shows it on request. load() picks a platform, starts a timeout thread and asks that
 * SDK for an ad; the SDK callbacks then go to loadSuccess, loadFailed or showed. The
 * isLoadOverTime flag marks a request in flight and is cleared by whichever of success, failure or
 * timeout gets there first. A failure schedules another load() after waitDelayTime seconds, and a
 * closed ad stamps the show time and preloads the next one. show() is throttled by
 * interstitialWaitTime seconds, and when nothing is ready it arms isAutoShow so that an ad
 * arriving within interstitialAutoShowTime seconds is shown at once.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

public class QTAdsInterstitial {

    /**
     * Poller waiting for QTAds.isReady; null when none is running, so load() starts at most one.
     */
    private Thread waitReadyThread = null;
    /**
     * Pending retry after a failure; while it is non-null, further failures do not schedule
     * another retry.
     */
    private Thread waitFailedThread = null;
    /**
     * True while a load request is pending; loadSuccess acts only while it is true, and the
     * timeout thread only reports a failure if it is still true.
     */
    private boolean isLoadOverTime = false;
    /**
     * Set by show() when no ad is ready; loadSuccess consumes it to display the ad as soon as it
     * arrives, and the auto-show thread clears it when its window ends.
     */
    private boolean isAutoShow = false;

    /**
     * elapsedRealtime in ms when the last ad was closed; 0 means nothing has been shown yet, which
     * show() treats as no throttle.
     */
    private long interstitialLatestShowTime = 0;

    /**
     * Platform of the latest load request; loadSuccess compares against it before auto-showing.
     */
    private QTAds.AdPlatform currentAdPlatform = AdPlatform.NO;

    private UnifiedInterstitialAD gdtInterstitialAD = null;
    /**
     * The GDT ad object is reused across loads, so this flag, not nullness, tells whether an ad is
     * ready; it is true from onADReceive until onNoAD or onADClosed.
     */
    private boolean gdtInterstitialADReceived = false;

    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * True only after the TouTiao ad has rendered; cleared on error, render failure or dismiss.
     */
    private boolean toutiaoADReceived = false;

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance() call.
     */
    private static class QTAdsInterstitialHolder{
        private static QTAdsInterstitial instance = new QTAdsInterstitial();
    }
    private QTAdsInterstitial(){}

    public static QTAdsInterstitial getInstance(){
        return QTAdsInterstitialHolder.instance;
    }

    /**
     * A success that arrives after the timeout has already fired does nothing here, but the caller
     * has already set the received flag, so the ad is still used by a later show().
     */
    private void loadSuccess(AdPlatform adPlatform){
        if (isLoadOverTime) {
            isLoadOverTime = false;
            //加载成功后，如果显示请求未处理，调用显示，尽快处理
            if (isAutoShow) {
                isAutoShow = false;
                //因为异步原因，可能显示的广告已经发生改变
                //判断后，只显示读取广告的广告
                if (currentAdPlatform == adPlatform) {
                    // show() applies its own throttle and readiness checks again.
                    show();
                }
            }
        }
    }

    /**
     * Called from the SDK failure callbacks and from the timeout thread, always with the platform
     * that was requested.
     */
    private void loadFailed(final AdPlatform adPlatform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            // Only the first outcome of a request records the platform in
            // QTAds.interstitialShowed.
            QTAds.getInstance().interstitialShowed.add(adPlatform);
        }
        // For example, with waitDelayTime 5 the retry sleeps 5000 ms and then calls load() again.
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000 * QTAds.getInstance().waitDelayTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Cleared before load() is posted, so a failure of that retry can
                            // schedule another one.
                            waitFailedThread = null;
                            // Posts load() back to the activity's UI thread instead of calling it
                            // from this worker thread.
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            });
                        }
                    }
            );
            waitFailedThread.start();
        }
    }

    /**
     * Called when an ad is closed; records the close time for the show() throttle and immediately
     * requests the next ad.
     */
    private void showed(AdPlatform adPlatform){
        interstitialLatestShowTime = SystemClock.elapsedRealtime();
        QTAds.getInstance().interstitialShowed.add(adPlatform);
        load();
    }

    /**
     * Reports whether either platform holds an ad that is ready to show; GDT is checked first.
     */
    private boolean haveLoaded() {
        if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
            return true;
        }
        if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing if an ad is ready or a request is pending. If the platform is NO, nothing is
     * requested and no retry is scheduled. Before QTAds is ready, it starts a poller that calls
     * load() again later.
     */
    public void load() {
        if (QTAds.getInstance().isReady) {
            if (!haveLoaded() && !isLoadOverTime) {
                final AdPlatform adPlatform = QTAds.getInstance().getInterstitialAdPlatform();
                Log.d("QTAD", adPlatform.toString());
                if (adPlatform != AdPlatform.NO) {
                    currentAdPlatform = adPlatform;
                    // Set before the request starts, so both the timeout thread and the callbacks
                    // see the request as pending.
                    isLoadOverTime = true;
                    // Timeout: after loadOverTime seconds (e.g. 10 → 10000 ms), if the request is
                    // still pending, it is reported as a failure on the UI thread.
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                                        if (isLoadOverTime) {
                                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("QTAD", "Interstitial Load Over Time!");
                                                    loadFailed(adPlatform);
                                                }
                                            });
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    ).start();
                    if (adPlatform == AdPlatform.GDT) {
                        // Created once; later loads reuse it and only call loadAD() again. Its
                        // listener always reports GDT, because it is only built in this branch.
                        if (gdtInterstitialAD == null) {
                            gdtInterstitialAD = new UnifiedInterstitialAD(
                                    QTAds.getInstance().activity,
                                    QTAds.getInstance().gdtAppId,
                                    QTAds.getInstance().gdtInterstitialId,
                                    new UnifiedInterstitialADListener() {
                                        @Override
                                        public void onADReceive() {
                                            Log.d("QTAD", "GDT Interstitial Receive");
                                            gdtInterstitialADReceived = true;
                                            loadSuccess(adPlatform);
                                        }
                                        @Override
                                        public void onVideoCached() {
                                        }
                                        @Override
                                        public void onNoAD(AdError error) {
                                            Log.d("QTAD", "GDT Interstitial Failed，ErrorCode=" + error.getErrorCode());
                                            gdtInterstitialADReceived = false;
                                            loadFailed(adPlatform);
                                        }
                                        @Override
                                        public void onADExposure() {
                                        }
                                        @Override
                                        public void onADClicked() {
                                        }
                                        @Override
                                        public void onADLeftApplication() {
                                        }
                                        @Override
                                        public void onADOpened() {
                                        }
                                        @Override
                                        public void onADClosed() {
                                            Log.d("QTAD", "GDT Interstitial Closed");
                                            // Cleared before showed(), so that haveLoaded() is
                                            // false and the load() inside showed() requests a
                                            // fresh ad.
                                            gdtInterstitialADReceived = false;
                                            showed(adPlatform);
                                        }
                                    }
                            );
                        }
                        if (!gdtInterstitialADReceived) {
                            gdtInterstitialAD.loadAD();
                        }
                    }
                    else if (adPlatform == AdPlatform.TouTiao) {
                        // Each TouTiao load builds a new AdNative and a new slot asking for one
                        // ad, with accepted width 450 and height 0.
                        if (!toutiaoADReceived) {
                            toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                            AdSlot slot = new AdSlot.Builder()
                                    .setCodeId(QTAds.getInstance().toutiaoInterstitialId)
                                    .setSupportDeepLink(true)
                                    .setAdCount(1)
                                    .setExpressViewAcceptedSize(450, 0)
                                    .build();
                            toutiaoAdNative.loadInteractionExpressAd(
                                    slot,
                                    new TTAdNative.NativeExpressAdListener() {
                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            Log.d("QTAD", "TouTiao Interstitial Failed，ErrorCode=" + errorCode);
                                            toutiaoADReceived = false;
                                            loadFailed(adPlatform);
                                        }
                                        @Override
                                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                            if (ads == null || ads.size() == 0) {
                                                Log.d("QTAD", "TouTiao Interstitial No Ad Fill");
                                                toutiaoADReceived = false;
                                                loadFailed(adPlatform);
                                                return;
                                            }
                                            // Only the first ad is used, matching setAdCount(1).
                                            toutiaoNativeExpressAd = ads.get(0);
                                            toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                                @Override
                                                public void onRenderSuccess(View view, float v, float v1) {
                                                    Log.d("QTAD", "TouTiao Banner Render Success");
                                                    // The ad counts as ready only after it renders, not
                                                    // when it is delivered.
                                                    toutiaoADReceived = true;
                                                    loadSuccess(adPlatform);
                                                }
                                                @Override
                                                public void onRenderFail(View view, String s, int i) {
                                                    Log.d("QTAD", "TouTiao Banner Render Failed");
                                                    toutiaoADReceived = false;
                                                    loadFailed(adPlatform);
                                                }
                                                @Override
                                                public void onAdShow(View view, int i) {
                                                }
                                                @Override
                                                public void onAdClicked(View view, int i) {
                                                }
                                                @Override
                                                public void onAdDismiss() {
                                                    Log.d("QTAD", "TouTiao Interstitial Closed");
                                                    toutiaoADReceived = false;
                                                    showed(adPlatform);
                                                }
                                            });
                                            // Rendering leads to onRenderSuccess or onRenderFail,
                                            // which decide success or failure for this request.
                                            toutiaoNativeExpressAd.render();
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        }
        else {
            if (waitReadyThread == null) {
                waitReadyThread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Polls once a second until QTAds.isReady, then clears the
                                    // handle and posts load() on the UI thread.
                                    while (true) {
                                        Thread.sleep(1000);
                                        if (QTAds.getInstance().isReady) {
                                            break;
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitReadyThread = null;
                                QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        load();
                                    }
                                });
                            }
                        }
                );
                waitReadyThread.start();
            }
        }
    }

    /**
     * Throttle: with interstitialWaitTime 30 and the last close at 100000 ms, a call at 120000 ms
     * gives 20000, which is not greater than 30000, so the call is ignored silently. A time of 0
     * always passes.
     */
    public void show() {
        if (SystemClock.elapsedRealtime() - interstitialLatestShowTime > QTAds.getInstance().interstitialWaitTime * 1000 ||
                interstitialLatestShowTime == 0) {
            if (haveLoaded()) {
                // If both platforms have an ad ready, GDT wins.
                if (gdtInterstitialAD != null && gdtInterstitialADReceived) {
                    gdtInterstitialAD.show();
                }
                else if (toutiaoAdNative != null && toutiaoNativeExpressAd != null && toutiaoADReceived) {
                    toutiaoNativeExpressAd.showInteractionExpressAd(QTAds.getInstance().activity);
                }
            }
            else {
                // Armed before load(). If load() does nothing because a request is already
                // pending, that request's success still shows the ad.
                isAutoShow = true;
                load();
                // Closes the auto-show window after interstitialAutoShowTime seconds, so an ad
                // arriving later is kept for the next show() instead of appearing unprompted.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000 * QTAds.getInstance().interstitialAutoShowTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (isAutoShow) {
                                    isAutoShow = false;
                                    Log.d("QTAD", "Auto Show Over Time!");
                                }
                            }
                        }
                ).start();
            }
        }
    }

}
