/*
 * Bridge object whose @JavascriptInterface methods a DSBridge web page calls; the asynchronous
 * ones answer through a CompletionHandler, sometimes later. Several calls (closing, scanning,
 * photos, sharing, navigation, push id) are handed to MainActivity, while location and app upgrade
 * are handled here. startLocationService has to run before location-based calls have data: each
 * fix is stored, pushed to MainActivity and used to answer a waiting PeopleLocation handler.
 * upgrade downloads and unzips an update package, reporting progress to MainActivity and the
 * result to the page.
 */
package com.galravio.vehichletracking_main_x6;

import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galravio.vehichletracking_main_x6.application.Resource;
import com.galravio.vehichletracking_main_x6.application.TrackingApplication;
import com.galravio.vehichletracking_main_x6.bean.LocationInfo;
import com.galravio.vehichletracking_main_x6.bean.WXShareInfo;
import com.galravio.vehichletracking_main_x6.main.MainActivity;
import com.galravio.vehichletracking_main_x6.utils.CallBack;
import com.galravio.vehichletracking_main_x6.utils.CommonUtil;
import com.galravio.vehichletracking_main_x6.utils.ZipExtractorTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import wendu.dsbridge.CompletionHandler;

public class JsApi {
    private MainActivity mMainActivity;




    public JsApi(MainActivity mMainActivity) {
        this.mMainActivity = mMainActivity;

    }

    /**
     * The single PeopleLocation handler waiting for a fix; it is cleared once answered.
     */
    private CompletionHandler<Object> handler;
    /**
     * Latest fix from the location client; null until the first one arrives.
     */
    private AMapLocation mAMapLocation;
    private AMapLocationClient mLocationClient;
    /**
     * Reused for every fix, so MainActivity and callers get the same map instance, which the next
     * fix overwrites.
     */
    private Map<String, Object> map = new HashMap<>();
    double  value=0.0;

    @JavascriptInterface
    public String testSyn(Object msg) {
        return msg + "［syn call］";
    }

    //js主动关闭WebView
    @JavascriptInterface
    public void WebViewfinish(Object msg, final CompletionHandler<String> handler) {
        mMainActivity.WebViewfinish();
    }
    @JavascriptInterface
    public void closeAPP(Object msg, final CompletionHandler<String> handler) {
        mMainActivity.closeApp();
    }

    @JavascriptInterface
    public void upgrade(Object msg, final CompletionHandler<JSONObject> handler) {
        try {


            // A message whose size field equals "succeed" only switches to the view; anything
            // else, including text that is not JSON, falls through to downloading.
            if (new JSONObject(String.valueOf(msg)).optString("size").equals("succeed")) {
                mMainActivity.toView();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File file = new File(Resource.FILE_PATH+"/download/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The package is saved into the download folder created above, which has to exist before
        // the request.
        RequestParams params = new RequestParams(Resource.getServerUrl() + "/login/Notice/downApp.json?appType=1");
        params.setSaveFilePath(Resource.FILE_PATH+"/download/");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The archive is extracted into that same folder, and the outcome of the
                // extraction, not of the download, completes the page's handler.
                ZipExtractorTask task = new ZipExtractorTask(result.getPath(), Resource.FILE_PATH+"/download/", TrackingApplication.getApplication(), true,new CallBack() {
                    @Override
                    public void onSuccess() {
                        Map map = new HashMap<>();
                        map.put("current", "100");
                        handler.complete(new JSONObject(map));
                    }

                    @Override
                    public void onError() {
                        Map map = new HashMap<>();
                        // Failures answer with flag and msg instead of current, so the page tells
                        // the two cases apart by which key is present.
                        map.put("flag", 0);
                        map.put("msg", "更新失败");
                        handler.complete(new JSONObject(map));
                        System.out.println("解压失败");

                    }
                });
                task.execute();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(TrackingApplication.getApplication(),"下载失败，请检查网络和SD卡",Toast.LENGTH_SHORT).show();
                System.out.println("下载失败");
                ex.printStackTrace();
                Map map = new HashMap<>();
                map.put("flag", 0);
                map.put("msg", "下载失败");
                handler.complete(new JSONObject(map));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress goes to MainActivity rather than to the handler, which completes only
                // once; current is sent as text.
                Map map = new HashMap<>();
                map.put("current", current + "");
                mMainActivity.onCurrentChanged(map);
            }
        });
    }


    @JavascriptInterface
    public void PeopleLocation(Object msg, final CompletionHandler<Object> handler) {
        Map map = new HashMap<>();
        // With a fix the answer comes at once; otherwise the handler waits for the next fix, and a
        // second call before then replaces the first handler.
        if (mAMapLocation != null) {
            map.put("lat", mAMapLocation.getLatitude());
            map.put("lon", mAMapLocation.getLongitude());
            handler.complete(new JSONObject(map));
        } else {
            this.handler = handler;
        }
    }
    @JavascriptInterface
    public void doSelectPhoto(Object msg, final CompletionHandler<Object> handler) {
        mMainActivity.choosePicture(handler);
    }
    @JavascriptInterface
    public void navigation(Object msg, final CompletionHandler<Object> handler) {
        LocationInfo locationInfo = new Gson().fromJson(msg.toString(), LocationInfo.class);
        // Without a fix, nothing happens.
        if (mAMapLocation != null) {
            LatLng start = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
            mMainActivity.toNavigation(locationInfo, start);
        }
    }

    @JavascriptInterface
    public void doScan(final Object msg, final CompletionHandler<String> handler) {
        mMainActivity.doScan(handler);
    }

    /**
     * Has to be started before PeopleLocation or navigation can use a position; the listener below
     * runs for every fix.
     */
    public void startLocationService() {
        mLocationClient = new AMapLocationClient(TrackingApplication.getApplication());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.d("-----------",aMapLocation.getErrorCode()+ "");
                if (aMapLocation != null) {

                    mAMapLocation = aMapLocation;
                    map.put("lat", mAMapLocation.getLatitude());
                    map.put("lon", mAMapLocation.getLongitude());
                    mMainActivity.onLocationChanged(map);
                    // Answering the waiting handler once and clearing it keeps later fixes from
                    // completing it again.
                    if (handler != null) {
                        handler.complete(new JSONObject(map));
                        handler = null;
                    }
                    Log.d("TestLocation",mAMapLocation.getLatitude() + "");
                }
            }
        });
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
//设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
//启动定位
        mLocationClient.startLocation();
    }

    public void stopLocationService() {
        // Does nothing if start was never called; the client reference stays after onDestroy.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 不需要异步
     */
    @JavascriptInterface
    public String testNoArgSyn(Object msg) throws JSONException {
        return "testNoArgSyn called [ syn call]";
    }

    /**
     * 获取缓存
     */

    @JavascriptInterface
    public String getCache(Object msg) {
        // Returns the stored string for the key given as msg, or "" when that stored value equals
        // "".
        if(!CommonUtil.getPreference(msg.toString(),String.class).equals("")){
            String s= String.valueOf(CommonUtil.getPreference(msg.toString(),String.class));
            Log.d("dfsdfsdf",s+msg.toString());
            return s;
        }
        return "";
    }
    @JavascriptInterface
    public void setCache(Object msg)  {
        try {
            JSONObject json=new JSONObject(msg.toString());
            Iterator<String> keys= json.keys();
            String key=null;
            String value=null;
            while(keys.hasNext()) { //遍历JsonObject
                key = keys.next();
                 value=json.getString(key);
            }
            CommonUtil.setPreferences(key,value);
            Log.d("setCache",CommonUtil.getPreference(key,String.class)+msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * 异步
     *
     * @param msg
     * @param handler：用于回调值
     */
    @JavascriptInterface
    public void testAsyn(Object msg, final CompletionHandler<String> handler) {
        handler.complete(msg + " [ asyn call]");

    }

    /**
     * 获取JPush的唯一ID
     *
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void getIMEI(Object msg, final CompletionHandler<Object> handler) {
        // MainActivity receives the handler and is the one that answers it.
        mMainActivity.putJpushInfo(handler);
    }



    @JavascriptInterface
    public void testNoArgAsyn(Object msg, final CompletionHandler<String> handler) {
        handler.complete("testNoArgAsyn   called [ asyn call]");
    }

    // 不需要提供给js调用
    public String testNever(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        return jsonObject.getString("msg") + "[ never call]";
    }

    @JavascriptInterface
    public void callProgress(Object msg, final CompletionHandler<Integer> handler) {
        // Over 10 seconds, each tick once a second sends count and then decrements it, so progress
        // reads 10, 9 and so on; on finish, completion sends 0.
        new CountDownTimer(10000, 1000) {
            int count = 10;

            @Override
            public void onTick(long l) {
                handler.setProgressData(count--);
            }

            @Override
            public void onFinish() {
                handler.complete(0);
            }
        }.start();
    }

    @JavascriptInterface
    public void doShare(final Object msg, final CompletionHandler<Object> handler) {
        // The JSON in msg is mapped onto WXShareInfo by field name; the handler is not completed
        // here.
        WXShareInfo shareInfo = new Gson().fromJson(msg.toString(), WXShareInfo.class);
        mMainActivity.shareWebPageInfoToWX(shareInfo);
    }
}
