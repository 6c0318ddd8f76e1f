/*
 * Shows a floating ad over the activity. init picks Lottie or image content, creates the child
 * view and starts loading it. Only a successful load calls show on the UI thread. show attaches
 * the view to the activity's content at a position from AdFloatViewLocation, enables dragging that
 * snaps to the nearer screen side, reports an "AdShow" behaviour and registers the space in
 * FloatViewManager. init must be called first, with an Activity context.
 */
package com.mpaas.cdp.ui.floatview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.mobile.antui.basic.AUFrameLayout;
import com.alipay.mobile.antui.utils.DensityUtil;
import com.mpaas.cdp.CdpConstant;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.impl.AdHelper;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.layer.AbstractLayer;
import com.mpaas.cdp.ui.layer.substance.ILayoutContent;
import com.mpaas.cdp.ui.layer.substance.ILayoutContentLoadCallback;
import com.mpaas.cdp.ui.layer.substance.SubstanceCreator;
import com.mpaas.cdp.util.AdLog;

import java.util.Map;

/**
 * 浮层广告
 * 六个位置，分别为左上，左中，左下，右上，右中，右下
 *   
 */
public class AdFloatView extends AUFrameLayout{
	
	/**
	 * 默认Lottie文件像素
	 * 图片宽144，高144
	 */
	public static final int LOTTIE_WIDTH = 144;
	public static final int LOTTIE_HEIGHT = 144;

	/**
	 * Used as raw pixels in the drag limits, while TOP_PADDING is converted from dip.
	 */
	private static final int BOTTOEM_PADDING = 80;
	
	private static final int TOP_PADDING = 72;
	/**
	 * show sets these sizes before it calls initTouchMoveDetector, which uses them for the drag
	 * limits.
	 */
	int floatViewWidth ;
	int floatViewHeight;

	private SpaceObjectInfo mSpaceObjectInfo;
	private SpaceInfo mSpaceInfo;
	private String mTraceId;
	private ILayoutContent mILayoutContent;
	private View imageView;
	private Context mContext;
	protected AbstractLayer.ResType resType;
	
	
	public AdFloatView(Context context, AttributeSet attrs, int defStyleAttr)   {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public AdFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public AdFloatView(Context context) {
		super(context);
		mContext = context;
	}

	public void init(String traceId, SpaceInfo spaceInfo, SpaceObjectInfo spaceObjectInfo, Map<String, Bitmap> drawMap){
		this.mSpaceInfo = spaceInfo;
		this.mSpaceObjectInfo = spaceObjectInfo;
		this.mTraceId = traceId;
        // A content type equal to the Lottie constant selects Lottie, and every other type is
        // treated as an image.
        resType = TextUtils.equals(mSpaceObjectInfo.contentType, CdpConstant.CONTENT_TYPE_LOTTIE) ? AbstractLayer.ResType.LOTTIE : AbstractLayer.ResType.IMAGE;
		initView(drawMap);
	}
	
	private void initView(Map<String, Bitmap> drawMap) {
		// Every later (Activity) cast on mContext depends on this check.
		if (!(mContext instanceof Activity)) {
			throw new IllegalArgumentException("AdFloatView must use activity context");
		}
		
		mILayoutContent = SubstanceCreator.create(resType, true);
		mILayoutContent.setBitmapCache(drawMap);
		imageView = mILayoutContent.createView(mContext, mSpaceInfo, mSpaceObjectInfo);


		// This listener lasts only until show runs. initTouchMoveDetector then removes it, and
		// taps arrive through the detector's onClick instead.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClick(v);
			}
		});
		addView(imageView);
		// Loading comes last. The view becomes visible only through the success callback, which
		// calls show.
		loadImage(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	private void onImageClick(View view){
		//点击事件
		if (mSpaceObjectInfo != null && !TextUtils.isEmpty(mSpaceObjectInfo.actionUrl)) {
			AdMisc.executeAction(mSpaceInfo, mSpaceObjectInfo, mSpaceObjectInfo.actionUrl);

			AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick",
    				mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);
		}
		AdLog.d("AdFloatView clicked!objectid:" + mSpaceObjectInfo.objectId);
	}
	
	private void initTouchMoveDetector() {
		 
		final TouchMoveDetector tm = new TouchMoveDetector(new TouchMoveDetector.Callback() {
			
			@Override
			public void onRelease(View v, MotionEvent event) {
				// Snaps to the side nearer the view's centre. For example, with a 1080-pixel
				// screen, a 144-pixel view and getX of 500, the centre is 572, which is more than
				// 540, so the view animates to a leftMargin of 936.
				float midViewXpoint = getX() + getWidth()/2;
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				if (midViewXpoint > screenWidth/2) {//飞向右侧
					// The layout params must be MarginLayoutParams. show supplies
					// FrameLayout.LayoutParams, which satisfies this.
					ValueAnimator valueAnimator = ValueAnimator.ofInt(((MarginLayoutParams)getLayoutParams()).leftMargin, screenWidth - getWidth());
					valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							MarginLayoutParams layoutParams = (MarginLayoutParams)getLayoutParams();
							layoutParams.leftMargin = (int) animation.getAnimatedValue();
							setLayoutParams(layoutParams);
							invalidate();
						}
					});
					// The animator changes leftMargin over 500 ms, and each frame reapplies the
					// layout params so the view moves.
					valueAnimator.setDuration(500);
			        valueAnimator.start();
				}else {//飞向左侧
					ValueAnimator valueAnimator = ValueAnimator.ofInt(((MarginLayoutParams)getLayoutParams()).leftMargin, 0);
			        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
			        		MarginLayoutParams layoutParams = (MarginLayoutParams)getLayoutParams();
							layoutParams.leftMargin = (int) animation.getAnimatedValue();
							setLayoutParams(layoutParams);
							invalidate();
						}
					});
					valueAnimator.setDuration(500);
			        valueAnimator.start();
				}
			}
			
			@Override
			public void onPressDown(View v, MotionEvent event) {
			}
			
			@Override
			public void onMove(View v, MotionEvent event, int x, int y) {
			}
			
			@Override
			public void onLongClick(View v, MotionEvent e) {
			}
			
			@Override
			public void onClick(View v) {
				//点击事件
				onImageClick(v);
			}
		});
		
		Rect contentViewframe = new Rect();
		View tabBarView = ((Activity)mContext).findViewById(android.R.id.content).findViewById(android.R.id.tabs);
		((Activity)mContext).findViewById(android.R.id.content).getDrawingRect(contentViewframe);
		
		//控制子view和parentview的边距限制
		int bottomMargin = contentViewframe.bottom - floatViewHeight - BOTTOEM_PADDING - (tabBarView == null? 0 : tabBarView.getHeight());
		int topMargin = DensityUtil.dip2px(mContext, TOP_PADDING);
		// Horizontal travel runs from the content's left edge to its right edge minus the view's
		// width, so the view stays fully on screen.
		tm.setBorder(contentViewframe.left, contentViewframe.right - floatViewWidth, topMargin, bottomMargin);
		imageView.setOnClickListener(null);
		imageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The parent is this AdFloatView, because initView added imageView to it.
				View parent = (View) v.getParent();
				return tm.onTouch(v,event,parent);
			}
		});
		
	}
	
	protected void loadImage(int windowWidth, int windowHeight){
		mILayoutContent.loadImage(windowWidth, windowHeight, imageView, mSpaceObjectInfo.getHrefUrl(), new ILayoutContentLoadCallback() {

			@Override
			public void onSuccess(AbstractLayer.ContentSize contentSize) {
				// show changes the view hierarchy, so it is posted to the UI thread rather than
				// run in the callback's own thread.
				AdExecutorService.getInstance().excuteOnUIThread(new Runnable() {
					
					@Override
					public void run() {
							
						show();
					}
				});
				

			}
		});
	}

	void show() {
		if(!AdHelper.checkMainActivity((Activity)mContext,mSpaceInfo)){
			return;
		}
		ViewGroup viewGroup = (ViewGroup)((Activity)mContext).findViewById(android.R.id.content);
		// A view already tagged with this spaceCode in the content means this space is showing, so
		// nothing is added twice.
		View view = viewGroup.findViewWithTag(mSpaceInfo.spaceCode);
		if (view != null) {
			return;
		}
        setTag(mSpaceInfo.spaceCode);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
        // Both sides come from mSpaceInfo.height, so the view is square. A value of zero or less
        // falls back to 144.
        floatViewHeight = mSpaceInfo.height;
        floatViewWidth = mSpaceInfo.height;
		if (floatViewHeight <= 0) {
			floatViewHeight = LOTTIE_HEIGHT;
		}
		if (floatViewWidth <= 0) {
			floatViewWidth = LOTTIE_WIDTH;
		}
		
		// This has to follow the size setup above, because the drag limits subtract floatViewWidth
		// and floatViewHeight.
		initTouchMoveDetector();

		// If the content view isn't a FrameLayout, the view isn't attached, but the show is still
		// recorded, reported and registered below.
		if(viewGroup instanceof FrameLayout){
			FrameLayout.LayoutParams layoutParams
					= new FrameLayout.LayoutParams(floatViewWidth, floatViewHeight);
			layoutParams.gravity = Gravity.NO_GRAVITY;
			// For example, a top-right position on a 1920-pixel-high screen gives a topMargin of
			// 320.
			int topMargin = AdFloatViewLocation.locationTop(screenHeight,mSpaceInfo.location);
			int leftMargin = AdFloatViewLocation.locationLeft(screenWidth,floatViewWidth,mSpaceInfo.location);
			layoutParams.topMargin = topMargin;
			layoutParams.leftMargin = leftMargin;
			viewGroup.addView(this, layoutParams);
			if(viewGroup.isDirty()){
				viewGroup.invalidate();
			}
		}
		AdHelper.recordLastFloatViewInMainActivity((Activity)mContext, this);
		AdLog.d("AdFloatView show!objectid:"+ mSpaceObjectInfo.objectId + ", width: " + floatViewWidth+ ", height: " + floatViewHeight);
		AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow",
				mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);

		FloatViewManager.ShowingFloatViewInfo showingFloatViewInfo=new FloatViewManager.ShowingFloatViewInfo();
		showingFloatViewInfo.spaceInfo=mSpaceInfo;
		FloatViewManager.addShowingInfo(mSpaceInfo.spaceCode,showingFloatViewInfo);
	}

	/**
	 * With no current info, any non-null argument counts as new. Otherwise the result depends on
	 * SpaceInfo.equals.
	 */
	public boolean isNewSpaceInfo(SpaceInfo spaceInfo) {
		if(mSpaceInfo == null){
			return spaceInfo == null ? false:true;
		}

		return !mSpaceInfo.equals(spaceInfo);
	}

	/**
	 * Reports "AdShow" again for a view that is already shown, without attaching anything.
	 */
	public void notifyHasShowed() {
		AdLog.d("layer notifyHasShowed!objectid:"+ mSpaceObjectInfo.objectId);
		AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow",
    			mSpaceInfo.spaceCode, mSpaceObjectInfo.objectId);
	}

}
