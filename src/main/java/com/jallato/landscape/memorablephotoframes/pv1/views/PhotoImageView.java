/*
 * The album pager's picture: shown whole, dragged and zoomed like TouchableImageView. While it
 * is zoomed past an edge it keeps horizontal drags from the pager; let go at its fitted size or
 * smaller, it settles back to the fit.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;

public class PhotoImageView extends TouchableImageView {

    public PhotoImageView(Context context) {
        super(context);
        fitInside = true;
    }

    private RectF shownRect() {
        RectF rect = getDrawable() == null ? new RectF() : new RectF(getDrawable().getBounds());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = shownRect();
        return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            RectF rect = shownRect();
            if (rect.width() <= getWidth() + 1 && rect.height() <= getHeight() + 1)
                reset();
        }
        return true;
    }
}
