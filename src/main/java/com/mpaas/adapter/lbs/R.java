package com.mpaas.adapter.lbs;

public final class R {
    private R() {

    }
}
