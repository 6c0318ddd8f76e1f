/*
 * Shows one stored accident record. newInstance puts the event id in the arguments and onCreate
 * reads it back. onCreateView builds the views and the AMap map and, when an id is present, asks
 * AccidentApiManager for the record detail with this fragment as the callback. On success, the
 * text fields, a map marker and the photo grid are updated through handler posts. Tapping a grid
 * photo opens it full screen in a PopupWindow with a zoomable PhotoView, which closes when the
 * photo is tapped.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.PhotoAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.AccidentApiManager;
import com.branefen.libaccount.http.entity.accident.AccidentRecordDetail;
import com.branefen.libaccount.http.entity.accident.AccidentRecordDetailPhoto;
import com.branefen.libaccount.http.inface.accident.AccidentRecordDetailCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

public class DamageRecoidFragment extends BaseFragment implements View.OnClickListener, AccidentRecordDetailCallBack {

    private static final String tag = DamageRecoidFragment.class.getSimpleName();

    private View rootView;

    private Context mContext;

    /**
     * -1 means that no id was passed; then no detail request is made and the fields stay empty.
     */
    private long eventId = -1;

    private TextView timeView;
    private TextView positionView;
    private TextView addressView;

    private GridView photoGrid;
    /**
     * The same list object is handed to PhotoAdapter, so new photos are added to it in place and
     * the adapter is notified. Replacing the reference would leave the adapter showing the old
     * list.
     */
    private ArrayList<AccidentRecordDetailPhoto> photos = new ArrayList<>();

    private PhotoAdapter photoAdapter;

    private MapView mapView;
    private AMap aMap;
    private BitmapDescriptor markerIcon;

    public static DamageRecoidFragment newInstance(long eventId) {
        Bundle args = new Bundle();
        // The id is stored under "rescueEventId"; onCreate reads the same key with -1 as the
        // default.
        args.putLong("rescueEventId", eventId);

        DamageRecoidFragment fragment = new DamageRecoidFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getLong("rescueEventId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_damage_recoid, container, false);

        mContext = getContext();

        initViews(savedInstanceState);

        if (eventId != -1) {
            // The id is sent as a decimal string, for example 42 becomes "42".
            AccidentApiManager.getInstance().getAccidentRecordDetail(eventId + "", this, this);
        }
        return rootView;
    }

    private void initViews(Bundle savedInstanceState) {
        ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_common_title_name);
        titleView.setOnClickListener(this);
        titleView.setText(getResources().getString(R.string.public_accident_take_picture_record));

        timeView = (TextView) rootView.findViewById(R.id.tv_accident_time);
        positionView = (TextView) rootView.findViewById(R.id.tv_accident_positon);
        addressView = (TextView) rootView.findViewById(R.id.tv_accident_positon_address);

        photoGrid = (GridView) rootView.findViewById(R.id.gv_damage);
        photoAdapter = new PhotoAdapter(mContext, photos);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(new Object[]{"DamageRecoidFragment", "gv_damage onItemClick  position= " + position});

                // The index check ignores taps on positions that are not in photos.
                if (photos != null && photos.size() > position) {
                    showPhotoPopup(photos.get(position));
                }
            }
        });

        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // AMap's MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_search_my_position);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccidentConsultInfoSuccess(AccidentRecordDetail result) {
        // A null detail is ignored. Fields and marker are set in a posted task. Photos are
        // appended to any already in the list before the grid refresh is posted, so the adapter
        // sees them when that task runs.
        if (result == null) {
            return;
        }

        handler.post(() -> showDetail(result));

        if (result.getMeidaList() != null && result.getMeidaList().size() != 0) {
            photos.addAll(result.getMeidaList());
            handler.post(() -> refreshPhotoGrid());
        }
    }

    /**
     * Failures are ignored, and the screen keeps its empty fields.
     */
    @Override
    public void onAccidentConsultInfoFailure(int code, String msg) {

    }

    /**
     * The handler handles no message types. Only post is used, so the posted view updates run on
     * the thread that created the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private void showDetail(AccidentRecordDetail detail) {
        // A null or empty string becomes "", so every field is always set.
        timeView.setText(!TextUtils.isEmpty(detail.getEventDate()) ? detail.getEventDate() : "");
        positionView.setText(!TextUtils.isEmpty(detail.getEventAddress()) ? detail.getEventAddress() : "");
        // Both position views receive the same event address.
        addressView.setText(!TextUtils.isEmpty(detail.getEventAddress()) ? detail.getEventAddress() : "");

        // A marker is added only when both coordinate strings are non-empty.
        if (!TextUtils.isEmpty(detail.getEventLat()) && !TextUtils.isEmpty(detail.getEventLng())) {
            // The place is picked on the Baidu map (BD-09); this AMap map takes GCJ-02.
            double[] point = MapNavigator.bd09ToGcj02(CommonUtils.parseDoubleSafe(detail.getEventLat()), CommonUtils.parseDoubleSafe(detail.getEventLng()));
            // The converted array holds latitude at index 0 and longitude at index 1, in the same
            // order as the arguments.
            LatLng latLng = new LatLng(point[0], point[1]);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(markerIcon);
            markerOptions.zIndex(1);
            aMap.addMarker(markerOptions);
            // Moves the camera to the marker at zoom 15, without animation.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }

    private void refreshPhotoGrid() {
        photoAdapter.notifyDataSetChanged();
    }

    PopupWindow popupWindow;

    /**
     * A new full-screen popup is built on each tap. The field keeps only the latest one, which the
     * photo's click listener dismisses.
     */
    public void showPhotoPopup(AccidentRecordDetailPhoto photo) {
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_item_show_photo, null);

        // 创建PopupWindow实例,宽度, 高度,
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // A background drawable together with outside-touchable lets a touch outside the content
        // close the popup, and focusable lets it take key events.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        PhotoView photoView = popupView.findViewById(R.id.photo_view);
        loadPhoto(photoView, photo);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // timeView serves only as the view whose window hosts the popup, which is centred with no
        // offset.
        popupWindow.showAtLocation(timeView, Gravity.CENTER, 0, 0);
    }


    private void loadPhoto(ImageView imageView, AccidentRecordDetailPhoto photo) {
        if (photo != null) {
            // Requests an image sized to the PhotoView's current width and height.
            RequestOptions options = new RequestOptions().override(imageView.getWidth(), imageView.getHeight());

            File file = new File(photo.getFilePath());
            // Type "jpg" loads from the local file path, and any other type loads from the stored
            // URI.
            if(photo.getFileType().equals("jpg")){
                Glide.with(getActivity()).load(file)
                        .apply(options)
                        .into(imageView);
            }else{
                Glide.with(mContext).load(photo.getFileUri())
                        .apply(options)
                        .into(imageView);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Overlays are cleared before the map view is destroyed and the field is nulled.
        mapView.getMap().clear();
        mapView.onDestroy();
        mapView = null;
    }

}
