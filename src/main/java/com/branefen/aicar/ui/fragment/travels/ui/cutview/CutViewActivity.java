/*
 * Full-screen activity for cropping one image before posting. onCreate adds a CutView to the
 * layout's frame and gives it the "url" extra as a file path; the type button switches between a
 * square crop and a 1.78 wide crop. Save, once storage permission is granted, writes the crop as a
 * JPEG and opens ShineAddPostActivity with its path, the mode and the "themeId" extra.
 */
package com.branefen.aicar.ui.fragment.travels.ui.cutview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.travels.ui.ShineAddPostActivity;
import com.branefen.commonres.file.Permissions;
import com.branefen.libaccount.CommonConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutViewActivity extends MPaasActivity implements View.OnClickListener {

    private CutView cutView;
    /**
     * True for the square crop, false for the wide one; starts true to match the square crop
     * CutView sets on its first draw.
     */
    private boolean squareMode = true;
    private ImageView typeButton;
    private String themeId;

    /**
     * requestWindowFeature must run before setContentView, which this order keeps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cut_view_activity);

        String url = getIntent().getStringExtra("url");
        themeId = getIntent().getStringExtra("themeId");
        typeButton = findViewById(R.id.change_type);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cutView = new CutView(this);
        cutView.setLayoutParams(lp);
        FrameLayout linearLayout = findViewById(R.id.fr);
        linearLayout.addView(cutView);

        // Without a "url" extra the source is null and the view draws nothing.
        cutView.setSource(url);
        updateTypeButton();
        typeButton.setOnClickListener(this);
        findViewById(R.id.cencle).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    private void updateTypeButton() {
        if (squareMode) {
            typeButton.setImageResource(R.drawable.imageview1);
        } else {
            typeButton.setImageResource(R.drawable.imageview16);
        }
    }

    private void applyScale() {
        if (squareMode) {
            setSquareScale();
        } else {
            setWideScale();
        }
    }
    
    /**
     * "pix" carries the mode as 1 for square and 2 for wide; if writing failed the path sent on is
     * empty. finish() closes this screen so back does not return to it.
     */
    public void saveAndContinue() {
        if (cutView != null) {
            Bitmap bitmap = cutView.getCroppedBitmap();
            String path = saveBitmapAsJpeg(bitmap);

            Intent intent = new Intent(CutViewActivity.this, ShineAddPostActivity.class);
            intent.putExtra("pix", squareMode ? 1 : 2);
            intent.putExtra("path", path);
            intent.putExtra("themeId", themeId);
            startActivity(intent);
            finish();
        }
    }

    public void setSquareScale() {
        if (cutView != null) {
            cutView.setScale(1f);
        }
    }

    public void setWideScale() {
        if (cutView != null) {
            // 1.78 approximates 16:9; setScale16_9 shrinks the crop if that ratio is wider than
            // the image.
            cutView.setScale16_9(1.78f);
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.cencle) {
            finish();
        } else if (i == R.id.change_type) {
            // Flips the mode, then updates the icon and re-applies the crop, which also moves the
            // crop back to the top-left corner.
            if (squareMode) {
                squareMode = false;
            } else {
                squareMode = true;
            }
            updateTypeButton();
            applyScale();
        } else if (i == R.id.save) {
            // Saving goes through the storage permission helper, with saveAndContinue as the
            // action and the toast as the fallback.
            Permissions.requestStoragePermissionsOrRun(this, this::saveAndContinue, this::showNoPermissionToast);
        }
    }

    private void showNoPermissionToast() {
        Toast.makeText(this, "未授权存储权限，无法保存", Toast.LENGTH_SHORT).show();
    }

    /**
     * Compresses at full JPEG quality in memory, then writes under
     * CommonConst.SDCARD_CACHE_IMG_PATH with one fixed name, so each save replaces the previous
     * file.
     */
    private String saveBitmapAsJpeg(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        String path = writeFileToSdCard(CommonConst.SDCARD_CACHE_IMG_PATH, "123.jpg", bos.toByteArray());
        if (path == null) {
            Toast.makeText(this, "SD卡不可写入！", Toast.LENGTH_SHORT).show();
            path = "";
        }
        return path;
    }

    /**
     * 把内容写到SDCARD，返回文件的完整路径
     */
    public String writeFileToSdCard(String sdCardPath, String filename, byte[] data) {
        // Returns null unless external storage is mounted read/write.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // A null or empty directory means the storage root, a relative one is resolved under it,
        // and an absolute one is used as is.
        if ((sdCardPath == null) || sdCardPath.equals("")) {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (!new File(sdCardPath).isAbsolute()) {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + sdCardPath;
        }
        try {
            File path = new File(sdCardPath);
            if (!path.exists()) {
                path.mkdirs();
            }

            String fullPath = sdCardPath + File.separator + filename;
            File file = new File(fullPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file; closing in finally releases it even
            // when the write throws.
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return fullPath;
        } catch (FileNotFoundException e) {
            System.out.println("SD openFileOutput - FileNotFoundException!!!");
            return null;
        } catch (IOException e) {
            System.out.println("SD openFileOutput - IOException!!!");
            return null;
        } catch (Exception e) {
            System.out.println("SD openFileOutput - IOException!!!");
            return null;
        }
    }
}
