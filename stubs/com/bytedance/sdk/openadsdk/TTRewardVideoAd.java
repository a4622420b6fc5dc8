/*
 * Stand-in for the TouTiao / Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): a reward video
 * that shows as a Dialog and plays for PLAY_MILLIS on the main Looper's clock, then completes and verifies
 * the AdSlot's reward. Dismissing the Dialog is the user closing it; closed before the end, it is skipped.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTRewardVideoAd {

    public static final long PLAY_MILLIS = 15000;

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verify, int amount, String name);
        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener = null;
    private boolean completed = false;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                completed = true;
                listener.onVideoComplete();
                listener.onRewardVerify(true, slot.getRewardAmount(), slot.getRewardName());
            }
        };
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new View(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(end);
                if (!completed) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
        dialog.show();
        listener.onAdShow();
        handler.postDelayed(end, PLAY_MILLIS);
    }
}
