/*
 * Tracks the device's network connection and pushes each change to registered QTAds objects. A
 * lazily created singleton owns a copy-on-write listener list. init registers one broadcast
 * receiver on the application for the connectivity action. On each broadcast the receiver sorts
 * the active network into NONE, WIFI or MOBILE and hands that state to every listener.
 * isNetworkConnected runs the same check once and does not need init, while listeners hear nothing
 * until init has run.
 */
package com.qt.ad;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetWorkMonitorManager {

    // 网络状态
    public enum NetWorkState
    {
        NONE,
        WIFI,
        MOBILE,
    }

    /**
     * 单例持有者
     */
    private static class NetWorkMonitorManagerHolder {
        /**
         * The holder class is only loaded on the first getInstance call, so the JVM's
         * class-initialisation rules create the instance lazily and once.
         */
        private static NetWorkMonitorManager instance = new NetWorkMonitorManager();
    }

    // 通知时可被注销，故用CopyOnWrite
    private List<QTAds> listeners = new CopyOnWriteArrayList<QTAds>();
    /**
     * This is non-null after the first init, and that lets later init calls return early, so only
     * one receiver is ever registered.
     */
    private Application application = null;

    private NetWorkMonitorManager() { }

    public static NetWorkMonitorManager getInstance() {
        return NetWorkMonitorManagerHolder.instance;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetWorkState(context) != NetWorkState.NONE;
    }

    private static NetWorkState getNetWorkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network at all, or the network is still connecting; both count as
        // NONE.
        if (networkInfo == null || !networkInfo.isConnected()) { return NetWorkState.NONE; }
        // Any connected type other than WiFi, such as ethernet or VPN, is reported as MOBILE.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.MOBILE;
    }

    /**
     * 监听系统的网络变化
     */
    public void init(Application application)
    {
        if (null != this.application) { return; }
        this.application = application;
        // The receiver stays registered for the life of the application and does not compare with
        // the previous state, so the same state can reach listeners twice.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetWorkState state = getNetWorkState(context);
                for (QTAds listener : listeners) { listener.onNetWorkStateChange(state); }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void register(QTAds listener)
    {
        // Equality is decided by equals, so registering the same object twice keeps one entry and
        // it hears each change once.
        if (!listeners.contains(listener)) { listeners.add(listener); }
    }

    public void unregister(QTAds listener)
    {
        listeners.remove(listener);
    }
}
