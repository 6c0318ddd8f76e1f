/*
 * Hosts a MessageCenterFragment in fl_msg_box_content and reads the "isOpenMsg" extra as a tab
 * index. On create it reuses a fragment already present, or loads a new one, opened at that tab
 * when the extra is set. A new intent to a running instance switches the existing fragment's tab
 * instead of loading another.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.umeng.analytics.MobclickAgent;

public class MessageCenterActivity extends MPaasActivity {

    private static final String TAG = MessageCenterActivity.class.getSimpleName();

    private MessageCenterFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_box);

        String param = getIntent().getStringExtra("isOpenMsg");
        LogUtils.d(new Object[]{"zhangsan---", "isOpenMsg=" + param});

        showMessageFragment(param);
    }

    private void showMessageFragment(String param){
        // findFragment looks for a MessageCenterFragment this activity already holds.
        messageFragment = findFragment(MessageCenterFragment.class);
        // The fragment is loaded only when no MessageCenterFragment is found, e.g. restored.
        if (messageFragment == null) {
            if (TextUtils.isEmpty(param)) {
                messageFragment = MessageCenterFragment.newInstance();
            } else {
                // Integer.valueOf throws NumberFormatException on non-numeric text. Example: "1"
                // opens the fragment at tab 1.
                messageFragment = MessageCenterFragment.newInstanceAtTab(Integer.valueOf(param));
            }
            loadRootFragment(R.id.fl_msg_box_content, messageFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent on the next line return the new intent instead of the
        // launching one.
        setIntent(intent);
        String param = getIntent().getStringExtra("isOpenMsg");
        if (!TextUtils.isEmpty(param)) {
            if (messageFragment != null) {
                // Nothing happens if no fragment was stored. As in onCreate, a non-numeric extra
                // makes parseInt throw.
                messageFragment.selectTab(Integer.parseInt(param));
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
