/*
 * Lists BLE scan results in descending RSSI order. It falls back to a single placeholder row when
 * there are no devices. getItemCount reports one row for an empty list, and getItemViewType marks
 * it with the empty type. onCreateViewHolder then inflates the placeholder layout instead of a
 * device row. addDevice keeps the order by inserting each new result before the first weaker one.
 * Row clicks go to CarKeyRegisterListener with the adapter position, and getDevice turns that
 * position back into a device. Placeholder clicks go to OnEmptyClickListener.
 */
package com.branefen.aicar.ui.fragment.carkey.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.branefen.aicar.R;

import java.util.List;

public class ScanDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<BleDevice> devices;
	private CarKeyRegisterListener listener;

	private OnEmptyClickListener emptyClickListener;

	/**
	 * -1 cannot clash with device rows, which get RecyclerView's default view type 0 from
	 * super.getItemViewType.
	 */
	private final int emptyType = -1;

	public ScanDeviceAdapter(List<BleDevice> devices)
	{
		this.devices = devices;
	}

	public void setListener(CarKeyRegisterListener listener)
	{
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		if (emptyType == viewType)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
			View rootView = layoutInflater.inflate(R.layout.device_empty_layout, parent, false);
			return new EmptyViewHolder(rootView);
		}

		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View rootView = layoutInflater.inflate(R.layout.device_item, parent, false);
		return new DeviceViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		// The type is recomputed from the current list, matching the holder class that
		// onCreateViewHolder built for it.
		int viewType = getItemViewType(position);
		if (emptyType != viewType)
		{
			BleDevice device = devices.get(position);
			DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
			viewHolder.nameView.setText(device.getName());
			viewHolder.addressView.setText(device.getMac());
			if (listener != null)
			{
				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The position captured at bind time is passed on; callers map it back
						// with getDevice.
						listener.onItemClick(v, position);
					}
				});
			}
		}
		else
		{
			EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
			emptyViewHolder.emptyLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checked at click time, so a listener set after binding is still used.
					if (emptyClickListener != null)
					{
						emptyClickListener.onEmptyClick();
					}
				}
			});
		}
	}

	/**
	 * Inserts before the first device with a weaker RSSI: with [-40, -70] and a new -55, index 1
	 * is the first weaker one, giving [-40, -55, -70]. Ties go after existing equal values, and
	 * one weaker than all is appended. Duplicates are not filtered, so the same device added twice
	 * appears twice.
	 */
	public void addDevice(BleDevice device)
	{
		if (null == devices)
		{
			return;
		}
		boolean addFlag = false;
		// 按照信号强度降序排序
		final int size = devices.size();
		if (size > 0)
		{
			for (int index = 0; index < size; index++)
			{
				if (device.getRssi() > devices.get(index).getRssi())
				{
					devices.add(index, device);
					addFlag = true;
					break;
				}
			}
			if (!addFlag)
			{
				devices.add(device);
			}
		}
		else
		{
			devices.add(device);
		}
		// A full refresh is issued on every insert rather than a single-item insert notification.
		notifyDataSetChanged();
	}

	/**
	 * Unlike reset, this returns quietly when the list is null.
	 */
	public void clearDevices()
	{
		if (null == devices)
		{
			return;
		}
		if (devices.size() > 0)
		{
			devices.clear();
		}
		notifyDataSetChanged();
	}

	public void reset()
	{
		devices.clear();
		notifyDataSetChanged();
	}

	/**
	 * Valid only for real device rows; with an empty list, position 0 is the placeholder and this
	 * throws IndexOutOfBoundsException.
	 */
	public BleDevice getDevice(int position)
	{
		return devices.get(position);
	}

	@Override
	public int getItemCount()
	{
		// The extra row when empty is the placeholder, so the count is never zero.
		return devices.size() > 0 ? devices.size() : 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (devices.size() <= 0)
		{
			return emptyType;
		}

		return super.getItemViewType(position);
	}

	static class DeviceViewHolder extends RecyclerView.ViewHolder
	{

		TextView nameView;
		TextView addressView;
		ConstraintLayout itemLayout;

		public DeviceViewHolder(View itemView)
		{
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.name);
			addressView = (TextView) itemView.findViewById(R.id.address);
			itemLayout = (ConstraintLayout) itemView.findViewById(R.id.ItemLayout);
		}
	}

	static class EmptyViewHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout emptyLayout;

		public EmptyViewHolder(@NonNull View itemView)
		{
			super(itemView);
			emptyLayout = (LinearLayout) itemView.findViewById(R.id.ll_empty);
		}
	}

	public interface CarKeyRegisterListener
	{
		void onItemClick(View v, int position);
	}


	public interface OnEmptyClickListener
	{
		void onEmptyClick();
	}
}
