/*
 * Hosts the web app in a DWebView and exposes JsApi as the object the page calls over the bridge.
 * Location updates start once fine-location permission is granted and stop in onDestroy.
 * onLocationChanged and onCurrentChanged post a map as JSON to the page's function of the same
 * name on the UI thread. Picking a picture and scanning start other activities, and the page is
 * answered later in onActivityResult through the one stored CompletionHandler. Other methods open
 * AMap route planning, send a WeChat share, return the JPush registration id, or finish the screen
 * or the whole process.
 */
package com.galravio.vehichletracking_main_x6.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.amap.api.maps.model.LatLng;
import com.galravio.vehichletracking_main_x6.BaseActivity;
import com.galravio.vehichletracking_main_x6.JsApi;
import com.galravio.vehichletracking_main_x6.R;
import com.galravio.vehichletracking_main_x6.application.Resource;
import com.galravio.vehichletracking_main_x6.bean.LocationInfo;
import com.galravio.vehichletracking_main_x6.bean.WXShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.xutils.common.util.IOUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_SCAN = 2;

    @ViewInject(R.id.activity_main_webview)
    private DWebView mWebView;
    /**
     * Handler of the picture or scan request now in progress. A second request made before the
     * first returns replaces it, so only the latest one is answered.
     */
    private CompletionHandler mResultHandler;
    private JsApi mJsApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsApi = new JsApi(this);
        // With a null namespace the page calls JsApi methods by their bare names.
        mWebView.addJavascriptObject(mJsApi, null);
        mWebView.loadUrl("file:///android_asset/index.html");
        // If permission is already granted, location starts at once. Otherwise the user is asked,
        // and location starts only on a grant, so a denial leaves it off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mJsApi.startLocationService();
        } else {
            permissionRequests(Manifest.permission.ACCESS_FINE_LOCATION, isSuccess -> {
                if (isSuccess) {
                    mJsApi.startLocationService();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mJsApi.stopLocationService();
    }

    public void onCurrentChanged(Map map) {
        // runOnUiThread lets this be called from any thread. The map becomes the single JSON
        // argument, so {"current":"100"} gives onCurrentChanged({"current":"100"}).
        runOnUiThread(() -> mWebView.callHandler("onCurrentChanged", new Object[]{new JSONObject(map)}));
    }

    public void onLocationChanged(Map map) {
        runOnUiThread(() -> mWebView.callHandler("onLocationChanged", new Object[]{new JSONObject(map)}));
    }

    public void toView() {
        // Replaces the bundled start page with the web app unpacked under FILE_PATH/download.
        runOnUiThread(() -> mWebView.loadUrl("file://" + Resource.FILE_PATH + "/download/index.html"));
    }

    // 高德地图的路线规划
    public void toNavigation(LocationInfo locationInfo, LatLng start) {
        // The current position is the start and the destination name is URI-encoded for the query.
        // Because of setPackage, startActivity throws ActivityNotFoundException when the AMap app
        // is missing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?sourceApplication=" + getPackageName()
                + "&slat=" + start.latitude + "&slon=" + start.longitude + "&dlat=" + locationInfo.lat
                + "&dlon=" + locationInfo.lon + "&dname=" + Uri.encode(locationInfo.name) + "&dev=0&t=0"))
                .setPackage("com.autonavi.minimap"));
    }

    public void choosePicture(CompletionHandler handler) {
        mResultHandler = handler;
        startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICTURE);
    }

    public void doScan(CompletionHandler handler) {
        mResultHandler = handler;
        // Starts the ZXing scanner action, whose text comes back in the SCAN_RESULT extra.
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns without calling the handler, so the page's pending
        // call gets no answer.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Any request code other than REQUEST_PICTURE is handled as a scan.
        if (requestCode == REQUEST_PICTURE) {
            try {
                // Reads the whole image into memory and answers it as one unwrapped Base64 line,
                // so bytes 1,2,3 give "AQID". On an IOException nothing is answered.
                byte[] bytes = IOUtil.readBytes(getContentResolver().openInputStream(data.getData()));
                mResultHandler.complete(Base64.encodeToString(bytes, Base64.NO_WRAP));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mResultHandler.complete(data.getStringExtra("SCAN_RESULT"));
        }
    }

    public void putJpushInfo(CompletionHandler handler) {
        // Answers at once; nothing waits on another activity.
        handler.complete(JPushInterface.getRegistrationID(this));
    }

    public void shareWebPageInfoToWX(WXShareInfo shareInfo) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareInfo.title;
        message.description = shareInfo.description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // WXSceneSession sends to a chat, not to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The AppID from Resource is registered on every share, before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Resource.WX_APP_ID, false);
        api.registerApp(Resource.WX_APP_ID);
        api.sendReq(req);
    }

    public void WebViewfinish() {
        finish();
    }

    public void closeApp() {
        finish();
        // Killing the process right after finish ends the whole app, not only this screen.
        Process.killProcess(Process.myPid());
    }
}
