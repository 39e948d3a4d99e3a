package com.jallato.landscape.memorablephotoframes.pv1.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutUtils {

    public interface LayoutListener<T extends View> {
        void onLayout(T view);
    }

    /**
     * Calls the listener once, when the view has been laid out and has its size.
     */
    public static <T extends View> void runAfterLayout(final T view, final LayoutListener<T> listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onLayout(view);
            }
        });
    }
}
