/*
 * Robolectric tests that drive the app the way the page does: through the bridge's call entry,
 * then by reading the scripts the WebView is made to evaluate. They cover the start page,
 * synchronous and asynchronous bridge answers, and the web-app upgrade from a local HTTP server.
 * They also cover location fixes and AMap navigation, reverse geocoding and cached preferences.
 * The rest check picture and scan results, the JPush id, the WeChat share, finishing, the title
 * bar, the loading dialog and permission results. Each test begins with a fresh activity from
 * RunningApp.startApp; calling startApp again inside a test acts as a restart.
 */
package com.galravio.vehichletracking_main_x6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.galravio.vehichletracking_main_x6.application.Resource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.IOUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppTest extends RunningApp {

    @Test
    public void startsWithTheStartPageAndTheBridge() {
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        // A synchronous method answers at once as {"data": v}. testNever gets an error object
        // instead of data.
        assertEquals("{\"data\":\"hi［syn call］\"}", call("testSyn", "\"hi\""));
        assertTrue(call("testNever", "{}").startsWith("{\"error\""));
    }

    @Test
    public void asynchronousCallsAnswerThroughTheHandler() throws Exception {
        // The first asynchronous call on a fresh DWebView gets id 1, because the stub's counter
        // starts at zero for each instance. answer waits for _dsreturn with that id and done=true.
        assertEquals("_dsreturn(1,true,\"hi [ asyn call]\")", answer("testAsyn", "\"hi\""));
        // callProgress is call 2. After one idle, progress 10 arrives with done=false. Each
        // further second of looper time lowers it by one, down to 1, and the eleventh script is
        // done=true with 0.
        call("callProgress", null);
        shadowOf(Looper.getMainLooper()).idle();
        for (int count = 10; count > 0; count--) {
            assertEquals("_dsreturn(2,false," + count + ")", shadowOf(webView).getLastEvaluatedJavascript());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("_dsreturn(2,true,0)", shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * Serves body on the download path from a free loopback port (port 0 lets the system choose).
     * The tracking.server property is pointed at that port, and getServerUrl reads it on every
     * call, so the next upgrade uses it. The property stays set for later tests in the same JVM.
     */
    private void serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login/Notice/downApp.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("tracking.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void upgradeUnpacksTheDownloadedWebAppAndShowsIt() throws Exception {
        serve(IOUtil.readBytes(getClass().getResourceAsStream("/webapp.zip")));
        call("upgrade", "{}");
        // Download progress reaches the page through onCurrentChanged before call 1 is answered
        // with current "100".
        assertTrue(pageGets("onCurrentChanged").startsWith("onCurrentChanged({\"current\":"));
        assertEquals("_dsreturn(1,true,{\"current\":\"100\"})", pageGets("_dsreturn(1,true"));
        // The archive's files are unpacked under FILE_PATH/download.
        assertEquals("var v;\n", new String(Files.readAllBytes(new File(Resource.FILE_PATH, "download/js/app.js").toPath())));
        assertTrue(new File(Resource.FILE_PATH, "download/index.html").isFile());

        // A second upgrade with size "succeed" is expected to switch the WebView to the downloaded
        // index.html.
        call("upgrade", "{\"size\":\"succeed\"}");
        assertEquals("file://" + Resource.FILE_PATH + "/download/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void upgradeFailuresAnswerThePage() throws Exception {
        serve("no zip".getBytes());
        // A body that is not a zip makes call 1 answer "更新失败" (update failed) with flag 0.
        assertEquals("_dsreturn(1,true,{\"msg\":\"更新失败\",\"flag\":0})", answer("upgrade", "{}"));
        // A loopback port with nothing expected to accept makes the download itself fail. That is
        // call 2, which also raises a toast.
        System.setProperty("tracking.server", "http://127.0.0.1:9");
        assertEquals("_dsreturn(2,true,{\"msg\":\"下载失败\",\"flag\":0})", answer("upgrade", "{}"));
        assertEquals("下载失败，请检查网络和SD卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixReachesThePageAndPeopleLocationAndStartsNavigation() throws Exception {
        // Grants location and makes pageGets keep feeding the fix 39.9, 116.4.
        giveFix(39.9, 116.4);
        String fix = pageGets("onLocationChanged");
        assertTrue(fix, fix.startsWith("onLocationChanged({\"lon\":116.40"));
        // "onLocationChanged(" is 18 characters, so the substring is the bare JSON of the last
        // fix. PeopleLocation must answer that same object.
        assertEquals("_dsreturn(1,true," + fix.substring(18, fix.length() - 1) + ")", answer("PeopleLocation", null));

        call("navigation", "{\"lat\":39.95,\"lon\":116.45,\"name\":\"仓库\"}");
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The route starts from the fix and ends at the destination given in JSON, with its name
        // URI-encoded.
        assertTrue(route.getData().getQueryParameter("slat").startsWith("39.90"));
        assertTrue(route.getDataString().endsWith("&dlat=39.95&dlon=116.45&dname=" + Uri.encode("仓库") + "&dev=0&t=0"));
        // recreate destroys the old activity, whose onDestroy has to remove its listener.
        // Otherwise two listeners would be counted below.
        activity.recreate(); // one location client at a time
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mLocationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void geoCoderNamesTheNearestRoadWithinTheRadius() {
        // The paused executor holds both GeoCoder background lookups until runAll, so each one's
        // Geocoder gets its canned address first.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        List<String> found = new ArrayList<>();
        // The first coder's address has road 长安街 and the second's has none, which checks the
        // output both with and without a road part.
        for (String road : new String[]{"长安街", null}) {
            GeoCoder coder = new GeoCoder(activity, new LatLng(39.9, 116.4), (address, longAddress) -> found.add(address));
            Address address = new Address(null);
            address.setAddressLine(0, "东城区");
            address.setThoroughfare(road);
            address.setLatitude(39.9);
            address.setLongitude(116.399);
            // Reflection reaches the Android Geocoder inside the GeoCoder's GeocodeSearch to hand
            // its Robolectric shadow one address at 116.399.
            shadowOf(ReflectionHelpers.<android.location.Geocoder>getField(ReflectionHelpers.getField(coder, "geocoderSearch"), "mGeocoder"))
                    .setFromLocation(Collections.singletonList(address));
        }
        // runAll runs the background lookups, and the idle then delivers their onPostExecute on
        // the main looper.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // 0.001° of longitude at latitude 39.9 is about 85 m. The bearing from the address to the
        // point is about 90°, and (90 + 360) % 360 / 45 rounds to 2, which is "东". An address with
        // no road gives only the line "东城区".
        assertEquals(Arrays.asList("东城区(长安街的东方向约85米)", "东城区"), found);
    }

    @Test
    public void cacheKeepsThePairAcrossStarts() {
        // The pair outlives a restart. A key never set answers "", which is CommonUtil's default.
        call("setCache", "{\"token\":\"abc\"}");
        startApp();
        assertEquals("{\"data\":\"abc\"}", call("getCache", "\"token\""));
        assertEquals("{\"data\":\"\"}", call("getCache", "\"nothing\""));
    }

    /**
     * Calls a method that starts another activity, returns RESULT_OK with result to it, and waits
     * for the answer to call 1.
     */
    private String hostAnswers(String method, Intent result) throws InterruptedException {
        call(method, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        return pageGets("_dsreturn(1,true");
    }

    @Test
    public void pickedPictureReachesThePageInBase64() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Bytes 1,2,3 encode to "AQID".
        assertEquals("_dsreturn(1,true,\"AQID\")", hostAnswers("doSelectPhoto", new Intent().setData(Uri.fromFile(picture))));
    }

    @Test
    public void scannedTextReachesThePage() throws Exception {
        assertEquals("_dsreturn(1,true,\"C-1\")", hostAnswers("doScan", new Intent().putExtra("SCAN_RESULT", "C-1")));
    }

    @Test
    public void getIMEIAnswersTheSameRegistrationIdAfterARestart() throws Exception {
        // The id is 32 word characters. Running onCreate again re-runs JPushInterface.init, and
        // after a restart the same id must come back.
        String id = answer("getIMEI", null);
        assertTrue(id, id.matches("_dsreturn\\(1,true,\"\\w{32}\"\\)"));
        activity.getApplication().onCreate();
        startApp();
        assertEquals(id, answer("getIMEI", null));
    }

    @Test
    public void doShareSendsTheWebPageToWeChat() {
        // The WeChat SDK is expected to start an activity in WeChat's package, carrying the title,
        // description and URL as extras.
        call("doShare", "{\"title\":\"T\",\"description\":\"D\",\"url\":\"http://a.cn/\"}");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("TDhttp://a.cn/", sent.getStringExtra("_wxobject_title") + sent.getStringExtra("_wxobject_description")
                + sent.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void webViewfinishAndCloseAPPFinishTheScreen() {
        call("WebViewfinish", null);
        assertTrue(activity.isFinishing());
        startApp();
        // The bridge name closeAPP differs in case from MainActivity.closeApp.
        call("closeAPP", null);
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void titleBarShowsWhatInitGivesAndBackFinishes() {
        TextView right = activity.findViewById(R.id.activity_base_right_tv);
        activity.init(false, "车辆", "");
        // GONE is 8 and VISIBLE is 0, so the bitwise AND equals GONE only when both views are
        // GONE. 8 & 0, or 8 & 4 for INVISIBLE, would give 0.
        assertEquals(View.GONE, right.getVisibility() & activity.mIvBack.getVisibility());
        activity.init(true, "车辆", "保存");
        // The OR equals VISIBLE (0) only when both views are VISIBLE.
        assertEquals(View.VISIBLE, right.getVisibility() | activity.mIvBack.getVisibility());
        assertEquals("车辆保存", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText() + "" + right.getText());
        activity.mIvBack.performClick();
        assertTrue(activity.isFinishing());
        // Finishing through the back icon sets slide_right_in as the enter animation.
        assertEquals(R.anim.slide_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        startApp();
        // The hardware back key must finish the screen too.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogShowsTheMessageAndGoesAway() {
        activity.showProgressDialog("上传中");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("上传中", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        // The dialog must be showing with its loading image animated.
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.id_iv_loading).getAnimation() != null);
        activity.cancelProgressDialog();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void permissionAnswersReachTheListener() {
        // the app's location request is taken as answered
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        List<Boolean> answers = new ArrayList<>();
        String[] camera = {"android.permission.CAMERA"};
        // The results below use request code 1, the same code giveFix uses for location. The
        // listener should get one boolean per result: true, then false.
        activity.permissionRequests(camera[0], answers::add);
        activity.onRequestPermissionsResult(1, camera, new int[]{0}); // granted
        activity.onRequestPermissionsResult(1, camera, new int[]{-1}); // denied
        assertEquals(Arrays.asList(true, false), answers);
    }
}
