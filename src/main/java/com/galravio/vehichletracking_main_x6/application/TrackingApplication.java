/*
 * Keeps the running Application in a static field for code that has no Context, such as Resource
 * and CommonUtil, and starts xUtils and JPush at launch.
 */
package com.galravio.vehichletracking_main_x6.application;

import android.app.Application;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

public class TrackingApplication extends Application {
    private static TrackingApplication application;

    public static TrackingApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        x.Ext.init(this);
        JPushInterface.init(this);
    }
}
