/*
 * Stand-in for the TouTiao / Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): an express ad
 * whose content is a blank strip of fixed height. render() answers on the main Looper; an interstitial shows
 * as a Dialog over the activity, and dismissing it is the user closing the ad. destroy() stops the callbacks.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {

    public static final int AD_HEIGHT = 100;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final View adView;
    private ExpressAdInteractionListener listener = null;
    private boolean destroyed = false;

    TTNativeExpressAd(Context context) {
        adView = new View(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AD_HEIGHT));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onRenderSuccess(adView, ViewGroup.LayoutParams.MATCH_PARENT, AD_HEIGHT);
                }
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(adView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!destroyed && listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
        listener.onAdShow(adView, 0);
    }

    public void destroy() {
        destroyed = true;
    }
}
