/*
 * Hosts an MStarPhoneFileView for files kept on the phone; the back icon and the title both close
 * the screen. Each resume asks LocalFileManager to refresh its file list, so coming back to this
 * screen reloads the files.
 */
package com.branefen.aicar.ui.activity.mstar;

import android.os.Bundle;
import android.view.View;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.mstar.widget.MStarPhoneFileView;
import com.branefen.libnova.LocalFileManager;

public class MStarPhoneFileActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstar_phone_file);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.filelist_iv_back).setOnClickListener(this);
        findViewById(R.id.filelist_iv_title).setOnClickListener(this);

        MStarPhoneFileView fileView = (MStarPhoneFileView) findViewById(R.id.mstar_phone_file_view);
    }

    @Override
    public void onClick(View v) {
        // Back icon and title share one case, so a tap on either closes the screen.
        switch (v.getId()) {
            case R.id.filelist_iv_back:
            case R.id.filelist_iv_title:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is refreshed after returning from
        // other screens too.
        LocalFileManager.getInstance().refreshFileList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
