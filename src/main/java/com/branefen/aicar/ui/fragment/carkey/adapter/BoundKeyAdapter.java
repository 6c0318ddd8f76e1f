/*
 * Adapts a list of car key entities to RecyclerView rows showing each key's name and its lock's
 * MAC address. The adapter keeps the list it is given and updates it in place through setData,
 * which then redraws every row. Each row uses one view holder type that looks up its views once.
 */
package com.branefen.aicar.ui.fragment.carkey.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.libaccount.http.entity.acountdata.CarKeyRecpDataEntity;

import java.util.List;

public class BoundKeyAdapter extends RecyclerView.Adapter
{
	private ItemListener listener;
	/**
	 * The constructor's list is used directly, not copied, so setData also changes the caller's
	 * list; it must not be null, since getItemCount reads its size.
	 */
	private List<CarKeyRecpDataEntity> keys;

	public BoundKeyAdapter(List<CarKeyRecpDataEntity> keys)
	{
		this.keys = keys;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast holds because onCreateViewHolder only ever builds KeyViewHolder.
		bind((KeyViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType)
	{
		return createKeyViewHolder(parent, itemType);
	}

	public KeyViewHolder createKeyViewHolder(ViewGroup parent, int itemType)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View deviceItemView = layoutInflater.inflate(R.layout.device_item, parent, false);
		return new KeyViewHolder(deviceItemView);
	}

	public void bind(KeyViewHolder holder, int position)
	{
		CarKeyRecpDataEntity key = keys.get(position);
		holder.nameView.setText(key.getKeyName());
		holder.addressView.setText(key.getSmartLockMac());
		if (listener != null)
		{
			holder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
		}
	}

	/**
	 * Clears and refills the held list; if newKeys is that same list object, clear empties it
	 * first and the result is an empty list. A null newKeys throws when it is logged.
	 */
	public void setData(List<CarKeyRecpDataEntity> newKeys)
	{
		LogUtils.d(new Object[]{"-------" + newKeys.toString()});
		keys.clear();
		keys.addAll(newKeys);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return keys.size();
	}

	/**
	 * Caches the name, address and row layout views from device_item.
	 */
	static class KeyViewHolder extends RecyclerView.ViewHolder
	{
		TextView nameView;
		TextView addressView;
		ConstraintLayout itemLayout;

		public KeyViewHolder(View itemView)
		{
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.name);
			addressView = (TextView) itemView.findViewById(R.id.address);
			itemLayout = (ConstraintLayout) itemView.findViewById(R.id.ItemLayout);
		}
	}

	public interface ItemListener
	{
	}

}
