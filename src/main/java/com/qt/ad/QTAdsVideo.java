/*
 * Loads one rewarded video ad at a time from the platform QTAds chooses (GDT or TouTiao), shows
 * it, and reports readiness, display and result to registered callbacks. load() starts a timeout
 * thread and requests the ad, and the SDK listeners route back into loadSuccess, loadFailed,
 * opened and closed. The isLoadOverTime flag marks a request in flight and gates both
 * notifications and timeout handling. Failures and timeouts retry after a delay, while a closed ad
 * triggers an immediate reload. callbackCode carries the outcome from show through the SDK
 * callbacks to onCompleted.
 */
package com.qt.ad;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Vector;

public class QTAdsVideo {

    /**
     * onReady fires only when a pending load succeeds. onCompleted receives the final Code after
     * an ad closes or fails while playing.
     */
    public interface Callback {
        void onReady();
        void onShow();
        void onCompleted(Code code);
    }

    /**
     * Success follows a reward callback, Cancel means shown but not rewarded or skipped, and
     * Failed means never shown or a play error.
     */
    public enum Code {
        Success,
        Failed,
        Cancel
    }

    /**
     * Non-null while a poller waits for QTAds to become ready; the null check in load keeps at
     * most one poller alive.
     */
    private Thread waitReadyThread = null;
    /**
     * Non-null while a delayed retry is pending after a failure, so repeated failures schedule
     * only one retry.
     */
    private Thread waitFailedThread = null;

    private Vector<Callback> callbackVector = new Vector<>();
    /**
     * show() resets this to Failed, opened() sets Cancel, reward callbacks set Success, and
     * closed() passes the final value to onCompleted.
     */
    private Code callbackCode = Code.Failed;

    /**
     * True from the start of a request until success, failure or timeout. It blocks a second
     * concurrent request and decides whether onReady and the timeout fire.
     */
    private boolean isLoadOverTime = false;

    private RewardVideoAD gdtRewardVideoAD = null;
    private boolean gdtRewardVideoADLoaded = false;

    private TTAdNative toutiaoAdNative = null;
    private TTRewardVideoAd toutiaoRewardVideoAd = null;
    private boolean toutiaoADReceived = false;

    private QTAdsVideo() {

    }

    /**
     * onReady is sent only while the request is still pending. An ad that arrives after the
     * timeout is still playable through isReady, but no callback is told.
     */
    private void loadSuccess() {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            for (Callback callback : callbackVector) {
                if (callback != null) {
                    callback.onReady();
                }
            }
        }
    }

    /**
     * Only the first failure or timeout of a request clears the flag and records the platform in
     * videoShowed. A retry is scheduled whenever none is waiting; for example, waitDelayTime 5
     * sleeps 5000 ms and then calls load() on the UI thread.
     */
    private void loadFailed(QTAds.AdPlatform platform) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().videoShowed.add(platform);
        }
        if (waitFailedThread == null) {
            waitFailedThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * QTAds.getInstance().waitDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before posting the retry so that a failure of the retried load can
                    // schedule a new one.
                    waitFailedThread = null;
                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load();
                        }
                    });
                }
            });
            waitFailedThread.start();
        }
    }

    /**
     * Reports the accumulated callbackCode, records the platform in videoShowed, then starts
     * loading the next ad at once.
     */
    private void closed(QTAds.AdPlatform platform) {
        for (Callback callback : callbackVector) {
            if (callback != null) {
                callback.onCompleted(callbackCode);
            }
        }
        QTAds.getInstance().videoShowed.add(platform);
        load();
    }

    private void opened() {
        // Set on display so that closing without a reward reports Cancel rather than the Failed
        // value set by show().
        callbackCode = Code.Cancel;
        for (Callback callback : callbackVector) {
            if (callback != null) {
                callback.onShow();
            }
        }
    }

    // -----单例-----

    private static class QTAdsVideoHolder {
        /**
         * Created on the first getInstance call through holder class initialization, which the JVM
         * performs once.
         */
        private static QTAdsVideo instance = new QTAdsVideo();
    }

    public static QTAdsVideo getInstance() {
        return QTAdsVideoHolder.instance;
    }

    // -----增加或去除回调实例-----

    public void addCallback(Callback callback) {
        // Duplicates are ignored, as judged by equals, so a callback is notified once per event.
        if (!callbackVector.contains(callback)) {
            callbackVector.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        if (callbackVector.contains(callback)) {
            callbackVector.remove(callback);
        }
    }

    // -----判断是否可播放-----

    public boolean isReady() {
        // GDT is checked first, so it takes priority when both platforms hold an ad; show() uses
        // the same order.
        if (gdtIsReady()) {
            return true;
        }
        if (toutiaoIsReady()) {
            return true;
        }
        return false;
    }

    private boolean gdtIsReady() {
        // Needs a loaded, unshown ad with more than a second left before expiry. Example: expiry
        // 60000 and now 59500 gives 59500 < 59000, which is false, so the ad is not ready.
        return gdtRewardVideoAD != null && gdtRewardVideoADLoaded && !gdtRewardVideoAD.hasShown() && SystemClock.elapsedRealtime() < (gdtRewardVideoAD.getExpireTimestamp() - 1000);
    }

    private boolean toutiaoIsReady() {
        // No expiry check here; the flag is cleared only on close or play error.
        return toutiaoAdNative != null && toutiaoRewardVideoAd != null && toutiaoADReceived;
    }

    // -----加载视频-----

    public void load() {
        if (QTAds.getInstance().isReady) {
            // Skips the request while an ad is already playable or one is in flight, so repeated
            // calls do not stack requests.
            if (!isReady() && !isLoadOverTime) {
                final QTAds.AdPlatform adPlatform = QTAds.getInstance().getVideoAdPlatform();
                Log.d("QTAD", adPlatform.toString());
                // With NO, nothing is requested and the flag stays false, so no timeout or retry
                // is scheduled.
                if (adPlatform != QTAds.AdPlatform.NO) {
                    // Set before the timeout thread and the SDK request start, so either can see
                    // the request as pending.
                    isLoadOverTime = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits loadOverTime seconds (10 gives 10000 ms). If the request
                                // is still pending after that, it is treated as a failure on the
                                // UI thread.
                                Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                                if (isLoadOverTime) {
                                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("QTAD", "Video Load Over Time!");
                                            loadFailed(adPlatform);
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    if (adPlatform == QTAds.AdPlatform.GDT) {
                        gdtRewardVideoAD = new RewardVideoAD(QTAds.getInstance().activity, QTAds.getInstance().gdtAppId, QTAds.getInstance().gdtVideoId, new RewardVideoADListener() {
                            @Override
                            public void onADLoad() {
                                Log.d("QTAD", "GDT Video Receive");
                                // Set before loadSuccess so that isReady() already returns true
                                // inside onReady handlers.
                                gdtRewardVideoADLoaded = true;
                                loadSuccess();
                            }

                            @Override
                            public void onVideoCached() {

                            }

                            @Override
                            public void onADShow() {
                                Log.d("QTAD", "GDT Video Opened");
                                opened();
                            }

                            @Override
                            public void onADExpose() {

                            }

                            @Override
                            public void onReward() {
                                Log.d("QTAD", "GDT Video Reward");
                                // A reward switches the pending result to Success, which onADClose
                                // then reports.
                                callbackCode = Code.Success;
                            }

                            @Override
                            public void onADClick() {

                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onADClose() {
                                Log.d("QTAD", "GDT Video Closed");
                                // Cleared before closed() calls load(), so isReady() is false and
                                // the reload actually issues a request.
                                gdtRewardVideoADLoaded = false;
                                closed(adPlatform);
                            }

                            @Override
                            public void onError(AdError error) {
                                Log.d("QTAD", "GDT Video Failed，ErrorCode=" + error.getErrorCode());
                                gdtRewardVideoADLoaded = false;
                                loadFailed(adPlatform);
                            }
                        });
                        gdtRewardVideoAD.loadAD();
                    } else if (adPlatform == QTAds.AdPlatform.TouTiao) {
                        // A fresh AdNative is created for each TouTiao request.
                        toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(QTAds.getInstance().toutiaoVideoId)
                                .setSupportDeepLink(true)
                                .setRewardName("Reward")
                                .setRewardAmount(1)
                                .setUserID("")
                                .setOrientation(1)
                                .build();
                        toutiaoAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int i, String s) {
                                Log.d("QTAD", "TouTiao Video Failed，ErrorCode=" + i);
                                toutiaoADReceived = false;
                                loadFailed(adPlatform);
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                                Log.d("QTAD", "TouTiao Video Receive");
                                // The ad and flag are stored before loadSuccess so onReady
                                // handlers see isReady() true. The interaction listener is
                                // attached afterwards, before any show can happen.
                                toutiaoRewardVideoAd = ttRewardVideoAd;
                                toutiaoADReceived = true;
                                loadSuccess();
                                toutiaoRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        Log.d("QTAD", "TouTiao Video Opened");
                                        opened();
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {

                                    }

                                    @Override
                                    public void onAdClose() {
                                        Log.d("QTAD", "TouTiao Video Closed");
                                        toutiaoADReceived = false;
                                        closed(adPlatform);
                                    }

                                    @Override
                                    public void onVideoComplete() {

                                    }

                                    @Override
                                    public void onVideoError() {
                                        Log.d("QTAD", "TouTiao Video Play Error");
                                        toutiaoADReceived = false;
                                        // A play error forces Failed, overriding the Cancel set
                                        // when the ad opened.
                                        callbackCode = Code.Failed;
                                        closed(adPlatform);
                                    }

                                    @Override
                                    public void onRewardVerify(boolean b, int i, String s) {
                                        Log.d("QTAD", "TouTiao Video Reward");
                                        // Sets Success regardless of the verify flag argument.
                                        callbackCode = Code.Success;
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // A skip overwrites any earlier value with Cancel.
                                        callbackCode = Code.Cancel;
                                    }
                                });
                            }

                            @Override
                            public void onRewardVideoCached() {

                            }
                        });
                    }
                }
            }
        } else {
            // Polls once per second until QTAds reports ready, then loads on the UI thread. An
            // interrupt ends the wait early, but the load is still posted.
            if (waitReadyThread == null) {
                waitReadyThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            do {
                                Thread.sleep(1000);
                            } while (!QTAds.getInstance().isReady);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Cleared before posting so that a later not-ready call can start a new
                        // poller.
                        waitReadyThread = null;
                        QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load();
                            }
                        });
                    }
                });
                waitReadyThread.start();
            }
        }
    }

    // -----显示视频-----

    public void show() {
        if (isReady()) {
            // Reset before display so that an ad that never opens or is never rewarded ends as
            // Failed.
            callbackCode = Code.Failed;
            if (gdtIsReady()) {
                gdtRewardVideoAD.showAD();
            }
            else if (toutiaoIsReady()) {
                toutiaoRewardVideoAd.showRewardVideoAd(QTAds.getInstance().activity);
            }
        } else {
            // With nothing playable, only a load is started and no callback is informed; the
            // caller must call show() again later.
            load();
        }
    }
}
