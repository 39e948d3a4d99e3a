package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;

public abstract class BaseFrameFilter {
    protected Activity activity;

    BaseFrameFilter(Activity activity) {
        this.activity = activity;
    }
}
