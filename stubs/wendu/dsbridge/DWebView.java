/*
 * Stand-in for DSBridge's DWebView. The page's _dsbridge.call(method, json) gets {"data": v} (sync), {"error": why},
 * or {"id": n} (async, answered later by _dsreturn(n, done, v)).
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

public class DWebView extends WebView {
    private Object mJavascriptObject;
    private int mLastCallId;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    // the app adds one object, with no namespace
    public void addJavascriptObject(Object object, String namespace) {
        mJavascriptObject = object;
    }

    public void callHandler(String method, Object[] args) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        // This stub evaluates a global function of that name, such as _dsreturn(1,true,"x"),
        // whereas DSBridge routes the call through its own JavaScript side.
        final String script = method + "(" + json.substring(1, json.length() - 1) + ")";
        post(() -> evaluateJavascript(script, null));
    }

    @JavascriptInterface
    public String call(String method, String argument) {
        try {
            Object data = argument == null || argument.isEmpty() ? null : new JSONTokener(argument).nextValue();
            for (Method m : mJavascriptObject.getClass().getMethods()) {
                if (!m.getName().equals(method) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                if (m.getParameterTypes().length == 1) {
                    return answer("data", m.invoke(mJavascriptObject, data));
                }
                // Unlike DSBridge, which calls back a handler named by the page, this stub numbers
                // each asynchronous call per view and answers it through _dsreturn with that id.
                final int id = ++mLastCallId;
                m.invoke(mJavascriptObject, data, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        callHandler("_dsreturn", new Object[]{id, true, retValue});
                    }

                    @Override
                    public void complete() {
                        complete(null);
                    }

                    @Override
                    public void setProgressData(Object value) {
                        callHandler("_dsreturn", new Object[]{id, false, value});
                    }
                });
                return answer("id", id);
            }
            return answer("error", "no @JavascriptInterface method " + method);
        } catch (Exception e) {
            return answer("error", String.valueOf(e.getCause() == null ? e : e.getCause()));
        }
    }

    private static String answer(String key, Object value) {
        return new JSONObject(Collections.singletonMap(key, value)).toString();
    }
}
