/*
 * Shows and hides a single loading Dialog that has a message line. Callers first call init with
 * the current Activity. The show methods then build the Dialog lazily and show it only while that
 * Activity is neither finishing nor destroyed. closeLoadingDialog dismisses it.
 */
package com.branefen.aicar.ui.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branefen.aicar.R;

/**
 * Process-wide single instance. The Dialog is built from the Activity passed to init. Calling
 * init later with another Activity makes the next show rebuild it from that Activity.
 */
public class LoadingDialog {

    private static LoadingDialog instance;
    private Dialog loadingDialog;
    private View loadingView;
    private Activity mActivity;
    private TextView msgShow;

    /**
     * Dropping the reference only forces a rebuild on the next show; the old Dialog is not
     * dismissed here.
     */
    public void init(Activity mActivity) {
        if (this.mActivity != mActivity) {
            loadingDialog = null;
        }
        this.mActivity = mActivity;
    }

    public static LoadingDialog getInstance() {
        return LoadingDialog.InstanceHolder.INSTANCE;
    }
    private static class InstanceHolder {
        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }


    /**
     * Without an Activity, creation returns early and showView shows nothing.
     */
    public void showLoadingDialog(String msg) {
        if (null == loadingDialog) {
            createLoadingDialog2();
        }
        showView(msg);
    }
    /**
     * Hides the message line instead of setting its text.
     */
    public void showLoadingDialogHideMeg() {
        if (null == loadingDialog) {
            createLoadingDialog2();
        }
        try {
            if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                msgShow.setVisibility(View.GONE);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeLoadingDialog() {
        dismessView();
    }


    /**
     * msgShow is re-read on every call so it matches the current loadingView. The Dialog is
     * cancelable, so the back key can dismiss it.
     */
    public void createLoadingDialog2() {
        if (mActivity == null) return;
        if (null == loadingDialog) {
            loadingDialog = new Dialog(mActivity, R.style.Loading_Dialog_Style);
            loadingView = LayoutInflater.from(mActivity).inflate(R.layout.loading_view, null);
            loadingDialog.setCancelable(true);
            loadingDialog.setContentView(loadingView);
        }
        msgShow = loadingView.findViewById(R.id.msg);
    }

    private void showView (String msg) {
        try {
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                msgShow.setVisibility(View.VISIBLE);
                msgShow.setText(msg);
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no Dialog has been built yet.
     */
    private void dismessView () {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }


}
