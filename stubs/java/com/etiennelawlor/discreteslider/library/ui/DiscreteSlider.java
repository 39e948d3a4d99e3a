// Stand-in for the DiscreteSlider widget (com.etiennelawlor.discreteslider): the framework's
// SeekBar with one step per tick mark; the listener hears the position picked.
package com.etiennelawlor.discreteslider.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSlider extends SeekBar {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    // The library reads the count from the layout; the one slider in the app has ten positions
    // (FontPickerFragment's ten shadow offsets and their ten labels).
    private final int tickMarkCount = 10;
    private final float tickMarkRadius;

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(tickMarkCount - 1);
        float density = context.getResources().getDisplayMetrics().density;
        tickMarkRadius = 8 * density;
        // The ticks sit 32dp and a tick radius in from each side, where FontPickerFragment puts their labels.
        int padding = Math.round(32 * density + tickMarkRadius);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public int getTickMarkCount() {
        return tickMarkCount;
    }

    public float getTickMarkRadius() {
        return tickMarkRadius;
    }

    public void setOnDiscreteSliderChangeListener(final OnDiscreteSliderChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onPositionChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
