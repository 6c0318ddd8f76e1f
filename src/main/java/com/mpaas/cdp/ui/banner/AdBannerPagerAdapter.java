/*
 * Builds one banner page per item, choosing a picture, Lottie or web view through AdContent by the
 * item's content type. Views removed by destroyItem are kept in a slot per position and handed
 * back once by getView. setSpaceInfo and setDrawMap need to be called before pages are built,
 * because getView passes both fields to AdContent.
 */
package com.mpaas.cdp.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.mobile.antui.basic.banner.BannerView;
import com.mpaas.cdp.CdpContentEum;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.util.AccessibilityUtil;
import com.mpaas.cdp.util.AdLog;

import java.util.List;
import java.util.Map;

public class AdBannerPagerAdapter extends BannerView.BaseBannerPagerAdapter{

    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Holds one reusable view per item position. A slot is filled by destroyItem and emptied again
     * by getView.
     */
    private View[] cachedViewItems;
    private SpaceInfo mSpaceInfo;
    private static final String TAG = "BannerView";
    private Map<String, Bitmap> drawMap;

    public AdBannerPagerAdapter(BannerView bannerView, List<BannerView.BannerItem> items) {
        super(bannerView, items);
        // The slots are sized to the item count at construction. Items added later fall outside
        // the cache and are always rebuilt.
        cachedViewItems = new ImageView[items.size()];
    }
    public Map<String, Bitmap> getDrawMap() {
		return drawMap;
	}
	public void setDrawMap(Map<String, Bitmap> drawMap) {
		this.drawMap = drawMap;
	}

	@Override
    public View getView(ViewGroup container, int position) {
        View imageView = null;
        if (cachedViewItems != null && cachedViewItems.length > position) {
            if (cachedViewItems[position] != null) {
                imageView = cachedViewItems[position];
                // The slot is cleared before the view is reattached, so the same view can't be
                // handed out twice while it is still in the container.
                cachedViewItems[position] = null;
                container.addView(imageView, layoutParams);
                return imageView;
            }
        }
        // The item's param must be a SpaceObjectInfo, or this cast throws.
        BannerView.BannerItem imageItem = this.items.get(position);
        SpaceObjectInfo contentParam = (SpaceObjectInfo) imageItem.param;
        if(CdpContentEum.isPicture(contentParam.contentType)) {
        	// The container's context must be an Activity for this cast to succeed.
        	imageView = AdContent.getImgView((Activity)container.getContext(), contentParam.getHrefUrl(), contentParam,false, null, drawMap);
        }
        // The type checks are separate ifs, so if more than one matches, the later view replaces
        // the earlier one.
        if (CdpContentEum.isLottie(contentParam.contentType)){
			imageView = AdContent.getLottieView((Activity)container.getContext(), mSpaceInfo, contentParam);
		}
        if(CdpContentEum.isWeb(contentParam.contentType)) {
        	imageView = AdContent.getWebViewByURL((Activity)container.getContext(),
        			contentParam.actionUrl, contentParam, mSpaceInfo, true);
        }
        // A blank ImageView is the fallback, so the pager always gets a view back even when no
        // content type matched.
        if (imageView == null) {
            imageView = new ImageView(container.getContext());
            AdLog.e("AdBannerPagerAdapter imageView null");
        }
        container.addView(imageView, layoutParams);
        if (!TextUtils.isEmpty(imageItem.contentDesc)) {
            imageView.setContentDescription(imageItem.contentDesc);
        }
        AccessibilityUtil.setDisable(imageView);
        // destroyItem reads this tag back to find the cache slot for this position.
        imageView.setTag(position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            View view = (View) object;
            container.removeView(view);
            
            // The tag is unboxed to an int, so a view without a tag throws here, and the catch
            // below only logs it.
            int index = (int) view.getTag();
            if (cachedViewItems != null && cachedViewItems.length > index) {
            	// Only ImageView instances get cached. For any other view the cast throws and the
            	// catch logs it, so that position is rebuilt next time.
            	cachedViewItems[index] = (ImageView) view;
            }
        } catch (Exception e) {
            Log.e(TAG,"destroyItem",e);
        }
    }

    public SpaceInfo getSpaceInfo() {
        return mSpaceInfo;
    }

    public void setSpaceInfo(SpaceInfo spaceInfo) {
        this.mSpaceInfo = spaceInfo;
    }

}
