/* Stand-in for AMap's search SDK: see GeocodeSearch. */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    final RegeocodeAddress address = new RegeocodeAddress();

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
