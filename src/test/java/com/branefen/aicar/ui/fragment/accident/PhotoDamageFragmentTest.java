/*
 * Walks through an accident photo report on a SupportActivity hosting AccidentFragment, against a
 * local BackendServer, with the NoMmkv and NoUmeng shadows. The test picks a place on the photo
 * page through DamageChoosePosFragment's search. It adds photos twice, through paths placed in the
 * easyphotos.pick system property, then submits and waits for DamageRecoidFragment. It checks the
 * record's place text, the map centre converted from BD-09 to GCJ-02, the photo count and the last
 * photo's bytes, and finally that back closes the record.
 */
package com.branefen.aicar.ui.fragment.accident;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.traffic.TrafficPathDetailActivityTest;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.backend.BackendServer;
import com.branefen.backend.Session;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.accident.AccidentRecordDetailPhoto;
import com.branefen.libaccount.login.LoginManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** With no store bound and no records yet, photos picked (at most 9) and the place chosen are uploaded and
 * submitted; the record then shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoginManagerTest.NoMmkv.class, TrafficPathDetailActivityTest.NoUmeng.class}, instrumentedPackages = "com.umeng.analytics")
public class PhotoDamageFragmentTest {
    // Started inside the test and stopped in stop().
    private BackendServer backend;

    @After
    public void stop() {
        // Cleared so no later test in the same JVM sees the picked paths.
        System.clearProperty("easyphotos.pick");
        backend.stop();
    }

    private static void idle(int rounds) throws InterruptedException {
        // Each round idles the main looper, then sleeps 10 ms so background uploads and requests
        // can post back.
        for (int i = 0; i < rounds; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPhotosAreUploadedAndTheReportSubmitted() throws Exception {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        backend = BackendServer.start();
        Session.login(backend, "13800000021");
        File front = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        // Three bytes, checked at the end against the ninth photo of the record.
        Files.write(front.toPath(), new byte[]{1, 2, 3});
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.loadRootFragment(android.R.id.content, AccidentFragment.newInstance("test"));
        // Lets the root fragment load what it shows before its views are checked.
        idle(20);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_accident_consultant).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_accident_record).getVisibility());
        activity.findViewById(R.id.btn_take_picture).performClick();
        idle(1);
        View page = activity.findFragment(PhotoDamageFragment.class).getView();
        page.findViewById(R.id.tv_accident_position).performClick();
        idle(1);
        View choose = activity.findFragment(DamageChoosePosFragment.class).getView();
        ((EditText) choose.findViewById(R.id.et_search_address)).setText("北京南站");
        // Lets the search for the keyword fill the result list before row 0 is picked.
        idle(20);
        ((ListView) choose.findViewById(R.id.lv_search_result)).performItemClick(null, 0, 0);
        idle(1);
        assertEquals("北京南站", ((TextView) page.findViewById(R.id.tv_accident_position)).getText().toString());
        // Picks of 2 and then 10 copies of the same path offer 12 photos, but the grid stops at 9.
        for (int picks : new int[]{2, 10}) {
            // The picked paths are joined with commas, one entry per photo.
            System.setProperty("easyphotos.pick", String.join(",", Collections.nCopies(picks, front.getPath())));
            page.findViewById(R.id.iv_add_photo).performClick();
            idle(1);
        }
        assertEquals(9, ((ViewGroup) page.findViewById(R.id.gl_damage_photos)).getChildCount());
        // Once 9 photos are in, the add button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_add_photo).getVisibility());
        page.findViewById(R.id.btn_submit).performClick();
        // Up to 500 rounds of idle(1) for the uploads and the submit to bring up the record
        // fragment; the extra idling then lets it show its data.
        for (int i = 0; i < 500 && activity.findFragment(DamageRecoidFragment.class) == null; i++) idle(1);
        idle(20);
        View record = activity.findFragment(DamageRecoidFragment.class).getView();
        assertEquals("北京南站", ((TextView) record.findViewById(R.id.tv_accident_positon)).getText().toString());
        // the AMap map (GCJ-02) is centred on the picked place, picked on the Baidu map (BD-09 39.871,116.385)
        LatLng centre = ((MapView) record.findViewById(R.id.mapView)).getMap().getCameraPosition().target;
        // The map centre must match bd09ToGcj02 of the picked point to within 1e-6 degrees.
        assertArrayEquals(MapNavigator.bd09ToGcj02(39.871, 116.385), new double[]{centre.latitude, centre.longitude}, 1e-6);
        Adapter photos = ((GridView) record.findViewById(R.id.gv_damage)).getAdapter();
        assertEquals(9, photos.getCount());
        // Item 8 is the ninth photo; the file its path names must hold the same three bytes as
        // front.jpg.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(((AccidentRecordDetailPhoto) photos.getItem(8)).getFilePath()).toPath()));
        // the record, with its place on the map, closes
        record.findViewById(R.id.iv_common_back).performClick();
        idle(5);
        // findFragment returns null once back has removed the record.
        assertNull(activity.findFragment(DamageRecoidFragment.class));
    }
}
