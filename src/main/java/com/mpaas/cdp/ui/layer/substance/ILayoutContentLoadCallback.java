/*
 * Told once a layer's content has loaded, with the content's size.
 */
package com.mpaas.cdp.ui.layer.substance;

import com.mpaas.cdp.ui.layer.AbstractLayer;

public interface ILayoutContentLoadCallback {

    void onSuccess(AbstractLayer.ContentSize contentSize);
}
