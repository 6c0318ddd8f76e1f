/*
 * Forwards each share report to the behavior manager singleton as an "AdShare" user behavior
 * feedback with the URL and type.
 */
package com.mpaas.cdp.api.iml;

import com.mpaas.cdp.api.IMcdpDAApi;
import com.mpaas.cdp.impl.AdSpaceBehaviorManager;

public class DefaultDAApiIml implements IMcdpDAApi {

    @Override
    public void share(final String url, final String type) {
        AdSpaceBehaviorManager.getInstance().onUserBehaviorFeedback("AdShare", url, type);
    }

}
