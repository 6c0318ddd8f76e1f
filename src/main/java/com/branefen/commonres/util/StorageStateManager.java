package com.branefen.commonres.util;

/**
 * Told when the user grants storage access.
 */
public class StorageStateManager {

    private static class Holder {
        private static final StorageStateManager INSTANCE = new StorageStateManager();
    }

    public static StorageStateManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Nothing in the app waits on the grant: screens check the permission when they need it.
     */
    public void onStorageGranted() {
    }
}
