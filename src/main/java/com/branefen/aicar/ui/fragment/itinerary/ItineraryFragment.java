/*
 * Shows a bound device's trip records in a paged, pull-to-refresh list beside a map that follows
 * the car, with a monthly mileage summary, a calendar popup for picking a day and a multi-select
 * delete mode. Shortly after the view is built, three remote requests start: statistics, the first
 * page of records, and the dates of the current month that have trips. Their callbacks fill the
 * shared records list, dateSet and summary views, and most view updates are posted through the
 * handler. A long press turns on selection mode, where row taps change selectedRecords instead of
 * opening a detail screen. A delete sends the selected ids, then reloads the statistics and the
 * first page. Position updates from CarPositionTracker arrive only between onResume and onPause,
 * and each one redraws a single car marker and recentres the map.
 */
package com.branefen.aicar.ui.fragment.itinerary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.itinerary.adapter.ItineraryAdapter;
import com.branefen.aicar.ui.views.calendar.ICalendar_button_click_callback;
import com.branefen.aicar.ui.views.calendar.ItinerCalendarView;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.BindDevicesManager;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.remote.MediaGpsDateListEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordAPIEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordPageDetail;
import com.branefen.libaccount.http.entity.remote.MediaGpsStaticsAPIEntity;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsDateListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsRecordCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsStaticsCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequstClearJourneyCallBack;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * Acts as its own listener for clicks, pull-to-refresh, calendar month changes, car position
 * updates and every remote callback, so each RemoteApiManager request passes this fragment for
 * both of its listener arguments.
 */
public class ItineraryFragment extends BaseFragment implements View.OnClickListener, CarPositionTracker.CarPositionCallback, ICalendar_button_click_callback, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, MediaGpsDateListCallBack, MediaGpsRecordCallBack, MediaGpsStaticsCallBack, RequstClearJourneyCallBack {
    private static final String logTag = ItineraryFragment.class.getSimpleName();
    private View rootView;
    private Context context;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ItineraryAdapter recordAdapter;
    private TextView calendarButton;
    private View popupView;
    private PopupWindow popupWindow;
    private ItinerCalendarView calendarView;
    private TextView monthMileageText;
    private TextView dayCountText;
    private LinearLayout noDataLayout;
    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor carIcon;
    /**
     * Last accepted car position; both stay 0.0 until onPositionUpdated accepts a fix, and both
     * marker redraw methods read them.
     */
    private double lng;
    private double lat;
    /**
     * Rows handed to the adapter when it is created; each change made here is followed by
     * notifyDataSetChanged so the list matches.
     */
    private List<MediaGpsRecordPageDetail> records = new ArrayList<>();
    /**
     * Rows chosen in selection mode, always drawn from records; entering, cancelling or resetting
     * the mode clears it, and its ids form the delete request.
     */
    private List<MediaGpsRecordPageDetail> selectedRecords = new ArrayList<>();
    /**
     * Dates that have trips in the month last requested; each successful date-list response
     * replaces the whole set, and the calendar popup marks these dates.
     */
    private Set<String> dateSet = new HashSet<>();
    private int pageSize = 20;
    /**
     * Last page number requested. A failed or empty response steps it back by one, so the next
     * load-more asks for the same page again, e.g. pages 1 and 2 loaded, load-more asks for 3,
     * empty reply, pageIndex returns to 2.
     */
    private int pageIndex = 0;
    /**
     * Date used by the last refresh; loadMoreRecords reuses it so that later pages belong to the
     * same day.
     */
    private String currentDate = "";
    private String deviceId = "13007753";
    /**
     * Message code that closes the loading dialog; both record callbacks send it, so the dialog
     * closes on success and on failure.
     */
    public final int messageCloseLoading = 1000;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the callbacks post view work to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageCloseLoading) {
                LoadingDialog.getInstance().closeLoadingDialog();
            }
        }
    };
    /**
     * Bottom bar holding select-all, unselect-all, delete and cancel; shown only while menuVisible
     * is true.
     */
    private View menuLayout;

    /**
     * The arguments bundle stays empty; the fragment reads all its data from the singletons and
     * remote calls.
     */
    public static ItineraryFragment newInstance() {
        ItineraryFragment fragment = new ItineraryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Views are inflated and wired first, and the requests are queued 300 ms later on the current
     * thread's looper, so the callbacks find every view field already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_itinerary_loc, container, false);
        context = getActivity();
        initViews(rootView, savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteApiManager.getInstance().getGpsStatic(CommonUtils.getGpsStaticParam(), ItineraryFragment.this, ItineraryFragment.this);
                // First page with an empty date, which also clears currentDate for later load-more
                // calls.
                loadRecords(true, "");
                requestCurrentMonthDates();
            }
        }, 300);
        return rootView;
    }

    private void initViews(View rootView, Bundle savedInstanceState) {
        View titleLayout = rootView.findViewById(R.id.iv_itinerary_loc_title);
        titleLayout.setOnClickListener(this);
        TextView title = (TextView) rootView.findViewById(R.id.tv_itinerary_loc_title);
        title.setOnClickListener(this);
        String deviceName = BindDevicesManager.getInstance().getDeviceName();
        // Falls back to a fixed title when the bound device has no name.
        title.setText(TextUtils.isEmpty(deviceName) ? "位置行程" : (deviceName));
        bannerView = rootView.findViewById(R.id.cdp_itinerary_banner);
        bannerImage = rootView.findViewById(R.id.iv_itinerary_banner);
        loadBanner();
        rootView.findViewById(R.id.tv_itinerary_loc_device_info).setOnClickListener(this);
        refreshView = rootView.findViewById(R.id.files_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        calendarButton = rootView.findViewById(R.id.tv_itinerary_loc_calendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarPopup();
            }
        });

        listView = rootView.findViewById(R.id.lv_itinerary_loc_list_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In selection mode a tap toggles the row; contains and remove use the equals
                // method of MediaGpsRecordPageDetail.
                if (selectionMode) {
                    MediaGpsRecordPageDetail detail = records.get(position);
                    if (selectedRecords.contains(detail)) {
                        detail.setSelected(false);
                        selectedRecords.remove(detail);
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        records.get(position).setSelected(true);
                        recordAdapter.notifyDataSetChanged();
                        selectedRecords.add(detail);
                    }
                    // Shows unselect-all only when every row is selected, e.g. 3 rows with 3
                    // selected passes true and 3 rows with 2 selected passes false.
                    updateSelectButtons(records.size() == selectedRecords.size());
                } else {
                    // Outside selection mode the tap opens the detail screen with the record and
                    // its GPS point list.
                    start(ItineraryDetailFragment.newInstance(records.get(position), records.get(position).getGpsList()));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // showSelectMenu enters selection mode only when the menu is hidden, so repeated
                // long presses keep the current selection; returning false reports the long click
                // as not consumed.
                showSelectMenu();
                return false;
            }
        });
        recordAdapter = new ItineraryAdapter(context, records);
        listView.setAdapter(recordAdapter);

        monthMileageText = rootView.findViewById(R.id.tv_month_all_mile);
        dayCountText = rootView.findViewById(R.id.tv_itiner_didihu_prompt);
        noDataLayout = rootView.findViewById(R.id.layout_itinerary_loc_location_no_data);
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car);
        mapView = rootView.findViewById(R.id.mapView_itinerary_loc_location);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        BitmapDescriptor iconBlue = BitmapDescriptorFactory.fromResource(R.drawable.icon_blue);
        BitmapDescriptor iconArrow = BitmapDescriptorFactory.fromResource(R.drawable.icon_arrow);
        // Location layer in NORMAL mode, with a custom marker drawn at 0.2 scale and a direction
        // arrow at 0.5 scale.
        MyLocationConfiguration config = new MyLocationConfiguration.Builder(MyLocationConfiguration.LocationMode.NORMAL, true)
                .setArrow(iconArrow)
                .setArrowSize(0.5f)
                .setCustomMarker(iconBlue)
                .setMarkerSize(0.2f)
                .setAnimation(true)
                .setMarkerRotation(false)
                .build();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMyLocationConfiguration(config);
        iconBlue.recycle();

        MapStatus.Builder builder = new MapStatus.Builder();
        // An overlook of 0 keeps the map flat, without tilt.
        builder.overlook(0);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        menuLayout = rootView.findViewById(R.id.itinerary_loc_layout_menu);
        selectAllButton = rootView.findViewById(R.id.tv_itinerary_loc_select_all);
        selectAllButton.setOnClickListener(this);
        unselectAllButton = rootView.findViewById(R.id.tv_itinerary_loc_unselect_all);
        unselectAllButton.setOnClickListener(this);
        rootView.findViewById(R.id.itinerary_loc_menu_delete).setOnClickListener(this);
        rootView.findViewById(R.id.itinerary_loc_menu_cancel).setOnClickListener(this);
    }

    private CdpAdvertisementView bannerView;
    private ImageView bannerImage;

    /**
     * The static image shows until the ad service reports content for the "service_itinerary"
     * space. A non-empty space object list swaps in the banner view, while a failure or an empty
     * list leaves the image showing. Both visibility changes run through runOnUiThread.
     */
    private void loadBanner() {
        bannerView.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
        AdManager.getInstance().fetchSpaceInfo("service_itinerary", new AdManager.AdLoadCallback() {
            @Override
            public void onSuccess2(String spaceCode, SpaceInfo spaceInfo) {
                if (spaceInfo.spaceObjectList != null && spaceInfo.spaceObjectList.size() > 0) {
                    // The space code is set right in the callback, and only the visibility switch
                    // goes to the UI thread.
                    bannerView.updateSpaceCode(spaceCode);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerImage.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onFail2() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setVisibility(View.GONE);
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Builds a new popup and calendar view on every call. Cancel and OK both dismiss and drop the
     * popup, view and calendar references, and the dismiss listener restores the window alpha.
     * onMediaGpsDateListSuccess relies on popupWindow being non-null and showing before it touches
     * calendarView.
     */
    public void showCalendarPopup() {
        popupView = getLayoutInflater().inflate(R.layout.layout_itinerary_calendar_popupwindows, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        calendarView = new ItinerCalendarView(context, popupView);
        // Month buttons in the calendar call OnClick_button, which requests that month's trip
        // dates.
        calendarView.setOnCalendarLeftButtonClickCallBack(ItineraryFragment.this);

        // Marks the dates already loaded; an empty set leaves the calendar unmarked until a date
        // list arrives.
        if (dateSet.size() != 0) {
            calendarView.setSchemeDate(dateSet);
        }

        TextView tv_cancer = popupView.findViewById(R.id.tv_cancer);
        tv_cancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                popupView = null;
                calendarView = null;
            }
        });
        TextView tv_ok = popupView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = calendarView.date;
                // With no day chosen, OK only closes the popup; with a day chosen it refreshes the
                // list for that day, and load-more then keeps that date through currentDate.
                if (!TextUtils.isEmpty(date)) {
                    loadRecords(true, date);
                    LogUtils.v("ItineraryFragment", "选择日期：" + date);
                }
                popupWindow.dismiss();
                popupWindow = null;
                popupView = null;
                calendarView = null;
            }
        });
        // Dims the activity to half alpha while the popup is open.
        setWindowAlpha(getActivity(), 0.5f);
        // With a background, outside touch and focus set, a touch outside the popup or the back
        // key dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(calendarButton, Gravity.BOTTOM, 0, 0);
        // Runs on every dismissal, whether by cancel, OK or an outside touch, and is the only
        // place the alpha goes back to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * An alpha of exactly 1 clears the dim-behind flag, and any other value sets it, e.g. 0.5f
     * dims and 1.0f restores.
     */
    private static void setWindowAlpha(Activity activity, float f) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = f;
        if (f == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void onMediaGpsStaticsSuccess(MediaGpsStaticsAPIEntity entity) {
        // A null result is ignored and the earlier summary text stays.
        if (entity != null)
            handler.post(() -> updateStatics(entity));
    }

    /**
     * Divides the monthly mileage by 1000 and rounds half-up to one decimal, e.g. 12345 gives
     * 12.345 and then 12.3, and 12360 gives 12.36 and then 12.4.
     */
    private void updateStatics(MediaGpsStaticsAPIEntity entity) {
        double lichen = entity.getMonthMileage() / 1000d;
        if (lichen != Double.NaN) {
            lichen = new BigDecimal(lichen).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            monthMileageText.setText(lichen + "");
        }

        // A zero day count leaves the prompt text unchanged; otherwise the text is the prefix
        // string, the count and the day suffix joined.
        if (entity.getTotalDays() != 0) {
            int dayCount = entity.getTotalDays();
            dayCountText.setText(getActivity().getResources().getString(R.string.public_itinerary_ddh_prompt_km) + dayCount + getActivity().getResources().getString(R.string.public_itinerary_day));
        }
    }

    @Override
    public void onMediaGpsRecordSuccess(MediaGpsRecordAPIEntity entity) {
        LogUtils.v(logTag, "onMediaGpsRecordSuccess.......");
        // Closes the loading dialog before it checks the result, so every response path dismisses
        // it.
        handler.sendEmptyMessage(messageCloseLoading);
        // A non-empty page is appended to the rows already loaded. A missing or empty page rolls
        // pageIndex back, and the empty view shows only when no rows are loaded at all. For
        // example, a refresh that finds nothing moves pageIndex from 1 to 0 and shows the empty
        // view.
        if (entity != null && entity.getPagination() != null && entity.getPagination().getList() != null && entity.getPagination().getList().size() != 0) {
            records.addAll(entity.getPagination().getList());
            handler.post(() -> refreshRecordView());
        } else {
            pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
            if (records.size() == 0)
                handler.post(() -> showEmptyView());
        }
    }

    /**
     * Hides both the refresh container and the list, so the no-data layout stands alone.
     */
    private void showEmptyView() {
        refreshView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Chooses between the list and the no-data layout from the current row count.
     */
    private void refreshRecordView() {
        if (records.size() != 0) {
            refreshView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            recordAdapter.notifyDataSetChanged();
        } else {
            refreshView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rollback as an empty page, so the next load-more retries the page that failed.
     */
    @Override
    public void onMediaGpsRecordFailure(int error, String msg) {
        handler.sendEmptyMessage(messageCloseLoading);
        pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
    }

    /**
     * Leaves the previous summary text unchanged.
     */
    @Override
    public void onMediaGpsStaticsFailure(int error, String msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_itinerary_loc_title:
            // The title text and the back icon both go back through the support activity.
            case R.id.iv_itinerary_loc_title:
                if (getActivity() != null)
                    ((ISupportActivity) getActivity()).onBackPressed();
                break;
            case R.id.tv_itinerary_loc_device_info:
                openDeviceInfo();
                break;
            case R.id.itinerary_loc_menu_cancel:
                cancelSelection();
                break;
            case R.id.itinerary_loc_menu_delete:
                // Deleting with nothing selected only shows a toast; this guard keeps
                // requestClearJourney from running with an empty selection.
                if (selectedRecords.size() < 1) {
                    Toast.makeText(getContext(), "未选中任何行程", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDeleteConfirm();
                break;
            case R.id.itinerary_loc_menu_select:
                // Chooses the action from whichever of the two buttons is showing: a visible
                // select-all means not every row is selected yet.
                if (selectAllButton.getVisibility() == View.VISIBLE)
                    selectAll(true);
                else
                    selectAll(false);
                break;
            case R.id.tv_itinerary_loc_select_all:
                selectAll(true);
                break;
            case R.id.tv_itinerary_loc_unselect_all:
                selectAll(false);
                break;
        }
    }

    private void openDeviceInfo() {
        start(ItineraryDeviceInfoFragment.newInstance());
    }

    /**
     * Pages are 1-based. A refresh clears the list and resets the counter to 0, and the increment
     * below makes the first request page 1. Each load-more asks for the next page, e.g. refresh
     * gives 1, then 2, then 3. The date is passed through as given. Pull-to-refresh passes "",
     * and load-more reuses the date of the last refresh.
     */
    private void loadRecords(boolean isRefresh, String date) {
        // Clearing and notifying before the request empties the list on screen at once, so stale
        // rows never mix with the new first page.
        if (isRefresh) {
            records.clear();
            recordAdapter.notifyDataSetChanged();
            pageIndex = 0;
            currentDate = date;
        }
        pageIndex = pageIndex + 1;
        // The dialog is shown only while attached to an activity; messageCloseLoading closes it
        // when either record callback arrives.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance().showLoadingDialog("正在获取行程数据中....");
                }
            });
        // The page number and size are sent as decimal strings.
        RemoteApiManager.getInstance().getMediaGpsRecoid(date, pageIndex + "", pageSize + "", this, this);
    }

    /**
     * Asks for the current year and month, formatted as yyyy-MM, so the calendar can mark the days
     * that have trips.
     */
    private void requestCurrentMonthDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        String searchDate = format.format(new Date());
        LogUtils.d(logTag, "requestMediaGpsDateList1,searchDate=" + searchDate);
        RemoteApiManager.getInstance().getMediaGpsDateList(searchDate, this, this);
    }

    /**
     * The month string from the calendar is passed on unchanged; the result lands in
     * onMediaGpsDateListSuccess.
     */
    private void requestDateList(String date) {
        LogUtils.d(logTag, "requestMediaGpsDateList2,searchDate=" + date);
        RemoteApiManager.getInstance().getMediaGpsDateList(date, this, this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadMoreRecords();
        refreshView.postDelayed(() -> finishLoadMore(), 500);
    }

    private void finishLoadMore() {
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshRecords();
        refreshView.postDelayed(() -> finishRefresh(), 500);
    }

    private void finishRefresh() {
        refreshView.onHeaderRefreshComplete();
    }

    private void refreshRecords() {
        loadRecords(true, "");
    }

    private void loadMoreRecords() {
        loadRecords(false, currentDate);
    }

    /**
     * Position callbacks are registered only while resumed, so marker redraws never run while
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(logTag);
        mapView.onResume();
        CarPositionTracker.getInstance().addCallback(this);
    }

    @Override
    public void onPause() {
        // Unregisters before pausing the map view, so no marker update is queued for a paused map.
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
        CarPositionTracker.getInstance().removeCallback(this);
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The location layer is turned off before the map view is destroyed.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Handler for the cancel button that does nothing itself.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    /**
     * Asks for confirmation; only the positive button starts the delete request.
     */
    private void showDeleteConfirm() {
        GlDialog.Builder multiButtonDialogBuilder = new GlDialog.Builder(getContext())
                .setMessage("删除行程记录后不可恢复，确认删除？")
                .setNegativeButton(R.string.public_menu_cancel, ItineraryFragment::ignoreDialogClick)
                .setPositiveButton(R.string.public_menu_confirm, this::onDeleteConfirmed)
                .setCanceledOnTouchOutside(true);
        GlDialog dialog = multiButtonDialogBuilder.buildConfirmDialog();
        dialog.show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        requestClearJourney();
    }

    /**
     * Joins the selected ids with commas and drops the trailing comma, e.g. ids 5 and 9 give
     * "5,9," and then "5,9". It needs at least one selected row, since an empty builder would make
     * the substring end -1.
     */
    private void requestClearJourney() {
        StringBuilder sb = new StringBuilder();
        for (MediaGpsRecordPageDetail detail : selectedRecords) {
            sb.append(detail.getId());
            sb.append(",");
        }
        LogUtils.v(logTag, "requstClearJourney jourid=" + sb + "  ***jourid.length()=" + sb.length());
        String deleteId = sb.substring(0, sb.length() - 1);
        LogUtils.v(logTag, "requstClearJourney jourid2=" + deleteId);
        LoadingDialog.getInstance().showLoadingDialog("");
        // The delete request also carries the bound device's type id.
        RemoteApiManager.getInstance().requstClearJourney(deleteId, BindDevicesManager.getInstance().getDeviceTypeId(), this, this);
    }

    @Override
    public void onRequestClearJourneySuccess() {
        LoadingDialog.getInstance().closeLoadingDialog();
        ToastHelper.showShortText("删除成功");
        for (MediaGpsRecordPageDetail detail : selectedRecords) {
            if (records.contains(detail))
                records.remove(detail);
        }
        selectedRecords.clear();
        recordAdapter.notifyDataSetChanged();
        resetSelection();
        LogUtils.v(logTag, "onRequestClearJourneySuccess :");
        RemoteApiManager.getInstance().getGpsStatic(CommonUtils.getGpsStaticParam(), this, this);
        loadRecords(true, "");
        hideSelectMenu();
    }

    @Override
    public void onRequestClearJourneyFailure(int error, String msg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        LogUtils.v(logTag, "onRequestClearJourneyFailure :" + msg);
        ToastHelper.showShortText(msg);
        hideSelectMenu();
    }

    @Override
    public void onPositionUpdated(boolean positionValid, double latitude, double longitude, String address) {
        if (Math.abs(latitude) > 0.1 && Math.abs(longitude) > 0.1) {
            if (this.lat != latitude || this.lng != longitude) {
                this.lat = latitude;
                this.lng = longitude;
                handler.post(() -> refreshCarMarker());
            }
        }
    }

    @Override
    public void onPositionCleared() {
    }

    private void refreshCarMarker() {
        updateCarLocation(lat, lng);
    }

    @Override
    public void onAddressUpdated(String name, String formattedAddress) {
        if (!TextUtils.isEmpty(name)) {
            handler.post(() -> updateCarMarkerByName(name));
        }
    }

    private void updateCarMarkerByName(String name) {
        updateCarMarker(name, this.lat, this.lng);
    }

    /**
     * Clearing the map first keeps exactly one overlay. The marker uses a label bitmap, and the
     * camera centres on the converted point at zoom 18.
     */
    private void updateCarMarker(String address, double latitude, double longitude) {
        baiduMap.clear();
        LogUtils.d(logTag, "updateCarMarker,name=" + address + ",lat=" + latitude + ",lng=" + longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(convertCoordinate(latitude, longitude))
                .icon(createCarMarkerIcon(address)).zIndex(9);
        baiduMap.addOverlay(markerOptions);
        LatLng cenpt = convertCoordinate(latitude, longitude);
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        mapStatusBuilder.target(cenpt).zoom(18f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
    }

    /**
     * Same steps as updateCarMarker but with the plain car icon and a draggable marker; a later
     * call of either method replaces the marker.
     */
    private void updateCarLocation(double latitude, double longitude) {
        baiduMap.clear();
        LogUtils.d(logTag, "updateCarLocation,lat=" + latitude + ",lng=" + longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(convertCoordinate(latitude, longitude))
                .icon(carIcon).zIndex(9).draggable(true);
        baiduMap.addOverlay(markerOptions);
        LatLng cenpt = convertCoordinate(latitude, longitude);
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        mapStatusBuilder.target(cenpt).zoom(18f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
    }

    /**
     * Inflates the label layout with the application context, pads the address with spaces on both
     * sides and renders the view into a bitmap descriptor.
     */
    private BitmapDescriptor createCarMarkerIcon(String address) {
        View markView = LayoutInflater.from(AiCarApplication.getConext()).inflate(R.layout.layout_map_mark, null);
        TextView markNameTv = markView.findViewById(R.id.baidumap_custom_text);
        markNameTv.setText("   " + address + "  ");
        BitmapDescriptor markMap = BitmapDescriptorFactory.fromView(markView);
        return markMap;
    }

    /**
     * Guards showSelectMenu so that entering selection mode happens once per showing of the menu.
     */
    private boolean menuVisible = false;
    private TextView selectAllButton;
    private TextView unselectAllButton;

    private void hideSelectMenu() {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
    }

    private void showSelectMenu() {
        if (!menuVisible) {
            menuVisible = true;
            // Brought to the front so the bar draws above the list and the map.
            menuLayout.bringToFront();
            menuLayout.setVisibility(View.VISIBLE);
            enterSelectionMode();
        }
    }

    /**
     * Decides whether a row tap toggles selection or opens the detail screen.
     */
    private boolean selectionMode = false;

    /**
     * Starts with nothing selected and switches the adapter to edit mode.
     */
    public void enterSelectionMode() {
        selectionMode = true;
        selectedRecords.clear();
        for (MediaGpsRecordPageDetail n : records) {
            n.selected = false;
        }
        recordAdapter.setEditMode(true);
    }

    /**
     * Equals resetSelection plus hiding the bar; used by the cancel button.
     */
    public void cancelSelection() {
        hideSelectMenu();
        selectionMode = false;
        selectedRecords.clear();
        for (MediaGpsRecordPageDetail n : records) {
            n.selected = false;
        }
        recordAdapter.setEditMode(false);
    }

    /**
     * With no rows it returns at once and the buttons stay as they are. Selecting all skips rows
     * already present, so selectedRecords never holds duplicates.
     */
    public void selectAll(boolean all) {
        if (records.size() < 1)
            return;
        if (all) {
            for (MediaGpsRecordPageDetail n : records) {
                n.selected = true;
                recordAdapter.notifyDataSetChanged();
                if (!selectedRecords.contains(n))
                    selectedRecords.add(n);
            }
            updateSelectButtons(true);
        } else {
            for (MediaGpsRecordPageDetail n : records) {
                n.selected = false;
                recordAdapter.notifyDataSetChanged();
            }
            selectedRecords.clear();
            updateSelectButtons(false);
        }
    }

    /**
     * Same as cancelSelection but leaves the bar visible; the delete-success path hides the bar
     * separately.
     */
    public void resetSelection() {
        selectionMode = false;
        selectedRecords.clear();
        for (MediaGpsRecordPageDetail n : records) {
            n.selected = false;
        }
        recordAdapter.setEditMode(false);
    }

    /**
     * Exactly one of the two buttons is visible after each call.
     */
    public void updateSelectButtons(boolean all) {
        if (all) {
            unselectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        } else {
            unselectAllButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaGpsDateListSuccess(MediaGpsDateListEntity entity) {
        LogUtils.d(logTag, "onMediaGpsDateListSuccess,entity=" + entity);
        // A null entity keeps the old dates. A non-null entity with a missing or empty list clears
        // them.
        if (entity != null) {
            dateSet.clear();

            List<String> list = entity.getDateList();
            if (list != null && list.size() > 0) {
                dateSet.addAll(list);
            }
        }
        // Pushes the new dates into the calendar only while the popup is open; an outside-touch
        // dismissal leaves calendarView set, but isShowing is then false.
        if (popupWindow != null && popupWindow.isShowing()) {
            calendarView.setSchemeDate(dateSet);
            calendarView.updateMonthPageView();
        }
    }

    @Override
    public void onMediaGpsDateListFailure(int error, String msg) {
        LogUtils.d(logTag, "onMediaGpsDateListFailure,errorMsg=" + msg);
    }

    @Override
    public void OnClick_button(String current_month) {
        LogUtils.v(logTag, "OnClick_button is click ,current month is = " + current_month);
        requestDateList(current_month);
    }

    // 转换
    private LatLng convertCoordinate(double lat, double lng) {
        // Converts from the COMMON coordinate type to the map's own; if conversion throws, the
        // unconverted point is returned.
        LatLng result = new LatLng(lat, lng);
        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(result);
        try {
            result = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
