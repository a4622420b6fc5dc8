/*
 * Loads a banner-style ad from the platform that QTAds.getNativeAdPlatform() picks and places it
 * at the top or bottom of the QTAds root view, offset by a pixel padding. Each load() first
 * remove()s the current banner, sets isLoading and isLoadOverTime, starts a timeout thread, then
 * requests the ad. The GDT view is attached at once and fills in when its ad arrives, while the
 * TouTiao view is attached only after it renders. isLoading guards the retries, the timeout and
 * the TouTiao display against results that arrive after remove(). Each retry repeats load() with
 * the original placement and callback.
 */
package com.qt.ad;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.qt.ad.QTAds.AdPlatform;

import java.util.List;

public class QTAdsNative {

    /**
     * receivedAd() is called only when a load succeeds while it is still pending, never on a
     * timeout or failure.
     */
    public interface Callback {
        void receivedAd();
    }

    private Thread waitReadyThread = null;
    private Thread waitFailedThread = null;
    /**
     * True while a request is pending; the first success or failure clears it, and the timeout
     * acts only while it is still true.
     */
    private boolean isLoadOverTime = false;
    /**
     * True from load() until remove(); retries, the timeout and the TouTiao display all check it,
     * so a removed banner is not brought back.
     */
    private boolean isLoading = false;

    /**
     * Full-screen container that holds the current ad view; null when nothing is attached.
     */
    private RelativeLayout bannerRelativeLayout = null;

    private UnifiedBannerView gdtBannerView = null;

    private TTAdNative toutiaoAdNative = null;
    private TTNativeExpressAd toutiaoNativeExpressAd = null;
    /**
     * Rendered TouTiao view, kept so that getHeight() can measure it.
     */
    private View toutiaoAdView = null;

    /**
     * Unlike the interstitial, a success also adds the platform to QTAds.nativeShowed, as does the
     * first failure.
     */
    private void loadSuccess(AdPlatform adPlatform, Callback callback){
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);

            if (callback != null) {
                callback.receivedAd();
            }
        }
    }

    /**
     * The placement and the callback are passed through so that the retry rebuilds the banner
     * exactly as first asked for.
     */
    private void loadFailed(final AdPlatform adPlatform, final boolean fromDown, final int heightOffset, final Callback callback) {
        if (isLoadOverTime) {
            isLoadOverTime = false;
            QTAds.getInstance().nativeShowed.add(adPlatform);
        }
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
                            waitFailedThread = null;
                            QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry is skipped if remove() was called while it waited.
                                    if (isLoading) {
                                        load(fromDown, heightOffset, callback);
                                    }
                                }
                            });
                        }
                    }
            );
            waitFailedThread.start();
        }
    }

    /**
     * Always replaces the current banner instead of checking for a ready one. If the platform is
     * NO, the existing banner stays and no retry is scheduled.
     */
    public void load(final boolean fromDown, final int heightOffset, Callback callback) {
        if (QTAds.getInstance().isReady) {
            final AdPlatform adPlatform = QTAds.getInstance().getNativeAdPlatform();
            Log.d("QTAD", adPlatform.toString());
            if (adPlatform != AdPlatform.NO) {
                // remove() clears isLoading, so isLoading is set afterwards.
                remove();
                isLoading = true;
                isLoadOverTime = true;
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The flags are checked on the UI thread, after the sleep of
                                    // loadOverTime seconds.
                                    Thread.sleep(1000 * QTAds.getInstance().loadOverTime);
                                    QTAds.getInstance().activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isLoadOverTime && isLoading) {
                                                Log.d("QTAD", "Native Load Over Time!");
                                                // remove() tears down the stalled view but clears
                                                // isLoading, so isLoading is set again; otherwise
                                                // the retry scheduled by loadFailed would skip its
                                                // load().
                                                remove();
                                                isLoading = true;
                                                loadFailed(adPlatform, fromDown, heightOffset, callback);
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).start();

                // Set only for GDT; that banner is attached right away, before its ad arrives.
                UnifiedBannerView view = null;
                if (adPlatform == AdPlatform.GDT) {
                    gdtBannerView = new UnifiedBannerView(
                            QTAds.getInstance().activity,
                            QTAds.getInstance().gdtAppId,
                            QTAds.getInstance().gdtNativeId,
                            new UnifiedBannerADListener() {
                                @Override
                                public void onNoAD(AdError error) {
                                    Log.d("QTAD", "GDT Native Failed，ErrorCode=" + error.getErrorCode());
                                    loadFailed(adPlatform, fromDown, heightOffset, callback);
                                }
                                @Override
                                public void onADReceive() {
                                    Log.d("QTAD", "GDT Native Receive");
                                    loadSuccess(adPlatform, callback);
                                }
                                @Override
                                public void onADExposure() {
                                }
                                @Override
                                public void onADClosed() {
                                }
                                @Override
                                public void onADClicked() {
                                }
                                @Override
                                public void onADLeftApplication() {
                                }
                                @Override
                                public void onADOpenOverlay() {
                                }
                                @Override
                                public void onADCloseOverlay() {
                                }
                            }
                    );
                    // Sets the GDT banner's refresh value to 30 before it loads.
                    gdtBannerView.setRefresh(30);
                    gdtBannerView.loadAD();
                    view = gdtBannerView;
                }
                else if (adPlatform == AdPlatform.TouTiao) {
                    // A new AdNative and a new slot are built for each load, asking for one ad
                    // with accepted width 600 and height 0.
                    toutiaoAdNative = TTAdSdk.getAdManager().createAdNative(QTAds.getInstance().activity);
                    AdSlot slot = new AdSlot.Builder()
                            .setCodeId(QTAds.getInstance().toutiaoNativeId)
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(600, 0)
                            .build();
                    toutiaoAdNative.loadBannerExpressAd(
                            slot,
                            new TTAdNative.NativeExpressAdListener() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.d("QTAD", "TouTiao Native Failed，ErrorCode=" + errorCode);
                                    loadFailed(adPlatform, fromDown, heightOffset, callback);
                                }
                                @Override
                                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                                    if (list == null || list.size() == 0) {
                                        Log.d("QTAD", "TouTiao Native No Ad Fill");
                                        loadFailed(adPlatform, fromDown, heightOffset, callback);
                                        return;
                                    }
                                    toutiaoNativeExpressAd = list.get(0);
                                    toutiaoNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                        @Override
                                        public void onRenderSuccess(View view, float v, float v1) {
                                            Log.d("QTAD", "TouTiao Native Render Success");
                                            // If remove() ran while the ad was rendering, the view
                                            // is dropped and no success is reported.
                                            if (isLoading) {
                                                toutiaoAdView = view;
                                                loadSuccess(adPlatform, callback);
                                                // The callback fires before the view is attached.
                                                addToShow(view, fromDown, heightOffset);
                                            }
                                        }
                                        @Override
                                        public void onRenderFail(View view, String s, int i) {
                                            Log.d("QTAD", "TouTiao Native Render Failed");
                                            loadFailed(adPlatform, fromDown, heightOffset, callback);
                                        }
                                        @Override
                                        public void onAdShow(View view, int i) {
                                        }
                                        @Override
                                        public void onAdClicked(View view, int i) {
                                        }
                                    });
                                    toutiaoNativeExpressAd.render();
                                }
                            }
                    );
                }

                if (view != null) {
                    addToShow(view, fromDown, heightOffset);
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
                                        load(fromDown, heightOffset, callback);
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
     * Builds a new MATCH_PARENT container each time and pins the view to the bottom or top, using
     * heightOffset as pixel padding; for example, with fromDown true and 100 the ad sits 100 px
     * above the bottom edge.
     */
    private void addToShow(View view, boolean fromDown, final int heightOffset) {
        bannerRelativeLayout = new RelativeLayout(QTAds.getInstance().activity);
        if (fromDown) {
            RelativeLayout.LayoutParams bannerRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bannerRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerRelativeLayout.setLayoutParams(bannerRelativeLayoutLayoutParams);
            bannerRelativeLayout.setGravity(Gravity.BOTTOM);
            bannerRelativeLayout.setPadding(0, 0, 0, heightOffset);
        }
        else {
            RelativeLayout.LayoutParams bannerRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bannerRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerRelativeLayout.setGravity(Gravity.TOP);
            bannerRelativeLayout.setLayoutParams(bannerRelativeLayoutLayoutParams);
            bannerRelativeLayout.setPadding(0, heightOffset, 0, 0);
        }
        // The container joins the root view first, and the ad view is then placed inside it.
        QTAds.getInstance().getRootView().addView(bannerRelativeLayout);
        bannerRelativeLayout.addView(view);
    }

    /**
     * Every step is null-checked, so with nothing shown the only effect is clearing isLoading.
     */
    public void remove() {
        isLoading = false;
        if (bannerRelativeLayout != null) {
            // The ad view is detached from the container before the container leaves the root
            // view.
            bannerRelativeLayout.removeAllViews();
            QTAds.getInstance().getRootView().removeView(bannerRelativeLayout);
            bannerRelativeLayout = null;
        }

        if (gdtBannerView != null) {
            gdtBannerView.destroy();
            gdtBannerView = null;
        }
        // The TouTiao view and AdNative are only dropped; the express ad itself is destroyed
        // below.
        if (toutiaoAdView != null) {
            toutiaoAdView = null;
        }
        if (toutiaoNativeExpressAd != null) {
            toutiaoNativeExpressAd.destroy();
            toutiaoNativeExpressAd = null;
        }
        if (toutiaoAdNative != null) {
            toutiaoAdNative = null;
        }
    }

    /**
     * INVISIBLE hides the banner but keeps its layout space and the loaded ad; it has no effect
     * while no container exists.
     */
    public void setVisibility(boolean visible) {
        if (bannerRelativeLayout != null) {
            bannerRelativeLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the view's height in pixels, checking GDT first; this is 0 when no ad is attached or
     * before layout has measured the view.
     */
    public int getHeight() {
        if (gdtBannerView != null) {
            return gdtBannerView.getHeight();
        }
        if (toutiaoAdView != null) {
            return toutiaoAdView.getHeight();
        }
        return 0;
    }

}
