/*
 * Main Cocos2d-x activity. On creation it stores itself in a static field, hands itself to
 * DKUtils, creates and registers the WeChat API object, and asks for the permissions the ad setup
 * needs. requestRuntimePermissions and onRequestPermissionsResult work as a pair through the
 * stored permissionListener, which calls QTAds configInit once the user has answered. ShowMessage
 * and the native methods bridge to the C++ game side.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.qt.ad.QTAds;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends Cocos2dxActivity {

    // 微信开放平台AppID：游戏的真实值不在源码中，此为占位
    public static final String WX_APP_ID = "wx0000000000000000";
    private static final int PERMISSION_REQUEST_CODE = 1;

    public static IWXAPI wxApi = null;
    /**
     * This is static so that ShowMessage can reach the activity. It stays null until onCreate
     * runs, and a ShowMessage call before then throws NullPointerException.
     */
    private static AppActivity app = null;
    /**
     * Only the latest listener is kept, so a second request made before the first one is answered
     * replaces it.
     */
    private PermissionListener permissionListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        DKUtils.setContext(this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);

        // 广告SDK使用的权限，用户应答后开始广告配置
        requestRuntimePermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                QTAds.getInstance().configInit(AppActivity.this);
            }
            @Override
            public void onDenied(List<String> deniedPermissions) {
                Log.d("QTAD", "Permissions Denied: " + deniedPermissions);
            }
            // configInit still runs after a partial or full denial, because
            // onRequestPermissionsResult calls this overload right after onDenied; a denial only
            // adds a log line.
            @Override
            public void onGranted(List<String> grantedPermission) {
                QTAds.getInstance().configInit(AppActivity.this);
            }
        });
    }

    public void requestRuntimePermissions(String[] permissions, PermissionListener listener) {
        permissionListener = listener;
        List<String> requests = new ArrayList<String>();
        for (String permission : permissions) {
            // Only permissions not yet granted go to the dialog. For example, if storage was
            // granted earlier, only READ_PHONE_STATE is requested.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requests.add(permission);
            }
        }
        if (requests.isEmpty()) {
            // When everything is already granted, the listener runs synchronously, here still
            // inside onCreate.
            listener.onGranted();
        } else {
            requestPermissions(requests.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to super.
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // An interrupted request can deliver empty arrays. Both lists then stay empty, and the
        // no-argument onGranted runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(denied);
            // granted can be empty, for example when both permissions are refused.
            permissionListener.onGranted(granted);
        }
    }

    public static void ShowMessage(final String message) {
        // A Toast must be created on the UI thread, and this method can be called from another
        // thread, such as the game's.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 通知游戏的C++部分，由游戏的库实现
    public static native void bannerReady();
    public static native void videoReady();
    public static native void videoReward();
}
