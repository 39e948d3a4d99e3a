/*
 * A sticker showing a drawable at its intrinsic size, such as a picked bitmap.
 */
package com.jallato.landscape.memorablephotoframes.pv1.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Width and height are the drawable's intrinsic size, which a drawable without one reports as -1;
 * StickerView.addSticker then skips its initial scaling.
 */
public class DrawableSticker extends Sticker {
    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Only swaps the field; the sticker is not redrawn until its view is invalidated.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The bounds are reset on every draw to the sticker's own box, so the matrix alone places
        // the drawable.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
