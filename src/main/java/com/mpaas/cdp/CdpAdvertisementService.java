package com.mpaas.cdp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mpaas.cdp.biz.logic.pool.DataPoolManager;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.enums.AdPosition;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.Map;

/**
 * The ads client as the app uses it: spaces by code (cached, with only the ads still delivered), a
 * refresh of all spaces, the splash ad (the first delivered ad of a full-screen space), and the app's
 * executor of ad actions. Spaces are read off the main thread; callbacks come on that thread.
 */
public class CdpAdvertisementService {
    private static final int DEFAULT_SPLASH_SECONDS = 3;
    private ActionExecutor actionExecutor;

    public void setActionExecutor(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }

    public void getSpaceInfoByCode(final String spaceCode, final IAdGetSingleSpaceInfoCallBack callBack) {
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SpaceInfo spaceInfo = DataPoolManager.API.getSpaceInfo(spaceCode);
                if (spaceInfo == null) {
                    callBack.onFail();
                } else {
                    callBack.onSuccess(AdSpaceBehaviorManager.getInstance().filter(spaceInfo));
                }
            }
        });
    }

    public void refresh(final IRefreshZoneCallBack callBack) {
        AdExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DataPoolManager.API.initialSpaceInfo(null, callBack);
            }
        });
    }

    /**
     * The cached full-screen space with a delivered ad, or null.
     */
    private SpaceInfo getSplashSpaceInfo() {
        for (SpaceInfo spaceInfo : DataPoolManager.API.getCachedSpaceInfoList()) {
            if (AdPosition.FULL.name().equals(spaceInfo.location)) {
                SpaceInfo delivered = AdSpaceBehaviorManager.getInstance().filter(spaceInfo);
                if (!delivered.spaceObjectList.isEmpty()) {
                    return delivered;
                }
            }
        }
        return null;
    }

    public boolean checkIfSplashPrepared() {
        return getSplashSpaceInfo() != null;
    }

    /**
     * Shows the splash ad over the activity for the space's rotation time (3 s when unset), then
     * closes it; a tap jumps instead. The activity, which hosts the splash only, finishes with it.
     */
    public void doSplash(final Activity activity, Map<String, String> extras, final IAdEventHandler handler) {
        final SpaceInfo spaceInfo = getSplashSpaceInfo();
        if (spaceInfo == null) {
            activity.finish();
            return;
        }
        final SpaceObjectInfo objectInfo = spaceInfo.spaceObjectList.get(0);
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final ImageView splashView = AdContent.getImgView(activity, objectInfo.getHrefUrl(), objectInfo, true, null, null);
        content.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShow", spaceInfo.spaceCode, objectInfo.objectId);
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                content.removeView(splashView);
                handler.onClosed(spaceInfo);
                activity.finish();
            }
        };
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashView.removeCallbacks(close);
                content.removeView(splashView);
                AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdClick", spaceInfo.spaceCode,
                        objectInfo.objectId);
                handler.onJump(spaceInfo);
                activity.finish();
            }
        });
        int seconds = spaceInfo.rotationTime > 0 ? spaceInfo.rotationTime : DEFAULT_SPLASH_SECONDS;
        splashView.postDelayed(close, seconds * 1000L);
    }

    public interface IAdGetSingleSpaceInfoCallBack {
        void onSuccess(SpaceInfo spaceInfo);

        void onFail();
    }

    public interface IRefreshZoneCallBack {
        void onStart();

        void onEnd();
    }

    public interface IAdEventHandler {
        void onClosed(SpaceInfo spaceInfo);

        void onJump(SpaceInfo spaceInfo);
    }
}
