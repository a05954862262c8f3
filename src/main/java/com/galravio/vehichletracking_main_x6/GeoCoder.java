/*
 * Reverse geocodes one map coordinate with the AMap search service and hands a readable address to
 * a CoderResult. The constructor starts the asynchronous query at once, so creating the object is
 * the whole call. The answer arrives later in onRegeocodeSearched, which formats it and calls the
 * callback at most once.
 */
package com.galravio.vehichletracking_main_x6;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class GeoCoder implements GeocodeSearch.OnGeocodeSearchListener {
    private GeocodeSearch geocoderSearch;
    private CoderResult coderResult;

    public GeoCoder(Context context, LatLng locationBean,CoderResult coderResult) {
        this.coderResult = coderResult;
        geocoderSearch = new GeocodeSearch(context);//这里通过context来new
        geocoderSearch.setOnGeocodeSearchListener(this);
        LatLonPoint point = new LatLonPoint(locationBean.latitude, locationBean.longitude);
        /**
         * 200f 是检索半径，单位m
         * autonavi 为坐标类型
         */
        RegeocodeQuery geocodeQuery = new RegeocodeQuery(point, 200f,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(geocodeQuery);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // With any other result code, or with an empty formatted address, coderResult is not
        // called.
        if (rCode == 1000) {
            String geocodeAddress="";
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                //通过  RegeocodeAddress类来获得角度下的位置描述。
                geocodeAddress = result.getRegeocodeAddress().getFormatAddress();
                // When roads are listed, this appends the first road's name, its direction and its
                // distance truncated to whole meters; e.g. 35.7 gives "约35米)", and anything below
                // 1 closes with ")" alone.
                geocodeAddress+=result.getRegeocodeAddress().
                        getRoads().size() > 0?
                        "("+result.getRegeocodeAddress().
                                getRoads().get(0).getName()+"的"+
                                result.getRegeocodeAddress().
                                getRoads().get(0).getDirection()+"方向"+
                                (((int) result.getRegeocodeAddress().
                                        getRoads().get(0).getDistance()) == 0 ? ")" : ("约"+(int) result.getRegeocodeAddress().
                                getRoads().get(0).getDistance()+"米)")):"";//格式化地址
            } else {
                //否则 地址为空
                geocodeAddress = "";
            }
            if (geocodeAddress != null
                    && geocodeAddress.length() > 0) {
                // The second argument is always empty here.
                coderResult.address(geocodeAddress,"");
            }
        }

    }

    /**
     * Forward geocoding is never requested by this class, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
