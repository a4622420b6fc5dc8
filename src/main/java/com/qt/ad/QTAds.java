/*
 * Holds one process-wide ad configuration and uses it to pick, for each ad format (banner,
 * interstitial, video, native), which of the two AdPlatform values to use, or NO. configInit must
 * run first: it stores the Activity, sets default timings, and either fetches config on a
 * background thread or waits for connectivity through NetWorkMonitorManager. doConfig POSTs the
 * package name, caches a valid JSON reply in private storage, and falls back to that cache on any
 * failure; analyzeInfo then copies weights, unit IDs and timings into the shared fields. The
 * get*AdPlatform methods draw a weighted random choice via discreteDistribution, skipping
 * platforms listed in the matching *Showed vector, and start the TTAdSdk lazily the first time
 * TouTiao is chosen.
 */
package com.qt.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives on the single instance returned by getInstance. Fields are filled by the
 * configuration thread and read by the selection methods.
 */
public class QTAds
{
    /**
     * 单例持有者
     */
    private static class QTAdsHolder {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, so exactly
         * one QTAds is created, and only when it is first needed.
         */
        private static QTAds instance = new QTAds();
    }

    // 广告平台
    public enum AdPlatform
    {
        GDT,
        TouTiao,
        /**
         * Returned by the selection methods when both weights for a format are zero, meaning no ad
         * should be requested.
         */
        NO,
    }

    /**
     * Set to true only at the end of doConfig, on every path through it, including when neither
     * the server nor the cache gave usable data. onNetWorkStateChange checks it so that a
     * reconnect does not trigger a second initial fetch.
     */
    public boolean isReady = false;
    /**
     * These timing values get defaults in configInit and may be replaced by analyzeInfo. Only
     * configRefreshWaitTime is used in this class, where it is treated as seconds.
     */
    public int bannerSLoadWaitTime = 0;
    public int interstitialWaitTime = 0;                 //插屏显示冷却时间
    public int interstitialAutoShowTime = 0;             //插屏自动播放缓存广告时间
    public int waitDelayTime = 0;
    public int loadOverTime = 0;                         //加载广告超时时间
    public int configRefreshWaitTime = 0;                //检查配置信息刷新周期

    /**
     * Unit IDs stay null until analyzeInfo reads them. configCheck zeroes a platform's weight for
     * any format whose ID, or whose app ID, is null or empty.
     */
    public String gdtAppId = null;
    public String gdtBannerId = null;
    public String gdtInterstitialId = null;
    public String gdtNativeId = null;
    public String gdtVideoId = null;

    public String toutiaoAppId = null;
    public String toutiaoBannerId = null;
    public String toutiaoInterstitialId = null;
    public String toutiaoNativeId = null;
    public String toutiaoVideoId = null;

    /**
     * Platforms already used for each format. While a platform is listed here its weight is
     * treated as zero. Once every weighted platform is listed, the vector is cleared and the
     * rotation starts over.
     */
    public Vector<AdPlatform> bannerShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> interstitialShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> videoShowed = new Vector<AdPlatform>();
    public Vector<AdPlatform> nativeShowed = new Vector<AdPlatform>();

    /**
     * Relative weights rather than percentages: discreteDistribution divides by their sum, so {1,
     * 3} behaves like {25, 75}.
     */
    private int bannerProbabilityOfGDT = 0;
    private int bannerProbabilityOfTouTiao = 0;
    private int interstitialProbabilityOfGDT = 0;
    private int interstitialProbabilityOfTouTiao = 0;
    private int videoProbabilityOfGDT = 0;
    private int videoProbabilityOfTouTiao = 0;
    private int nativeProbabilityOfGDT = 0;
    private int nativeProbabilityOfTouTiao = 0;

    /**
     * elapsedRealtime in milliseconds of the last finished doConfig. Zero means no fetch has
     * finished yet.
     */
    private long configTime = 0;
    private Application application = null;
    public Activity activity = null;
    /**
     * Set before TTAdSdk init is posted, so that repeated TouTiao selections post the init only
     * once.
     */
    private boolean isTouTiaoInit = false;

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private QTAds() { }

    public static QTAds getInstance() {
        return QTAdsHolder.instance;
    }

    /**
     * Must be called with a non-null Activity before any other method that touches activity or
     * application. Only the first call has any effect; later calls return at once and keep the
     * first Activity.
     */
    public void configInit(Activity activity)
    {
        if (null == activity) { throw new NullPointerException("activity can not be null"); }
        if (null != this.activity) { return; }

        this.activity = activity;
        this.application = this.activity.getApplication();

        // Defaults that stay in force until a server or cached config overrides them. For example,
        // configRefreshWaitTime 300 means refreshConfig refetches at most every 300 seconds.
        bannerSLoadWaitTime = 10;
        interstitialWaitTime = 600;
        interstitialAutoShowTime = 2;
        waitDelayTime = 10;
        loadOverTime = 20;
        configRefreshWaitTime = 300;

        gdtAppId = null;
        gdtBannerId = null;
        gdtInterstitialId = null;
        gdtNativeId = null;
        gdtVideoId = null;

        toutiaoAppId = null;
        toutiaoBannerId = null;
        toutiaoInterstitialId = null;
        toutiaoNativeId = null;
        toutiaoVideoId = null;

        // The device locale's country decides which set of weight keys analyzeInfo reads later.
        // Here both branches start every weight at zero.
        String country = this.application.getResources().getConfiguration().locale.getCountry();
        if (country.toUpperCase().equals("CN")) {
            bannerProbabilityOfGDT = 0;
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfGDT = 0;
            interstitialProbabilityOfTouTiao = 0;
            videoProbabilityOfGDT = 0;
            videoProbabilityOfTouTiao = 0;
            nativeProbabilityOfGDT = 0;
            nativeProbabilityOfTouTiao = 0;
        } else {
            bannerProbabilityOfGDT = 0;
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfGDT = 0;
            interstitialProbabilityOfTouTiao = 0;
            videoProbabilityOfGDT = 0;
            videoProbabilityOfTouTiao = 0;
            nativeProbabilityOfGDT = 0;
            nativeProbabilityOfTouTiao = 0;
        }
        // With every ID still null at this point, this leaves all weights at zero. Selection
        // therefore returns NO until a config has been applied.
        configCheck();

        // Fetch now if connected. Otherwise subscribe to network changes, and onNetWorkStateChange
        // starts the fetch once a connection appears.
        if (NetWorkMonitorManager.isNetworkConnected(application)) {
            doConfig();
        } else {
            NetWorkMonitorManager.getInstance().init(application);
            NetWorkMonitorManager.getInstance().register(this);
        }
    }

    /**
     * Zeroes the weight of any platform/format pair that cannot be requested. A missing app ID
     * disables all four formats of that platform; a missing unit ID disables only that format.
     * Weights that are already set are never raised here, only lowered.
     */
    private void configCheck()
    {
        if (null == gdtAppId || gdtAppId.length() == 0) {
            bannerProbabilityOfGDT = 0;
            interstitialProbabilityOfGDT = 0;
            nativeProbabilityOfGDT = 0;
            videoProbabilityOfGDT = 0;
        } else {
            if (null == gdtBannerId || gdtBannerId.length() == 0) { bannerProbabilityOfGDT = 0; }
            if (null == gdtInterstitialId || gdtInterstitialId.length() == 0) { interstitialProbabilityOfGDT = 0; }
            if (null == gdtNativeId || gdtNativeId.length() == 0) { nativeProbabilityOfGDT = 0; }
            if (null == gdtVideoId || gdtVideoId.length() == 0) { videoProbabilityOfGDT = 0; }
        }

        if (null == toutiaoAppId || toutiaoAppId.length() == 0) {
            bannerProbabilityOfTouTiao = 0;
            interstitialProbabilityOfTouTiao = 0;
            nativeProbabilityOfTouTiao = 0;
            videoProbabilityOfTouTiao = 0;
        } else {
            if (null == toutiaoBannerId || toutiaoBannerId.length() == 0) { bannerProbabilityOfTouTiao = 0; }
            if (null == toutiaoInterstitialId || toutiaoInterstitialId.length() == 0) { interstitialProbabilityOfTouTiao = 0; }
            if (null == toutiaoNativeId || toutiaoNativeId.length() == 0) { nativeProbabilityOfTouTiao = 0; }
            if (null == toutiaoVideoId || toutiaoVideoId.length() == 0) { videoProbabilityOfTouTiao = 0; }
        }
    }

    /**
     * Any state other than NONE counts as connected. The listener is removed first, so it reacts
     * to only one reconnection, and the fetch is skipped if a config run has already finished.
     */
    public void onNetWorkStateChange(NetWorkMonitorManager.NetWorkState state)
    {
        if (state != NetWorkMonitorManager.NetWorkState.NONE) {
            NetWorkMonitorManager.getInstance().unregister(this);
            if (!isReady) { doConfig(); }
        }
    }

    /**
     * Refetches when the last fetch is older than configRefreshWaitTime seconds, or when none has
     * finished yet. Example: configRefreshWaitTime 300 gives a threshold of 300000 ms, so a
     * configTime 400000 ms old qualifies. When offline, nothing happens and no listener is
     * registered; the next call tries again.
     */
    public void refreshConfig()
    {
        // 超过刷新周期 或 配置时间为0
        if (((SystemClock.elapsedRealtime() - configTime) > (configRefreshWaitTime * 1000) || configTime == 0)) {
            if (NetWorkMonitorManager.isNetworkConnected(application)) {
                doConfig();
            }
        }
    }

    /**
     * 开始配置
     */
    private void doConfig()
    {
        // Runs on a new thread because Android rejects network I/O on the main thread. Each call
        // starts its own thread, and overlapping calls write the same fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                URL url;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                BufferedReader bufferedReader = null;
                FileInputStream fileInputStream = null;
                FileOutputStream fileOutputStream = null;
                //请求参数
                String urlParameters = "bid=" + application.getPackageName();

                try {
                    // The endpoint can be overridden with the qtads.config.url system property;
                    // otherwise the built-in default is used.
                    url = new URL(System.getProperty("qtads.config.url", "https://ads-config.example/agao.do"));
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    // POST with a form-encoded body. setDoOutput is required before
                    // getOutputStream can be used to send the bid parameter.
                    httpURLConnection.setRequestMethod("POST");
                    //连接超时(毫秒)
                    httpURLConnection.setConnectTimeout(15000);
                    //读取超时(毫秒)
                    httpURLConnection.setReadTimeout(60000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);

                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                    outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(urlParameters.getBytes());

                    String resultString = null;
                    // Only an HTTP 200 body is read. Any other status leaves resultString null,
                    // which leads to the cache fallback below.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //读取响应
                        inputStream = httpURLConnection.getInputStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        StringBuffer result = new StringBuffer();
                        char[] buf = new char[1024];
                        int length = 0;
                        while ((length = bufferedReader.read(buf)) != -1) {
                            result.append(new String(buf, 0, length));
                        }
                        resultString = result.toString();
                    }
                    // Streams are closed and the connection released before parsing, so the
                    // parsing below runs without holding the connection open.
                    if (bufferedReader != null) {
                        try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    if (outputStream != null) {
                        try { outputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    if (inputStream != null) {
                        try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    httpURLConnection.disconnect();
                    boolean ret = false;

                    if (null != resultString && resultString.length() > 0)
                    {
                        try
                        {
                            JSONObject js = new JSONObject(resultString);
                            // A reply counts as valid only if it is JSON with status equal to
                            // "ok". Anything else, including malformed JSON, leaves ret false.
                            if (js.has("status") && js.getString("status").equals("ok")) {
                                ret = true;
                            }
                        } catch (JSONException e) { e.printStackTrace(); }

                        if (ret) {
                            try
                            {
                                // ret is reset so that a failure while writing the cache, or a
                                // NumberFormatException escaping analyzeInfo, sends control to the
                                // cache fallback. The reply is written before it is applied, so a
                                // good reply replaces the cache even if applying it later fails.
                                ret = false;
                                fileOutputStream = application.openFileOutput("QTAdsCoinfigInfo", Context.MODE_PRIVATE);
                                fileOutputStream.write(resultString.getBytes());
                                analyzeInfo(resultString);
                                ret = true;
                                Log.d("QTAD", "Success!");
                            } catch (Exception e) { e.printStackTrace(); } finally {
                                if (fileOutputStream != null) { try { fileOutputStream.close(); } catch (IOException e) { e.printStackTrace(); } }
                            }
                        }
                    }

                    // Any failure to get or apply a valid reply reloads the last cached reply from
                    // the QTAdsCoinfigInfo file. If no cache exists yet, openFileInput throws, the
                    // error is printed, and the fields keep their current values.
                    if (!ret) {
                        Log.d("QTAD", "QTAds Config Init Error!!!");
                        try {
                            fileInputStream = application.openFileInput("QTAdsCoinfigInfo");
                            bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                            StringBuffer result = new StringBuffer();
                            char[] buf = new char[1024];
                            int length = 0;
                            while ((length = bufferedReader.read(buf)) != -1) {
                                result.append(new String(buf, 0, length));
                            }
                            resultString = result.toString();
                            analyzeInfo(resultString);
                        } catch (Exception e) { e.printStackTrace(); } finally {
                            if (fileInputStream != null) { try { fileInputStream.close(); } catch (IOException e) { e.printStackTrace(); } }
                            if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e) { e.printStackTrace(); } }
                        }
                    }

                    // Recorded even after a fallback, so refreshConfig waits a full period before
                    // the next attempt instead of retrying on every call.
                    configTime = SystemClock.elapsedRealtime();
                    if (!isReady) { isReady = true; }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (outputStream != null) { try { outputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (inputStream != null) { try { inputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    httpURLConnection.disconnect();

                    Log.d("QTAD", "QTAds Config Init Error!!!");
                    try {
                        fileInputStream = application.openFileInput("QTAdsCoinfigInfo");
                        bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                        StringBuffer result = new StringBuffer();
                        char[] buf = new char[1024];
                        int length = 0;
                        while ((length = bufferedReader.read(buf)) != -1) {
                            result.append(new String(buf, 0, length));
                        }
                        analyzeInfo(result.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fileInputStream != null) { try { fileInputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                        if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    }

                    configTime = SystemClock.elapsedRealtime();
                    if (!isReady) { isReady = true; }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (outputStream != null) { try { outputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (inputStream != null) { try { inputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    httpURLConnection.disconnect();

                    Log.d("QTAD", "QTAds Config Init Error!!!");
                    try {
                        fileInputStream = application.openFileInput("QTAdsCoinfigInfo");
                        bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                        StringBuffer result = new StringBuffer();
                        char[] buf = new char[1024];
                        int length = 0;
                        while ((length = bufferedReader.read(buf)) != -1) {
                            result.append(new String(buf, 0, length));
                        }
                        analyzeInfo(result.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fileInputStream != null) { try { fileInputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                        if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    }

                    configTime = SystemClock.elapsedRealtime();
                    if (!isReady) { isReady = true; }
                } catch (Throwable e) {
                    if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (outputStream != null) { try { outputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    if (inputStream != null) { try { inputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    httpURLConnection.disconnect();

                    Log.d("QTAD", "QTAds Config Init Error!!!");
                    try {
                        fileInputStream = application.openFileInput("QTAdsCoinfigInfo");
                        bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
                        StringBuffer result = new StringBuffer();
                        char[] buf = new char[1024];
                        int length = 0;
                        while ((length = bufferedReader.read(buf)) != -1) {
                            result.append(new String(buf, 0, length));
                        }
                        analyzeInfo(result.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (fileInputStream != null) { try { fileInputStream.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                        if (bufferedReader != null) { try { bufferedReader.close(); } catch (IOException e1) { e1.printStackTrace(); } }
                    }

                    configTime = SystemClock.elapsedRealtime();
                    if (!isReady) { isReady = true; }
                    throw e;
                }
            }
        }).start();
    }

    /**
     * 延迟初始化TouTiao
     */
    private void initTouTiao()
    {
        // Needs activity from configInit. The flag is flipped on the calling thread, so a second
        // call made before the UI runnable runs still returns early.
        if (isTouTiaoInit) { return; }
        isTouTiaoInit = true;

        // TTAdSdk.init is posted to the UI thread of the stored Activity, so the call may return
        // before the SDK is initialized.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("QTAD", "TouTiao Init...");
                TTAdConfig.Builder builder = new TTAdConfig.Builder();
                // Reads the toutiaoAppId value current when the runnable runs; configCheck has
                // already ensured a non-empty ID whenever a TouTiao weight was positive at
                // selection time.
                builder.appId(QTAds.getInstance().toutiaoAppId);
                builder.appName(application.getPackageName());
                builder.titleBarTheme(-1);
                builder.allowShowNotify(false);
                builder.allowShowPageWhenScreenLock(false);
                builder.useTextureView(false);
                builder.supportMultiProcess(false);
                TTAdSdk.init(activity, builder.build());
            }
        });
    }

    /**
     * Applies one JSON config, used both for fresh replies and for the cached copy. Only keys that
     * are present overwrite fields, so a reply that omits a key keeps the earlier value.
     */
    private void analyzeInfo(String info)
    {
        try
        {
            JSONObject js = new JSONObject(info);
            // Entries are applied in order. If a numeric string fails to parse, the
            // NumberFormatException escapes this method: earlier fields stay updated, later ones
            // and configCheck are skipped.
            if (js.has("status") && js.getString("status").equals("ok")) {
                String country = application.getResources().getConfiguration().locale.getCountry();
                // The same locale test as in configInit chooses between two key sets for the eight
                // weights. Unit IDs and timings below are shared by both.
                if (country.toUpperCase().equals("CN"))
                {
                    //国内用户
                    if (js.has("tcb")) { bannerProbabilityOfGDT = Integer.parseInt(js.getString("tcb")); }
                    if (js.has("ccb")) { bannerProbabilityOfTouTiao = Integer.parseInt(js.getString("ccb")); }
                    if (js.has("tci")) { interstitialProbabilityOfGDT = Integer.parseInt(js.getString("tci")); }
                    if (js.has("cci")) { interstitialProbabilityOfTouTiao = Integer.parseInt(js.getString("cci")); }
                    if (js.has("tcv")) { videoProbabilityOfGDT = Integer.parseInt(js.getString("tcv")); }
                    if (js.has("ccv")) { videoProbabilityOfTouTiao = Integer.parseInt(js.getString("ccv")); }
                    if (js.has("tcn")) { nativeProbabilityOfGDT = Integer.parseInt(js.getString("tcn")); }
                    if (js.has("ccn")) { nativeProbabilityOfTouTiao = Integer.parseInt(js.getString("ccn")); }
                } else {
                    //海外用户
                    if (js.has("tncb")) { bannerProbabilityOfGDT = Integer.parseInt(js.getString("tncb")); }
                    if (js.has("cncb")) { bannerProbabilityOfTouTiao = Integer.parseInt(js.getString("cncb")); }
                    if (js.has("tnci")) { interstitialProbabilityOfGDT = Integer.parseInt(js.getString("tnci")); }
                    if (js.has("cnci")) { interstitialProbabilityOfTouTiao = Integer.parseInt(js.getString("cnci")); }
                    if (js.has("tncv")) { videoProbabilityOfGDT = Integer.parseInt(js.getString("tncv")); }
                    if (js.has("cncv")) { videoProbabilityOfTouTiao = Integer.parseInt(js.getString("cncv")); }
                    if (js.has("tncn")) { nativeProbabilityOfGDT = Integer.parseInt(js.getString("tncn")); }
                    if (js.has("cncn")) { nativeProbabilityOfTouTiao = Integer.parseInt(js.getString("cncn")); }
                }

                // Unit IDs are read as strings, unlike the weights and timings, which are parsed
                // to int.
                if (js.has("tak")) { gdtAppId = js.getString("tak"); }
                if (js.has("tbk")) { gdtBannerId = js.getString("tbk"); }
                if (js.has("tik")) { gdtInterstitialId = js.getString("tik"); }
                if (js.has("tnk")) { gdtNativeId = js.getString("tnk"); }
                if (js.has("tvk")) { gdtVideoId = js.getString("tvk"); }

                if (js.has("cak")) { toutiaoAppId = js.getString("cak"); }
                if (js.has("cbk")) { toutiaoBannerId = js.getString("cbk"); }
                if (js.has("cik")) { toutiaoInterstitialId = js.getString("cik"); }
                if (js.has("cnk")) { toutiaoNativeId = js.getString("cnk"); }
                if (js.has("cvk")) { toutiaoVideoId = js.getString("cvk"); }

                // The timings use the same string-to-int parsing as the weights.
                if (js.has("bslwt")) { bannerSLoadWaitTime = Integer.parseInt(js.getString("bslwt")); }
                if (js.has("iwt")) { interstitialWaitTime = Integer.parseInt(js.getString("iwt")); }
                if (js.has("iast")) { interstitialAutoShowTime = Integer.parseInt(js.getString("iast")); }
                if (js.has("wdt")) { waitDelayTime = Integer.parseInt(js.getString("wdt")); }
                if (js.has("lot")) { loadOverTime = Integer.parseInt(js.getString("lot")); }
                if (js.has("crwt")) { configRefreshWaitTime = Integer.parseInt(js.getString("crwt")); }

                // Runs after the IDs are updated so that a positive weight from the server is
                // zeroed when its platform or unit ID is missing.
                configCheck();
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * 离散分布取查表
     */
    private int discreteDistribution(int[] probabilities)
    {
        // Sums the weights, then draws a uniform integer in 1..totalRate. Callers only pass arrays
        // whose sum is positive, because nextInt rejects a bound of zero.
        int totalRate = 0;
        for (int probability : probabilities) { totalRate += probability; }
        int random = new Random().nextInt(totalRate) + 1;

        int startRate = 0;
        int endRate = 0;
        // Walks cumulative ranges: weights {30, 70} give 1..30 to index 0 and 31..100 to index 1.
        // With random 31, index 0 ends at 30 and fails the bound check; index 1 ends at 100 and is
        // returned. Zero weights are skipped and never get a range.
        for (int i = 0, length = probabilities.length; i < length; i++)
        {
            // 将随机数落在某个区间概率的索引进行返回
            if (random >= startRate && probabilities[i] > 0)
            {
                startRate += probabilities[i];
                endRate = startRate;
                if (random <= endRate) { return i; }
            }
        }
        // Reached only if no range contains the draw, which positive sums and the 1..totalRate
        // draw do not produce. It falls back to index 0.
        return 0;
    }

    /**
     * Weighted choice for banners. Example: weights GDT 40 and TouTiao 60 with GDT already in
     * bannerShowed give {0, 60}, so TouTiao is chosen.
     */
    public AdPlatform getBannerAdPlatform()
    {
        AdPlatform adPlatform = AdPlatform.NO;
        if ((bannerProbabilityOfGDT + bannerProbabilityOfTouTiao) > 0)
        {
            int tGDT = bannerProbabilityOfGDT;
            int tTouTiao = bannerProbabilityOfTouTiao;

            // A platform listed in bannerShowed has its weight zeroed for this draw only; the
            // stored weights are not changed.
            for (AdPlatform showed : bannerShowed) {
                if (showed == AdPlatform.GDT) { tGDT = 0; } else if (showed == AdPlatform.TouTiao) { tTouTiao = 0; }
            }

            // Every weighted platform has already been shown, so the history is cleared and the
            // choice is repeated. The outer check guarantees a positive sum after clearing, so the
            // recursive call draws directly without recursing again.
            if ((tGDT + tTouTiao) == 0) {
                bannerShowed.clear();
                return getBannerAdPlatform();
            }

            // Index 0 maps to GDT and index 1 to TouTiao, matching the order of the weights in the
            // array.
            int index = discreteDistribution(new int[]{tGDT, tTouTiao});
            switch (index)
            {
                case 0: { adPlatform = AdPlatform.GDT; } break;
                case 1: { adPlatform = AdPlatform.TouTiao; } break;
            }
        }

        // TouTiao is initialized lazily here, the first time it wins a draw for any format.
        if (adPlatform == AdPlatform.TouTiao) { initTouTiao(); }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the interstitial weights and
     * interstitialShowed.
     */
    public AdPlatform getInterstitialAdPlatform()
    {
        AdPlatform adPlatform = AdPlatform.NO;
        if ((interstitialProbabilityOfGDT + interstitialProbabilityOfTouTiao) > 0)
        {
            int tGDT = interstitialProbabilityOfGDT;
            int tTouTiao = interstitialProbabilityOfTouTiao;

            for (AdPlatform showed : interstitialShowed) {
                if (showed == AdPlatform.GDT) { tGDT = 0; } else if (showed == AdPlatform.TouTiao) { tTouTiao = 0; }
            }

            if ((tGDT + tTouTiao) == 0) {
                interstitialShowed.clear();
                return getInterstitialAdPlatform();
            }

            int index = discreteDistribution(new int[]{tGDT, tTouTiao});
            switch (index)
            {
                case 0: { adPlatform = AdPlatform.GDT; } break;
                case 1: { adPlatform = AdPlatform.TouTiao; } break;
            }
        }

        if (adPlatform == AdPlatform.TouTiao) { initTouTiao(); }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the video weights and
     * videoShowed.
     */
    public AdPlatform getVideoAdPlatform()
    {
        AdPlatform adPlatform = AdPlatform.NO;
        if ((videoProbabilityOfGDT + videoProbabilityOfTouTiao) > 0)
        {
            int tGDT = videoProbabilityOfGDT;
            int tTouTiao = videoProbabilityOfTouTiao;

            for (AdPlatform showed : videoShowed) {
                if (showed == AdPlatform.GDT) { tGDT = 0; } else if (showed == AdPlatform.TouTiao) { tTouTiao = 0; }
            }

            if ((tGDT + tTouTiao) == 0) {
                videoShowed.clear();
                return getVideoAdPlatform();
            }

            int index = discreteDistribution(new int[]{tGDT, tTouTiao});
            switch (index)
            {
                case 0: { adPlatform = AdPlatform.GDT; } break;
                case 1: { adPlatform = AdPlatform.TouTiao; } break;
            }
        }

        if (adPlatform == AdPlatform.TouTiao) { initTouTiao(); }
        return adPlatform;
    }

    /**
     * Same rotation and weighted draw as getBannerAdPlatform, using the native weights and
     * nativeShowed.
     */
    public AdPlatform getNativeAdPlatform()
    {
        AdPlatform adPlatform = AdPlatform.NO;
        if ((nativeProbabilityOfGDT + nativeProbabilityOfTouTiao) > 0)
        {
            int tGDT = nativeProbabilityOfGDT;
            int tTouTiao = nativeProbabilityOfTouTiao;

            for (AdPlatform showed : nativeShowed) {
                if (showed == AdPlatform.GDT) { tGDT = 0; } else if (showed == AdPlatform.TouTiao) { tTouTiao = 0; }
            }

            if ((tGDT + tTouTiao) == 0) {
                nativeShowed.clear();
                return getNativeAdPlatform();
            }

            int index = discreteDistribution(new int[]{tGDT, tTouTiao});
            switch (index)
            {
                case 0: { adPlatform = AdPlatform.GDT; } break;
                case 1: { adPlatform = AdPlatform.TouTiao; } break;
            }
        }

        if (adPlatform == AdPlatform.TouTiao) { initTouTiao(); }
        return adPlatform;
    }

    /**
     * 获取Activity的根视图容器
     */
    public ViewGroup getRootView()
    {
        // android.R.id.content is the container that setContentView fills, so its first child is
        // the layout root. This returns null if no content view has been set, and the cast fails
        // if that root is not a ViewGroup.
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        return (ViewGroup) contentParent.getChildAt(0);
    }
}
