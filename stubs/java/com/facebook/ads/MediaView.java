// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (a native ad's picture,
// as a layout holds it): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
