/*
 * Runs every AdsTestBase test with GDT given all the odds.
 */
package com.qt.ad;

public class GdtAdsTest extends AdsTestBase {
    public GdtAdsTest() {
        super(QTAds.AdPlatform.GDT);
    }
}
