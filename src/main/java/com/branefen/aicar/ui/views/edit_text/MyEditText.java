/*
 * Wraps an EditText in a compound view with a clear button and an eye-style switch that toggles
 * password masking. Focus changes show or hide the clear button and swap the frame background
 * between res_f while focused and res_n otherwise. UISwitchButton reports its state through
 * onChangeListener, which chooses masked or plain text. The switch already fires once with false
 * during construction, so text starts masked.
 */
package com.branefen.aicar.ui.views.edit_text;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branefen.aicar.R;

public class MyEditText extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, OnSwitchChangeListener {

    private View editLayout, clearView;
    private EditText editText;
    private UISwitchButton switchBtn;
    private String hide;

    private Context context;

    /**
     * Background resource ids come from setBackgroundResoure; while an id is 0, the default,
     * onFocusChange leaves the background unchanged.
     */
    private int res_n;
    private int res_f;

    public MyEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // The layout is inflated without attaching so it can be wired up before addView adds it as
        // this layout's only child.
        View layout = LayoutInflater.from(context).inflate(R.layout.edit_view_layout, this, false);
        editText = (EditText) layout.findViewById(R.id.edit_text);
        editText.setOnFocusChangeListener(this);
        editLayout = layout.findViewById(R.id.edit_layout);
        clearView = layout.findViewById(R.id.ui_clear_btn);
        clearView.setOnClickListener(this);

        switchBtn = (UISwitchButton)layout.findViewById(R.id.ui_switch_btn);
        // The listener must be registered before setStatuImages, because that call flips the
        // switch once from true to false. The flip has to reach onChangeListener to apply the
        // initial masking.
        switchBtn.setOnSwitchChangeListener(this);
        switchBtn.setStatuImages(R.drawable.ui_pwd_show, R.drawable.ui_pwd_hide);

        addView(layout);
    }

    /**
     * 设置输入框背景资源
     * @param res_n
     * @param res_f
     */
    public void setBackgroundResoure(int res_n, int res_f) {
        this.res_n = res_n;
        this.res_f = res_f;
        editLayout.setBackgroundResource(this.res_n);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setTextShow(boolean show) {
        switchBtn.setSwitchShow(show);
    }

    public void setHide(int hideId) {
        hide = context.getResources().getString(hideId);
        editText.setHint(hideId);
    }

    public void setHide(String hide) {
        this.hide = hide;
        editText.setHint(this.hide);
    }

    public EditText getEditText() {
        return editText;
    }


    /**
     * Both calls pass the same value, so the end state is fixed. setIsPwd(true) leaves the switch
     * false, the text masked and the switch visible. setIsPwd(false) leaves it true, the text
     * plain and the switch hidden.
     */
    public void setIsPwd(boolean isShow) {
        setTextShow(!isShow);
        switchBtn.setSwitchShow(!isShow);
        if (isShow) {
            setSwitchButtonVisible(true);
        } else {
            setSwitchButtonVisible(false);
        }

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            clearView.setVisibility(View.VISIBLE);
            if (res_f != 0) {
                editLayout.setBackgroundResource(res_f);
            }
        } else {
            clearView.setVisibility(View.GONE);
            if (res_n != 0) {
                editLayout.setBackgroundResource(res_n);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ui_clear_btn) {
            editText.setText(null);
        }
    }

    public void setSwitchButtonVisible(boolean isShow) {
        switchBtn.setVisibility(isShow? View.VISIBLE: View.GONE);
    }

    @Override
    public void onChangeListener(boolean curState) {
        // true shows plain text and false masks it. In both cases the cursor returns to the end of
        // the text, and empty text is left as it is.
        if (curState) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setSelectionEnd(editText);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            setSelectionEnd(editText);
        }
    }

    private void setSelectionEnd(EditText editText) {
        String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            editText.setSelection(content.length());
        }
    }
}
