package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The album's pager of zoomable pictures: ViewPager lets a picture that can still scroll sideways
 * take the drag before it turns the page.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
