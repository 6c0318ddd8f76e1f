/*
 * Shows one trip from the record and the GPS list that newInstance put into the arguments. The
 * record fills the text fields. On a Baidu MapView, a marker goes at the first GPS point and
 * another at the last, and the camera moves to the start. The map view is kept in a field so that
 * it follows the fragment's lifecycle: resumed, paused, and destroyed in onDestroyView.
 */
package com.branefen.aicar.ui.fragment.itinerary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordPageDetail;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordPageGps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 行程详情：一条行程的起止时间、地点、里程、用时，地图上标出起点和终点（GPS 点为百度坐标 bLat / bLng）。
 */
public class ItineraryDetailFragment extends BaseFragment {

    private static final String ARG_RECORD = "record";
    private static final String ARG_GPS = "gps";

    private MapView mapView;

    public static ItineraryDetailFragment newInstance(MediaGpsRecordPageDetail record, ArrayList<MediaGpsRecordPageGps> gpsList) {
        ItineraryDetailFragment fragment = new ItineraryDetailFragment();
        Bundle args = new Bundle();
        // Both are stored as Serializable. onCreateView reads them back under the same keys, and
        // it uses the record without a null check, so a record must be given.
        args.putSerializable(ARG_RECORD, record);
        args.putSerializable(ARG_GPS, gpsList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_itinerary_detail, container, false);
        MediaGpsRecordPageDetail record = (MediaGpsRecordPageDetail) getArguments().getSerializable(ARG_RECORD);
        ArrayList<MediaGpsRecordPageGps> gpsList = (ArrayList<MediaGpsRecordPageGps>) getArguments().getSerializable(ARG_GPS);
        rootView.findViewById(R.id.iv_itinerary_detail_back).setOnClickListener(v -> ((ISupportActivity) getActivity()).onBackPressed());
        ((TextView) rootView.findViewById(R.id.tv_itinerary_detail_time)).setText(record.getBeginTime() + " - " + record.getEndTime());
        ((TextView) rootView.findViewById(R.id.tv_itinerary_detail_begin)).setText(record.getBeginAddress());
        ((TextView) rootView.findViewById(R.id.tv_itinerary_detail_end)).setText(record.getEndAddress());
        // 里程：米换算为公里，保留一位小数；用时：秒换算为 HH:mm:ss
        double km = new BigDecimal(record.getMileage() / 1000d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        ((TextView) rootView.findViewById(R.id.tv_itinerary_detail_mileage)).setText(km + "km");
        // For example, 3725 s gives 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, shown as
        // "01:02:05". Hours aren't capped, so 100000 s shows "27:46:40". Mileage follows the same
        // idea: 12345 m becomes 12.345 and rounds to 12.3km.
        int seconds = record.getTotalTime();
        ((TextView) rootView.findViewById(R.id.tv_itinerary_detail_duration)).setText(
                String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));

        mapView = rootView.findViewById(R.id.mapView_itinerary_detail);
        BaiduMap baiduMap = mapView.getMap();
        // With no GPS points the map keeps its default view and gets no markers. With a single
        // point, the start and end markers fall on the same spot.
        if (gpsList != null && gpsList.size() > 0) {
            LatLng begin = new LatLng(gpsList.get(0).getbLat(), gpsList.get(0).getbLng());
            MediaGpsRecordPageGps last = gpsList.get(gpsList.size() - 1);
            baiduMap.addOverlay(new MarkerOptions().position(begin).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_blue)));
            baiduMap.addOverlay(new MarkerOptions().position(new LatLng(last.getbLat(), last.getbLng()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car)));
            // The camera centres on the start at zoom 15 rather than fitting the whole trip.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(begin).zoom(15f).build()));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // onResume and onPause use mapView without a check, so they rely on onCreateView having
        // set it. The map is paused before the fragment's own pause.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed and dropped before the fragment's view goes, so the field never
        // points at a destroyed view.
        mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }
}
