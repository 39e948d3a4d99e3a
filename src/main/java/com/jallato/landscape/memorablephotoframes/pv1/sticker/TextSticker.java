/*
 * A text sticker: the background drawable fills the box and the text is drawn centred on it.
 * refresh sizes the box to the drawable, or to the text plus a margin where that is larger; a new
 * typeface sizes it again; colour, alpha and shadow may change afterwards and apply at the next draw.
 */
package com.jallato.landscape.memorablephotoframes.pv1.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends DrawableSticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int margin;
    private String text = "";
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private int width, height;

    public TextSticker(Context context) {
        super(null);
        textPaint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
        margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    public void refresh() {
        StaticLayout layout = layout(Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint))));
        width = Math.max(getDrawable().getIntrinsicWidth(), layout.getWidth() + 2 * margin);
        height = Math.max(getDrawable().getIntrinsicHeight(), layout.getHeight() + 2 * margin);
    }

    private StaticLayout layout(int layoutWidth) {
        return new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        textPaint.setColor(textColor);
        textPaint.setAlpha(textAlpha);
        StaticLayout layout = layout(Math.max(1, width - 2 * margin));
        canvas.save();
        canvas.translate(margin, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        refresh();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
    }
}
