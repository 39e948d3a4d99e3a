// Stand-in for com.widget.recyclerview.scroll.RecyclerScrollListener, a RecyclerView scroll
// listener that the lists get with a threshold (and, on the exit screen, a scroll mode). What the
// library does with them is not known from the code: it keeps them and leaves scrolling as
// RecyclerView does it.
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
