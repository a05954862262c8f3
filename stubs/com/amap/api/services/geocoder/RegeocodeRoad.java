/* Stand-in for AMap's search SDK: see GeocodeSearch. */
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    String name;
    String direction;
    float distance;

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public float getDistance() {
        return distance;
    }
}
