/*
 * Turns one Baidu SDK location result into the JSON reply for a page's pending jsbridge callback.
 * onReceiveLocation does no work itself: it posts a Runnable to the given handler, which builds an
 * ApiResponse and passes its JSON string to the stored callback.
 */
package com.fenralia.ztzs.location;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.fenralia.jsbridge.CallBackFunction;
import com.fenralia.network.api.ApiResponse;

/**
 * Answers a page's getLocation on the main thread: code 0 with latitude/longitude, or code 1 when
 * there is no fix.
 */
public class BaiduLocationListener extends BDAbstractLocationListener {
    private final CallBackFunction jsCallback;
    private final Handler mainHandler;

    public BaiduLocationListener(CallBackFunction jsCallback, Handler mainHandler) {
        this.jsCallback = jsCallback;
        this.mainHandler = mainHandler;
    }

    @Override
    public void onReceiveLocation(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = new ApiResponse();
                int type = location.getLocType();
                // Only GPS and network fixes count as success. Every other type code, whatever its
                // cause, gives code 1 and leaves data unset.
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
                    JSONObject data = new JSONObject();
                    data.put("latitude", location.getLatitude());
                    data.put("longitude", location.getLongitude());
                    apiResponse.code = 0;
                    apiResponse.msg = "定位成功";
                    apiResponse.data = data;
                } else {
                    apiResponse.code = 1;
                    apiResponse.msg = "定位失败";
                }
                // The page receives the whole serialized ApiResponse: its code, its msg and, on
                // success, the data holding latitude and longitude.
                jsCallback.onCallBack(JSON.toJSONString(apiResponse));
            }
        });
    }
}
