/*
 * Shows an introduction page for one vehicle service, chosen by an integer type from the
 * arguments, with a title, a content image and an advertising slot. onCreateView reads the type,
 * then initServerData sets the title and image and loadCdpData requests the ad space for the same
 * type, keeping a placeholder image until an ad with content arrives. The buttons post an event
 * and leave, start AddCarDeviceActivity, or go back.
 */
package com.branefen.aicar.ui.fragment.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.ui.activity.device.AddCarDeviceActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;

public class ServerGuideFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * 服务类型
     */
    private int serverType;
    /**
     * Also passed to MobclickAgent as the page name in onResume and onPause.
     */
    private String logTag = ServerGuideFragment.class.getSimpleName();
    private TextView titleView;
    private CdpAdvertisementView adView;
    private ImageView emptyAdImage;
    private ImageView contentImage;

    /**
     * The type is stored in the arguments, so each instance keeps its own type and it is kept when
     * the fragment is recreated from saved state.
     */
    public static ServerGuideFragment newInstance(int serverTypeId) {
        ServerGuideFragment serverGuideFragment = new ServerGuideFragment();
        Bundle args = new Bundle();
        args.putInt("serverType", serverTypeId);
        serverGuideFragment.setArguments(args);
        return serverGuideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing argument leaves serverType at 0, which falls to the default branches: empty
        // title, no content image and no ad request.
        if (getArguments() != null) {
            serverType = getArguments().getInt("serverType");
        }
        rootView = inflater.inflate(R.layout.fragment_layout_sever_guide, container, false);
        initViews();
        loadData();
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(this);
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        titleView = rootView.findViewById(R.id.tv_common_title_name);
        adView = rootView.findViewById(R.id.cdp_server_guide);
        emptyAdImage = rootView.findViewById(R.id.iv_server_guide_ads);
        contentImage = rootView.findViewById(R.id.iv_server_guide_content);
        rootView.findViewById(R.id.btn_sever_guide_buy).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sever_guide_bind).setOnClickListener(this);
    }

    private void initServerData() {
        LogUtils.d(new Object[]{logTag, "initServerData,mServerType =" + serverType});
        // Types 7, 6, 3 and 4 must stay in step with getCdpCode, which maps the same values to ad
        // space codes.
        switch (serverType) {
            case 7:
                titleView.setText(R.string.public_itinerary_car_position);
                loadImage(R.drawable.server_guide_car_location);
                break;
            case 6:
                titleView.setText(R.string.public_live_operate_itinerary);
                loadImage(R.drawable.server_guide_itinerary);
                break;
            case 3:
                titleView.setText(R.string.public_settings_title_accident);
                loadImage(R.drawable.server_guide_accident);
                break;
            case 4:
                titleView.setText(R.string.public_settings_title_tend);
                loadImage(R.drawable.server_guide_tend);
                break;
            default:
                titleView.setText("");
                break;
        }
    }

    private void loadImage(int resId) {
        // Glide ties the load to this fragment's lifecycle, so it is dropped when the fragment is
        // destroyed.
        Glide.with(this).load(resId).into(contentImage);
    }

    private void loadCdpData() {
        // The placeholder is shown first, so it stays visible if the code is empty, the space has
        // no objects or the request fails.
        adView.setVisibility(View.GONE);
        emptyAdImage.setVisibility(View.VISIBLE);
        String cdpCode = getCdpCode();
        LogUtils.d(new Object[]{logTag, "loadCpdData,cdpCode =" + cdpCode});
        if (TextUtils.isEmpty(cdpCode)) {
            return;
        }
        AdManager.getInstance().fetchSpaceInfo(cdpCode, new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo spaceInfo) {
                // An empty or missing object list changes nothing, leaving the placeholder up.
                // updateSpaceCode runs before the activity check; only the visibility change
                // depends on an attached activity.
                if (spaceInfo.spaceObjectList != null && spaceInfo.spaceObjectList.size() > 0) {
                    adView.updateSpaceCode(spaceCode);
                    Activity activity = getActivity();
                    // A null activity means the fragment is no longer attached, so the view change
                    // is skipped.
                    if (activity == null) {
                        return;
                    }
                    // The callback thread is not assumed; the visibility swap is posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView.setVisibility(View.VISIBLE);
                            emptyAdImage.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail2() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure restores the same state loadCdpData set before the request.
                        adView.setVisibility(View.GONE);
                        emptyAdImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * CDP配置项ID
     */
    private String getCdpCode() {
        // Any other type returns an empty string, which makes loadCdpData skip the request.
        String cdp = "";
        switch (serverType) {
            case 7:
                cdp = "service_car_location";
                break;
            case 6:
                cdp = "service_itinerary";
                break;
            case 3:
                cdp = "service_accident";
                break;
            case 4:
                cdp = "service_tend";
                break;
            default:
                cdp = "";
                break;
        }
        return cdp;
    }


    /**
     * Title and image first, then the ad request; both read serverType, so it must be set before
     * this runs.
     */
    private void loadData() {
        initServerData();
        loadCdpData();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_sever_guide_buy) {
            // Subscribers on the default EventBus receive an IntHolder with 3 before this page is
            // popped.
            EventBus.getDefault().post(new IntHolder(3));
            if (getActivity() != null) {
                ((me.yokeyword.fragmentation.ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (i == R.id.btn_sever_guide_bind) {
            // Starts AddCarDeviceActivity without closing this page, so going back from it returns
            // here.
            startActivity(new Intent(getContext(), AddCarDeviceActivity.class));
        } else if (i == R.id.iv_common_back
                || i == R.id.ll_return_view) {
            if (getActivity() != null) {
                ((me.yokeyword.fragmentation.ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }
}
