/*
 * Lists subscribed routes in a RecyclerView. Each row holds a Baidu map, a remark and a
 * travel-time label. When a row is bound, its holder clears the map, recreates its
 * RoutePlanSearch, strips "在" and "附近" from the start and end names, and asks for a driving route
 * by city and place name. onGetDrivingRouteResult then draws the first route line with custom
 * start and end markers, zooms to it and shows its duration. Clicks on the cover, remark or time
 * send the position stored in the view's tag to OnItemClickListener2. Holder construction can
 * throw AMapException from the AMap RouteSearch it creates.
 */
package com.branefen.aicar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.route.RouteSearch;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.IntegralRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.server.OverlayManager;
import com.branefen.aicar.ui.views.map.DrivingRouteOverlayBAIDU;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;

import java.util.List;

public class SubscriberAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TafficSubscriberListEntityItem> items;
    private Bundle extras;

    /**
     * Only stores its arguments. The declared AMapException is never raised here.
     */
    public SubscriberAdapter(List<TafficSubscriberListEntityItem> items, Context context, Bundle bundle) throws AMapException {
        this.context = context;
        this.items = items;
        this.extras = bundle;
    }

    /**
     * Optional. While it is null, clicks on rows are ignored.
     */
    private OnItemClickListener2 listener;

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If building the holder throws AMapException, the trace is printed and viewHolder stays
        // null.
        SubscriberViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.road_subscriber_item, parent, false);
            viewHolder = new SubscriberViewHolder(view, extras);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubscriberViewHolder viewHolder = (SubscriberViewHolder) holder;
        // Each clickable view carries its bound position as an Integer tag, which onClick reads
        // back. Rebinding overwrites the tag, so a recycled row reports its current position.
        viewHolder.cover.setTag(position);
        viewHolder.remark.setTag(position);
        viewHolder.time.setTag(position);
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class SubscriberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnGetRoutePlanResultListener {
        ImageView cover;
        TextView remark;
        TextView time;
        RouteSearch routeSearch;
        private MapView mapView = null;
        private BaiduMap baiduMap = null;
        private RoutePlanSearch routePlanSearch = null;
        /**
         * routeResult and routeLine keep the last successful search result. routeOverlay is
         * dropped on each bind.
         */
        private DrivingRouteResult routeResult = null;
        private DrivingRoutePlanOption planOption;
        private RouteLine routeLine = null;
        private OverlayManager routeOverlay = null;

        SubscriberViewHolder(View itemView, Bundle bundle) throws AMapException {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_road_subscriber_map_cover);
            cover.setOnClickListener(this);
            mapView = itemView.findViewById(R.id.iv_road_subscriber_item_poi);
            baiduMap = mapView.getMap();
            routeSearch = new RouteSearch(context);
            remark = itemView.findViewById(R.id.tv_road_subscriber_item_remark);
            remark.setOnClickListener(this);
            time = itemView.findViewById(R.id.tv_road_subscriber_item_time);
            time.setOnClickListener(this);

            // Fills the cost-time template with "未知" until a route result supplies a duration.
            String costTimeText = String.format(context.getResources().getString(R.string.public_traffic_road_subscriber_cost_time), "未知");
            time.setText(costTimeText);
            // One live search at a time per holder with the holder as listener, so each result lands in the row
            // that sent the request.
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
            planOption = new DrivingRoutePlanOption();
            // Driving searches favour the shortest time and return traffic data along the route
            // path. The option object is reused by every search from this holder.
            planOption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
            planOption.trafficPolicy(DrivingRoutePlanOption.DrivingTrafficPolicy.ROUTE_PATH);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Depends on onBindViewHolder having set an Integer tag on the clicked view.
                int position = (int) v.getTag();
                listener.onItemClick(position);
            }
        }

        public void bind(int index) {

            TafficSubscriberListEntityItem listEntityItem = items.get(index);
            // Drop the previous item's route, travel time and pending search before binding.
            time.setText(String.format(context.getResources().getString(R.string.public_traffic_road_subscriber_cost_time), "未知"));
            baiduMap.clear();
            routeOverlay = null;
            routePlanSearch.destroy();
            routePlanSearch = RoutePlanSearch.newInstance();
            routePlanSearch.setOnGetRoutePlanResultListener(this);
            // For a null entry, the cleared map and the "未知" time stay as they are, and no search
            // is sent.
            if (listEntityItem != null) {

                // An empty remark hides the remark view. Otherwise the text is set and the icon is
                // chosen from getIsCanDelete.
                if (TextUtils.isEmpty(listEntityItem.getRemark())) {
                    remark.setVisibility(View.GONE);
                } else {
                    remark.setVisibility(View.VISIBLE);
                    remark.setText(listEntityItem.getRemark());
                    updateRemarkIcon(listEntityItem.getIsCanDelete());
                }

                listEntityItem.getStartGpsLat();
                listEntityItem.getStartGpsLon();
                listEntityItem.getEndGpsLat();
                listEntityItem.getEndGpsLon();
                String mStartName = listEntityItem.getStartName();
                // replace removes every occurrence, so "在公司附近" becomes "公司" before it is used as a
                // place name.
                if (listEntityItem.getStartName().contains("在")) {
                    mStartName = mStartName.replace("在", "");
                }
                if (listEntityItem.getStartName().contains("附近")) {
                    mStartName = mStartName.replace("附近", "");
                }

                String mEndName = listEntityItem.getEndName();
                if (listEntityItem.getEndName().contains("在")) {
                    mEndName = mEndName.replace("在", "");
                }
                if (listEntityItem.getEndName().contains("附近")) {
                    mEndName = mEndName.replace("附近", "");
                }
                // 按城市名和地点名规划驾车路线
                PlanNode startNodeStr = PlanNode.withCityNameAndPlaceName(listEntityItem.getStartCity(), mStartName);
                PlanNode endNodeStr = PlanNode.withCityNameAndPlaceName(listEntityItem.getEndCity(), mEndName);
                Log.i("QRS hfyvsagfv ", "start=" + listEntityItem.getStartCity() + " " + mStartName + "  end=" + listEntityItem.getEndCity() + " " + mEndName);
                // from and to overwrite the nodes of the previous bind on the shared option. The
                // result arrives later through onGetDrivingRouteResult.
                planOption.from(startNodeStr).to(endNodeStr);
                routePlanSearch.drivingSearch(planOption);
            }
        }

        /**
         * 1 picks the home icon, 2 the company icon and any other value the "other" icon. The
         * drawable goes at the start (left) side of the remark text.
         */
        private void updateRemarkIcon(int isCanDelete) {
            Drawable drawable = null;
            int resID = R.drawable.road_subscriber_item_remark_other;
            switch (isCanDelete) {
                case 1://家
                    resID = R.drawable.road_subscriber_item_remark_home;
                    break;
                case 2://公司
                    resID = R.drawable.road_subscriber_item_remark_company;
                    break;
                default:
                    resID = R.drawable.road_subscriber_item_remark_other;
                    break;
            }
            drawable = context.getResources().getDrawable(resID);
            remark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // 将秒数显示为“x小时y分钟”
        private void showCostTime(long duration) {
            // Worked example: 3725 s gives hour 1, minute (3725 − 3600) / 60 = 2, so the text is
            // "1小时2分钟". Leftover seconds are dropped. 3600 gives "1小时" only, and anything under 60
            // s leaves both parts empty, so the text falls back to "未知".
            long hour = duration / 3600L;
            String hourStr = (hour > 0L ? "" + hour + "小时" : "");
            long minute = (duration - 3600L * hour) / 60L;
            String minStr = (minute > 0L ? "" + minute + "分钟" : "");
            String allCostTime = hourStr + minStr;
            if (TextUtils.isEmpty(allCostTime)) {
                String costTimeText = String.format(context.getResources().getString(R.string.public_traffic_road_subscriber_cost_time), "未知");
                time.setText(costTimeText);
            } else {
                String costTimeText = String.format(context.getResources().getString(R.string.public_traffic_road_subscriber_cost_time), allCostTime);
                time.setText(costTimeText);
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            Log.i("qrsdfhgd", " =" + result + "  =" + result.error);
            if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 歧义地址，不绘制路线
                return;
            }

            // Only NO_ERROR draws a route. Any other error leaves the cleared map and the "未知"
            // time from bind.
            if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    routeResult = result;
                    // Only the first route line is used, both for drawing and for the duration.
                    routeLine = routeResult.getRouteLines().get(0);

                    SubscriberRouteOverlay overlay = new SubscriberRouteOverlay(baiduMap);
                    // The overlay also becomes the map's marker-click handler.
                    baiduMap.setOnMarkerClickListener(overlay);
                    routeOverlay = overlay;
                    overlay.setData(routeResult.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    showCostTime(routeLine.getDuration());
                }
            }

        }

        /**
         * Only drivingSearch is ever issued by this holder, so the other route callbacks have
         * nothing to handle.
         */
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override

        public void onGetIntegralRouteResult(IntegralRouteResult integralRouteResult) {

        }

        /**
         * Same driving overlay, but the start and end markers are replaced with icon_st and
         * icon_en.
         */
        private class SubscriberRouteOverlay extends DrivingRouteOverlayBAIDU {

            private SubscriberRouteOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            @Override
            public BitmapDescriptor getStartMarker() {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }

            @Override
            public BitmapDescriptor getTerminalMarker() {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }
    }

    /**
     * Receives the adapter position taken from the clicked view's tag.
     */
    public interface OnItemClickListener2 {
        void onItemClick(int index);
    }

}
