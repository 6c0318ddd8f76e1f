/*
 * Lists capture messages read from the local database and opens each one according to its type.
 * onCreateView inflates the layout, initViews sets up the back controls, the title, the list and
 * the item clicks, and loadMessages then replaces the messages field with DaoDbManager's capture
 * list and gives it to the SysMsgAdapter. The item listener reads from the same field, so a click
 * position indexes into the list the adapter was given. An image message opens
 * ShowPushMsgImageFragment, a video message opens VideoBrowsFragment, and any other type opens its
 * URL in WebShopH5Fragment.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.SysMsgAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.remote.VideoBrowsFragment;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.SysMsgBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

public class MyCarCaptureMsgDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String pageName = MyCarCaptureMsgDetailFragment.class.getSimpleName();

    private LinearLayout returnLayout;
    private ImageView backButton;
    private TextView titleView;

    private ListView listView;
    private SysMsgAdapter adapter;
    /**
     * loadMessages replaces this list outright. The click handler indexes into it, so it has to
     * stay the same list the adapter shows.
     */
    private List<SysMsgBean> messages = new ArrayList<>();

    /**
     * Passes the caller's Bundle through as the arguments; nothing in this class reads them.
     */
    public static MyCarCaptureMsgDetailFragment newInstance(Bundle args) {
        MyCarCaptureMsgDetailFragment fragment = new MyCarCaptureMsgDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        View fragmentContent = inflater.inflate(R.layout.layout_my_sysmsg_detail, container, false);
        initViews(fragmentContent);
        // Must come after initViews, because loadMessages calls adapter.setItems and initViews is
        // where the adapter is created.
        loadMessages();
        return fragmentContent;
    }

    private void initViews(View view) {
        returnLayout = view.findViewById(R.id.ll_return_view);
        returnLayout.setOnClickListener(this);

        backButton = view.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.my_message_capture_title);

        listView = view.findViewById(R.id.lv_sysmsg_detail_list);
        // The adapter starts with no items; loadMessages fills it once the list is wired.
        adapter = new SysMsgAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores a null list or a position past its end. For example, a click at position
                // 5 when the query returned 3 messages returns at once.
                if (null == messages || messages.size() <= i) {
                    return;
                }

                Bundle bundle = new Bundle();
                SysMsgBean msg = messages.get(i);
                String msgUrl = msg.getMsgUrl();
                // A message without a URL has nothing to open, so the click does nothing.
                if (TextUtils.isEmpty(msgUrl)) {
                    return;
                }

                // Type 2 is an image message, type 4 a video message
                if (2 == msg.getMsgType()) {
                    // The image URL, time and position travel to the image viewer in a Bundle.
                    bundle.putString("push_img_url", msgUrl);
                    bundle.putString("push_img_time", msg.getMsgTime());
                    bundle.putString("push_img_position", msg.getPosition());
                    MyCarCaptureMsgDetailFragment.this.start(ShowPushMsgImageFragment.newInstance(bundle));
                } else if (4 == msg.getMsgType()) {
                    MyCarCaptureMsgDetailFragment.this.start(VideoBrowsFragment.newInstanceWithUrl(msgUrl, 0));
                } else {
                    // Fallback for every other type: the URL is opened as a web page, with the
                    // message content as the shown title.
                    bundle.putString("url", msgUrl);
                    bundle.putString("title", msg.getMsgContent());
                    bundle.putBoolean("showtitle", true);
                    bundle.putBoolean("loadFlag", false);
                    bundle.putBoolean("needZoom", false);
                    MyCarCaptureMsgDetailFragment.this.start(WebShopH5Fragment.newInstance(bundle));
                }
            }
        });
    }

    private void loadMessages() {
        // Queried once per view creation, so messages added later appear only after the view is
        // rebuilt.
        messages = DaoDbManager.getInstance().queryAllCaptureMsgList();
        adapter.setItems(messages);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        // Both back controls go through the host ISupportActivity, and the call is skipped when
        // the fragment is detached.
        final int id = v.getId();
        switch (id) {
            case R.id.ll_return_view:
            case R.id.iv_common_back:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            default:
                break;
        }
    }
}
