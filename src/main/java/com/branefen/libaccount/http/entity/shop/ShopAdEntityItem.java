/*
 * Holds one entry's id, name, picture URL, jump URL and navigate flag, declaring the Parcelable
 * methods alongside plain getters and setters.
 */
package com.branefen.libaccount.http.entity.shop;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopAdEntityItem implements Parcelable
{

	private int		id;
	private String	adName;
	private String	pictureUrl0;
	private String	jumpUrl;
	/**
	 * The navigate flag is held as text, not a boolean, so callers compare its string value.
	 */
	private String isNeedNavigate;
	@Override
	public int describeContents()
	{
		// Zero tells Parcel that this object carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{

	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getAdName()
	{
		return adName;
	}

	public void setAdName(String adName)
	{
		this.adName = adName;
	}

	public String getPictureUrl0()
	{
		return pictureUrl0;
	}

	public void setPictureUrl0(String pictureUrl0)
	{
		this.pictureUrl0 = pictureUrl0;
	}

	public String getJumpUrl()
	{
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl)
	{
		this.jumpUrl = jumpUrl;
	}

	public String getIsNeedNavigate() {
		return isNeedNavigate;
	}

	public void setIsNeedNavigate(String isNeedNavigate) {
		this.isNeedNavigate = isNeedNavigate;
	}
}
