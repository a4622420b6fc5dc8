package com.qt.ad;

public class TouTiaoAdJobsTest extends AdJobsTestBase {
    public TouTiaoAdJobsTest() {
        super(QTAds.AdPlatform.TouTiao);
    }
}
