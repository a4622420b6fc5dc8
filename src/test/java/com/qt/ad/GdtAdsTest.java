package com.qt.ad;

public class GdtAdJobsTest extends AdJobsTestBase {
    public GdtAdJobsTest() {
        super(QTAds.AdPlatform.GDT);
    }
}
