/*
 * Process-wide facade that creates one QTAdsNative on the first load() and forwards load, remove,
 * visibility and height calls to it. Before the first load(), remove() and setVisibility() do
 * nothing and getHeight() returns 0.
 */
package com.qt.ad;

public class QTAdsNativeSingleton {

    /**
     * Reused by every later load(), so each new banner replaces the previous one.
     */
    private static QTAdsNative nativeAd;

    private static class QTAdsNativeSingletonHolder{
        private static QTAdsNativeSingleton instance = new QTAdsNativeSingleton();
    }
    private QTAdsNativeSingleton(){}

    public static QTAdsNativeSingleton getInstance(){
        return QTAdsNativeSingletonHolder.instance;
    }

    public void load(boolean fromDown, int heightOffset, QTAdsNative.Callback callback) {
        if (nativeAd == null) {
            nativeAd = new QTAdsNative();
        }
        nativeAd.load(fromDown, heightOffset, callback);
    }

    public void remove() {
        if (nativeAd != null) {
            nativeAd.remove();
        }
    }

    public void setVisibility(boolean visible) {
        if (nativeAd != null) {
            nativeAd.setVisibility(visible);
        }
    }

    public int getHeight() {
        if (nativeAd != null) {
            return nativeAd.getHeight();
        }
        return 0;
    }

}
