/*
 * Builds the app's styled dialogs. The chained Builder setters store title, messages, button
 * texts, listeners and flags in one Params object. Each build method inflates its own layout,
 * copies the relevant Params values into its views, wires clicks, sizes the window and returns a
 * new GlDialog without showing it. Every button that has a listener calls the stored
 * DialogInterface.OnClickListener with null as the dialog and the clicked view's id as which, and
 * then dismisses the dialog. Because Params lives on the Builder, several build calls on one
 * Builder all read the same settings.
 */
package com.branefen.commonres.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.branefen.commonres.R;
import com.branefen.commonres.util.DensityUtils;

import java.util.Objects;

/**
 * @desc:通用样式Dialog
 */
public class GlDialog extends Dialog implements DialogInterface {
    public GlDialog(Context context) {
        // Every dialog uses the public_agreement_dialog theme, whichever build method creates it.
        super(context, R.style.public_agreement_dialog);
    }

    public static class Builder {
        private final Params params;
        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * Converts dp values for window sizes through DensityUtils.
         */
        private static int dpToPx(Context context, float dp) {
            return DensityUtils.dp2px(context, dp);
        }
        public Builder setTitle(@StringRes int titleId) {
            // getText keeps any styling in the resource string. The Builder's context must be set,
            // as it is in the constructor.
            params.title = params.context.getText(titleId);
            return this;
        }
        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }
        /**
         * Set the dialog message from a resource ID.
         */
        public Builder setMessage(@StringRes int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }
        /**
         * Set the dialog message from a CharSequence.
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setLeftMessage(@StringRes int messageId) {
            // When set, this replaces the centred message in the builds that read it: the centred
            // view is hidden and the left-aligned one shown.
            params.leftMessage = params.context.getText(messageId);
            return this;
        }
        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         */
        public Builder setPositiveButton(@StringRes int textId, final OnClickListener listener) {
            // The listener runs from the confirm button in the confirm, one-button, bind and
            // update builds, and from the OK button in the push build.
            params.positiveText = params.context.getText(textId);
            params.positiveListener = listener;
            return this;
        }
        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         */
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         */
        public Builder setNegativeButton(@StringRes int textId, final OnClickListener listener) {
            // Only buildConfirmDialog reads the negative text and listener.
            params.negativeText = params.context.getText(textId);
            params.negativeListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's
         * bounds.
         *
         * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside the
         *                               window.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            // Only buildOneButtonDialog attaches this listener to the dialog.
            params.dismissListener = onDismissListener;
            return this;
        }

        public Builder setHeight(int height){
            // buildConfirmDialog reads this as dp. buildOneButtonDialog replaces it with a fixed
            // 160 dp before applying the size.
            params.height = height;
            return this;
        }
        public Builder setTitleHidden(boolean boo){
            // Applied after the title is made visible, so true hides it even when a title text was
            // set.
            params.titleHidden = boo;
            return this;
        }

        public GlDialog buildConfirmDialog() {
            LayoutInflater inflater = LayoutInflater.from(params.context);
            @SuppressLint("InflateParams") View baseView = inflater.inflate(R.layout.public_dialog_message_layout, null);
            baseView.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);
            // confirmBut holds the cancel view and is wired to the negative listener below, while
            // okBut carries the positive text and listener.
            Button confirmBut = baseView.findViewById(R.id.dialog_btn_cancel);
            Button okBut = baseView.findViewById(R.id.dialog_btn_confirm);
            TextView titleBut = baseView.findViewById(R.id.dialog_tv_title);
            TextView centerTv = baseView.findViewById(R.id.dialog_tv_content_center);
            TextView leftTv = baseView.findViewById(R.id.dialog_tv_content_left);
            if (params.title != null) {
                titleBut.setText(params.title);
            }
            // The title view is made visible first, so this check decides its final state.
            if (params.titleHidden == true){
                titleBut.setVisibility(View.GONE);
            }
            if (params.message != null) {
                centerTv.setText(params.message);
            }
            // The left message takes priority over the centred one. Both may be set, but only the
            // left view stays visible.
            if (params.leftMessage != null) {
                centerTv.setVisibility(View.GONE);
                leftTv.setText(params.leftMessage);
                leftTv.setVisibility(View.VISIBLE);
            }

            if (params.negativeText != null) {
                confirmBut.setText(params.negativeText);
            }

            if (params.positiveText != null) {
                okBut.setText(params.positiveText);
            }

            GlDialog dialog = new GlDialog(params.context);
            dialog.setContentView(baseView);
            // Throws if the dialog has no window. The later getWindow() calls rely on this check
            // having passed.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
            // 设置 Dialog 窗口管理器
            android.view.WindowManager.LayoutParams windowlayoutparams = dialog.getWindow().getAttributes();
            Resources resources = params.context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;

            // The lambdas capture this dialog, so each button dismisses only the dialog it belongs
            // to.
            confirmBut.setOnClickListener(v -> onCancelClick(dialog, v));
            okBut.setOnClickListener(v -> onConfirmClick(dialog, v));

            if (params.width > 0) {
                windowlayoutparams.width = params.width;
            } else {

                // Params.width has no setter, so it stays 0 and this branch applies. For example,
                // a 1080 px wide screen gives 810 px.
                windowlayoutparams.width = (int) (screenWidth * 0.75);
            }
            if (params.height > 0) {
                // A set height is converted from dp. The default is 160 dp.
                windowlayoutparams.height = dpToPx(params.context, params.height);
            } else {
                windowlayoutparams.height = dpToPx(params.context, 160);
            }

            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.cancelable);
            // The edited attributes take effect only once they are written back to the window.
            dialog.getWindow().setAttributes(windowlayoutparams);
            return dialog;
        }

        private void onCancelClick(GlDialog dialog, View view) {
            if (params.negativeListener != null) {
                // The listener runs before dismiss, while the dialog is still showing. Its which
                // argument is the view id, not a DialogInterface button constant.
                params.negativeListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        private void onConfirmClick(GlDialog dialog, View view) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        private void onPushOkClick(GlDialog dialog, View view) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        private static void onPushCloseClick(GlDialog dialog, View view) {
            dialog.dismiss();
        }

        /**
         * Create a single-button {@link GlDialog} with the arguments supplied to this builder.
         * It does not {@link Dialog#show()} the dialog.
         */
        public GlDialog buildOneButtonDialog() {
            LayoutInflater inflater = LayoutInflater.from(params.context);
            // Uses the one-button layout, so negativeText and negativeListener are not read here.
            @SuppressLint("InflateParams") View baseView = inflater.inflate(R.layout.public_dialog_message_one_button_layout, null);
            baseView.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);
            Button confirmBut = baseView.findViewById(R.id.dialog_btn_cancel);
            Button okBut = baseView.findViewById(R.id.dialog_btn_confirm);
            TextView titleBut = baseView.findViewById(R.id.dialog_tv_title);
            TextView centerTv = baseView.findViewById(R.id.dialog_tv_content_center);
            TextView leftTv = baseView.findViewById(R.id.dialog_tv_content_left);
            if (params.title != null) {
                titleBut.setText(params.title);
            }
            if (params.titleHidden == true){
                titleBut.setVisibility(View.GONE);
            }
            if (params.message != null) {
                centerTv.setText(params.message);
            }
            if (params.leftMessage != null) {
                centerTv.setVisibility(View.GONE);
                leftTv.setText(params.leftMessage);
                leftTv.setVisibility(View.VISIBLE);
            }

            if (params.positiveText != null) {
                okBut.setText(params.positiveText);
            }

            GlDialog dialog = new GlDialog(params.context);

            dialog.setContentView(baseView);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
            // The dismiss listener fires after any dismiss, including the one after the button
            // click.
            if (params.dismissListener != null) {
                dialog.setOnDismissListener(params.dismissListener);
            }
            // 设置 Dialog 窗口管理器
            WindowManager.LayoutParams windowlayoutparams = dialog.getWindow().getAttributes();

            Resources resources = params.context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;

            okBut.setOnClickListener(v -> onOneButtonClick(dialog, v));

            if (params.width > 0) {
                windowlayoutparams.width = params.width;
            } else {
                windowlayoutparams.width = (int) (screenWidth * 0.75);
            }
            if (params.height > 0) {
                windowlayoutparams.height = params.height;
            } else {
                windowlayoutparams.height = (int) (screenHeight * 0.25);
            }
            // These two assignments give the final size: 75% of the screen width and 160 dp tall,
            // replacing what the branches above chose.
            windowlayoutparams.width = (int)(screenWidth * 0.75);
            windowlayoutparams.height = dpToPx(params.context, 160);
            // Cancel behaviour comes from Params, which default to true for both flags.
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.cancelable);
            dialog.getWindow().setAttributes(windowlayoutparams);
            return dialog;
        }

        private void onOneButtonClick(GlDialog dialog, View view) {
            if (params.positiveListener != null) {
                // Same contract as the confirm dialog's positive button: null dialog and the view
                // id, then dismiss.
                params.positiveListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        /**
         * 绑定设备弹窗
         */
        public GlDialog buildBindDialog() {
            LayoutInflater inflater = LayoutInflater.from(params.context);
            // Title, message and button texts are not copied from Params here. Only the layout's
            // own content is shown.
            @SuppressLint("InflateParams") View baseView = inflater.inflate(R.layout.public_dialog_layout_message_bind, null);
            baseView.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);
            // confirmBut is the close image. It only dismisses, without calling any listener.
            ImageView confirmBut = baseView.findViewById(R.id.dialog_iv_title_close);
            Button okBut = baseView.findViewById(R.id.dialog_btn_confirm);
            GlDialog dialog = new GlDialog(params.context);
            dialog.setContentView(baseView);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
            // 设置 Dialog 窗口管理器
            WindowManager.LayoutParams windowlayoutparams = dialog.getWindow().getAttributes();

            confirmBut.setOnClickListener(v -> onBindCloseClick(dialog, v));
            okBut.setOnClickListener(v -> onBindConfirmClick(dialog, v));

            // Fixed size of 270 x 300 dp, independent of setHeight.
            windowlayoutparams.width = dpToPx(params.context, 270);
            windowlayoutparams.height = dpToPx(params.context, 300);

            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.cancelable);
            dialog.getWindow().setAttributes(windowlayoutparams);
            return dialog;
        }

        private static void onBindCloseClick(GlDialog dialog, View view) {
            dialog.dismiss();
        }

        private void onBindConfirmClick(GlDialog dialog, View view) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        /**
         * 升级弹窗
         */
        public GlDialog buildUpdateDialog() {
            LayoutInflater inflater = LayoutInflater.from(params.context);
            // Only message and leftMessage are copied into this layout.
            @SuppressLint("InflateParams") View baseView = inflater.inflate(R.layout.public_dialog_message_update_layout, null);
            baseView.findViewById(R.id.dialog_tv_title).setVisibility(View.VISIBLE);
            ImageView confirmBut = baseView.findViewById(R.id.dialog_iv_title_close);
            Button okBut = baseView.findViewById(R.id.dialog_btn_confirm);
            TextView centerTv = baseView.findViewById(R.id.dialog_tv_content_center);
            TextView leftTv = baseView.findViewById(R.id.dialog_tv_content_left);
            GlDialog dialog = new GlDialog(params.context);
            dialog.setContentView(baseView);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
            if (params.message != null) {
                centerTv.setText(params.message);
            }
            if (params.leftMessage != null) {
                centerTv.setVisibility(View.GONE);
                leftTv.setText(params.leftMessage);
                leftTv.setVisibility(View.VISIBLE);
            }
            // 设置 Dialog 窗口管理器
            WindowManager.LayoutParams windowlayoutparams = dialog.getWindow().getAttributes();

            confirmBut.setOnClickListener(v -> onUpdateCloseClick(dialog, v));
            okBut.setOnClickListener(v -> onUpdateConfirmClick(dialog, v));

            windowlayoutparams.width = dpToPx(params.context, 270);
            // Fixed size of 270 x 350 dp.
            windowlayoutparams.height = dpToPx(params.context, 350);

            // Touching outside never cancels this dialog, whatever setCanceledOnTouchOutside
            // stored. The back key still follows params.cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(params.cancelable);
            dialog.getWindow().setAttributes(windowlayoutparams);
            return dialog;
        }

        private static void onUpdateCloseClick(GlDialog dialog, View view) {
            dialog.dismiss();
        }

        private void onUpdateConfirmClick(GlDialog dialog, View view) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(null,view.getId());
            }
            dialog.dismiss();
        }

        /**
         * 实时消息推送弹窗
         */
        public GlDialog buildPushDialog() {
            LayoutInflater inflater = LayoutInflater.from(params.context);
            // The push layout uses its own view ids for title, message, OK and close, separate
            // from the other layouts.
            @SuppressLint("InflateParams") View baseView = inflater.inflate(R.layout.public_dialog_push, null);

            TextView titleNameView = baseView.findViewById(R.id.txv_title);
            TextView messageNameView = baseView.findViewById(R.id.txv_message);

            TextView btOk = baseView.findViewById(R.id.tvw_ok1);
            ImageView closeView = baseView.findViewById(R.id.iv_push_close);

            GlDialog dialog = new GlDialog(params.context);
            dialog.setContentView(baseView);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);

            if (params.title != null) {
                titleNameView.setText(params.title);
            }
            if (params.message != null) {
                messageNameView.setText(params.message);
            }


            // 设置 Dialog 窗口管理器
            android.view.WindowManager.LayoutParams windowlayoutparams = dialog.getWindow().getAttributes();
            // The close icon only dismisses. The OK view runs the positive listener first through
            // onPushOkClick.
            closeView.setOnClickListener(v -> {
                onPushCloseClick(dialog, v);
            });
            btOk.setOnClickListener(v -> {
                onPushOkClick(dialog, v);
            });

            windowlayoutparams.width = dpToPx(params.context, 300);
            // The width is fixed at 300 dp, and the height wraps the content, so a long message
            // makes the dialog taller.
            windowlayoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setCancelable(params.cancelable);
            dialog.getWindow().setAttributes(windowlayoutparams);
            return dialog;
        }

        /**
         * Holds everything the setters record. Both cancel flags start true, while width, height
         * and titleHidden start at 0 and false.
         */
        private static class Params {
            Context context;
            CharSequence title;
            CharSequence message;
            CharSequence leftMessage;
            CharSequence positiveText;
            OnClickListener positiveListener;
            CharSequence negativeText;
            OnClickListener negativeListener;
            OnDismissListener dismissListener;
            boolean canceledOnTouchOutside = true;
            boolean cancelable = true;

            int width;
            int height;

            boolean titleHidden;
        }

    }


}
