/*
 * Title, description and link of a web page that MainActivity shares to a WeChat chat.
 */
package com.galravio.vehichletracking_main_x6.bean;

// 分享到微信的网页
public class WXShareInfo {
    public String title;
    public String description;
    public String url;
}
