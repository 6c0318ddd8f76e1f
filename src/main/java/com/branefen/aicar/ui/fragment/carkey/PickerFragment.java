/*
 * Shows a bottom-anchored dialog with a wheel picker of four range options and reports the chosen
 * option as its index string. When the view is created, the stored value is read from LockInfo's
 * getAutoResponse and used to position the wheel. Scrolling the wheel only updates a pending
 * value. Confirm copies it into selected and passes it to the listener; cancel passes nothing on.
 * Both buttons start a slide-out animation, and the dialog is dismissed only when that animation
 * ends.
 */
package com.branefen.aicar.ui.fragment.carkey;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.libble.manager.LockInfo;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PickerFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Held per instance, so each fragment reports to the listener given to its own newInstance call.
	 */
	private OnValueSelectedListener listener;

	/**
	 * Wheel index equals position in this list, so the reported values run from "0" to "3" in the
	 * order the labels are added below.
	 */
	private List<String> items = new ArrayList<>();
	private View rootView;

	/**
	 * selected is the committed value and pending tracks the wheel until confirm; both are
	 * overwritten from LockInfo in onCreateView, so these defaults only hold before the view
	 * exists.
	 */
	private String selected = "0";
	private String pending = selected;

	{
		items.clear();
		items.add("关");
		items.add("近");
		items.add("中(推荐)");
		items.add("远");
	}

	public PickerFragment()
	{
	}

	public static PickerFragment newInstance(OnValueSelectedListener selectedListener)
	{
		PickerFragment fragment = new PickerFragment();
		fragment.listener = selectedListener;
		return fragment;
	}

	/**
	 * Does nothing when no listener was supplied to newInstance.
	 */
	public void dispatchSelection(String newValue)
	{
		if (listener != null)
		{
			listener.onValueSelected(newValue);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// onStart runs after the dialog window exists, so its layout params can be changed here:
		// bottom gravity, full width and a transparent background, so only the inflated layout is
		// drawn.
		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		int color = ContextCompat.getColor(getActivity(), android.R.color.transparent);
		ColorDrawable dw = new ColorDrawable(color);
		dialogWindow.setBackgroundDrawable(dw);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// requestWindowFeature must come before the dialog's content is set, which happens after
		// onCreateView returns; disabling cancel means neither back nor an outside touch closes
		// it, leaving only the two buttons.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);

		rootView = inflater.inflate(R.layout.dialog_range, container, false);
		LoopView loopView = (LoopView) rootView.findViewById(R.id.loopView);
		loopView.setListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(int index)
			{
				LogUtils.d(new Object[]{"------item " + index});
				// For example, stopping on the third label gives index 2 and pending becomes "2".
				pending = String.valueOf(index);
			}
		});

		// getAutoResponse must be a numeric string within the list's range: parseInt throws
		// NumberFormatException otherwise. Resetting pending means confirming without scrolling
		// reports the stored value unchanged.
		selected = LockInfo.getInstance().getAutoResponse();
		pending = selected;
		loopView.setItems(items);
		loopView.setCurrentPosition(Integer.parseInt(selected));

		TextView cancelTxt = (TextView) rootView.findViewById(R.id.cancel_txt);
		TextView defineTxt = (TextView) rootView.findViewById(R.id.define_txt);
		cancelTxt.setOnClickListener(this);
		defineTxt.setOnClickListener(this);

		startEnterAnimation(rootView);

		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancel_txt:
				// Cancel leaves selected and the listener untouched; dismissal waits for the
				// animation.
				startExitAnimation(rootView);
				break;
			case R.id.define_txt:
				startExitAnimation(rootView);
				// The listener is called right away, while the 400 ms exit animation is still
				// running.
				selected = pending;
				LogUtils.d(new Object[]{"---onClick----" + selected});
				dispatchSelection(selected);
				break;
		}
	}

	private void startEnterAnimation(View animationView)
	{
		// Y moves from one full view height below to its resting place; fillAfter keeps the end
		// position once the animation stops.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(400);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animationView.startAnimation(animation);
	}

	private void startExitAnimation(View animationView)
	{
		// Reverse of the enter slide, from rest to one view height down, with dismiss called from
		// onAnimationEnd.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(400);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		animationView.startAnimation(animation);
	}

	/**
	 * Receives the committed index string, for example "2".
	 */
	public interface OnValueSelectedListener
	{
		void onValueSelected(String selected);
	}
}
