/*
 * Runs the accident-service screen: an advertisement banner with a fallback image, a card for the
 * bound consultant or store, and a paged list of accident records. The fragment is its own
 * listener for both network requests, and each callback posts its view work through the shared
 * handler. The merchant fields saved from the consult-info result are read later by the photo,
 * dial and navigation actions. initViews must run before either request starts, because every
 * callback touches views and the adapter that it creates.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.RecordAdapter;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.AccidentApiManager;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.accident.AccidentConsultInfoData;
import com.branefen.libaccount.http.entity.accident.AccidentRecordData;
import com.branefen.libaccount.http.inface.accident.AccidentConsultInfoCallBack;
import com.branefen.libaccount.http.inface.accident.AccidentRecordListCallBack;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccidentFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
        AccidentConsultInfoCallBack, AccidentRecordListCallBack {
    /**
     * Serves as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
     */
    private String logTag = "AccidentFragment";
    /**
     * Static, so every instance reports the value from the most recent newInstance call when the
     * photo and dial buttons send their events.
     */
    private static String source;
    private ImageView bannerImage;
    private View rootView;
    private CdpAdvertisementView banner;
    private TextView consultantName;
    private TextView consultantTint;
    private TextView storeNameView;
    private TextView consultantPhoneView;
    private TextView storeAddressView;
    private ImageView consultantHead;
    private Button takePictureButton;  //拍照
    private SwipeRecyclerView recordList;
    private Button scanButton; //沟通
    private Context context;
    /**
     * Handed to RecordAdapter during setup; the fragment only clears and adds to this same list
     * and then notifies the adapter, and never assigns a new list.
     */
    private ArrayList<AccidentRecordData> records = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private PullToRefreshView refreshView;
    private LinearLayout storeAddressLayout;
    private LinearLayout noRecordLayout;
    private RelativeLayout consultantLayout;
    private RelativeLayout storeLayout;
    private LinearLayout noBindStoreLayout;
    private String collisionPhone;
    private String merchantAddress;
    private String merchantCity;
    /**
     * storeLat/storeLng and mapLat/mapLng are parsed from the same merchant values; the first pair
     * goes to the photo screen and the second pair drives map navigation.
     */
    private double storeLat=0d;
    private double storeLng=0d;
    private double mapLat=0.0d;
    private double mapLng=0.0d;
    private int pageSize = 50;
    /**
     * Holds the last page number requested. It is 0 before the first request and 1 once a reload
     * has been sent.
     */
    private int pageIndex = 0;

    /**
     * Sets the static source before the fragment is constructed, so the value is already in place
     * for this instance.
     */
    public static AccidentFragment newInstance(String s) {
        source = s;
        return new AccidentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_accident, container, false);
        context = getContext();
        initViews();
        AccidentApiManager.getInstance().getAccidentConsultInfo(this, this);
        reloadRecords();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.ll_return_view).setOnClickListener(this);
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_common_title_name)).setText(R.string.public_settings_title_accident);

        banner = (CdpAdvertisementView) rootView.findViewById(R.id.cdp_accident_banner);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_accident_banner);
        initBanner();

        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.ly_no_accident_record);

        noBindStoreLayout = (LinearLayout) rootView.findViewById(R.id.ly_no_bind_store);
        consultantLayout = (RelativeLayout) rootView.findViewById(R.id.rl_accident_consultant);
        storeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_accident_stroe);


        consultantHead = (ImageView) rootView.findViewById(R.id.iv_accident_consultant_head);
        consultantName = (TextView) rootView.findViewById(R.id.tv_accident_consultant_name);
        consultantTint = (TextView) rootView.findViewById(R.id.tv_accident_consultant_tint);

        takePictureButton = (Button) rootView.findViewById(R.id.btn_take_picture);
        takePictureButton.setOnClickListener(this);
        scanButton = (Button) rootView.findViewById(R.id.bind_btn_scan);
        scanButton.setOnClickListener(this);

        recordList = (SwipeRecyclerView) rootView.findViewById(R.id.rv_accident_record);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recordList.setLayoutManager(manager);
        recordAdapter = new RecordAdapter(context, records);
        // A tap opens the damage record screen for that row's id. The size check ignores positions
        // that no longer exist, for example after a reload has cleared the list.
        recordAdapter.setOnRecordClickListener(new RecordAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(View v, int position) {
                if (records != null && records.size() > position) {
                    start(DamageRecoidFragment.newInstance(records.get(position).getId()));
                }
            }
        });
        recordList.setAdapter(recordAdapter);
    }

    /**
     * The static image stays visible until the ad space reports at least one object. A successful
     * result with an empty list leaves the fallback image in place, the same as a failure.
     */
    private void initBanner() {
        banner.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
        AdManager.getInstance().fetchSpaceInfo("service_accident", new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, final SpaceInfo spaceInfo) {
                if ( spaceInfo.spaceObjectList != null  && spaceInfo.spaceObjectList.size() > 0) {
                    Activity activity = getActivity();
                    // Returns without changes when the fragment is no longer attached, since there
                    // is then no activity to run UI work on.
                    if (activity == null) {
                        return;
                    }
                    banner.updateSpaceCode(spaceCode);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            banner.setVisibility(View.VISIBLE);
                            bannerImage.setVisibility(View.GONE);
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
                        banner.setVisibility(View.GONE);
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }

    /**
     * Shows the "no bound store" panel and hides both detail panels. A null result and a failed
     * request end in the same layout.
     */
    private void showNoConsultantView() {
        noBindStoreLayout.setVisibility(View.VISIBLE);
        consultantLayout.setVisibility(View.GONE);
        storeLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定顾问信息
     */
    private void bindConsultantInfo(AccidentConsultInfoData model) {
        // An empty counselor name picks the store panel, and a non-empty name picks the consultant
        // panel with an avatar.
        if (TextUtils.isEmpty(model.getCounselorName())) {
            noBindStoreLayout.setVisibility(View.GONE);
            consultantLayout.setVisibility(View.GONE);
            storeLayout.setVisibility(View.VISIBLE);
            storeNameView = (TextView) storeLayout.findViewWithTag("tag_tv_store_name");
            consultantPhoneView = (TextView) storeLayout.findViewWithTag("tag_tv_consultan_phone");
            storeAddressLayout = (LinearLayout) storeLayout.findViewWithTag("tag_ly_store_address");
            storeAddressView = (TextView) storeLayout.findViewWithTag("tag_tv_store_address");
            this.consultantTint.setText(context.getResources().getString(R.string.public_accident_consultant_address)+model.getMerchantName()+context.getResources().getString(R.string.public_accident_consultant_address2)) ;
        } else {
            noBindStoreLayout.setVisibility(View.GONE);
            consultantLayout.setVisibility(View.VISIBLE);
            storeLayout.setVisibility(View.GONE);
            storeNameView = (TextView) consultantLayout.findViewWithTag("tag_tv_store_name");
            consultantPhoneView = (TextView) consultantLayout.findViewWithTag("tag_tv_consultan_phone");
            storeAddressLayout = (LinearLayout) consultantLayout.findViewWithTag("tag_ly_store_address");
            storeAddressView = (TextView) consultantLayout.findViewWithTag("tag_tv_store_address");
            // The same default avatar is used while loading and when the load fails.
            Glide.with(context).load(model.getCounserlorImageUrl()).placeholder(R.drawable.accident_default_head).error(R.drawable.accident_default_head).into(consultantHead);
            consultantName.setText(!TextUtils.isEmpty(model.getCounselorName()) ? model.getCounselorName() : "");
            this.consultantTint.setText(context.getResources().getString(R.string.public_accident_consultant_address3)) ;
        }
        // These values are kept in fields because the click handlers read them after this method
        // returns.
        collisionPhone = model.getCollisionPhone();
        merchantAddress = model.getMerchantAddress();
        merchantCity = model.getMerchantCity();
        LogUtils.d(logTag, new Object[]{"onAccidentConsultInfoSuccess "});
        storeLat = CommonUtils.parseDoubleSafe(model.getMerchantLat());
        storeLng = CommonUtils.parseDoubleSafe(model.getMerchantLng());
        mapLat=CommonUtils.parseDoubleSafe(model.getMerchantLat());
        mapLng=CommonUtils.parseDoubleSafe(model.getMerchantLng());
        storeNameView.setText(!TextUtils.isEmpty(model.getMerchantName()) ? model.getMerchantName() : "");
        consultantPhoneView.setText(!TextUtils.isEmpty(model.getCollisionPhone()) ? model.getCollisionPhone() : "");
        storeAddressView.setText(!TextUtils.isEmpty(model.getMerchantAddress()) ? model.getMerchantAddress() : "");

        storeAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address, or a latitude of exactly 0, is treated as having no
                // destination, and a toast is shown instead of opening a map.
                if (TextUtils.isEmpty(merchantAddress) || mapLat == 0) {
                    ToastHelper.showShortText("请选择目的地");
                    return;
                }
                // Converts the stored GCJ-02 coordinates to BD-09. The call takes longitude first,
                // and its result is read back as latitude at index 0 and longitude at index 1.
                double[] tmp = MapNavigator.gcj02ToBd09(mapLng, mapLat);
                double latBD = tmp[0];
                double lngBD = tmp[1];
                // The route starts at the latest position held by LocationHelper and ends at the
                // converted store coordinates, labelled with the merchant address.
                MapNavigator.showMapChooser(getContext(),
                        LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude,  //来源坐标定位
                        "我的位置",
                        latBD, lngBD, merchantAddress   //目的地坐标
                );
            }
        });
    }

    private void showNoConsultantErrorView() {
        noBindStoreLayout.setVisibility(View.VISIBLE);
        consultantLayout.setVisibility(View.GONE);
        storeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAccidentConsultInfoSuccess(AccidentConsultInfoData model) {
        if (getActivity() == null) {
            return;
        }
        if (model == null) {
            handler.post(() -> showNoConsultantView());
            return;
        }
        handler.post(() -> bindConsultantInfo(model));
    }

    @Override
    public void onAccidentConsultInfoFailure(int code, String msg) {
        if (getActivity() == null) {
            return;
        }
        handler.post(() -> showNoConsultantErrorView());
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMoreRecords();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        reloadRecords();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onAccidentRecordListSuccess(ArrayList<AccidentRecordData> models) {
        if (models == null || models.size() == 0) {
            // An empty page undoes the increment made by requestRecords. For example, if page 3
            // comes back empty, pageIndex returns to 2 and the next load-more asks for page 3
            // again; at 0 it stays at 0.
            pageIndex = pageIndex > 0 ? --pageIndex : 0;
            // Rows already on screen stay visible. The empty view is shown only when nothing has
            // been loaded yet.
            if (records == null || records.size() == 0) {
                handler.post(() -> showEmptyRecords());
            }
            return;
        }
        // A non-empty first page replaces the current contents of records; later pages are
        // appended. Entries with an empty
        // event address are dropped, so the list can end up empty even when the server sent rows.
        if (pageIndex == 1) {
            records.clear();
        }
        for (AccidentRecordData accidentRecordData : models) {
            if(!TextUtils.isEmpty(accidentRecordData.getEventAddress())){
                records.add(accidentRecordData);
            }
        }

        // refreshRecordList chooses between the empty view and the list, because filtering can
        // leave the list empty.
        handler.post(() -> refreshRecordList());

    }

    private void showEmptyRecords() {
        noRecordLayout.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view when no rows remain; otherwise it shows the list and notifies the
     * adapter of the changed contents.
     */
    private void refreshRecordList() {
        if (records == null || records.size() == 0) {
            noRecordLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            noRecordLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
            recordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAccidentRecordListFailure(int code, String msg) {
        if (records == null || records.size() == 0) {
            handler.post(() -> showEmptyRecordsOnFailure());
        }
    }

    private void showEmptyRecordsOnFailure() {
        noRecordLayout.setVisibility(View.VISIBLE);
        recordList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.ll_return_view:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            case R.id.btn_take_picture: //拍照
                // Reports the event with the static source, and then opens the photo screen with
                // the merchant address, city and coordinates. Before the consult info arrives,
                // these are null and 0.0.
                UploadMPaaSManager.getInstance().reportDvrServiceShiGuEvent(source,"Photo");
                AnalyticsCollector.getInstance().trackEvent("account_accident_take_photo");
                Bundle bundle=new Bundle();
                bundle.putString("store_address",merchantAddress);
                bundle.putString("store_city",merchantCity);
                bundle.putDouble("storeLat",storeLat);
                bundle.putDouble("storeLng",storeLng);
                start(PhotoDamageFragment.newInstance(bundle));
                break;

            case R.id.bind_btn_scan: //沟通 拨打电话
                UploadMPaaSManager.getInstance().reportDvrServiceShiGuEvent(source,"Scan");
                AnalyticsCollector.getInstance().trackEvent("account_accident_hotline_dial");
                if (!TextUtils.isEmpty(collisionPhone)) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call. When no collision phone was received, a fixed number is used
                    // instead.
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + collisionPhone)));
                } else {
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:4001234567")));
                }
                break;

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(new Object[]{logTag, "onHiddenChanged  hidden = " + hidden});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the page is timed only while the fragment is
        // resumed.
        MobclickAgent.onPageStart(logTag);
        LogUtils.d(new Object[]{logTag, "onResume ..."});
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if a subscriber is registered twice, so registration happens only when
        // the subscriber is not already registered. onStop removes it, so events arrive only
        // between start and stop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers the submitted damage id on the main thread; here it is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDamageSubmitSuccess(Long dataId) {
        LogUtils.d(new Object[]{logTag, "onDamageSubmitSuccess  dataId=" + dataId});
    }

    private void reloadRecords() {
        requestRecords(true);
    }

    private void loadMoreRecords() {
        requestRecords(false);
    }

    /**
     * When depend is true, the list is cleared and pageIndex is reset before the increment. For
     * example, a reload sends page 1, and a following load-more sends page 2. Both numbers are
     * sent to the API as strings.
     */
    private void requestRecords(boolean depend) {
        if (depend) {
            records.clear();
            recordAdapter.notifyDataSetChanged();
            pageIndex = 0;
        }
        ++pageIndex;
        AccidentApiManager.getInstance().getAccidentRecordList(pageIndex + "", pageSize + "", this, this);
    }

    /**
     * Keeps only a weak reference to the fragment, so the handler itself does not keep a detached
     * fragment alive.
     */
    private static class WeakFragmentHandler extends Handler {
        private WeakReference<AccidentFragment> fragmentRef;

        public WeakFragmentHandler(AccidentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            AccidentFragment fragment = fragmentRef.get();
        }
    }

    /**
     * Created during construction, so it is bound to the Looper of the thread that constructs the
     * fragment. Runnables passed to post() run on that thread and do not go through handleMessage.
     */
    private Handler handler = new WeakFragmentHandler(this);

    /**
     * Lets onSupportVisible tell the first time the fragment becomes visible apart from later
     * returns to it.
     */
    private boolean firstVisible = true;

    @Override
    public void onSupportVisible() {
        LogUtils.d(new Object[]{logTag, " onSupportVisible isFirstVisible=" + firstVisible});
        if (firstVisible) {
            firstVisible = false;
        } else {
            if (!AccountManager.getInstance().isLogin()) {
            }
        }
    }
}
