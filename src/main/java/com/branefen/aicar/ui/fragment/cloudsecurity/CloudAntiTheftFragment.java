/*
 * Shows the saved cloud anti-theft settings fetched through AccountManager, lets each be switched
 * on or off, and opens CloudAntiTheftAddFragment with REQ_CODE to add or edit one.
 * onFragmentResult reloads the whole list after an add and removes the row at selectedPosition
 * after a delete. Each row is held in a MediaInfo whose generic fields carry the schedule values;
 * loadCloudSecurityList sets that mapping and onItemClick reads it back.
 */
package com.branefen.aicar.ui.fragment.cloudsecurity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.CloudSecurityListAdapter;
import com.branefen.aicar.model.MediaInfo;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.cloudsecutiry.CloudSecurityListItemEntity;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecurityListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.CloudSecuritySwitchCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 云视频防盗Fragment
 */
public class CloudAntiTheftFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudSecurityListAdapter.OnSwitchChangedListener {

    private final String TAG = CloudAntiTheftFragment.class.getSimpleName();
    private View rootView;
    private Context context;
    private ListView listView;
    /**
     * The same list instance backs securityAdapter, so it is changed in place and then the adapter
     * is notified.
     */
    private List<MediaInfo> items;
    private LinearLayout promptLayout;
    private CloudSecurityListAdapter securityAdapter;


    /**
	 *  防盗设置请求码
	 */
	private static final int REQ_CODE = 100;
    /**
     * Row opened for editing. It is -1 when the add button opened the editor, so a later delete
     * result removes no row.
     */
    private int selectedPosition;

    public static CloudAntiTheftFragment newInstance() {
        CloudAntiTheftFragment fragment = new CloudAntiTheftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cloud_anti_theft, container, false);
        context = getContext();
        bindViews(rootView);
        // setupAdapter must run before the request, because the success callback fills items and
        // notifies securityAdapter.
        setupAdapter();
        loadCloudSecurityList();
        return rootView;
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.iv_back_cloud_anti_theft).setOnClickListener(this);
        rootView.findViewById(R.id.tv_back_cloud_anti_theft).setOnClickListener(this);
        rootView.findViewById(R.id.btn_look_video_down).setOnClickListener(this);

        listView = rootView.findViewById(R.id.lv_cloud_anti_theft);
        listView.setOnItemClickListener(this);

        promptLayout = rootView.findViewById(R.id.layout_cloud_anti_theft_prompt);
    }

    public void setupAdapter() {

        items = new ArrayList<>();
        securityAdapter = new CloudSecurityListAdapter(context, items);
        listView.setAdapter(securityAdapter);
        securityAdapter.setOnSwitchChangedListener(this);
    }


    /**
     * 获取防盗设置列表
     */
    private void loadCloudSecurityList() {
        // The success path replaces the rows only when the response is non-null and non-empty. An
        // empty response leaves the current rows and the prompt unchanged, and the failure
        // callback does nothing.
        AccountManager.getInstance().getCloudSecurityList(new CloudSecurityListCallBack() {
            @Override
            public void onRequestCloudSecurityListSuccess(ArrayList<CloudSecurityListItemEntity> listItemEntities) {

                if (null == listItemEntities) {
                    return;
                }
                LogUtils.d(new Object[]{TAG, "getCloudSecurityList,success=" + listItemEntities.toString()});
                if (listItemEntities.size() > 0) {
                    items.clear();
                    MediaInfo security = null;
                    for (CloudSecurityListItemEntity entity : listItemEntities) {
                        // Field mapping: name holds the start time, path the end time, label the
                        // group, url the weekday string, and selected is true when enable is "Y"
                        // in any case.
                        security = new MediaInfo();
                        security.name = entity.getStartTime();
                        security.path = entity.getEndTime();
                        security.label = entity.getGroup();
                        security.url = entity.getWeekDayStr();
                        security.selected = "Y".equalsIgnoreCase(entity.getEnable());
                        items.add(security);
                    }
                    if (items.size() > 0) {
                        // The empty-list prompt is hidden once at least one row exists.
                        setPromptVisibility(View.GONE);
                        securityAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onRequestCloudSecurityListFailure(int errorCode, String errorMsg) {
            }
        }, this);
    }


    private void setPromptVisibility(int visibility) {
        promptLayout.setVisibility(visibility);
    }


    /**
     * 接收从CloudAntiTheftAddFragment返回的数据
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A -1 result code matches what the add fragment sets on success. Other request codes,
        // result codes or a null bundle are ignored.
        if(REQ_CODE == requestCode && -1 == resultCode && null != data) {
            String action = data.getString("action");
            LogUtils.d(new Object[]{TAG, "onFragmentResult,action=" + action});
            if ("add".equalsIgnoreCase(action)) {   //保存防盗触发
                // An add reloads the full list instead of inserting locally. This also refreshes
                // an edited row's values.
                loadCloudSecurityList();
            } else if ("delete".equalsIgnoreCase(action)) { //删除防盗触发
                String group = data.getString("CS_Group");
                // Skips removal when the editor was opened from the add button (-1) or the
                // position no longer fits the list.
                if (-1 == selectedPosition || selectedPosition >= items.size()) {
                    return;
                }
                items.remove(selectedPosition);
                securityAdapter.notifyDataSetChanged();
                if (items.size() < 1) {
                    setPromptVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_back_cloud_anti_theft == v.getId() || R.id.tv_back_cloud_anti_theft == v.getId()) {
            if (null != getActivity()) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        } else if (R.id.btn_look_video_down == v.getId()) {        //跳转到防盗设置页面
            // A new entry defaults to 21:00 to 08:00 every day with no group, so the editor hides
            // its delete button.
            selectedPosition = -1;
            Bundle bundle = new Bundle();
            bundle.putString("CS_StartTime", "21:00");
            bundle.putString("CS_EndTime", "08:00");
            bundle.putString("CS_DayOfWeek", "1,2,3,4,5,6,7");
            startForResult(CloudAntiTheftAddFragment.newInstance(bundle), REQ_CODE);
        }
    }


    /**
     * 防盗设置开关监听
     * @param position 防盗设置条目位置
     * @param isChecked 是否启用设置参数
     */
    @Override
    public void onSwitchChanged(int position, boolean isChecked) {

        MediaInfo security = null;
        // A position beyond the list, or a row with an empty group, sends no request. Both switch
        // callbacks are empty.
        if (position < items.size()) {
            security = items.get(position);
        }

        String group = null == security ? null : security.label;
        if (TextUtils.isEmpty(group)) {
            return;
        }

        AccountManager.getInstance().switchCloudSecurity(isChecked, group, new CloudSecuritySwitchCallBack() {
            @Override
            public void onRequestCloudSecuritySwitchSuccess() {
            }

            @Override
            public void onRequestCloudSecuritySwitchFailure(int errorCode, String errorMsg) {
            }
        }, this);
    }

    /**
     * 跳转编辑防盗设置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Remembered so a later delete result removes this row. The row's values are sent under
        // the same keys that the editor's readArguments reads.
        selectedPosition = position;
        MediaInfo security = items.get(position);
        String startTime = security.name;
        String endTime = security.path;
        String dayOfWeek = security.url;
        String group = security.label;

        Bundle bundle = new Bundle();
        bundle.putString("CS_StartTime", startTime);
        bundle.putString("CS_EndTime", endTime);
        bundle.putString("CS_DayOfWeek", dayOfWeek);
        bundle.putString("CS_Group", group);
        startForResult(CloudAntiTheftAddFragment.newInstance(bundle), REQ_CODE);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
