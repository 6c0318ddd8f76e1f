/*
 * Two-pane picker. Provinces load from AccountManager on start, the first province's cities load
 * automatically, and tapping a province reloads the city pane. Tapping a city returns province and
 * city names and ids in a RESULT_OK intent and closes the screen. The activity itself is the
 * callback for both list requests; each request shows the shared LoadingDialog, which the matching
 * success or failure callback closes. The incoming city extra only decides which city row gets a
 * tick.
 */
package com.branefen.aicar.ui.activity.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.person.CityEntity;
import com.branefen.libaccount.http.entity.person.CityEntityItem;
import com.branefen.libaccount.http.entity.person.ProvinceEntity;
import com.branefen.libaccount.http.entity.person.ProvinceEntityItem;
import com.branefen.libaccount.http.inface.person.GetCityListCallBack;
import com.branefen.libaccount.http.inface.person.GetProviceListCallBack;

import java.util.List;

public class MineUserCityActivity extends AppCompatActivity implements GetCityListCallBack, GetProviceListCallBack {

    /**
     * Stays 0 until provinces load. The first province loaded automatically sets it and
     * provincename1, so a city picked straight away returns that province.
     */
    private int provinceId = 0;
    /**
     * Holds the bare province name. It and selectedProvinceName are always set to the same value;
     * the 市 or 省 suffix is added only when the result is built.
     */
    private String provinceName;
    private String selectedCity;
    private String selectedProvinceName;
    private ListView provinceListView;
    private ListView cityListView;
    private LinearLayout cityLayout;
    private FrameLayout cityContainer;
    /**
     * Index of the highlighted province row. It starts at 0, so the first row shows as selected
     * before any tap, matching the province whose cities load first.
     */
    private int selectedProvincePosition;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    /**
     * Both lists are replaced by the success callbacks and stay null until then. The adapters
     * report zero rows while a list is null.
     */
    private List<ProvinceEntityItem> provinceList;
    private List<CityEntityItem> cityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 当前已选城市，用于在城市列表中打钩
        selectedCity = getIntent().getStringExtra("city");

        setContentView(R.layout.activity_mine_user_city);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initViews();
    }

    private void onBackClick(View view) {
        finish();
    }

    public void initViews() {
        findViewById(R.id.ll_return_view).setOnClickListener(view -> onBackClick(view));
        TextView titleView = findViewById(R.id.tv_common_title_name);
        titleView.setText("选择城市");

        cityContainer = findViewById(R.id.traffic_city_lay);
        provinceListView = findViewById(R.id.traffic_peccancy_province_ls);
        provinceAdapter = new ProvinceAdapter();
        provinceListView.setAdapter(provinceAdapter);
        // The visible highlight is drawn by ProvinceAdapter from selectedProvincePosition, not
        // from the list's checked state.
        provinceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        cityLayout = findViewById(R.id.traffic_peccancy_city_lay);
        cityListView = findViewById(R.id.traffic_peccancy_city_ls);
        cityAdapter = new CityAdapter();
        cityListView.setAdapter(cityAdapter);
        provinceListView.setOnItemClickListener(provinceItemClickListener);
        cityListView.setOnItemClickListener(cityItemClickListener);
        // Loading starts only after both adapters exist, because the callbacks call
        // notifyDataSetChanged on them.
        loadProvinces();
    }

    AdapterView.OnItemClickListener provinceItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Records the tapped province before requesting its cities, so a city tapped later is
            // paired with it. The notify call at the end moves the highlight to the new row.
            selectedProvincePosition = position;
            provinceName = provinceList.get(position).getProvince();
            provinceId = provinceList.get(position).getPid();
            selectedProvinceName = provinceList.get(position).getProvince();
            loadCities(String.valueOf(provinceList.get(position).getPid()));
            provinceAdapter.notifyDataSetChanged();
        }
    };



    /**
     * Exact match against five fixed names. Any other value, including null, gives false, which
     * picks the 省 suffix.
     */
    private boolean isMunicipality(String name) {
        return "北京".equals(name) || "北京省".equals(name) || "上海".equals(name) || "天津".equals(name) || "重庆".equals(name);
    }


    AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Intent mIntent = new Intent();
            // Both branches put the same extras apart from the suffix. For example, provinceName
            // 上海 returns provincename 上海市, while 广东 would return 广东省. provincename1 carries the
            // bare name in both cases.
            if (isMunicipality(provinceName)) {
                mIntent.putExtra("provincename", provinceName + "市");
                mIntent.putExtra("provinceId", provinceId);
                mIntent.putExtra("provincename1", selectedProvinceName);
                mIntent.putExtra("cityname", cityList.get(position).getCity());
                mIntent.putExtra("cityId", cityList.get(position).getCid());
            } else {
                mIntent.putExtra("provincename", provinceName + "省");
                mIntent.putExtra("provinceId", provinceId);
                mIntent.putExtra("provincename1", selectedProvinceName);
                mIntent.putExtra("cityname", cityList.get(position).getCity());
                mIntent.putExtra("cityId", cityList.get(position).getCid());
            }

            // 设置结果，并进行传送
            MineUserCityActivity.this.setResult(RESULT_OK, mIntent);
            // Finishing right after setting the result means each launch returns at most one city,
            // which the caller reads in onActivityResult.
            MineUserCityActivity.this.finish();

        }
    };

    public void loadProvinces() {
        LoadingDialog.getInstance().showLoadingDialog("获取省份中...");
        AccountManager.getInstance().getProviceList(this, this);
    }

    /**
     * Clearing and refreshing first empties the city pane while the request is pending, so cities
     * of the previous province can't be seen or tapped in the meantime.
     */
    public void loadCities(String provinceId) {
        LoadingDialog.getInstance().showLoadingDialog("获取城市中...");
        if (cityList != null) {
            cityList.clear();
        }
        cityAdapter.notifyDataSetChanged();
        AccountManager.getInstance().getCityList(provinceId, this, this);
    }

    /**
     * Reads the activity's provinceList and selectedProvincePosition directly. getItem and
     * getItemId both just return the position.
     */
    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (provinceList == null)
                return 0;
            return provinceList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup arg2) {
            final ProvinceViewHolder holder;
            // Rows are recycled. A view is inflated and a holder attached only when converView is
            // null; otherwise the stored holder is reused. Every row field must therefore be set
            // below to overwrite the old state.
            if (converView == null) {
                holder = new ProvinceViewHolder();
                converView = LayoutInflater.from(MineUserCityActivity.this)
                        .inflate(R.layout.trafficpeccancycity, arg2, false);
                holder.nameView = converView.findViewById(R.id.textView1);
                holder.dividerView = converView.findViewById(R.id.province_view);
                converView.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) converView.getTag();
            }
            // 当前点击的省份，是否已选中
            if (selectedProvincePosition == position) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(Color.parseColor("#e22626"));
            } else {
                holder.dividerView.setVisibility(View.INVISIBLE);
                holder.nameView.setTextColor(getResources().getColor(R.color.public_color_464757));
            }
            // Concatenating with an empty string turns a null province name into the text null
            // instead of passing null to setText.
            holder.nameView.setText(provinceList.get(position).getProvince() + "");
            return converView;
        }

        class ProvinceViewHolder {
            private TextView nameView;
            private View dividerView;
        }

    }

    /**
     * Same recycling pattern over cityList. The tick comes from comparing names with selectedCity,
     * so it appears in any province whose list has a city of that name.
     */
    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (cityList == null)
                return 0;
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup arg2) {
            final CityViewHolder holder;
            if (converView == null) {
                holder = new CityViewHolder();
                converView = LayoutInflater.from(MineUserCityActivity.this)
                        .inflate(R.layout.trafficpeccancycityitem, arg2, false);
                holder.nameView = converView.findViewById(R.id.traffic_city_tx);
                holder.iconView = converView.findViewById(R.id.traffic_city_img);
                converView.setTag(holder);
            } else {
                holder = (CityViewHolder) converView.getTag();
            }
            String cityNameString = cityList.get(position).getCity();
            holder.nameView.setText(cityNameString);
            // 当前点击的城市是否已选中;如果是就打钩
            if (cityNameString.equals(selectedCity)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            return converView;
        }

        class CityViewHolder {
            private ImageView iconView;
            private TextView nameView;
        }
    }

    private void showToast(String toastString) {
        ToastHelper.showLongText(this, toastString);
    }

    @Override
    public void onGetCityListSuccess(CityEntity result) {
        // The container is shown even when the result has no list. In that case cityList stays as
        // loadCities left it, already cleared.
        LoadingDialog.getInstance().closeLoadingDialog();
        cityContainer.setVisibility(View.VISIBLE);
        if (result.getResults() != null) {
            cityList = result.getResults();
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetCityListFailure(int errorCode, String errorMessage) {
        LoadingDialog.getInstance().closeLoadingDialog();
        showToast("加载失败，请重试!");
        // On failure the whole city area is hidden until a later successful city load shows it
        // again.
        cityContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onGetProviceListSuccess(ProvinceEntity result) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // getResults may be null. The adapter treats that as no rows, and the else branch hides
        // the city area.
        provinceList = result.getResults();
        if (provinceList != null && provinceList.size() > 0) {
            // Gives provincename, provinceId and provincename1 values from the first province, so a
            // city tapped before any province tap still has a province.
            if (TextUtils.isEmpty(provinceName)) {
                provinceName = provinceList.get(0).getProvince();
                provinceId = provinceList.get(0).getPid();
                selectedProvinceName = provinceList.get(0).getProvince();
            }
            cityContainer.setVisibility(View.VISIBLE);
            // Cities load for the first province, matching the default highlight at index 0.
            loadCities(String.valueOf(provinceList.get(0).getPid()));
        } else {
            cityContainer.setVisibility(View.INVISIBLE);
        }
        // Refreshed on every branch so the province pane reflects the new provinceList, even when
        // it is empty or null.
        provinceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetProviceListFailure(int errorCode, String errorMessage) {
        // A province failure also hides the city area, leaving only the toast.
        LoadingDialog.getInstance().closeLoadingDialog();
        showToast("加载失败，请重试!");
        cityContainer.setVisibility(View.INVISIBLE);
    }
}
