/*
 * Checks the ad delivery rules kept by AdSpaceBehaviorManager, the close-button rule, and the
 * space cache in DataPoolManager. User events (AdShow, AdClick, AdClose) are fed in by object id,
 * and isDeliverable and filter then decide what may still be shown. The cache test rewrites stored
 * SpaceInfoTable rows to show when a cached space is served, when it is fetched again, and when
 * stored codes are dropped.
 */
package com.mpaas.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.logic.pool.DataPoolManager;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;
import com.mpaas.cdp.ui.behavoir.BehavoirUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * The manager is a singleton, so recorded behaviour persists between tests that use the same
     * object ids.
     */
    private final AdSpaceBehaviorManager behaviors = AdSpaceBehaviorManager.getInstance();

    /**
     * Builds an ad with only the fields the rules read: its id, its behaviour name and the
     * behaviour's count.
     */
    private static SpaceObjectInfo ad(String id, String rule, int value) {
        SpaceObjectInfo ad = new SpaceObjectInfo();
        ad.objectId = id;
        ad.behavior = rule;
        ad.behaviorValue = value;
        return ad;
    }

    @Test
    public void deliveryRulesStopAdsByTheirBehaviours() {
        SpaceObjectInfo always = ad("a", "ALWAYS", 0);
        SpaceObjectInfo twice = ad("t", "CLOSE_AFTER_TIMES", 2);
        SpaceObjectInfo daily = ad("d", "close_everyday_times", 1);
        SpaceObjectInfo click = ad("c", "CLOSE_AFTER_CLICK", 0);
        SpaceObjectInfo moment = ad("m", "CLOSE_AFTER_MOMENT", 0);
        // Shows always, twice and daily once each.
        for (SpaceObjectInfo ad : new SpaceObjectInfo[]{always, twice, daily}) {
            behaviors.onUserBehaviorFeedback("AdShow", "s", ad.objectId);
        }
        // After one show, twice (limit 2) can still be delivered; daily (limit 1 per day) cannot.
        // daily's lower-case behaviour name still takes effect.
        assertTrue(behaviors.isDeliverable(twice));
        assertFalse(behaviors.isDeliverable(daily));
        behaviors.onUserBehaviorFeedback("AdShow", "s", "a");
        // The second show of t reaches its limit of 2.
        behaviors.onUserBehaviorFeedback("AdShow", "s", "t");
        assertTrue(behaviors.isDeliverable(always));
        assertFalse(behaviors.isDeliverable(twice));

        assertTrue(behaviors.isDeliverable(click));
        behaviors.onUserBehaviorFeedback("AdShow", "s", "c");
        // A show alone does not stop a close-after-click ad; only the click below does.
        assertTrue(behaviors.isDeliverable(click));
        behaviors.onUserBehaviorFeedback("AdClick", "s", "c");
        behaviors.onUserBehaviorFeedback("AdClose", "s", "m");
        assertFalse(behaviors.isDeliverable(click));
        // A close event is enough to stop a close-after-moment ad.
        assertFalse(behaviors.isDeliverable(moment));

        SpaceInfo space = new SpaceInfo();
        space.spaceObjectList = Arrays.asList(always, click);
        // filter keeps only deliverable objects: always stays and click, now stopped, is removed.
        assertEquals(1, behaviors.filter(space).spaceObjectList.size());
    }

    @Test
    public void closeButtonIsNeededForAnyBehaviourButNone() {
        // Only the empty behaviour needs no close button; any other name, ALWAYS included, does.
        assertFalse(BehavoirUtils.isNeedCloseBotton(""));
        assertTrue(BehavoirUtils.isNeedCloseBotton("close_after_shut"));
        assertTrue(BehavoirUtils.isNeedCloseBotton("ALWAYS"));
    }

    @Test
    public void cacheServesFreshSpacesRefetchesExpiredOnesAndDropsGoneOnes() throws Exception {
        AdDaoImpl dao = AdDaoImpl.getInstance();
        // Emptying the table makes the first request fetch the space fresh.
        dao.deleteAll(SpaceInfoTable.class);
        assertEquals(2, DataPoolManager.API.getSpaceInfo("cdp_detail_list").spaceObjectList.size());
        SpaceInfoTable row = AdMisc.convert(DataPoolManager.API.getCachedSpaceInfo("cdp_detail_list"));
        // The stored row is rewritten with an empty object list, so a result of 0 below proves the
        // cached row was served instead of a new fetch.
        row.spaceObjectList = "[]";
        dao.insertOrUpdateSpaceInfo(row);
        assertEquals(0, DataPoolManager.API.getSpaceInfo("cdp_detail_list").spaceObjectList.size());

        // Moving the request time back by the whole expiry period makes the row stale, so the next
        // request fetches again and gets 2 objects.
        row.reqRpcTime -= DataPoolManager.CACHE_EXPIRE_TIME;
        dao.insertOrUpdateSpaceInfo(row);
        assertEquals(2, DataPoolManager.API.getSpaceInfo("cdp_detail_list").spaceObjectList.size());

        row.spaceCode = "gone";
        // Id 0 makes the insert add a new row under the code "gone" instead of updating the old
        // one.
        row.id = 0;
        dao.insertSpaceInfo(row);
        assertNotNull(DataPoolManager.API.getCachedSpaceInfo("gone"));
        // Initialising the spaces drops cached codes that no longer exist, such as "gone", and
        // keeps known ones such as "splash".
        assertTrue(DataPoolManager.API.initialSpaceInfo(null, null));
        assertNull(DataPoolManager.API.getCachedSpaceInfo("gone"));
        assertNotNull(DataPoolManager.API.getCachedSpaceInfo("splash"));
    }
}
