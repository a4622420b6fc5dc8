/*
 * Stand-in for the GDT ad SDK (com.qq.e, not served here). A load answers on the main Looper: with a video
 * when the app id and the slot id are both given, else with the no-ad error; a loaded video stays valid
 * for VALID_MILLIS on SystemClock.elapsedRealtime(). It shows as a Dialog and plays for PLAY_MILLIS on the
 * main Looper's clock, then completes and rewards; dismissing the Dialog is the user closing it.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    public static final long PLAY_MILLIS = 15000;
    public static final long VALID_MILLIS = 30 * 60 * 1000;

    private final Context context;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp = 0;
    private boolean shown = false;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(AdError.NO_AD));
                    return;
                }
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward();
            }
        };
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new View(context));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacks(end);
                listener.onADClose();
            }
        });
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(end, PLAY_MILLIS);
    }
}
