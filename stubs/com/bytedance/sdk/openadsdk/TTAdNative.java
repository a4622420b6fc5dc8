/*
 * Stand-in for the TouTiao / Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here). A load answers on
 * the main Looper: with an ad when the app id given to TTAdSdk.init and the slot's code id are both given,
 * else with the no-ad error.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public static final int NO_AD = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean hasAd(AdSlot slot) {
        return !TextUtils.isEmpty(TTAdSdk.getAppId()) && !TextUtils.isEmpty(slot.getCodeId());
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    private void loadExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasAd(slot)) {
                    listener.onError(NO_AD, "no ad");
                    return;
                }
                // This always returns exactly one ad, whatever count the slot requested, whereas
                // the SDK can return up to that count.
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context)));
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasAd(slot)) {
                    listener.onError(NO_AD, "no ad");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }
}
