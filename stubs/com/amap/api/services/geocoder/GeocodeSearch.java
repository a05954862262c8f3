/*
 * Stand-in for AMap's search SDK, whose server can't be had: reverse geocoding by Android's Geocoder, off the UI
 * thread; the listener gets (result, 1000), or (null, 1900) when nothing is found.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final Geocoder mGeocoder;
    private OnGeocodeSearchListener mListener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        mGeocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new AsyncTask<Void, Void, RegeocodeResult>() {
            @Override
            protected RegeocodeResult doInBackground(Void... params) {
                try {
                    // This stub asks Android's Geocoder for one address, where AMap's
                    // GeocodeSearch asks AMap's reverse-geocoding service. Roads come only from
                    // that one address's thoroughfare, so at most one is listed.
                    List<Address> found = mGeocoder.getFromLocation(query.point.latitude, query.point.longitude, 1);
                    return found.isEmpty() ? null : toResult(found.get(0), query);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RegeocodeResult result) {
                mListener.onRegeocodeSearched(result, result == null ? 1900 : 1000);
            }
        }.execute();
    }

    private static RegeocodeResult toResult(Address address, RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult();
        result.address.formatAddress = address.getAddressLine(0);
        if (address.getThoroughfare() != null && address.hasLatitude() && address.hasLongitude()) {
            float[] distanceAndBearing = new float[2];
            Location.distanceBetween(address.getLatitude(), address.getLongitude(),
                    query.point.latitude, query.point.longitude, distanceAndBearing);
            if (distanceAndBearing[0] <= query.radius) {
                RegeocodeRoad road = new RegeocodeRoad();
                road.name = address.getThoroughfare();
                road.direction = DIRECTIONS[Math.round((distanceAndBearing[1] + 360) % 360 / 45) % 8];
                road.distance = distanceAndBearing[0];
                result.address.roads.add(road);
            }
        }
        return result;
    }
}
