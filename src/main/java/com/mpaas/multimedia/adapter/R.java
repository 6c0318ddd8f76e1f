package com.mpaas.multimedia.adapter;

/**
 * R存根类
 */
public final class R {
    private R() {
    }

}
