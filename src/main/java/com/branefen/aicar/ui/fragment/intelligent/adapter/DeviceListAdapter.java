/*
 * Backs a list or grid of device cards from a caller-supplied list of DeviceItemInfo, inflating
 * one card layout per row and reusing it through a tag-held view holder. getView takes one of two
 * paths per item. Items whose isSelected() is true become a freshly built advertisement container
 * keyed by getLabel(). All other items fill the card with getCode(), getUrl(), a network badge
 * chosen from getName(), and an icon. The icon comes from getDesc() through Glide when the network
 * is up, otherwise from getIconResId.
 */
package com.branefen.aicar.ui.fragment.intelligent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.WifiDvrManager;
import com.branefen.aicar.ui.fragment.device.DeviceItemInfo;
import com.branefen.commonres.util.AppUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.libnet.connect.manager.ConnectManager;
import com.branefen.mstar.config.WifiDvrConfig;
import com.mpaas.cdp.CdpAdvertisementView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Passed as the first element of the LogUtils.d call that logs the advertisement space code.
     */
    private final String TAG = DeviceListAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * The application context serves the inflater, Glide and the Wi-Fi lookups, while the caller's
     * context builds the advertisement views and their background drawable.
     */
    private Context appContext;
    /**
     * The initial empty list is replaced in the constructor by the caller's list, which the
     * adapter keeps by reference rather than copying.
     */
    private List<DeviceItemInfo> devices = new ArrayList<>();

    public DeviceListAdapter(Context context, List<DeviceItemInfo> devices) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.devices = devices;
        this.inflater = LayoutInflater.from(appContext);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        if (position > getCount()) {
            return null;
        }
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder ;
        DeviceItemInfo deviceItem = devices.get(position);
        // Only a view carrying a DeviceViewHolder tag is reused; any other recycled view is
        // dropped and a card is inflated in its place.
        if(convertView == null || convertView.getTag() == null){
            holder = new DeviceViewHolder();
            // Inflating with a null parent means the root element's layout_* attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.intelligment_grid_item_car, null);
            holder.deviceInfoLayout = convertView.findViewById(R.id.layout_grid_view_device_info);
            holder.content1Text = convertView.findViewById(R.id.tv_grid_view_device_content1);
            holder.content2Text = convertView.findViewById(R.id.tv_grid_view_device_content2);
            holder.typeImage = convertView.findViewById(R.id.iv_grid_view_type);
            holder.netTypeText = convertView.findViewById(R.id.tv_grid_view_device_net_type);
            holder.netStateText = convertView.findViewById(R.id.tv_grid_view_device_net_state);
            holder.playImage = convertView.findViewById(R.id.iv_grid_view_play);
            holder.addDeviceLayout = convertView.findViewById(R.id.tv_grid_view_add_device);
            convertView.setTag(holder);
        }else{
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // 设备为空
        if (devices == null) {
            return convertView;
        }
        if (deviceItem == null || holder == null) {
            return convertView;
        }
        // The advertisement cell replaces convertView with a new layout that has no holder tag.
        // When that view is recycled, a new card layout is inflated in its place.
        if (deviceItem.isSelected()) {
            // Built with the caller's context because it loads a drawable and hosts a custom view.
            LinearLayout layout = new LinearLayout(context);
            layout.setBackground(context.getDrawable(R.drawable.bg_intelligent_car_device_item));
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            CdpAdvertisementView cdpView = new CdpAdvertisementView(context);
            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setMargins takes pixels, so this 15 is 15 px on every screen and looks smaller on
            // denser displays.
            int margin = 15;
            imageLp.setMargins(margin, margin, margin, margin);
            cdpView.setLayoutParams(imageLp);
            LogUtils.d(new Object[]{TAG, "cdp view CdpCode =" + deviceItem.getLabel()});
            // The item's label is used as the advertisement space code.
            cdpView.updateSpaceCode(deviceItem.getLabel());
            layout.addView(cdpView);
            // The recycled or newly inflated card is discarded for this position and the untagged
            // container is returned instead.
            convertView = layout;
        } else {
            // Visibility is set on every bind because a reused card keeps whatever state its
            // previous item left.
            holder.addDeviceLayout.setVisibility(View.GONE);
            holder.deviceInfoLayout.setVisibility(View.VISIBLE);
            String deviceId = deviceItem.getCode();
            holder.content1Text.setText(deviceId);
            String deviceNetType = deviceItem.getUrl();
            String deviceClass = deviceItem.getName();

            // A null or empty URL field leaves the second line blank instead of showing stale
            // text.
            holder.content2Text.setText(TextUtils.isEmpty(deviceNetType) ? "" : deviceNetType);

            // 根据设备类型显示不同的网络状态信息
            holder.netTypeText.setVisibility(View.GONE);
            // Both badges are hidden first so that a class with no case below shows neither badge,
            // even on a reused card that had one.
            holder.netStateText.setVisibility(View.GONE);

            // For example, "6" shows only a 4G badge, "WIFI_DVR" shows only a WIFI badge, and
            // "WIFI_DVR_ALL" shows WIFI plus a connection state.
            switch (deviceClass) {
                case "6":
                case "12499":
                    holder.netTypeText.setText("4G");
                    holder.netTypeText.setVisibility(View.VISIBLE);
                    break;

                case "WIFI_AIBOX":
                case "WIFI_DVR":
                case "WIFI_DVR_NETLESS":
                case "WIFI_DVR_MSTAR":
                case "WIFI_DVR_XJ":
                    holder.netTypeText.setText("WIFI");
                    holder.netTypeText.setVisibility(View.VISIBLE);
                    break;

                case "WIFI_DVR_ALL":
                    holder.netTypeText.setText("WIFI");
                    holder.netTypeText.setVisibility(View.VISIBLE);

                    // The SSID and Wi-Fi IP are read again on every bind, so the connection state
                    // reflects the moment the row is drawn.
                    String curWifiName = AppUtils.getCurWifiName(appContext);
                    String wifiIpAddress = AppUtils.getWifiIpAddress(appContext);

                    // 判断WiFi状态是否连接
                    if (WifiDvrManager.getInstance().isWifiDvrSsid(curWifiName) ||
                            WifiDvrManager.getInstance().matchesDvr4gSsid(wifiIpAddress) ||
                            ConnectManager.isServerBusy() ||
                            WifiDvrConfig.isSHMstarDevice) {
                        // Any one of the four checks is enough to show "已连接"; only when all four
                        // fail does the row show "未连接".
                        holder.netStateText.setText("已连接");
                    } else {
                        holder.netStateText.setText("未连接");
                    }
                    holder.netStateText.setVisibility(View.VISIBLE);
                    break;
            }


            // 加载设备图标
            String deviceIconUrl = deviceItem.getDesc();

            // When offline or when there is no icon URL, a bundled drawable is used; for an
            // unlisted class getIconResId returns 0, and setImageResource(0) leaves the image
            // empty.
            if(!NetworkUtils.isNetworkAvailable() || TextUtils.isEmpty(deviceIconUrl)){
                int icon = getIconResId(deviceClass);
                holder.typeImage.setImageResource(icon);
            } else {
                loadImage(holder.typeImage, deviceIconUrl);
            }
        }

        return convertView;
    }

    /**
     * Loads a remote icon into the given view and does nothing for an empty URL. Glide is bound to
     * the application context, so the request follows the application's lifecycle rather than the
     * screen's. The size override uses the view's width and height as read at call time.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        if(TextUtils.isEmpty(imageUrl)){
            return;
        }
        RequestOptions options = new RequestOptions()
                .override(imageView.getWidth(), imageView.getHeight());

        Glide.with(appContext)
                .load(imageUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * Maps a device class string to a bundled drawable. Several classes share an icon; for example
     * "12499" and "WIFI_AIBOX" both give the aibox icon. An empty or unlisted class returns 0.
     */
    private int getIconResId(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }
        switch (cid) {
            case "6":
            case "WIFI_DVR_ALL":
            case "WIFI_DVR":
            case "WIFI_DVR_NETLESS":
            case "WIFI_DVR_MSTAR":
            case "WIFI_DVR_XJ":
                return R.drawable.icon_device_type_dvr;
            case "1":
                return R.drawable.icon_device_type_cbbox;
            case "2":
                return R.drawable.icon_device_type_cloud_navi;
            case "8":
                return R.drawable.icon_device_type_gps;
            case "12499":
            case "WIFI_AIBOX":
                return R.drawable.icon_device_type_aibox;
            case "12134":
                return R.drawable.icon_device_type_mirror;
            case "12501":
                return R.drawable.icon_device_type_car_charger;
            case "12503":
                return R.drawable.icon_device_type_car_key;
            default:
                return 0;
        }
    }

    /**
     * Caches a card's child views on the card's tag so that a reused card skips the findViewById
     * lookups.
     */
    private static class DeviceViewHolder {
        RelativeLayout deviceInfoLayout;
        TextView content1Text;
        TextView content2Text;
        TextView netTypeText;
        TextView netStateText;
        ImageView typeImage;
        ImageView playImage;
        RelativeLayout addDeviceLayout;
    }
}
