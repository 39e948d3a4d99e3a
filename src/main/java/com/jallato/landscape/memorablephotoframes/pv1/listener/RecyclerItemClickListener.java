/*
 * Reports a tap on a RecyclerView item as that item's adapter position, through
 * EffectClickListener.
 */
package com.jallato.landscape.memorablephotoframes.pv1.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a RecyclerView (the font lists): a tap on an item tells its adapter position. The
 * effect adapters take the same position callback.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface EffectClickListener {
        void onItemClick(int position);
    }

    private final EffectClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, EffectClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true for the up event that ends a
                // single tap, and for no other event.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // A touch between items finds no child, and then nothing is reported.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a child whose
            // adapter position is not yet known.
            listener.onItemClick(view.getChildAdapterPosition(child));
        }
        // Never intercepting keeps scrolling and the item views' own touch handling working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
