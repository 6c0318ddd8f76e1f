/*
 * A screen for publishing a photo post with a short caption. It reads a mode, an image path and a
 * theme id from the launching intent, then sizes and shows the preview, through Glide for mode 3
 * and through ScaledBitmapDecoder otherwise, while counting caption characters. Tapping submit
 * disables the button, compresses the bitmap to JPEG on a worker thread, then on the UI thread
 * URL-encodes the caption and hands the bytes, text and theme id to CarBabyShineManager, with this
 * activity as callback. On success it posts an EmptyTravelsHolder event, reports the outcome and
 * closes; on failure it re-enables submit and reports.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.travels.EmptyTravelsHolder;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.travel.CarBabyShineManager;
import com.branefen.libaccount.http.entity.travel.GetShineAddPostCallBack;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class ShineAddPostActivity extends MPaasActivity implements View.OnClickListener, GetShineAddPostCallBack {

    private TextView titleView;
    private TextView submitView;
    private EditText contentEdit;
    private TextView sizeView;
    /**
     * Static, so the path outlives this activity instance and is overwritten on each launch.
     */
    public static String imagePath;
    private ImageView updatePhotoView;
    private ImageView headPhotoView;
    private int pixMode;
    /**
     * When set, submitPost reuses this bitmap instead of decoding imagePath again.
     */
    private Bitmap cachedBitmap;
    private String themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shine_add_post);
        initViews();
    }

    public void initViews() {
        Intent intent=getIntent();
        // The intent must carry extras, or getExtras() is null here; missing keys give 0 for pix
        // and null for path and themeId.
        pixMode=intent.getExtras().getInt("pix");
        imagePath=intent.getExtras().getString("path");
        themeId=intent.getExtras().getString("themeId");


        titleView = findViewById(R.id.tv_common_title_name);
        submitView = findViewById(R.id.tv_submit);
        findViewById(R.id.ll_return_view).setOnClickListener(this);
        headPhotoView = findViewById(R.id.head_photo);
        updatePhotoView= findViewById(R.id.update_phot);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width= dm.widthPixels;
        ViewGroup.LayoutParams params=headPhotoView.getLayoutParams();
        // Modes 0 and 1 make a square whose side is 9/16 of the screen width, while higher modes
        // keep the layout width and set only the height. Dividing before multiplying truncates:
        // 1080 px gives 1080/16 = 67, then 67*9 = 603 px.
        if(pixMode<=1){
            params.width =params.height= (width/16)*9;
        }else{
            params.height = (width/16)*9;
        }
        headPhotoView.setLayoutParams(params);

        // Mode 3 loads imagePath through Glide with an error drawable. Both listener methods
        // return false, so Glide still applies the loaded image or the error drawable itself.
        if(pixMode==3){
        Glide.with(this).load(imagePath).error(R.drawable.icon_network_error).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(headPhotoView);
        }else {
            // Other modes decode synchronously on the UI thread, and a null result leaves the
            // preview empty.
            Bitmap bitmap = ScaledBitmapDecoder.decodeSampledBitmap(imagePath);
            headPhotoView.setImageBitmap(bitmap);
        }

        contentEdit=findViewById(R.id.shine_content);
        sizeView=findViewById(R.id.text_size_p);
        updatePhotoView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        titleView.setText(CommonUtils.formatDate(System.currentTimeMillis(), 2));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit of 30 is only displayed here; nothing in this watcher stops longer
                // text.
                sizeView.setText(s.toString().length()+"/30");
            }
        });


    }


    /**
     * Compresses the image off the UI thread, then posts it with the URL-encoded text.
     */
    private void submitPost() {

        Bitmap image ;
        // Falls back to decoding from imagePath when no bitmap is cached.
        if (cachedBitmap == null) {
            image = ScaledBitmapDecoder.decodeSampledBitmap(imagePath);
        } else {
            image = cachedBitmap;
        }
        // Decoding failed, so submit, which onClick disabled, is re-enabled to let the user retry.
        if (image == null) {
            submitView.setEnabled(true);
            Toast.makeText(this,"发布失败，请重新发布",Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap finalImage = image;
        // JPEG compression at quality 80 runs off the UI thread. Views and the upload call are
        // touched only after switching back through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                finalImage.compress(Bitmap.CompressFormat.JPEG,80,out);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = contentEdit.getText().toString();
                        String contentEncode = "";
                        try {
                            // An empty caption is sent as a single space; otherwise the text is
                            // URL-encoded as UTF-8, so "a b" becomes "a+b".
                            contentEncode =  TextUtils.isEmpty(content)?" ":URLEncoder.encode(contentEdit.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if(finalImage!=null) {
                            // This activity is passed twice. The second argument is the
                            // GetShineAddPostCallBack whose success or failure method below
                            // receives the result.
                            CarBabyShineManager.getInstance().getShineAddPost(out.toByteArray(),contentEncode,themeId,ShineAddPostActivity.this,ShineAddPostActivity.this);
                            // Except in mode 3, the bitmap is recycled once its JPEG bytes are in
                            // out, so it must not be drawn or reused afterwards.
                            if(pixMode!=3)
                            finalImage.recycle();
                        }
                    }
                });
            }
        }.start();

    }

    @Override
    public void onGetShineAddPostSuccess(String response) {
        // EventBus subscribers for EmptyTravelsHolder are notified before the screen closes.
        Toast.makeText(this,"已晒出去接受围观!",Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new EmptyTravelsHolder());
        UploadMPaaSManager.getInstance().reportTravelPublishSuccessEvent(true);
        finish();
    }

    @Override
    public void onGetShineAddPostFailure(int code, String message) {
        // Re-enables the submit button that onClick disabled, allowing a retry.
        submitView.setEnabled(true);
        UploadMPaaSManager.getInstance().reportTravelPublishSuccessEvent(false);
        Toast.makeText(this,"发布失败，请重新发布",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_return_view:
                finish();
                break;
            case R.id.tv_submit:
                // Disabled first so repeated taps don't start several uploads; the null-image path
                // in submitPost and onGetShineAddPostFailure turn it back on.
                submitView.setEnabled(false);
                submitPost();
                break;
            case R.id.update_phot:
                Toast.makeText(this,"update_phot",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
