// Stand-in for the ColorSeekBar widget (com.rtugeek.android.colorseekbar): the framework's
// SeekBar over a bar of hues; its position (0..100) picks the colour along the bar.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorSeekBar extends SeekBar {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        int[] hues = new int[7];
        for (int n = 0; n < hues.length; n++) {
            hues[n] = colorAt(100 * n / (hues.length - 1));
        }
        setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hues));
    }

    public void setColorBarPosition(int position) {
        setProgress(position);
    }

    public float getColorBarValue() {
        return getProgress();
    }

    public void setOnColorChangeListener(final OnColorChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The alpha position is always 0 here, where the library passes its alpha bar's
                // position.
                listener.onColorChangeListener(progress, 0, colorAt(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private static int colorAt(int position) {
        return Color.HSVToColor(new float[]{360f * position / 100, 1, 1});
    }
}
