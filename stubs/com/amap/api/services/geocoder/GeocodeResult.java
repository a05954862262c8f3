/* Stand-in for AMap's search SDK: see GeocodeSearch. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
