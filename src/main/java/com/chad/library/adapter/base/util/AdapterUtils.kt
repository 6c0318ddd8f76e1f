/*
 * Inflates a layout with this ViewGroup supplying layout params, without attaching it.
 */
package com.chad.library.adapter.base.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

internal fun ViewGroup.getItemView(layoutResId: Int): View =
    LayoutInflater.from(context).inflate(layoutResId, this, false)
