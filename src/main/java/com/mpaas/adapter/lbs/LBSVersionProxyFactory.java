/*
 * Chooses the location backend: the new proxy when MPLBSAdapter.isNewVersion returns true,
 * otherwise the old one.
 */
package com.mpaas.adapter.lbs;

public class LBSVersionProxyFactory {
    public static AbsLBSVersionProxy createILBSVersionProxy(){
        if(MPLBSAdapter.isNewVersion()){
            return new NewLBSVersionProxy();
        }else{
            return new OldILBSVersionProxy();
        }
    }

}
