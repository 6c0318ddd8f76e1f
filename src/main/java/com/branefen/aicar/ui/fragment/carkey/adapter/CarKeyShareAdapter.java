/*
 * Adapts shared car key records to RecyclerView rows with an avatar, phone number, validity period
 * and sharing state. Shares whose status is "1" show a checked switch, and all others show a
 * status label instead. Avatars load through Glide as circle crops, with a default icon for
 * missing or failed images. Switch changes reach the registered listener only when the user
 * presses the switch, so setting the state during binding is not reported.
 */
package com.branefen.aicar.ui.fragment.carkey.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.devices.CarKeyShareListItem;

import java.util.List;

public class CarKeyShareAdapter extends RecyclerView.Adapter
{
	private CarKeyShareItemListener listener;
	/**
	 * Only the application context is kept, so Glide requests are bound to the application's
	 * lifecycle rather than an activity's.
	 */
	private Context appContext;
	private List<CarKeyShareListItem> items;

	public CarKeyShareAdapter(Context context, List<CarKeyShareListItem> shareItems)
	{
		appContext = context.getApplicationContext();
		// The caller's list is held by reference, so later changes to it show up after a notify
		// call.
		items = shareItems;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bind((ShareViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType)
	{
		return createShareViewHolder(parent, itemType);
	}

	public void setListener(CarKeyShareItemListener listener)
	{
		this.listener = listener;
	}

	public ShareViewHolder createShareViewHolder(ViewGroup parent, int itemType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View shareItemView = layoutInflater.inflate(R.layout.key_share_item, parent, false);
		return new ShareViewHolder(shareItemView);
	}

	public void bind(ShareViewHolder holder, int position)
	{
		final CarKeyShareListItem item = items.get(position);
		String iconUrl = item.getIconUrl();
		loadIcon(holder.iconView, iconUrl);
		holder.mobileView.setText(item.getUserPhone());
		// For a pick time A and end time B the row reads "A至B"; a null field is concatenated as
		// the text "null".
		String time = item.getPickTime() + "至" + item.getShareEndTime();
		holder.timeView.setText(time);
		// equalsIgnoreCase returns false for a null status, so a missing status takes the label
		// branch.
		if ("1".equalsIgnoreCase(item.getLockShareStatus()))
		{
			holder.statusView.setVisibility(View.GONE);
			holder.switchView.setVisibility(View.VISIBLE);
			// On a recycled holder this can fire the listener set on an earlier bind, which still
			// refers to the previous item; the isPressed check below drops that call because no
			// touch is in progress.
			holder.switchView.setChecked(true);
		}
		else
		{
			holder.statusView.setVisibility(View.VISIBLE);
			holder.switchView.setVisibility(View.GONE);
		}

		if (listener != null)
		{
			holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// isPressed is true only while the user is touching the switch, so state
					// changes made in code are not forwarded.
					if (buttonView.isPressed())
					{
						listener.onItemChecked(item, isChecked);
					}
				}
			});
		}
	}

	private void loadIcon(ImageView iconView, String iconUrl)
	{
		// A null or empty URL skips loading and shows the default icon instead.
		if (TextUtils.isEmpty(iconUrl))
		{
			iconView.setImageResource(R.drawable.my_user_icon);
		}
		else
		{
			// Requests the image at the view's current measured size, then circleCrop makes it
			// round; the default icon serves as both placeholder and error image.
			RequestOptions options = new RequestOptions()
					.override(iconView.getWidth(), iconView.getHeight());
			Glide.with(appContext)
					.load(iconUrl)
					.apply(options)
					.placeholder(R.drawable.my_user_icon)
					.error(R.drawable.my_user_icon)
					.circleCrop()
					.into(iconView);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	static class ShareViewHolder extends RecyclerView.ViewHolder
	{
		ImageView iconView;
		TextView mobileView;
		TextView timeView;
		Switch switchView;
		TextView statusView;

		public ShareViewHolder(View itemView)
		{
			super(itemView);
			iconView = itemView.findViewById(R.id.iv_key_share_icon);
			mobileView = itemView.findViewById(R.id.tv_key_share_mobile);
			timeView = itemView.findViewById(R.id.tv_key_share_time);
			switchView = itemView.findViewById(R.id.switch_car_key_share_item);
			statusView = itemView.findViewById(R.id.tv_key_share_status);
		}
	}

	/**
	 * Gets the share record of the touched row and the switch's new state.
	 */
	public interface CarKeyShareItemListener
	{
		void onItemChecked(CarKeyShareListItem item, boolean isChecked);
	}

}
