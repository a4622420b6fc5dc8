/*
 * Checks two rules for picking an ad network: a failed native load records its network so the next
 * try uses the other, and a network without an app id is never picked for banners.
 */
package com.qt.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qt.ad.QTAds.AdPlatform;

import org.cocos2dx.cpp.DKUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends AppTestBase {

    @Test
    public void failedLoadMarksItsNetworkSoTheNextTryTakesTheOtherThenTheListClears() throws Exception {
        serveConfig();
        launchReady();
        // neither network has an ad for these slots
        QTAds.getInstance().gdtNativeId = "";
        QTAds.getInstance().toutiaoNativeId = "";
        DKUtils.nativeLoad();

        // The first failure records one network and the retry's failure records the other; once
        // both are recorded the list is expected to shrink again.
        waitFor(() -> QTAds.getInstance().nativeShowed.size() == 1);
        waitFor(() -> QTAds.getInstance().nativeShowed.size() == 2);
        assertTrue(QTAds.getInstance().nativeShowed.contains(AdPlatform.GDT));
        assertTrue(QTAds.getInstance().nativeShowed.contains(AdPlatform.TouTiao));
        waitFor(() -> QTAds.getInstance().nativeShowed.size() < 2);
    }

    @Test
    public void networkWithoutAppIdGetsNoOdds() throws Exception {
        // Removing tak takes away GDT's app id while tncb still gives GDT all the banner odds and
        // cncb gives TouTiao none.
        serveConfig("tak", null, "tncb", "100", "cncb", "0");
        launchReady();
        assertEquals(AdPlatform.NO, QTAds.getInstance().getBannerAdPlatform());
    }
}
