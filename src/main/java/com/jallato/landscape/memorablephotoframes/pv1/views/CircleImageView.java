package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round effect thumbnails and promo icon: the served circleimageview draws the picture in a
 * circle with its border.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
