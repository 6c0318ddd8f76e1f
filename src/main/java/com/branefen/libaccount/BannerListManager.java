/*
 * Fetches banner lists over HTTP and stores parts of them. Boot banners feed two MMKV splash keys,
 * car and home banners are appended to one in-memory list, and batch banners replace the list that
 * getBannersIntelligent returns. requestBannerList and requestBannerBatchList each subscribe to a
 * GET and, on code 0, pass the data to setupBannerList or setupBannerBatchList before calling the
 * caller's callback. updateBanners issues the boot and batch requests with this manager as
 * callback, whose two methods do nothing. The two requests are independent, so their results may
 * arrive in either order.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.ads.SmartBannerEntity;
import com.branefen.libaccount.http.entity.ads.SmartBannerItemEntity;
import com.branefen.libaccount.http.entity.ads.SmartBannerListEntity;
import com.branefen.libaccount.http.inface.ads.SmartBannerCallBack;

import java.util.ArrayList;
import java.util.List;

import rxhttp.RxHttp;

public class BannerListManager implements SmartBannerCallBack {

    private final String TAG = BannerListManager.class.getSimpleName();
    /**
     * Type 4 marks boot banners that feed the splash keys; types 1 and 2 are appended to
     * bannersIntelligent.
     */
    private final int BANNER_TYPE_BOOT = 4;
    private final int BANNER_TYPE_CAR = 1;
    private final int BANNER_TYPE_HOME = 2;

    public static final BannerListManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Filled only by type 1 and 2 responses and only ever appended to, so repeating those requests
     * accumulates items, duplicates included.
     */
    private List<SmartBannerItemEntity> bannersIntelligent = new ArrayList<>();
    private List<SmartBannerItemEntity> bannersBatchIntelligent = new ArrayList<>();

    public List<SmartBannerItemEntity> getBannersIntelligent() {
        // Returns the batch list, not bannersIntelligent, as the live reference, so callers see
        // later replacements.
        return bannersBatchIntelligent;
    }

    /**
     * bannerCallBack is called on every outcome and so must not be null; bannerType is sent as its
     * decimal string, for example 4 becomes "4".
     */
    public void requestBannerList(int bannerType, SmartBannerCallBack bannerCallBack) {
        RxHttp.get(HttpConst.SERVER_HTTPS_ADDRESS)
                .addAll(RxHttpManager.getBannerParams(String.valueOf(bannerType)))
                .asClass(SmartBannerEntity.class)
                .subscribe(bannerData -> {
                    if (bannerData.getCode() == 0) {
                        // Stored data is updated before the callback runs, so a callback reading
                        // the lists or splash keys sees the new values.
                        setupBannerList(bannerData.getData(), bannerType);
                        bannerCallBack.onSmartBannerSuccess(bannerData.getData());
                    } else {
                        bannerCallBack.onSmartBannerFailure(bannerData.getCode(), bannerData.getMessage());
                    }
                    LogUtils.d(TAG, "glsx.accounts.smart.banneres 请求成功返回：" + bannerData.toString());

                }, throwable -> {
                    // Any transport or parse error is reported as code -1001.
                    bannerCallBack.onSmartBannerFailure(-1001, "服务器异常");
                    LogUtils.d(TAG, "glsx.accounts.smart.banneres 请求失败" + "throwable =" + throwable.getMessage());
                });
    }

    /**
     * Both overrides are empty, so the requests made by updateBanners only leave their effect in
     * the stored lists and splash keys.
     */
    @Override
    public void onSmartBannerFailure(int i, String message) {

    }

    @Override
    public void onSmartBannerSuccess(SmartBannerListEntity data) {

    }

    public void updateBanners() {

        // Only the boot type and the batch list are requested here; types 1 and 2 are filled only
        // when a caller passes them to requestBannerList.
        requestBannerList(BANNER_TYPE_BOOT, this);


        // setupBannerBatchList replaces the old items only when the response has data.
        requestBannerBatchList(this);

    }

    public void requestBannerBatchList(SmartBannerCallBack bannerCallBack) {
        RxHttp.get(HttpConst.SERVER_HTTPS_ADDRESS)
                .addAll(RxHttpManager.getBannerBatchParams())
                .asClass(SmartBannerEntity.class)
                .subscribe(bannerData -> {
                    if (bannerData.getCode() == 0) {
                        setupBannerBatchList(bannerData.getData());
                        bannerCallBack.onSmartBannerSuccess(bannerData.getData());
                    } else {
                        bannerCallBack.onSmartBannerFailure(bannerData.getCode(), bannerData.getMessage());
                    }
                    LogUtils.d(TAG, "glsx.accounts.smart.banneres.batch 请求成功返回：" + bannerData.toString());

                }, throwable -> {
                    bannerCallBack.onSmartBannerFailure(-1001, "服务器异常");
                    LogUtils.d(TAG, "glsx.accounts.smart.banneres.batch 请求失败" + "throwable =" + throwable.getMessage());
                });
    }

    private void setupBannerBatchList(SmartBannerListEntity data) {

        if (null == data) {
            return;
        }
        List<SmartBannerItemEntity> bannerlistData = data.getData();
        if (null == bannerlistData || bannerlistData.size() <= 0) {
            LogUtils.d(TAG, "setupBannerBatchList  size= 0|data == null");
            return;
        }

        // The list is replaced rather than appended to: a response of 3 items after one of 5
        // leaves exactly 3.
        bannersBatchIntelligent.clear();
        bannersBatchIntelligent.addAll(bannerlistData);

        LogUtils.d(TAG, "setupBannerBatchList banner size=" + bannersBatchIntelligent.size());

    }

    /**
     * A null data object changes nothing. An empty boot banner list clears both splash
     * keys.
     */
    private void setupBannerList(SmartBannerListEntity data, int bannerIndex) {

        if (null == data) {
            return;
        }
        List<SmartBannerItemEntity> bannerlistData = data.getData();
        if (null == bannerlistData || bannerlistData.size() <= 0) {
            // For types 1 and 2 an empty response leaves bannersIntelligent unchanged.
            if (BANNER_TYPE_BOOT == bannerIndex) {
                MmkvStore.putString("SPLASH_IMAGE_PATH", "");
                MmkvStore.putString("SPLASH_IMAGE_LINK", "");
            }
            LogUtils.d(TAG, "setupBannerList bannerId=" + bannerIndex + ",size= 0|data == null");
            return;
        }

        LogUtils.d(TAG, "setupBannerList bannerId=" + bannerIndex + ",size=" + bannerlistData.size());

        // A type other than 1, 2 or 4 is only logged.
        if ((BANNER_TYPE_CAR == bannerIndex) || (BANNER_TYPE_HOME == bannerIndex)) {

            bannersIntelligent.addAll(bannerlistData);

        } else if (BANNER_TYPE_BOOT == bannerIndex) {

            // Keep the first banner that has an image as the splash screen
            for (SmartBannerItemEntity b : bannerlistData) {
                // Null items and items with an empty image are skipped; for items [null, image "",
                // image "a.png"] the third is stored, and if no item has an image the splash keys
                // keep their earlier values.
                if (null != b) {
                    String imgUrl = b.getBannerImag();
                    if (!TextUtils.isEmpty(imgUrl)) {

                        MmkvStore.putString("SPLASH_IMAGE_PATH", imgUrl);
                        // The link is stored as is, with no emptiness check like the one applied
                        // to the image.
                        MmkvStore.putString("SPLASH_IMAGE_LINK", b.getBannerLink());

                        break;
                    }
                }
            }

        }

        LogUtils.d(TAG, "setupBannerList bannersIntelligent size=" + bannersIntelligent.size());

    }

    /**
     * The holder class is initialized on the first getInstance call, creating the single instance
     * lazily.
     */
    private static class Holder {
        private static final BannerListManager INSTANCE = new BannerListManager();
    }
}
