/*
 * Base type for frame effects: a subclass keeps its activity and turns one bitmap into a framed
 * bitmap.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.app.Activity;
import android.graphics.Bitmap;

public abstract class BaseFrameFilter {
    protected Activity activity;

    BaseFrameFilter(Activity activity) {
        this.activity = activity;
    }

    public abstract Bitmap applyFrame(Bitmap bitmap);
}
