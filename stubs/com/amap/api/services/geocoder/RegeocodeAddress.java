/* Stand-in for AMap's search SDK: see GeocodeSearch. */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    /**
     * This stub has no setter and leaves this null, unlike AMap's class, which offers
     * setFormatAddress.
     */
    String formatAddress;
    final List<RegeocodeRoad> roads = new ArrayList<>();

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
