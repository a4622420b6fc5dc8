/*
 * Runs the shared tests with TouTiao given all the odds, plus one check that removing the banner
 * and native ad right after loading keeps them off screen.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.cpp.DKUtils;
import org.junit.Test;

public class TouTiaoAdsTest extends AdsTestBase {
    public TouTiaoAdsTest() {
        super(QTAds.AdPlatform.TouTiao);
    }

    @Test
    public void bannerAndNativeRemovedBeforeTheAdArrivesStayOffTheScreen() {
        launchReady();
        DKUtils.bannerLoad();
        DKUtils.bannerRemove();
        DKUtils.nativeLoad();
        DKUtils.nativeRemove();
        // Anything that arrives in this half second must add nothing: no holder in the root view,
        // no bannerReady call and no native record.
        runFor(500);
        assertEquals(0, QTAds.getInstance().getRootView().getChildCount());
        assertEquals(0, ShadowAppActivity.bannerReady);
        assertEquals(0, QTAds.getInstance().nativeShowed.size());
    }
}
