/*
 * Polls the bound device's position every 30 seconds through RemoteApiManager and receives the
 * answer through its own NewDevPositionCallBack methods. On success it stores the coordinates and
 * record time in fields and pushes them to every registered CarPositionCallback, then starts an
 * asynchronous AMap reverse-geocode whose listener stores two address strings and notifies the
 * same callbacks. On failure, or when the GPS record is incomplete, it republishes whatever values
 * are already stored. The getters read these same fields, and the callback list is locked on
 * itself whenever it is changed or walked.
 */
package com.branefen.aicar.helper;

import android.text.TextUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.remote.NewDevPositionData;
import com.branefen.libaccount.http.inface.dvr4G.NewDevPositionCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CarPositionTracker implements NewDevPositionCallBack {

    public interface CarPositionCallback {

        void onPositionUpdated(boolean visible, double latitude, double longitude, String recordTime) throws Exception;

        void onAddressUpdated(String formattedAddress, String address);

        void onPositionCleared();
    }

    private String TAG = CarPositionTracker.class.getSimpleName();
    /**
     * Created lazily by getInstance on first call; later calls return the same object.
     */
    private static CarPositionTracker instance;
    /**
     * Every add, remove and notification loop locks on this list, so a registration from another
     * thread waits until a running loop finishes.
     */
    private final List<CarPositionCallback> callbacks = new ArrayList<>();
    private Timer timer;
    private GeocodeSearch geocodeSearch;

    //定义跨方法的地址和坐标变量
    private String formattedAddress = ""; // 如 "北京市海淀区中关村"
    private String address = ""; // 如 "北京市海淀区中关村大街"
    /**
     * Stay 0.0 until a position passes the AMap availability check, so a failure before the first
     * success publishes (0, 0).
     */
    private double aMapLongitude = 0.00000, aMapLatitude = 0.00000;
    /**
     * Hold the record's getLat/getLng pair; callbacks never receive these, only the getters expose
     * them.
     */
    private double longitude, latitude;
    /**
     * Replaced by the record time of each accepted position and republished unchanged by
     * updateCarDefaultData.
     */
    private String recordTime = "未更新";

    public static CarPositionTracker getInstance() {
        if (instance == null) {
            instance = new CarPositionTracker();
        }
        return instance;
    }

    public void addCallback(CarPositionCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(CarPositionCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getAddress() {
        return address;
    }

    public double getAMapLongitude() {
        return aMapLongitude;
    }

    public double getAMapLatitude() {
        return aMapLatitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getRecordTime() {
        return recordTime;
    }

    //启动定时器
    public void startUpdateCarPosTimer() {
        LogUtils.d(TAG, new Object[]{"startUpdateCarPosTimer"});
        // The timer below also runs with zero delay, so a start issues two requests in quick
        // succession.
        updateCarPos();//先请求一次
        // Cancels the earlier timer so repeated starts do not leave several polling timers
        // running.
        if (timer != null) {
            stopUpdateCarPosTimer();//结束上次
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                updateCarPos();
            }
        };
        // The period is in milliseconds, so 30 * 1000 is one request every 30 seconds, each run on
        // the Timer's own background thread.
        timer.schedule(task, 0, 30 * 1000);
    }

    public void updateCarPos() {
        LogUtils.d(TAG, new Object[]{"updateCarPos"});
        // With no IMEI nothing is requested and no callback fires, so the stored values and
        // listeners stay as they were.
        if (!TextUtils.isEmpty(BindDevicesManager.getInstance().getDeviceImei())) {
            RemoteApiManager.getInstance().getDevPositionInfo(this);
        }

    }

    //停止定时器
    public void stopUpdateCarPosTimer() {
        LogUtils.d(TAG, new Object[]{"stopUpdateCarPosTimer"});
        try {
            if (timer != null) {
                timer.cancel();
            }
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and the
            // next start builds a new one.
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewDevPositionSuccess(NewDevPositionData newDevPositionData) throws Exception {
        LogUtils.d(TAG, new Object[]{"onNewDevPositionSuccess"});
        // All four values must be present; if any is null the last stored position is republished
        // instead.
        if (newDevPositionData != null
                && newDevPositionData.getGpsRecord() != null
                && newDevPositionData.getGpsRecord().getGLng() != null
                && newDevPositionData.getGpsRecord().getGLat() != null) {
            //获取当前经纬度信息

            Double mLatitude = newDevPositionData.getGpsRecord().getGLat();
            Double mLongitude = newDevPositionData.getGpsRecord().getGLng();
            String recordTimes = newDevPositionData.getRecordTime();

            DPoint dpoint = new DPoint(mLatitude, mLongitude);
            // The position is stored and broadcast only when AMap reports data for this point, but
            // reverse geocoding below runs either way.
            Boolean mIsAMapDataAvailable = CoordinateConverter.isAMapDataAvailable(mLatitude, mLongitude);
            if (mIsAMapDataAvailable) {
                LogUtils.d(TAG, new Object[]{"onNewDevPositionSuccess 设备位置获取成功,更新车辆位置,isAMapDataAvailable = true."});
                // The GLat/GLng pair becomes the AMap coordinates sent to callbacks; getLat/getLng
                // is kept only as the raw pair.
                updateCarPosition(mLatitude, mLongitude, newDevPositionData.getGpsRecord().getLat(), newDevPositionData.getGpsRecord().getLng(), recordTimes);
            }


            try {
                // A new GeocodeSearch replaces the field on every successful poll, and the shared
                // listener is attached to it.
                geocodeSearch = new GeocodeSearch(AiCarApplication.getConext());
            } catch (AMapException e) {
                e.printStackTrace();
            }
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
            LatLonPoint latLonPoint = new LatLonPoint(dpoint.getLatitude(), dpoint.getLongitude());
            // 创建逆地理编码的查询对象
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
            // 异步发起逆地理编码请求
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        } else {
            updateCarDefaultData();
        }

    }

    @Override
    public void onNewDevPositionFailure(int i, String s) throws Exception {
        LogUtils.d(TAG, new Object[]{"onNewDevPositionFailure"});
        // Listeners first get onPositionCleared and then an update with the last stored (or zero)
        // position, so they end up showing that value.
        notifyPositionCleared();
        updateCarDefaultData();
    }

    //这是获取逆地理编码后，会返回的回调结果
    GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            //获取地址全称
            RegeocodeAddress mRegeocodeAddress = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
            String addressFormat = mRegeocodeAddress == null ? "" : mRegeocodeAddress.getFormatAddress();

            //组装省、市、社区拼接的地址
            String addressSelf = "";//自己的地址
            // Empty parts are skipped, so province "P", city "C" and an empty neighborhood give
            // "PC".
            if (mRegeocodeAddress != null) {
                //得到省、市、社区
                String province = mRegeocodeAddress.getProvince();
                String city = mRegeocodeAddress.getCity();
                String neighborhood = mRegeocodeAddress.getNeighborhood();
                //拼接地址
                if (!TextUtils.isEmpty(province)) {
                    addressSelf = addressSelf + province;
                }
                if (!TextUtils.isEmpty(city)) {
                    addressSelf = addressSelf + city;
                }
                if (!TextUtils.isEmpty(neighborhood)) {
                    addressSelf = addressSelf + neighborhood;
                }
            }
            LogUtils.d(new Object[]{TAG, "onGeocodeSearched geocodeResult  address=" + addressSelf});
            //把地址放到展示的地方
            formattedAddress = addressFormat;
            address = addressSelf;
            // Callbacks are notified when at least one string is non-empty; with both empty the
            // listeners keep their previous address.
            if (!(TextUtils.isEmpty(formattedAddress) && TextUtils.isEmpty(address))) {
                synchronized (callbacks) {
                    for (CarPositionCallback callback : callbacks) {
                        callback.onAddressUpdated(formattedAddress, address);
                    }
                }
            }
        }
    };

    /**
     * Publishes the current fields again with visible set to true.
     */
    private void updateCarDefaultData() throws Exception {
        LogUtils.d(TAG, new Object[]{"updateCarDefaultData"});
        updateCarPosition(aMapLatitude, aMapLongitude, latitude, longitude, recordTime);
    }

    private void notifyPositionCleared() {
        synchronized (callbacks) {
            for (CarPositionCallback callback : callbacks) {
                callback.onPositionCleared();
            }
        }
    }

    /**
     * The parameters shadow the fields, so the this-qualified assignments store the new values
     * before any callback runs. An exception from one callback stops the loop and propagates to
     * the caller.
     */
    private void updateCarPosition(double aMapLatitude, double aMapLongitude, double latitude, double longitude, String recordTime) throws Exception {
        this.aMapLatitude = aMapLatitude;
        this.aMapLongitude = aMapLongitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recordTime = recordTime;
        synchronized (callbacks) {
            for (CarPositionCallback callback : callbacks) {
                callback.onPositionUpdated(true, aMapLatitude, aMapLongitude, recordTime);
            }
        }
    }

}
