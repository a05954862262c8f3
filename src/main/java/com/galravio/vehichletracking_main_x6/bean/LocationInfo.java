/*
 * Navigation destination for MainActivity.toNavigation: coordinates and the name shown in the
 * route.
 */
package com.galravio.vehichletracking_main_x6.bean;

// 导航目的地
public class LocationInfo {
    public double lat;
    public double lon;
    public String name;
}
