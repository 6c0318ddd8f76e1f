/*
 * Reports journeys through RemoteApiManager to a local BackendServer, then checks the month sums,
 * the record pages and one record's row in ItineraryAdapter. It then clears two records and checks
 * the sums again. Every call passes a proxy from one RemoteReplies and blocks on its await, so the
 * calls run one at a time.
 */
package com.branefen.aicar.ui.fragment.itinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.itinerary.adapter.ItineraryAdapter;
import com.branefen.backend.BackendServer;
import com.branefen.commonres.CommonResConfig;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.login.LoginManagerTest;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordAPIEntity;
import com.branefen.libaccount.http.entity.remote.MediaGpsRecordPageDetail;
import com.branefen.libaccount.http.entity.remote.MediaGpsStaticsAPIEntity;
import com.branefen.libaccount.http.inface.dvr4G.DriverDataReportCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsRecordCallBack;
import com.branefen.libaccount.http.inface.dvr4G.MediaGpsStaticsCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RequstClearJourneyCallBack;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The itinerary's month sums and record pages, as ItineraryFragment asks for them and ItineraryAdapter shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginManagerTest.NoMmkv.class)
public class ItineraryRecordsTest {
    private final RemoteApiManager api = RemoteApiManager.getInstance();
    /**
     * Shared by every call. Its await empties it, so no reply carries over into the next call.
     */
    private final RemoteReplies replies = new RemoteReplies();
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Reports one journey on day, running from from to to and covering km kilometres. A failure
     * reply fails the test at once.
     */
    private void drive(String day, String from, String to, String km) throws InterruptedException {
        api.driverDataReport("sn", "1", day + " " + from, day + " " + to, "0", km, "", "1",
                replies.callBack(DriverDataReportCallBack.class), null);
        assertFalse(String.valueOf(replies.<Object>await()).startsWith("failure"));
    }

    private MediaGpsStaticsAPIEntity statics() throws InterruptedException {
        api.getGpsStatic(CommonUtils.getGpsStaticParam(), replies.callBack(MediaGpsStaticsCallBack.class), null);
        return replies.await();
    }

    /**
     * Asks for page no with "2" per page. The assertions show that records come newest first, so
     * with four journeys page 1 holds the two latest and page 3 is empty.
     */
    private List<MediaGpsRecordPageDetail> page(int no) throws InterruptedException {
        api.getMediaGpsRecoid("", no + "", "2", replies.callBack(MediaGpsRecordCallBack.class), null);
        return replies.<MediaGpsRecordAPIEntity>await().getPagination().getList();
    }

    @Test
    public void monthSumsPagesAndRowsFollowTheJourneys() throws Exception {
        String month = CommonUtils.getGpsStaticParam();
        drive(month + "-01", "08:00:00", "08:30:00", "12.36");
        drive(month + "-01", "18:00:00", "18:10:05", "5");
        drive(month + "-02", "09:00:00", "10:00:00", "1.2");
        // This journey lies outside the current month, so it fills a page slot but adds nothing to
        // the month sums.
        drive("2000-01-01", "09:00:00", "09:01:00", "99");

        MediaGpsStaticsAPIEntity sums = statics();
        // Month mileage is in metres: 12.36 + 5 + 1.2 = 18.56 km gives 18560. Days -01 and -02
        // give two days.
        assertEquals(18560, sums.getMonthMileage(), 0.001);
        assertEquals(2, sums.getTotalDays());
        assertEquals(2, page(1).size());
        assertEquals(2, page(2).size());
        assertEquals(0, page(3).size());

        MediaGpsRecordPageDetail first = page(2).get(0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = new ItineraryAdapter(parent.getContext(), List.of(first)).getView(0, null, parent);
        assertEquals(month + "-01", ((TextView) row.findViewById(R.id.tv_itiner_day)).getText().toString());
        assertEquals("08:00:00 - 08:30:00", ((TextView) row.findViewById(R.id.tv_itiner_time)).getText().toString());
        // 12.36 km shows with one decimal as 12.4, and 08:00:00 to 08:30:00 shows as the duration
        // 00:30:00.
        assertEquals("12.4", ((TextView) row.findViewById(R.id.tv_data_all_mile)).getText().toString());
        assertEquals("00:30:00", ((TextView) row.findViewById(R.id.tv_itiner_day_time)).getText().toString());

        // Clears page 2's first record (12.36 km on -01) and page 1's first (1.2 km on -02, the
        // newest). Only the 5 km journey stays in the month: 5000 metres on one day.
        api.requstClearJourney(first.getId() + "," + page(1).get(0).getId(), "1",
                replies.callBack(RequstClearJourneyCallBack.class), null);
        assertEquals("ok", replies.await());
        sums = statics();
        assertEquals(5000, sums.getMonthMileage(), 0.001);
        assertEquals(1, sums.getTotalDays());
    }
}
