// Stand-in for com.widget.recyclerview.scroll.RecyclerScrollListener, a RecyclerView scroll
// listener that the files also name com.widget.recycler.scroll.ScrollListener and com.e.a.b.a_2
// (callers now all use this name). What the library does with its threshold and scroll mode is
// not known from the code: it keeps them and leaves scrolling as RecyclerView does it.
package com.widget.recyclerview.scroll;

import android.support.v7.widget.RecyclerView;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private int threshold;
    private int scrollMode;

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }
}
