/*
 * Keeps per-ad counters in the private preferences file "mcdp_behavior", plus an in-memory set of
 * closed ads. onUserBehaviorFeedback writes them; isDeliverable reads them against the ad's rule;
 * filter applies isDeliverable to every ad of a space. Counters sit under the key
 * objectId_behavior (all-time total), its _day suffix (local day number of the last event) and its
 * _today suffix (events on that day). The update and isDeliverable are synchronized on the one
 * instance.
 */
package com.mpaas.cdp.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.enums.DeliveryRule;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Records what the user did with each ad (AdShow, AdClick, AdClose, AdShare) and decides by the ad's
 * delivery rule (its behavior, a DeliveryRule name; none or unknown is ALWAYS) whether it is still
 * shown. Counts are kept per ad in total and for the current day.
 */
public class AdSpaceBehaviorManager {
    private static final AdSpaceBehaviorManager INSTANCE = new AdSpaceBehaviorManager();
    /**
     * One day in milliseconds, used to turn a timestamp into a day number.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    // 本次进程内关闭过的广告
    private final Set<String> closedThisMoment = new HashSet<>();

    public static AdSpaceBehaviorManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return LauncherApplicationAgent.getInstance().getApplicationContext()
                .getSharedPreferences("mcdp_behavior", Context.MODE_PRIVATE);
    }

    /**
     * Local day number: the zone offset is added before dividing, so the day turns at local
     * midnight; for UTC+8 the offset is 28,800,000 ms.
     */
    private static long today() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / DAY;
    }

    public synchronized void onUserBehaviorFeedback(String behavior, String spaceCode, String objectId) {
        if ("AdClose".equals(behavior)) {
            closedThisMoment.add(objectId);
        }
        String key = objectId + "_" + behavior;
        SharedPreferences prefs = prefs();
        long day = today();
        // The day count carries on only if the last event fell on today; otherwise it restarts.
        // Example: stored day 19000, today 19001, so dayCount is 0 and 1 is written.
        int dayCount = prefs.getLong(key + "_day", -1) == day ? prefs.getInt(key + "_today", 0) : 0;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process see the new counts.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1)
                .putLong(key + "_day", day)
                .putInt(key + "_today", dayCount + 1)
                .apply();
    }

    private int total(String objectId, String behavior) {
        return prefs().getInt(objectId + "_" + behavior, 0);
    }

    private int todayCount(String objectId, String behavior) {
        String key = objectId + "_" + behavior;
        return prefs().getLong(key + "_day", -1) == today() ? prefs().getInt(key + "_today", 0) : 0;
    }

    public synchronized boolean isDeliverable(SpaceObjectInfo objectInfo) {
        // A null or unmatched behavior keeps ALWAYS, which falls to the default branch and
        // delivers; equalsIgnoreCase with null is false.
        DeliveryRule rule = DeliveryRule.ALWAYS;
        for (DeliveryRule value : DeliveryRule.values()) {
            if (value.name().equalsIgnoreCase(objectInfo.behavior)) {
                rule = value;
            }
        }
        String id = objectInfo.objectId;
        switch (rule) {
            case CLOSE_AFTER_SHUT:
            case CLOSE_AFTER_CLOSE:
                // Both rules hide the ad after any recorded close, and the hiding outlasts
                // restarts because it reads the stored total.
                return total(id, "AdClose") == 0;
            case CLOSE_AFTER_MOMENT:
                // Reads only the in-memory set, so the ad shows again once the process restarts.
                return !closedThisMoment.contains(id);
            case CLOSE_EVERYDAY_TIMES:
                // With behaviorValue 3 and three shows today, 3 < 3 fails and the ad stays hidden
                // until the next local day; a value of 0 or less hides it from the start.
                return todayCount(id, "AdShow") < objectInfo.behaviorValue;
            case CLOSE_AFTER_TIMES:
                return total(id, "AdShow") < objectInfo.behaviorValue;
            case CLOSE_EVERYDAY_CLICK:
                return todayCount(id, "AdClick") == 0;
            case CLOSE_AFTER_CLICK:
                return total(id, "AdClick") == 0;
            case CLOSE_EVERYDAY_CLOSE:
                return todayCount(id, "AdClose") == 0;
            case DELIVERY_PER_DAYS:
                // This reads the same _AdShow_day key that onUserBehaviorFeedback writes for
                // "AdShow".
                long lastShowDay = prefs().getLong(id + "_AdShow_day", -1);
                // Never shown (-1) means deliver. Example: last shown on day 100 with
                // behaviorValue 3: day 102 gives 2 < 3, hidden; day 103 gives 3, delivered.
                return lastShowDay < 0 || today() - lastShowDay >= objectInfo.behaviorValue;
            default:
                return true;
        }
    }

    /**
     * A copy of the space holding only the ads that are still delivered.
     */
    public SpaceInfo filter(SpaceInfo spaceInfo) {
        // The copy gets a new list, but the SpaceObjectInfo entries are the same objects; a null
        // list gives an empty one.
        SpaceInfo filtered = new SpaceInfo();
        filtered.spaceCode = spaceInfo.spaceCode;
        filtered.viewId = spaceInfo.viewId;
        filtered.location = spaceInfo.location;
        filtered.height = spaceInfo.height;
        filtered.rotationTime = spaceInfo.rotationTime;
        filtered.reqRpcTime = spaceInfo.reqRpcTime;
        filtered.spaceObjectList = new ArrayList<>();
        if (spaceInfo.spaceObjectList != null) {
            for (SpaceObjectInfo objectInfo : spaceInfo.spaceObjectList) {
                if (isDeliverable(objectInfo)) {
                    filtered.spaceObjectList.add(objectInfo);
                }
            }
        }
        return filtered;
    }
}
