/*
 * Gives the game one shared QTAdsBanner. load creates it on first use and reuses it afterwards,
 * while remove and setVisibility do anything only once a banner exists, so calls made before any
 * load have no effect.
 */
package com.qt.ad;

public class QTAdsBannerSingleton {

    private static QTAdsBanner bannerAd;

    private static class QTAdsBannerSingletonHolder{
        private static QTAdsBannerSingleton instance = new QTAdsBannerSingleton();
    }
    private QTAdsBannerSingleton(){}

    public static QTAdsBannerSingleton getInstance(){
        return QTAdsBannerSingletonHolder.instance;
    }

    public void load(boolean fromDown, int heightOffset, QTAdsBanner.Callback callback) {
        if (bannerAd == null) {
            bannerAd = new QTAdsBanner();
        }
        bannerAd.load(fromDown, heightOffset, callback);
    }

    public void remove() {
        if (bannerAd != null) {
            bannerAd.remove();
        }
    }

    public void setVisibility(boolean visible) {
        if (bannerAd != null) {
            bannerAd.setVisibility(visible);
        }
    }

}
