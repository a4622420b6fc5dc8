/*
 * Static helpers the game calls for platform work: store and version lookups, text sharing, best
 * scores kept in a private preferences file, a device id, clipboard, date formatting, banner,
 * native, interstitial and rewarded-video ads, and WeChat login and image sharing. setContext must
 * run first, since every other method reads the stored context or preferences, and the ad methods
 * cast that context to an Activity to post their work onto the UI thread. Ad results flow back
 * through static AppActivity methods. nativeVisibility is shared state: hide and show record it,
 * and the delayed step after a native ad loads applies it again.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qt.ad.QTAdsBanner;
import com.qt.ad.QTAdsBannerSingleton;
import com.qt.ad.QTAdsInterstitial;
import com.qt.ad.QTAdsNative;
import com.qt.ad.QTAdsNativeSingleton;
import com.qt.ad.QTAdsVideo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class DKUtils {

    /**
     * Set by setContext; the ad methods cast it to Activity, so it must be an Activity by the time
     * they run.
     */
    static private Context context;
    static private SharedPreferences sp;
    /**
     * Last visibility asked for by nativeHide or nativeShow; it starts true, so a loaded native ad
     * is shown unless a hide came first.
     */
    static private boolean nativeVisibility = true;
    
    static public void setContext(Context context){
        DKUtils.context = context;
        // Every score lives in the "UserInfo" preferences file; calling setContext again replaces
        // both fields.
        DKUtils.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }
    
    static public void skipMarket(){
        String pkg = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            pkg = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pkg!=""){
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    
    /**
     * Prefixes the version name with "a", so versionName 1.2.0 gives "a1.2.0"; null is returned
     * only when the lookup throws.
     */
    static public String getVersion() {
        PackageManager pckMan = context.getPackageManager();
        try {
            PackageInfo packageInfo = pckMan.getPackageInfo(context.getPackageName(), 0);
            return "a" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }   
    
    static public void appShare(String info){
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "");
        share_intent.putExtra(Intent.EXTRA_TEXT, info);  
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser has an empty title; FLAG_ACTIVITY_NEW_TASK lets it start even when the
        // context is not an Activity.
        context.startActivity(Intent.createChooser(share_intent,""));
    }
    
    /**
     * Keeps only the highest value per key: with 120 stored, 150 writes 150, while 100 or 120
     * leaves 120. Since a missing key reads as 0, a zero or negative value is never stored.
     * apply() writes in the background.
     */
    static public void saveAndReportScore(String key, long value){
        if(value > getBestScore(key)){
            sp.edit().putLong(key, value).apply();
        }
    }
    
    static public long getBestScore(String key){
        // A key that was never saved reads as 0.
        return sp.getLong(key, 0);
    }
    
    static public void scheduleLocalNotification(String json){
        
    }
    
    static public String getMobileId() {
        // Builds a 15-character string: "35" followed by the last digit of the length of each of
        // 13 Build fields. For example, a BRAND of length 7 adds '7' and a MODEL of length 12 adds
        // '2'.
        String m_szLongID = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String serial = "serial";
        try {
            // SERIAL is read by reflection. Its hash and the hash of the string above become the
            // two halves of the UUID, so the same device fields give the same id on every run. If
            // the read throws, the catch uses the hash of the literal "serial" instead.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szLongID.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(m_szLongID.hashCode(), serial.hashCode()).toString();
        }
    }
    
    static public void pay(String json){
    }
    
    static public void setClipboard(String content){
        ClipboardManager clipboard = (ClipboardManager) DKUtils.context.getSystemService(Context.CLIPBOARD_SERVICE); 
        // The label only describes the clip; content is the text that gets pasted.
        ClipData clip = ClipData.newPlainText("MyCopyText", content);
        clipboard.setPrimaryClip(clip);
    }
    
    static public String toSystemDate(long seconds){
        // Input is Unix seconds, so it is multiplied by 1000 for Date. For example, 86400 gives
        // 1970-01-02, a line break, then 00:00 in UTC, shifted to the default time zone.
        Date date = new Date(seconds * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\nHH:mm", Locale.getDefault());  
        return sdf.format(date);
    }
    
    /**
     * Each ad method posts its work to the UI thread through the Activity context, so it returns
     * before that work runs. bannerReady fires when the SDK reports that an ad was received.
     */
    static public void bannerLoad(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().load(true, 0, new QTAdsBanner.Callback() {
                    @Override
                    public void receivedAd() {
                        AppActivity.bannerReady();
                    }
                });
            }
        });
    }
    
    static public void bannerRemove(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().remove();
            }
        });
    }
    
    /**
     * Only toggles visibility and keeps the banner, unlike bannerRemove.
     */
    static public void bannerHide(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(false);
            }
        });
    }
    
    static public void bannerShow(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsBannerSingleton.getInstance().setVisibility(true);
            }
        });
    }
    
    static public void interstitialLoad(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsInterstitial.getInstance().load();
            }
        });
    }
    
    static public void interstitialShow(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsInterstitial.getInstance().show();
            }
        });
    }

    static public  void nativeLoad(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                Activity activity = ((Activity)DKUtils.context);
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Width divided by height: 1080x2340 gives about 0.46, so isLandscape is true;
                // 1080x1920 gives 0.5625 and 1920x1080 about 1.78, so both are false.
                double ratio = (float)metrics.widthPixels / metrics.heightPixels;
                boolean isLandscape = ratio<0.55||ratio>1.8;
                // The height passed is 10% of the screen height when isLandscape is true and 7%
                // otherwise. For example, 2340 px gives 234, and 1920 px gives 134 once 134.4 is
                // truncated.
                QTAdsNativeSingleton.getInstance().load(true, (int) (metrics.heightPixels*(isLandscape?0.1:0.07)), new QTAdsNative.Callback() {
                    @Override
                    public void receivedAd() {
                        // Once an ad arrives, a background thread waits 100 ms and then posts back
                        // to the UI thread. There it applies whatever nativeHide or nativeShow
                        // last recorded.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        });
    }
    
    static public  void nativeRemove(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsNativeSingleton.getInstance().remove();
            }
        });
    }
    
    static public  void nativeHide(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before it is applied, so the delayed step of a later load also uses it.
                nativeVisibility = false;
                QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
            }
        });
    }
    
    static public  void nativeShow(){
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeVisibility = true;
                QTAdsNativeSingleton.getInstance().setVisibility(nativeVisibility);
            }
        });
    }
    
    //视频
    
    static private QTAdsVideo.Callback callback = null;
    
    /**
     * Creates the shared callback only once, but registers it with the video SDK on every call, on
     * the caller's thread, and then posts load to the UI thread. Success grants the reward through
     * videoReward, while Cancel and every other code only show a message.
     */
    static public void videoLoad(){
        if(DKUtils.callback == null){
            DKUtils.callback = new QTAdsVideo.Callback() {
                
                @Override
                public void onShow() {
                    Log.d("QTAD", "onShow");
                }
                
                @Override
                public void onReady() {
                    Log.d("QTAD", "onReady");
                    AppActivity.videoReady();
                }
                
                @Override
                public void onCompleted(QTAdsVideo.Code code) {
                    Log.d("QTAD", "onCompleted " + code.toString());
                    if(code == QTAdsVideo.Code.Success){
                        AppActivity.videoReward();
                    } else if(code == QTAdsVideo.Code.Cancel){
                        AppActivity.ShowMessage("跳过视频，不能获得奖励！");
                    } else {
                        AppActivity.ShowMessage("视频播放出错了！");
                    }
                }
            };
        }
        QTAdsVideo.getInstance().addCallback(DKUtils.callback);
        ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QTAdsVideo.getInstance().load();
            }
        });
    }
    
    /**
     * Answers with the string "1" or "0" for the native side. When no video is ready, it starts a
     * load as a side effect.
     */
    static public String videoIsReady(){
        if(QTAdsVideo.getInstance().isReady()){
            return "1";
        } else {
            videoLoad();
            return "0";
        }
    }
    
    static public void videoShow(){
        // Goes through videoIsReady, so a call made while nothing is ready also starts a load
        // before the message is shown.
        if(videoIsReady()=="1"){
            ((Activity)DKUtils.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QTAdsVideo.getInstance().show();
                }
            });
        } else {
            AppActivity.ShowMessage("没有视频可供观看！");
        }
    }

    static public String wechatAvailable(){
        // Reads AppActivity.wxApi, which must already be set up.
        return AppActivity.wxApi.isWXAppInstalled()?"1":"0";
    }

    static public void wechatLogin(){
        if(wechatAvailable() == "1"){
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "funsudoku";
            AppActivity.wxApi.sendReq(req);
        } else {
            AppActivity.ShowMessage("未安装微信客户端！");
        }
    }

    static public void wechatShare(String filePath, boolean isSession){
        if(wechatAvailable() == "1"){
            // imgObj is built from the full bitmap before that bitmap is scaled and recycled. The
            // 150x150 thumbnail copy is PNG-encoded and then recycled inside bmpToByteArray.
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.thumbData = DKUtils.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // isSession true sends to a chat session; false posts to the timeline.
            req.scene = isSession?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
            AppActivity.wxApi.sendReq(req);
        } else {
            AppActivity.ShowMessage("未安装微信客户端！");
        }
    }

    /**
     * Encodes the bitmap to PNG in memory; the quality of 100 is ignored because PNG is lossless.
     * When needRecycle is true, bmp is recycled after compress, so the caller must not use it
     * afterwards. Closing a ByteArrayOutputStream has no effect.
     */
    static public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
