/*
 * Shows a form that creates a new traffic route subscription or edits an existing one. The start
 * and end fields cannot be typed into: tapping either opens TrafficAddPathSearchActivity, and its
 * result (name, city, lat, lgt) is cached by name in pointsByName and written into the field. On
 * submit, each field's text is resolved to a RoutePoint, either from that cache or, for the "我的位置"
 * placeholder, from myLocationPoint built from LocationHelper's last fix. The points are then
 * validated and sent through TrafficRoadManager, with this activity receiving the callbacks. On
 * success the SubscriberRouteManager list is updated and the screen closes.
 */
package com.branefen.aicar.ui.activity.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.SubscriberRouteManager;
import com.branefen.libaccount.TrafficRoadManager;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberAddResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberUpdateResultEntity;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberAddCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberUpdateCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TrafficAddSubscriberActivity extends AppCompatActivity implements View.OnClickListener, TrafficSubscriberAddCallBack, TrafficSubscriberUpdateCallBack {
    public static int REQUEST_CODE_PATH = 103;
    /**
     * Request codes for the two address pickers; onActivityResult uses them to decide which field
     * and cache entry a result fills.
     */
    private static int REQUEST_START_ADDRESS = 100;
    private static int REQUEST_END_ADDRESS = 101;
    private ImageView backButton;
    private TextView titleView;
    private EditText startAddressEdit;
    private EditText endAddressEdit;
    private EditText remarkEdit;
    private ImageView switchButton;
    private Button addButton;
    private String pageName = "TrafficAddSubscriberActivity";
    /**
     * Replaced in loadIntentData by the FLAG_START_MODE extra, which may be null. Null never
     * equals "FLAG_START_MODE_EDIT", so a missing extra behaves as add mode.
     */
    private String startMode = "FLAG_START_MODE_ADD";
    /**
     * Keyed by the displayed name, so the text in a field can be mapped back to coordinates at
     * submit time. A later pick with the same name replaces the earlier entry.
     */
    private HashMap<String, RoutePoint> pointsByName = new HashMap<>();
    /**
     * Stays null when there is no location fix or the fix has an empty description.
     */
    private RoutePoint myLocationPoint;
    /**
     * Set only when the intent carries a SubscriberItem; submitUpdate reads its account id, id and
     * alarm settings.
     */
    private TafficSubscriberListEntityItem subscriberItem;
    /**
     * Built in submitUpdate before the request and read in onTrafficSubscriberUpdateSuccess, so it
     * must hold the values that were actually sent.
     */
    private TafficSubscriberListEntityItem updatedItem;
    private int subscriberId = 0;

    /**
     * A picked place: coordinates plus the name and city that are sent with the request.
     */
    static class RoutePoint {
        private double latitude;
        private double longitude;
        private String name;
        private String city;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_traffic_add_subscriber);
        // initViews must run first because loadIntentData writes into the views it looks up.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.public_traffic_add_path_subscriber);
        titleView.setOnClickListener(this);
        startAddressEdit = findViewById(R.id.et_start_address);
        endAddressEdit = findViewById(R.id.et_end_address);
        remarkEdit = findViewById(R.id.et_remark);
        startAddressEdit.setOnClickListener(this);
        endAddressEdit.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening, so these fields act only as buttons that
        // open the search screen.
        startAddressEdit.setInputType(InputType.TYPE_NULL);
        endAddressEdit.setInputType(InputType.TYPE_NULL);
        switchButton = findViewById(R.id.iv_swtich);
        switchButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_add_traffic);
        addButton.setOnClickListener(this);
    }

    private void loadIntentData(){
        if(getIntent()==null){
            return;
        }
        startMode = getIntent().getStringExtra("FLAG_START_MODE");
        TafficSubscriberListEntityItem item = (TafficSubscriberListEntityItem) getIntent().getSerializableExtra("SubscriberItem");
        if(item!=null){
            subscriberItem = item;
        }
        if("FLAG_START_MODE_EDIT".equalsIgnoreCase(startMode)){
            titleView.setText(R.string.public_traffic_edit_path_subscriber);
        }else {
            // In add mode the start defaults to the current-position text; clearMyPositionText
            // removes it again if no usable fix exists.
            startAddressEdit.setText(R.string.public_traffic_my_position);
            titleView.setText(R.string.public_traffic_add_path_subscriber);
        }
        // Runs after the defaults are set, so an item's start and end names overwrite the
        // prefilled start text.
        fillFormFromItem();
        AMapLocation location = LocationHelper.getInstance().getLocation();
        if(location!=null) {
            // The description becomes the point's name, so a fix without one is treated as having
            // no position.
            if(TextUtils.isEmpty(location.getDescription())){
                clearMyPositionText();
            }else {
                myLocationPoint = new RoutePoint();
                myLocationPoint.setCity(location.getCity());
                myLocationPoint.setLatitude(location.getLatitude());
                myLocationPoint.setLongitude(location.getLongitude());
                myLocationPoint.setName(location.getDescription());
            }
        }else{
            clearMyPositionText();
        }
    }

    private void clearMyPositionText(){
        // Edit mode never clears the start field, since it holds the stored subscription's name.
        // In add mode only the exact placeholder text is cleared; a picked address stays.
        if("FLAG_START_MODE_EDIT".equalsIgnoreCase(startMode)){
            return ;
        }
        if("我的位置".equalsIgnoreCase(startAddressEdit.getText().toString().trim())){
            startAddressEdit.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking; onPageStart here is paired with onPageEnd in onPause under the same
        // pageName.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        Intent pintent = new Intent();
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                finish();
                break;
            case R.id.et_start_address:
                // The placeholder is not passed on as a search query; the search screen receives
                // an empty name instead.
                String name = !"我的位置".equals(startAddressEdit.getText().toString().trim())?startAddressEdit.getText().toString().trim():"";
                pintent.setClass(TrafficAddSubscriberActivity.this, TrafficAddPathSearchActivity.class);
                pintent.putExtra("name", name);
                startActivityForResult(pintent, REQUEST_START_ADDRESS);
                break;
            case R.id.et_end_address:
                LogUtils.i(pageName, new Object[]{"终点位置"});
                pintent.setClass(TrafficAddSubscriberActivity.this, TrafficAddPathSearchActivity.class);
                pintent.putExtra("name", endAddressEdit.getText().toString().trim());
                startActivityForResult(pintent, REQUEST_END_ADDRESS);
                break;
            case R.id.iv_swtich:
                // Only the texts are swapped. The coordinates follow because submit resolves each
                // field by name, and a swapped placeholder still maps to myLocationPoint.
                String startAddr = startAddressEdit.getText().toString().trim();
                String endAddr = endAddressEdit.getText().toString().trim();
                startAddressEdit.setText(endAddr);
                endAddressEdit.setText(startAddr);
                break;
            case R.id.btn_add_traffic:
                if ("FLAG_START_MODE_EDIT".equalsIgnoreCase(startMode)) {
                    submitUpdate();
                }else{
                    submitAdd();
                }
                break;
        }
    }

    /**
     * Builds a RoutePoint and stores it under its name; a null name is a valid HashMap key.
     */
    private void cachePoint(String name,String city,double lat,double lgt){
        RoutePoint point = new RoutePoint();
        point.setLatitude(lat);
        point.setLongitude(lgt);
        point.setName(name);
        point.setCity(city);
        pointsByName.remove(name);
        pointsByName.put(name,point);
    }

    /**
     * Copies a stored subscription into the form and caches both points under their names. This is
     * why an unchanged edit can be submitted without opening the search screens again.
     */
    private void fillFormFromItem(){
        if(subscriberItem==null){
            return ;
        }
        int id = subscriberItem.getId();
        String startCity = subscriberItem.getStartCity();
        String startName = subscriberItem.getStartName();
        String endCity = subscriberItem.getEndCity();
        String endName = subscriberItem.getEndName();
        String remark = subscriberItem.getRemark();
        String startGpsLat = subscriberItem.getStartGpsLat();
        String startGpsLon = subscriberItem.getStartGpsLon();
        String endGpsLat = subscriberItem.getEndGpsLat();
        String endGpsLon = subscriberItem.getEndGpsLon();
        // Sent as the first argument of trafficSubscribeUpdate to identify the record.
        subscriberId = id;
        startAddressEdit.setText(startName);
        endAddressEdit.setText(endName);
        remarkEdit.setText(remark);
        // The stored coordinates are strings, parsed through CommonUtils.parseDoubleSafe before
        // caching.
        cachePoint(startName,startCity,CommonUtils.parseDoubleSafe(startGpsLat),CommonUtils.parseDoubleSafe(startGpsLon));
        cachePoint(endName,endCity,CommonUtils.parseDoubleSafe(endGpsLat),CommonUtils.parseDoubleSafe(endGpsLon));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(pageName, new Object[]{" onActivityResult requestCode=" + requestCode});
        // resultCode is not checked; any returned Intent is used, and only a null one is ignored.
        if (null == data) {
            LogUtils.d(pageName, new Object[]{" onActivityResult requestCode=" + requestCode + ",,,null == data"});
            return;
        }
        // The search screen gives AMap's GCJ-02 points, which the form keeps, as the stored points
        // and the phone's position are, and the requests send it as it is. Missing coordinates
        // stay 0, which submitAdd rejects as "no coordinates".
        double[] point = {data.getDoubleExtra("lat",0), data.getDoubleExtra("lgt",0)};
        if (requestCode == REQUEST_START_ADDRESS) {
            String name = data.getStringExtra("name");
            String city = data.getStringExtra("city");
            cachePoint(name,city,point[0],point[1]);
            startAddressEdit.setText(name);
        } else if (requestCode == REQUEST_END_ADDRESS) {
            String name = data.getStringExtra("name");
            String city = data.getStringExtra("city");
            cachePoint(name,city,point[0],point[1]);
            endAddressEdit.setText(name);
        }
    }

    /** A latitude of exactly 0 marks a point that came back without coordinates: it is refused with a toast. */
    private static boolean located(RoutePoint startPoint, RoutePoint endPoint) {
        // Only latitude is tested, so a point with latitude set and longitude 0 passes.
        if(startPoint.getLatitude() == 0){
            ToastHelper.showShortText("未获取到起点经纬度参数，请重新设置起点！");
            return false;
        }

        if(endPoint.getLatitude() == 0){
            ToastHelper.showShortText("未获取到终点经纬度参数，请重新设置起点！");
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * start, empty end, identical names, a remark over 30, missing coordinates, then distance
     * under 500 m.
     */
    private void submitAdd() {
        String startName = startAddressEdit.getText().toString().trim();
        String endName = endAddressEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        if (TextUtils.isEmpty(startName)) {
            ToastHelper.showShortText("起点位置不能为空！");
            return;
        }
        if (TextUtils.isEmpty(endName)) {
            ToastHelper.showShortText("终点位置不能为空！");
            return;
        }
        // Names are compared as text, so two differently named points at the same spot pass here
        // and are stopped by the distance check.
        if (startName.equals(endName)) {
            ToastHelper.showShortText("起点位置和终点位置不能相同！");
            return;
        }
        if(!TextUtils.isEmpty(remark)){
            // length() counts UTF-16 chars, so a 30-character Chinese remark passes and 31 is
            // refused.
            if(remark.length()>30){
                ToastHelper.showShortText("备注长度不能超过30个字符，请重新输入！");
                return;
            }
        }

        // The placeholder text selects myLocationPoint; any other text is looked up in the cache
        // filled by the pickers or by fillFormFromItem.
        RoutePoint startPoint = "我的位置".equals(startName) ?myLocationPoint: pointsByName.get(startName);
        RoutePoint endPoint ="我的位置".equals(endName) ?myLocationPoint: pointsByName.get(endName);
        if(!located(startPoint, endPoint)){
            return ;
        }

        // Straight-line distance in metres. For example, two points 0.004° of latitude apart on
        // the same longitude are about 445 m apart and are rejected.
        double distance = AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(),startPoint.getLongitude()), new LatLng(endPoint.getLatitude(),endPoint.getLongitude()));
        LogUtils.v(pageName, new Object[]{"距离:"+distance});
        if(distance<500.0){
            ToastHelper.showShortText("距离小于500米，请修改订阅！");
            return ;
        }
        // Disabling the button blocks a second submit while the request runs; both callbacks
        // re-enable it through resetSubmitState.
        findViewById(R.id.btn_add_traffic).setEnabled(false);
        LoadingDialog.getInstance().showLoadingDialogHideMeg();
        // Coordinates are passed longitude first, then latitude, for each point.
        TrafficRoadManager.getInstance().trafficSubscribeAdd(
                startPoint.getName(),endPoint.getName(),
                startPoint.getCity(),endPoint.getCity(),
                startPoint.getLongitude(),startPoint.getLatitude(),
                endPoint.getLongitude(),endPoint.getLatitude(),
                "",
                0
                ,0,
                remark,
                0,
                this,this);
        return ;
    }

    @Override
    public void onTrafficSubscriberAddSuccess(TafficSubscriberAddResultEntity entity) {
        resetSubmitState();
        // Appends the server's result to the shared in-memory list, so other screens see the new
        // subscription without reloading.
        SubscriberRouteManager.getInstance().getSubscriberList().add(entity.getResults());
        ToastHelper.showShortText("添加路径订阅成功！");
        finish();
    }

    @Override
    public void onTrafficSubscriberAddFailure(int errCode, String errMsg) {
        resetSubmitState();
        ToastHelper.showShortText(errMsg);
    }

    /**
     * Shared by the success and failure callbacks so the button and loading dialog are always
     * restored after a request.
     */
    private void resetSubmitState(){
        findViewById(R.id.btn_add_traffic).setEnabled(true);
        LoadingDialog.getInstance().closeLoadingDialog();
    }

    /**
     * Same checks as submitAdd, except the placeholder is matched with equalsIgnoreCase.
     */
    private void submitUpdate(){
        String startName = startAddressEdit.getText().toString().trim();
        String endName = endAddressEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        if (TextUtils.isEmpty(startName)) {
            ToastHelper.showShortText("起点位置不能为空！");
            return;
        }
        if (TextUtils.isEmpty(endName)) {
            ToastHelper.showShortText("终点位置不能为空！");
            return;
        }
        if (startName.equals(endName)) {
            ToastHelper.showShortText("起点位置和终点位置不能相同！");
            return;
        }
        if(!TextUtils.isEmpty(remark)){
            if(remark.length()>30){
                ToastHelper.showShortText("备注长度不能超过30个字符，请重新输入！");
                return;
            }
        }

        RoutePoint startPoint = "我的位置".equalsIgnoreCase(startName) ?myLocationPoint: pointsByName.get(startName);
        RoutePoint endPoint ="我的位置".equalsIgnoreCase(endName) ?myLocationPoint: pointsByName.get(endName);
        if(!located(startPoint, endPoint)){
            return ;
        }

        double distance = AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(),startPoint.getLongitude()), new LatLng(endPoint.getLatitude(),endPoint.getLongitude()));
        LogUtils.v(pageName, new Object[]{"距离:"+distance});
        if(distance<500.0){
            ToastHelper.showShortText("距离小于500米，无法修改订阅！");
            return ;
        }
        findViewById(R.id.btn_add_traffic).setEnabled(false);
        // A fresh item combines the new points and remark with the unchanged fields copied from
        // subscriberItem (account, visibility, alarm cycle and time, POI URL). This requires
        // subscriberItem to be non-null, as it is when edit mode received an item.
        updatedItem = new TafficSubscriberListEntityItem();
        updatedItem.setAccountId(subscriberItem.getAccountId());
        updatedItem.setId(subscriberItem.getId());
        updatedItem.setStartCity(startPoint.city);
        // Coordinates are stored as strings, for example 22.5 becomes "22.5", matching the string
        // fields that fillFormFromItem parses.
        updatedItem.setStartGpsLat(String.valueOf(startPoint.getLatitude()));
        updatedItem.setStartGpsLon(String.valueOf(startPoint.getLongitude()));
        updatedItem.setStartName(startPoint.getName());
        updatedItem.setEndCity(endPoint.getCity());
        updatedItem.setEndGpsLat(String.valueOf(endPoint.getLatitude()));
        updatedItem.setEndGpsLon(String.valueOf(endPoint.getLongitude()));
        updatedItem.setEndName(endPoint.getName());

        updatedItem.setIsView(subscriberItem.getIsView());
        updatedItem.setAlarmCycle(subscriberItem.getAlarmCycle());
        updatedItem.setAlarmTimeHour(subscriberItem.getAlarmTimeHour());
        updatedItem.setAlarmTimeMinute(subscriberItem.getAlarmTimeMinute());
        updatedItem.setPoiUrl(subscriberItem.getPoiUrl());
        updatedItem.setRemark(remark);

        LoadingDialog.getInstance().showLoadingDialogHideMeg();
        TrafficRoadManager.getInstance().trafficSubscribeUpdate(
                subscriberId,
                startPoint.getName(),endPoint.getName(),
                startPoint.getCity(),endPoint.getCity(),
                startPoint.getLongitude(),startPoint.getLatitude(),
                endPoint.getLongitude(),endPoint.getLatitude(),
                "",
                0
                ,0,
                remark,
                0,
                this,this);
        return ;
    }

    @Override
    public void onTrafficSubscriberUpdateSuccess(TafficSubscriberUpdateResultEntity entity) {
        resetSubmitState();
        // The local list is refreshed from the snapshot built in submitUpdate; the response entity
        // itself is not read.
        SubscriberRouteManager.getInstance().updateItem(updatedItem);
        ToastHelper.showShortText("修改路径订阅成功！");
        finish();
    }

    /**
     * Restores the button and dialog and shows the server's message.
     */
    @Override
    public void onTrafficSubscriberUpdateFailure(int errCode, String errMsg) {
        resetSubmitState();
        ToastHelper.showShortText(errMsg);
    }

}
