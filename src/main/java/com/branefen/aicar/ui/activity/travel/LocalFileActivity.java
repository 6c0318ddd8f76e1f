/*
 * Lets the user pick a video from the device's media store and hands its location to
 * VideoTailorToolActivity. onCreate requests storage permissions, wires the clicks and subscribes
 * to the EventBus. Tapping the phone-file entry opens the system picker. onActivityResult then
 * resolves the chosen item to a file path, splits it into folder and name, and opens the tailoring
 * screen. When TravelVideoSubmitActivity later posts MsgTravelSubmitSuccess, this screen finishes
 * itself, and onDestroy drops the subscription.
 */
package com.branefen.aicar.ui.activity.travel;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.travels.PhoneFilesForTravelsView;
import com.branefen.commonres.file.Permissions;
import com.branefen.libaccount.http.entity.travelnote.MsgTravelSubmitSuccess;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String logTag = LocalFileActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private TextView phoneFileView;

    private PhoneFilesForTravelsView phoneFilesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);

        initStatusBar();
        initViews();
        // EventBus rejects registering the same subscriber twice, so the isRegistered check guards
        // the call; onDestroy runs the matching check before unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Only requests storage permissions through Permissions; nothing here touches the status bar.
     */
    public void initStatusBar() {
        Permissions.requestStoragePermissions(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon and the title both act as a back button.
            case R.id.iv_back:
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_phone_file:
                pickLocalVideo();
                break;
            default:
                break;
        }
    }

    private void pickLocalVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The 0x100 request code is matched again in onActivityResult to recognise the result of
        // this pick.
        startActivityForResult(intent, 0x100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String localVideoPath = null;
        // Cancelled picks, other request codes and a missing result Intent are ignored.
        if (resultCode == RESULT_OK && requestCode == 0x100 && data != null) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            // Queries the DATA column of the picked item to turn its content URI into a
            // file-system path; if the cursor is null or empty, or lacks the column, the path
            // stays null and the method returns.
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        localVideoPath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
            if (localVideoPath == null) {
                return;
            }

            // Splits at the last slash and keeps the slash on the folder part:
            // "/sdcard/DCIM/a.mp4" gives index 12, filePath "/sdcard/DCIM/" and fileName "a.mp4".
            // With no slash the index is -1, so filePath is empty and fileName is the whole path.
            int index = localVideoPath.lastIndexOf("/");
            LogUtils.i(logTag, "localVideoPath = " + localVideoPath + "  , length = " + localVideoPath.length() + "  ,  index = " + index);
            String filePath = localVideoPath.substring(0, index + 1);
            String fileName = localVideoPath.substring(index + 1);
            LogUtils.i(logTag, "filePath = " + filePath + "  , fileName = " + fileName);

            // The tailoring screen receives the folder and the name in the "filepath" and
            // "filename" extras.
            Intent i = new Intent(this, VideoTailorToolActivity.class);
            i.putExtra("filepath", filePath);
            i.putExtra("filename", fileName);
            startActivity(i);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        phoneFileView = findViewById(R.id.tv_phone_file);

        backButton.setOnClickListener(this);

        titleView.setOnClickListener(this);
        phoneFileView.setOnClickListener(this);

        phoneFilesView = findViewById(R.id.phone_file_view);
    }

    /**
     * TravelVideoSubmitActivity posts this after a travel note is published; it runs on the main
     * thread and closes this picker screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTravelSubmitSuccess(MsgTravelSubmitSuccess msg) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
