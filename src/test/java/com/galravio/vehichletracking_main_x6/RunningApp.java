/*
 * Base of the Robolectric tests. Before each test it builds and starts MainActivity and keeps its
 * DWebView. Its helpers call the bridge's JavaScript entry, wait for the scripts sent to the page,
 * and feed a GPS fix. Asynchronous answers are matched by call id against _dsreturn scripts.
 * Waiting steps the main looper and its fake clock, so background threads and posted work both get
 * to run.
 */
package com.galravio.vehichletracking_main_x6;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.galravio.vehichletracking_main_x6.main.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import wendu.dsbridge.DWebView;

// the app as a user starts it; the page's calls go through the bridge's JavaScript entry
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    protected MainActivity activity;
    protected DWebView webView;
    protected boolean printing;
    private Location mFix;
    protected ShadowLocationManager mLocationManager;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.activity_main_webview);
        // Taking this start off the queue means later getNextStartedActivity calls see only starts
        // made by the test.
        shadowOf(activity).getNextStartedActivity(); // the location permission request
    }

    protected String call(String method, String argument) {
        // Goes through the same object the page reaches as _dsbridge, which is DWebView.call.
        return ((DWebView) shadowOf(webView).getJavascriptInterface("_dsbridge")).call(method, argument);
    }

    protected String answer(String method, String argument) throws InterruptedException {
        return resultOf(call(method, argument));
    }

    protected String resultOf(String answer) throws InterruptedException {
        // An answer such as {"id":3} keeps only its digits, "3", so this waits for
        // "_dsreturn(3,true".
        return pageGets("_dsreturn(" + answer.replaceAll("\\D", "") + ",true");
    }

    // the user grants location, and the GPS device has this fix
    protected void giveFix(double latitude, double longitude) {
        mFix = new Location(LocationManager.GPS_PROVIDER);
        mFix.setLatitude(latitude);
        mFix.setLongitude(longitude);
        mLocationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports a grant with request code 1, so the activity's permission listener starts
        // location as it would after a user grant.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    // runs the app a task at a time till the page is sent a script starting with prefix (15 s of its time at most)
    protected String pageGets(String prefix) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        for (int i = 0; i < 1500; i++) {
            // The fix is sent again every 100 steps, so a listener registered after the grant
            // still receives one.
            if (mFix != null && i % 100 == 0) {
                mLocationManager.simulateLocation(mFix);
            }
            if (looper.isIdle()) {
                // Only idle steps advance the clock, 10 ms each, so 1500 steps give at most 15 s.
                // The 2 ms real sleep lets HTTP and AsyncTask threads move on.
                looper.idleFor(Duration.ofMillis(10));
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // This compares references. Every evaluated script is a newly built string, so the
            // same text sent twice still counts as a new script.
            if (script != last) {
                last = script;
                if (printing) {
                    System.out.println("page <- " + script);
                }
                if (script.startsWith(prefix)) {
                    break;
                }
            }
        }
        // If the prefix never came, this is the last script seen, and the caller's assert then
        // fails on its text.
        return last;
    }
}
