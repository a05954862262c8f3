/*
 * Holds the app's settings. FILE_PATH is read once, when the class loads, so
 * TrackingApplication.onCreate must run first. The server URL is read again on each call.
 */
package com.galravio.vehichletracking_main_x6.application;

public class Resource {
    // 应用保存文件的目录
    public static final String FILE_PATH = TrackingApplication.getApplication().getFilesDir().getPath();
    // 在微信开放平台登记的 AppID
    public static final String WX_APP_ID = System.getProperty("tracking.wxAppId", "");

    // 更新服务器地址（系统属性 tracking.server）
    public static String getServerUrl() {
        return System.getProperty("tracking.server", "http://203.0.113.10:6404");
    }
}
