package com.branefen.commonres.util;

/**
 * Told when the 4G device's flow card is found overdue; the screens override what they show.
 */
public class OverdueStateCallback {

    public void onOverdueState(boolean overdue) {
    }

    public void exec() {
    }
}
