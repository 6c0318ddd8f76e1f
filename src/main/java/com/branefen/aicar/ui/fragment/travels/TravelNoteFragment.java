/*
 * Hosts the travel sharing screen: a two-page pager with a photo feed and a video feed, plus two
 * publish buttons. The photo button opens a full-window choice overlay, whose camera or gallery
 * button asks for permission and then starts the camera or an image picker. The video button opens
 * a bottom dialog that either opens the device file screen or starts a video picker.
 * onActivityResult routes each returned request code. Picked or captured images go to the crop
 * screen, and picked videos are checked for extension and size before they go to the trimming
 * screen.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.AnimationManager;
import com.branefen.aicar.ui.activity.travel.LocalFileActivity;
import com.branefen.aicar.ui.activity.travel.VideoTailorToolActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.travels.ui.NoScrollViewPager;
import com.branefen.aicar.ui.fragment.travels.ui.cutview.CutViewActivity;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.file.Permissions;
import com.branefen.libaccount.CommonConst;
import com.branefen.libaccount.UploadMPaaSManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.yokeyword.fragmentation.ISupportActivity;

public class TravelNoteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The camera writes into this fixed file, and onActivityResult reads the same path instead of
     * the returned intent, so both sides must agree on it. Each capture targets the same file.
     */
    private static String cameraTempPath = CommonConst.SDCARD_CACHE_IMG_PATH
            + "CARMERTEMP.JPEG";
    private static String cropTempPath = CommonConst.SDCARD_CACHE_IMG_PATH + "CROPTEMP.JPEG";

    /**
     * onActivityResult matches these request codes. The video picker uses the literal 256 instead,
     * so any new code must avoid 1, 2 and 256.
     */
    private static int REQUEST_TAKE_PHOTO = 2;
    private static int REQUEST_PICK_IMAGE = 1;

    /* 选择相册、相机操作方式弹窗 */
    private View photoChoiceView;

    /**
     * Built on the first showVideoOptionDialog call and reused afterwards, so its content view and
     * listeners are set up only once.
     */
    private AlertDialog optionDialog;

    private View rootView;

    private NoScrollViewPager viewPager;
    private List<Fragment> fragments;
    private List<String> titles;

    /* 拍照得到的图片 URI */
    private Uri imageUri;

    /**
     * The bundle becomes the arguments only when it is non-null; a null bundle leaves the fragment
     * with no arguments.
     */
    public static TravelNoteFragment newInstance(Bundle bundle) {
        TravelNoteFragment travelNoteFragment = new TravelNoteFragment();
        if (bundle != null) {
            travelNoteFragment.setArguments(bundle);
        }
        return travelNoteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the root of fragment_travel_note are
        // not resolved against the container.
        rootView = inflater.inflate(R.layout.fragment_travel_note, null, false);

        initViews();

        return rootView;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rootView.findViewById(R.id.layout_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        rootView.findViewById(R.id.iv_travel_note_photo).setOnClickListener(this);
        rootView.findViewById(R.id.iv_travel_note_video).setOnClickListener(this);

        TextView mTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mTitle.setText(R.string.public_settings_title_travels_shine);

        viewPager = rootView.findViewById(R.id.viewpager_travel_note);

        // The pager is built 200 ms later through a Handler on the current thread. Until then
        // fragments and titles stay null; getPageTitle tolerates a null titles list.
        new Handler().postDelayed(this::setupViewPager, 200);
    }

    /**
     * Creates the pages in tab order, index 0 for the photo feed and index 1 for the video feed,
     * with titles at the same indexes. getItem and getPageTitle both index these lists by
     * position, so the two lists must stay the same length.
     */
    private void setupViewPager() {
        fragments = new ArrayList<>();

        fragments.add(new TravelNotePhotoFragment());
        fragments.add(TravelNoteVideoFragment.newInstance(null));

        titles = new ArrayList<>();
        titles.add("日常分享");
        titles.add("视频分享");

        TravelNoteFragment.TravelNotePagerAdapter adapter = new TravelNoteFragment.TravelNotePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Every page-change callback is empty. The tab listener below is what moves the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // A limit equal to the page count (2) keeps both page fragments alive while the user
        // switches between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);

        XTabLayout tabLayout = rootView.findViewById(R.id.layout_travel_note_tabs);
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Selecting a tab scrolls the pager to that index with animation.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Links the tabs to the pager, so the tab texts come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves pages straight from the outer fragment's lists, using the child fragment manager, so
     * the page fragments belong to this fragment.
     */
    private class TravelNotePagerAdapter extends FragmentPagerAdapter {
        public TravelNotePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null && titles.size() > 0 ? titles.get(position) : "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
            case R.id.iv_back:
                // The host activity is cast to ISupportActivity, so this screen must be hosted by
                // an activity that implements it.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;

            case R.id.iv_travel_note_photo:
                openPublish(true);
                break;

            case R.id.iv_travel_note_video:
                openPublish(false);
                break;

            // The overlay is hidden before permission is requested, so it closes whether or not
            // permission is granted. pickImage runs only from the completion callback.
            case R.id.from_gallery:
                hidePhotoOptions();
                Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
                    @Override
                    public void onComplete() {
                        //说明已经获取到读写权限
                        pickImage();
                    }

                });
                break;

            case R.id.from_camera:
                hidePhotoOptions();
                // Without camera permission, a rationale dialog comes first, and the system
                // request follows only on confirm; cancel does nothing more. If the permission is
                // already held, the callback request is still made, and takePhoto runs from its
                // completion.
                if (!Permissions.hasCameraPermission(getContext())) {
                    //说明需要动态获取相机权限
                    Permissions.requestCameraPermissionsWithRationale(getContext(), new PermissionDialogs.DialogCallback() {
                        @Override
                        public void confirm() {
                            Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                                @Override
                                public void onComplete() {
                                    takePhoto();
                                }
                            });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                } else {
                    Permissions.requestCameraPermissionsWithCallback(getContext(), new PermissionCallback() {
                        @Override
                        public void onComplete() {
                            takePhoto();
                        }
                    });
                }
                break;

            case R.id.cancel:
            case R.id.view_bg:
                hidePhotoOptions();
                break;
        }
    }

    /**
     * Both branches report the publish event through UploadMPaaSManager. Only the video branch
     * also tracks the account_travel_publish analytics event.
     */
    private void openPublish(boolean isPhoto) {
        if (isPhoto) {
            showPhotoOptions();
        } else {
            showVideoOptionDialog();

            AnalyticsCollector.getInstance().trackEvent("account_travel_publish");
        }

        /* 上报发布事件 */
        UploadMPaaSManager.getInstance().reportTravelPublishEvent();
    }

    /**
     * 显示选择相册、相机操作方式弹窗
     */
    private void showPhotoOptions() {
        // The overlay is inflated once and added to the activity's decor view, so it covers the
        // whole window above this fragment; later calls reuse it. All four of its buttons route to
        // onClick.
        if (photoChoiceView == null) {
            photoChoiceView = LayoutInflater.from(getActivity()).inflate(R.layout.mine_headicon_choice, null);

            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(photoChoiceView);

            photoChoiceView.findViewById(R.id.from_camera).setOnClickListener(this);
            photoChoiceView.findViewById(R.id.from_gallery).setOnClickListener(this);

            photoChoiceView.findViewById(R.id.cancel).setOnClickListener(this);
            photoChoiceView.findViewById(R.id.view_bg).setOnClickListener(this);
        }

        // The show animation replays on every open. view_bg gets none and simply appears with its
        // parent.
        photoChoiceView.findViewById(R.id.from_camera).startAnimation(AnimationManager.getInstance().getShowAnimation());
        photoChoiceView.findViewById(R.id.from_gallery).startAnimation(AnimationManager.getInstance().getShowAnimation());
        photoChoiceView.findViewById(R.id.cancel).startAnimation(AnimationManager.getInstance().getShowAnimation());

        photoChoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏选择相册、相机操作方式弹窗
     */
    private void hidePhotoOptions() {
        // Hiding only toggles visibility; the view stays attached to the decor view so it can be
        // reused.
        if (photoChoiceView != null)
            photoChoiceView.setVisibility(View.GONE);
    }

    /**
     * 显示选择视频文件方式的弹窗
     */
    private void showVideoOptionDialog() {
        // Each option dismisses the dialog before it acts. The device-file option opens
        // LocalFileActivity, and the album option starts the video picker.
        if (optionDialog == null) {
            optionDialog = new AlertDialog.Builder(getActivity()).create();

            View contentView = View.inflate(getActivity(), R.layout.layout_travel_file_choose_option_dialog, null);
            contentView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionDialog.dismiss();
                }
            });

            contentView.findViewById(R.id.tv_option_device_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsCollector.getInstance().trackEvent("account_travel_publish_dvr_file");

                    optionDialog.dismiss();

                    startActivity(new Intent(getActivity(), LocalFileActivity.class));
                }
            });

            contentView.findViewById(R.id.tv_option_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsCollector.getInstance().trackEvent("account_travel_publish_album");

                    optionDialog.dismiss();

                    pickVideo();
                }
            });

            optionDialog.setCanceledOnTouchOutside(true);
            optionDialog.setView(contentView);
        }

        // The window styling is applied after show() on every appearance: the rounded background,
        // the full display width and bottom gravity place the dialog as a sheet along the bottom
        // edge.
        if (!optionDialog.isShowing()) {
            optionDialog.show();

            Objects.requireNonNull(optionDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams lp = optionDialog.getWindow().getAttributes();
            lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            lp.gravity = Gravity.BOTTOM;
            optionDialog.getWindow().setAttributes(lp);
        }
    }

    /************************************** 从相册获取视频 ********************************************/
    private void pickVideo() {
        // Picks from external video media; the result comes back under request code 256.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 256);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing is paired, with onPageStart on resume and onPageEnd on pause under the
        // same page name.
        MobclickAgent.onPageStart("TravelNoteFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TravelNoteFragment");
    }

    /**
     * 跳转到相机进行拍照
     */
    private void takePhoto() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String state = Environment.getExternalStorageState();
            String dir = CommonConst.SDCARD_CACHE_IMG_PATH;
            File takePhotoFile = null;
            // The literal "mounted" is the value of Environment.MEDIA_MOUNTED. If storage isn't
            // mounted, takePhotoFile stays null and no camera is launched, with no message to the
            // user.
            if ("mounted".equals(state)) {
                File file = new File(dir);
                if (!file.exists()) file.mkdirs();

                takePhotoFile = new File(cameraTempPath);
            }

            if (takePhotoFile != null) {
                // The authority string must match a FileProvider declared for this app. Otherwise
                // getUriForFile fails, and the catch below only prints the stack trace.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    /**
                     * 7.0 调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider
                     */
                    imageUri = FileProvider.getUriForFile(
                            getActivity(),
                            "com.branefen.aicar.provider",
                            takePhotoFile);

                } else {
                    imageUri = Uri.fromFile(takePhotoFile);
                }
                // EXTRA_OUTPUT makes the camera write the full image to that file rather than
                // returning it in the intent. That is why the result handler reads cameraTempPath.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册获取图片
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result arrives under REQUEST_PICK_IMAGE, and onActivityResult resolves it to a file
        // path.
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled picker or camera, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256 && data != null) {
                //从相册获取视频文件
                Uri uri = data.getData();

                // Resolves the content Uri to a file path through the DATA column;
                // Images.Media.DATA is the same column name that video rows use. A null cursor, a
                // missing column or a null path ends the handling silently.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                if (cursor == null) {
                    return;
                }

                cursor.moveToFirst();

                int column_index = cursor.getColumnIndex(proj[0]);

                String filePath = column_index >= 0 ? cursor.getString(column_index) : null;

                cursor.close();
                if (filePath == null) {
                    return;
                }

                // Splits at the last slash. For /sdcard/DCIM/a.mp4 the index is 12, fileDirPath is
                // /sdcard/DCIM/ with its trailing slash, and fileName is a.mp4. A path with no
                // slash gives index -1, an empty directory and the whole path as the name.
                int index = filePath.lastIndexOf("/");
                LogUtils.i(new Object[]{"TravelNoteFragment",
                        "localVideoPath = " + filePath + "  , length = " + filePath.length() + "  ,  index = " + index});

                String fileDirPath = filePath.substring(0, index + 1);
                String fileName = filePath.substring(index + 1);

                LogUtils.i(new Object[]{"TravelNoteFragment", "filePath = " + fileDirPath + "  , fileName = " + fileName});

                // The extension test is case-sensitive and covers only the all-lower and all-upper
                // spellings, so a.Mp4 gets the unsupported-format toast.
                if (fileName.endsWith("mp4") || fileName.endsWith("MP4")) {
                    try {
                        /* 限制文件大小为250M以内 */
                        FileInputStream fis = new FileInputStream(filePath);
                        // available() is the count of bytes readable without blocking, and it
                        // serves here as the file size.
                        int fileSize = fis.available();
                        fis.close();

                        LogUtils.i(new Object[]{"TravelNoteFragment", "fileSize = " + fileSize});

                        // A file is accepted only when its size is strictly between 0 and 250 *
                        // 1024 * 1024 = 262,144,000 bytes. An empty file, or one of exactly that
                        // size, also gets the size toast. The trimming screen receives the
                        // directory and the name as separate extras.
                        if (fileSize > 0 && fileSize < 250 * 1024 * 1024) {
                            Intent intent = new Intent(getActivity(), VideoTailorToolActivity.class);
                            intent.putExtra("filepath", fileDirPath);
                            intent.putExtra("filename", fileName);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "文件大小超过限制", Toast.LENGTH_SHORT).show();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "格式不支持", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_PICK_IMAGE && data != null) {
                Uri uri = data.getData();

                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                if (cursor == null) {
                    return;
                }

                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                cursor.moveToFirst();
                String url = column_index >= 0 ? cursor.getString(column_index) : null;

                cursor.close();
                if (url == null) {
                    return;
                }

                // The crop screen receives a plain file path, not the content Uri.
                openCutView(url);
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // This branch doesn't read data, because the image was already written to
                // cameraTempPath.
                System.out.println("***********" + cameraTempPath);
                openCutView(cameraTempPath);
            }
        }
    }

    /**
     * 将本地获取到的图片 URL传到自定义的裁剪页面
     */
    private void openCutView(String url) {
        LogUtils.i(new Object[]{"TravelNoteFragment", "url = " + url});

        Intent intent = new Intent(getActivity(), CutViewActivity.class);
        intent.putExtra("url", url);
        // themeId is always sent as "0" from this screen.
        intent.putExtra("themeId", "0");

        startActivity(intent);
    }

    @Override
    public boolean onBackPressedSupport() {
        // While the photo overlay is visible, back only hides it and is consumed; otherwise the
        // normal back handling applies.
        if (photoChoiceView != null && photoChoiceView.getVisibility() == View.VISIBLE) {
            hidePhotoOptions();

            return true;
        }

        return super.onBackPressedSupport();
    }
}
