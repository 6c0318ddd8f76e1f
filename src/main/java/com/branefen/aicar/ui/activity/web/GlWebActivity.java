/*
 * Hosts a web page inside a WebShopH5Fragment. onCreate reads the "loadurl", "loadtitle" and
 * "showTitle" extras and hands them to loadWebFragment. That method repacks them into a Bundle
 * under the fragment's key names and attaches the fragment to fl_main_content.
 */
package com.branefen.aicar.ui.activity.web;

import android.content.Intent;
import android.os.Bundle;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.mine.WebShopH5Fragment;
import com.branefen.aicar.util.StatusBarHelper;

/**
 * 公共 Web 页面承载，内容由 WebShopH5Fragment 加载
 */
public class GlWebActivity extends MPaasActivity {

    private WebShopH5Fragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_gl);
        StatusBarHelper.setStatusBarLightMode(this, false);
        final Intent intent = getIntent();
        String title;
        String url;
        boolean showtitle;
        url = intent.getStringExtra("loadurl");
        title = intent.getStringExtra("loadtitle");
        // The title bar stays hidden unless the caller sets "showTitle" to true.
        showtitle = intent.getBooleanExtra("showTitle", false);
        loadWebFragment(title, url, showtitle);
    }

    private void loadWebFragment(String title, String url, boolean showTitle) {
        // A new fragment is built and attached only when findFragment returns null, so a second
        // call adds no duplicate.
        WebShopH5Fragment fragment = findFragment(WebShopH5Fragment.class);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", title);
            // The key changes case here: the intent extra is "showTitle", but the fragment reads
            // "showtitle".
            bundle.putBoolean("showtitle", showTitle);
            bundle.putBoolean("loadFlag", false);
            bundle.putBoolean("needZoom", false);

            webFragment = WebShopH5Fragment.newInstance(bundle);
            loadRootFragment(R.id.fl_main_content, webFragment);
        }
    }
}
