/*
 * Builds a single push-message dialog from the dialog_push layout and keeps the current instance
 * in a static field, so the factories, setters and click handling all act on that one instance.
 * init must be given an Activity before the no-argument createDialog is used, and that factory
 * returns null once the Activity is gone. createDialog(Context) instead makes an overlay window
 * that needs no Activity. Callers chain setTitle, setMessage, setOk, setCancel and setVisibility,
 * register a callback with setBack, and then show the dialog. Its buttons report ok or cancel to
 * that callback and dismiss the dialog.
 */
package com.branefen.aicar.ui.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.glpush.PushUpdateClickCallback;

public class PushDialog extends Dialog implements View.OnClickListener
{

    /**
     * Shared by all callers, and replaced on each createDialog call, which first dismisses the
     * previous instance if it is still showing.
     */
    private static PushDialog mPushDialog = null;
    private PushUpdateClickCallback mUpdateClickCallback;

    /**
     * Set by init and read by getDlgContext and the no-argument createDialog, so it outlives any
     * single dialog.
     */
    private static Activity mActivity;

    public static void init(Activity activity)
    {
        mActivity = activity;
    }

    public PushDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static Context getDlgContext()
    {
        return mActivity;
    }

    public static PushDialog createDialog()
    {
        // Returns null and clears the shared instance when no usable Activity is set, so callers
        // must check the result before chaining setters.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed())
        {
            mPushDialog = null;
            return mPushDialog;
        }

        if (mPushDialog != null && mPushDialog.isShowing())
        {
            mPushDialog.dismiss();
            mPushDialog = null;
        }

        mPushDialog = new PushDialog(mActivity, R.style.CostAnalyzeDialog1);
        mPushDialog.setContentView(R.layout.dialog_push);
        mPushDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return mPushDialog;
    }

    public static PushDialog createDialog(Context context)
    {
        if (mPushDialog != null && mPushDialog.isShowing())
        {
            mPushDialog.dismiss();
            mPushDialog = null;
        }

        mPushDialog = new PushDialog(context, R.style.CostAnalyzeDialog1);
        mPushDialog.setContentView(R.layout.dialog_push);
        mPushDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A non-Activity context has no window token, so the dialog becomes a system overlay
        // window: TYPE_APPLICATION_OVERLAY from Android O on, and TYPE_SYSTEM_ALERT before that.
        // Showing either type needs the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mPushDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        else
        {
            mPushDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        return mPushDialog;
    }

    /**
     * Listeners are attached here rather than at creation, once the content view exists. Each
     * focus change sets the same four views again, and setOnClickListener replaces any earlier
     * listener rather than adding another.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (mPushDialog == null)
        {
            return;
        }
        ((LinearLayout) mPushDialog.findViewById(R.id.id_concle)).setOnClickListener(this);
        ((LinearLayout) mPushDialog.findViewById(R.id.id_ok)).setOnClickListener(this);
        mPushDialog.findViewById(R.id.layout_ok).setOnClickListener(this);
        mPushDialog.findViewById(R.id.iv_push_close).setOnClickListener(this);
    }

    public void setBack(PushUpdateClickCallback back)
    {
        mUpdateClickCallback = back;
    }

    /**
     * Each setter writes into the shared instance's view and returns that instance for chaining;
     * if the TextView is not found, the text is skipped without error.
     */
    public PushDialog setMessage(String strMsg)
    {
        TextView txv = ((TextView) mPushDialog.findViewById(R.id.txv_message));
        if (txv != null)
        {
            txv.setText(strMsg);
        }
        return mPushDialog;
    }

    public PushDialog setTitle(String strTitle)
    {
        TextView txv = ((TextView) mPushDialog.findViewById(R.id.txv_title));
        if (txv != null)
        {
            txv.setText(strTitle);
        }
        return mPushDialog;
    }

    public PushDialog setOk(String msg)
    {
        TextView txv = ((TextView) mPushDialog.findViewById(R.id.tvw_ok1));
        if (txv != null)
        {
            txv.setText(msg);
        }
        return mPushDialog;
    }

    public PushDialog setCancel(String msg)
    {
        TextView txv = ((TextView) mPushDialog.findViewById(R.id.tvw_cancel));
        if (txv != null)
        {
            txv.setText(msg);
        }
        return mPushDialog;
    }

    /**
     * Hides the layout_ok_or_cancel row and shows the single layout_ok area, and onClick treats a
     * tap on that area as ok.
     */
    public PushDialog setVisibility(boolean flag)
    {
        LinearLayout linearLayout = (LinearLayout) mPushDialog.findViewById(R.id.layout_ok_or_cancel);
        LinearLayout linearLayout2 = (LinearLayout) mPushDialog.findViewById(R.id.layout_ok);
        linearLayout.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.VISIBLE);
        return mPushDialog;
    }

    public void onClick(View v)
    {
        // The close icon and id_concle report cancel, while id_ok and layout_ok report ok. The
        // callback runs before the dismiss, and the dialog is still dismissed when no callback is
        // set.
        switch (v.getId())
        {
            case R.id.id_concle:
                if (mUpdateClickCallback != null)
                {
                    mUpdateClickCallback.cancel();
                }
                if (mPushDialog != null)
                {
                    mPushDialog.dismiss();
                }
                break;

            case R.id.id_ok:
                if (mUpdateClickCallback != null)
                {
                    mUpdateClickCallback.ok();
                }
                if (mPushDialog != null)
                {
                    mPushDialog.dismiss();
                }
                break;

            case R.id.layout_ok:
                if (mUpdateClickCallback != null)
                {
                    mUpdateClickCallback.ok();
                }
                if (mPushDialog != null)
                {
                    mPushDialog.dismiss();
                }
                break;

            case R.id.iv_push_close:
                if (mUpdateClickCallback != null)
                {
                    mUpdateClickCallback.cancel();
                }
                if (mPushDialog != null)
                {
                    mPushDialog.dismiss();
                }
                break;
        }
    }
}
