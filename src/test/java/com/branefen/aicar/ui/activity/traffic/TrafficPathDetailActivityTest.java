package com.branefen.aicar.ui.activity.traffic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.commonres.CommonResConfig;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficPathDetailActivityTest {

    @Test
    public void aSubscriptionWithOneRouteShowsThatRouteAlone() {
        CommonResConfig.init(RuntimeEnvironment.getApplication(), "AiCar", false);
        TafficSubscriberListEntityItem item = new TafficSubscriberListEntityItem();
        item.setStartName("在天安门附近");
        item.setStartCity("北京市");
        item.setEndName("北京西站");
        item.setEndCity("北京市");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficPathDetailActivity.class)
                .putExtra("SubscriberItem", item);
        TrafficPathDetailActivity activity = Robolectric.buildActivity(TrafficPathDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.layout_road_subscriber_detail_tabs);
        assertEquals(1, tabs.getTabCount());
        TextView distance = tabs.getTabAt(0).getCustomView().findViewById(R.id.tv_traffic_route_distance);
        assertEquals("6.7公里", distance.getText().toString());
    }
}
