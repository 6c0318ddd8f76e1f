/*
 * Agreement dialog that fills its tip texts with the app name and turns the two 《…》 titles in the
 * third tip into tappable links. The link index, 0 for the first and 1 for the second, goes to
 * OnCloseListener.onClickLinkText. The agree and disagree buttons store the choice under
 * "IS_AGREE" in MmkvStore, then report it through onClickConfirm. The content is built in
 * onCreate, so the title, the flag and updateTime must be set before the dialog is first shown.
 * With the flag on, a policy-update sentence built from updateTime is appended to the third tip.
 */
package com.branefen.aicar.ui.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.MmkvStore;

public class AgreeMentDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private OnCloseListener listener;
    private String title;
    private boolean showPrivacyProtocolUpdateTime;
    private String updateTime;

    protected AgreeMentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public AgreeMentDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public AgreeMentDialog(Context context, int themeResId,String title) {
        super(context, themeResId);
        this.mContext = context;
        this.title = title;
    }

    public AgreeMentDialog(Context context, int themeResId, String title, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Sets no title, so the layout's default title text stays.
     */
    public AgreeMentDialog(Context context, int themeResId, boolean showPrivacyProtocolUpdateTime, String updateTime, OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.listener = listener;
        this.showPrivacyProtocolUpdateTime = showPrivacyProtocolUpdateTime;
        this.updateTime = updateTime;
    }

    /**
     * Takes effect only if called before onCreate builds the view, since initView reads the title
     * once; returns this for chaining.
     */
    public AgreeMentDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement_layout);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        initView();
    }

    private TextView tip1;
    private TextView tip2;
    private TextView tip3;
    private TextView tip4;

    private void initView() {
        TextView mTitle = findViewById(R.id.title);
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }

        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);

        tip1 = findViewById(R.id.tip1);
        tip2 = findViewById(R.id.tip2);
        tip4 = findViewById(R.id.tip4);
        tip3 = findViewById(R.id.tip3);

        setupProtocolTextClick();
    }

    /**
     * 隐私条款和服务协议支持点击
     */
    private void setupProtocolTextClick() {
        String appName = AppSrcConst.appName;
        String tip1Str = String.format(mContext.getString(R.string.public_agreement_tip_special1), appName);
        String tip2Str = String.format(mContext.getString(R.string.public_agreement_tip_special2), appName);
        tip1.setText(tip1Str);
        tip2.setText(tip2Str);
        tip4.setText(R.string.public_agreement_tip_special4);

        // The format string receives appName twice, once for each of its two placeholders.
        String tip3Str = String.format(mContext.getString(R.string.public_agreement_tip_special3), appName, appName);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tip3Str);
        // Size 14 with dip=true means 14dp, applied to the whole tip; the link spans are laid over
        // it.
        builder.setSpan(new AbsoluteSizeSpan(14, true), 0, tip3Str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, tip3Str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each link covers twelve chars starting at a 《. The tip string must contain 《 with twelve
        // chars after each match, or setSpan throws IndexOutOfBoundsException. With only one 《,
        // both links sit on the same text.
        int start1 = tip3Str.indexOf("《");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClickLinkText(AgreeMentDialog.this, 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link color replaces the grey span color, and the underline is switched off.
                ds.setColor(mContext.getResources().getColor(R.color.public_color_0077E7));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(clickableSpan1, start1, start1 + 12, 0);

        int start2 = tip3Str.lastIndexOf("《");
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClickLinkText(AgreeMentDialog.this, 1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.public_color_0077E7));
                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(clickableSpan2, start2, start2 + 12, 0);

        if (showPrivacyProtocolUpdateTime) {
            String updateText = getPrivacyProtocolUpdateText();
            LogUtils.d(new Object[]{"testInfo", "updateText = " + updateText});
            // The sentence is appended after the tip, so its spans start at tip3Str.length(). It
            // is styled 13dp black, unlike the tip's grey.
            builder.append(updateText);
            builder.setSpan(new AbsoluteSizeSpan(13, true), tip3Str.length(), tip3Str.length() + updateText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF000000")), tip3Str.length(), tip3Str.length() + updateText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tip3.setMovementMethod(LinkMovementMethod.getInstance());
        tip3.setText(builder, TextView.BufferType.SPANNABLE);
        // A transparent highlight hides the tap background on the links.
        tip3.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
    }

    /**
     * updateTime: yyyy-MM-dd HH:mm:ss
     */
    private String getPrivacyProtocolUpdateText() {
        // Keeps the date part before the space and splits it on dashes, so "yyyy-MM-dd HH:mm:ss"
        // yields year, month and day pieces with leading zeros kept. A null updateTime throws
        // here, and it is read only when showPrivacyProtocolUpdateTime is true.
        String[] strings = updateTime.split(" ");
        String[] strings1 = strings[0].split("-");
        return "《隐私政策》已于" + strings1[0] + "年" + strings1[1] + "月" + strings1[2] + "日更新并生效，请您仔细阅读。";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agree) {
            // The choice is stored before the listener runs, so it is saved even when no listener
            // is set.
            MmkvStore.putBoolean("IS_AGREE", true);
            if (listener != null) {
                listener.onClickConfirm(this, true);
            }
        } else if (id == R.id.btn_disagree) {
            MmkvStore.putBoolean("IS_AGREE", false);
            if (listener != null) {
                listener.onClickConfirm(this, false);
            }
        } else if (id == R.id.tip3) {
            if (listener != null) {
                listener.onClickLinkText(this, 0);
            }
        }

    }

    /**
     * Receives the button choice (confirm is true for agree) and link taps (type 0 or 1).
     */
    public interface OnCloseListener {
        void onClickConfirm(Dialog dialog, boolean confirm);
        void onClickLinkText(Dialog dialog, int type);
    }
}
