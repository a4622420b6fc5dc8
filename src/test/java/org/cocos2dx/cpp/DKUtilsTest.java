/*
 * Tests the static helpers of DKUtils under Robolectric against a launched AppActivity, checking
 * what they leave behind: stored scores, the started intents the activity's shadow records, the
 * clipboard and the latest toast. Each test runs after start() has called serveConfig() and then
 * launch(true) from the base class. WeChat calls go through the WXAPIFactory stub, which sends a
 * request only when the package com.tencent.mm is installed, as an activity Intent to that package
 * carrying the request's fields as extras.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.qt.ad.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DKUtilsTest extends AppTestBase {

    /**
     * Created fresh before each test; intents and system services are read from it through
     * shadowOf.
     */
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        serveConfig();
        activity = launch(true);
    }

    @Test
    public void bestScoreKeepsTheHighestPerKey() {
        // The lower second score must not replace the stored 300, and a key never saved reads as
        // 0.
        DKUtils.saveAndReportScore("classic", 300);
        DKUtils.saveAndReportScore("classic", 200);
        assertEquals(300, DKUtils.getBestScore("classic"));
        assertEquals(0, DKUtils.getBestScore("never"));
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        assertEquals("a1.0", DKUtils.getVersion());
    }

    @Test
    public void skipMarketOpensTheAppsMarketPage() {
        DKUtils.skipMarket();
        // getNextStartedActivity takes the oldest recorded intent off the shadow's queue, so each
        // read sees the next launch in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=org.cocos2dx.cpp"), intent.getData());
    }

    @Test
    public void appShareOffersTheTextToShare() {
        DKUtils.appShare("I solved it!");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("I solved it!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setClipboardPutsTheText() {
        DKUtils.setClipboard("12345");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void toSystemDateIsInTheDefaultZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // 1577838600 read as seconds is 00:30 UTC on the asserted day, and Shanghai's UTC+8
            // makes it 08:30, so the result is the date, a newline, then hour:minute in the
            // default zone.
            assertEquals("2020-01-01\n08:30", DKUtils.toSystemDate(1577838600L));
        } finally {
            // Restores the JVM-wide default zone so later tests don't run in Shanghai time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void mobileIdIsTheSameUuidEachTime() {
        String id = DKUtils.getMobileId();
        // The round trip through UUID.fromString passes only for a canonical UUID string, and the
        // second call must give the same value.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, DKUtils.getMobileId());
    }

    @Test
    public void wechatMissing() {
        // No com.tencent.mm package is installed yet, so the stub reports WeChat missing and login
        // starts nothing.
        assertEquals("0", DKUtils.wechatAvailable());
        DKUtils.wechatLogin();
        assertEquals("未安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatLoginAndShareReachWechat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The stub only looks the package name up, so an installed PackageInfo with that name is
        // enough.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        assertEquals("1", DKUtils.wechatAvailable());

        DKUtils.wechatLogin();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", login.getPackage());
        // The SendAuth.Req's scope and state reach the intent as extras through the stub's
        // toBundle.
        assertEquals("snsapi_userinfo", login.getStringExtra("scope"));
        assertEquals("funsudoku", login.getStringExtra("state"));

        File image = new File(activity.getFilesDir(), "board.png");
        try (FileOutputStream output = new FileOutputStream(image)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        // true gives scene 0 and false gives scene 1, as the two asserts on "scene" show.
        DKUtils.wechatShare(image.getPath(), true);
        Intent session = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, session.getIntExtra("scene", -1));
        byte[] thumb = session.getByteArrayExtra("thumbData");
        byte[] sent = session.getByteArrayExtra("imageData");
        // The thumbnail decodes 150 px wide while the sent image keeps the source's 600 px.
        assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        assertEquals(600, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

        DKUtils.wechatShare(image.getPath(), false);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("scene", -1));
    }

    @Test
    public void ttFileProviderServesItsFiles() {
        File apk = new File(activity.getFilesDir(), "ad.apk");
        // getUriForFile only maps the path, so ad.apk need not exist; getType then answers from
        // the .apk extension.
        Uri uri = FileProvider.getUriForFile(activity, "org.cocos2dx.cpp.TTFileProvider", apk);
        assertEquals("content://org.cocos2dx.cpp.TTFileProvider/files/ad.apk", uri.toString());
        assertEquals("application/vnd.android.package-archive", activity.getContentResolver().getType(uri));
    }
}
