/*
 * Manual runner, built on RunningApp's setup, that prints the page's traffic. It can feed a GPS
 * fix from the fix property, given as "lat,lon". It then runs each request in the calls property,
 * separated by "|" and written as "method argument". Pick and scan activities get an OK result
 * built from the scan and picture properties, and any other started activity is printed.
 * Asynchronous answers are waited for, and the last line shows the page's URL, whether the screen
 * finished, and the last toast.
 */
package com.galravio.vehichletracking_main_x6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// the app's start, out of the test run (README)
public class Start extends RunningApp {
    @Test
    public void start() throws Exception {
        printing = true;
        System.out.println(activity.getApplication().getClass().getSimpleName() + " started, page loaded: "
                + shadowOf(webView).getLastLoadedUrl());
        if (System.getProperty("fix") != null) {
            String[] latLon = System.getProperty("fix").split(",");
            giveFix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            pageGets("onLocationChanged");
        }
        for (String request : System.getProperty("calls", "").split("\\|")) {
            // The limit of 2 keeps spaces inside the JSON argument, so "setCache {"a": 1}" splits
            // into setCache and {"a": 1}.
            String[] methodAndArgument = request.trim().split(" ", 2);
            // An empty calls property gives one empty piece, which is skipped.
            if (methodAndArgument[0].isEmpty()) {
                continue;
            }
            System.out.println("page -> " + request.trim());
            String answer = call(methodAndArgument[0], methodAndArgument.length > 1 ? methodAndArgument[1] : null);
            System.out.println("page <- " + answer);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // String.valueOf turns a null action into "null", so matches never sees null.
            if (started != null && String.valueOf(started.getAction()).matches(".*(PICK|SCAN)")) {
                shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", System.getProperty("scan"))
                        .setData(Uri.parse("file://" + System.getProperty("picture"))));
            } else if (started != null) {
                System.out.println("started: " + started.toUri(0));
            }
            // Only asynchronous answers start with {"id"; the runner waits for their _dsreturn
            // before the next request.
            if (answer.startsWith("{\"id\"")) {
                resultOf(answer);
            }
        }
        System.out.println("page shown: " + shadowOf(webView).getLastLoadedUrl() + (activity.isFinishing() ? ", screen finished" : "")
                + ", last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
