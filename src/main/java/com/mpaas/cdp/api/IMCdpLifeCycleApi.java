/*
 * Receives each resumed activity so an implementation can act on that point in its lifecycle.
 */
package com.mpaas.cdp.api;

import android.app.Activity;

/**
 * @Description: 涉及到跟activity的onresum生命周期
 */
public interface IMCdpLifeCycleApi {

    void onResume(Activity context);

}
