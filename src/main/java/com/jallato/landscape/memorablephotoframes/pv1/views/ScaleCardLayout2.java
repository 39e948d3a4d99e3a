/*
 * FrameLayout that measures itself as the largest box with a widthRatio:heightRatio shape that
 * fits the incoming width and height. The ratios are read from XML attributes.
 */
package com.jallato.landscape.memorablephotoframes.pv1.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jallato.landscape.memorablephotoframes.pv1.R;

public class ScaleCardLayout2 extends FrameLayout {

    private int widthRatio = 60;
    private int heightRatio = 80;

    public ScaleCardLayout2(Context context) {
        super(context);
    }

    public ScaleCardLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ScaleCardLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleCardLayout2);
        // Attribute indices 1 and 0 give the width and height parts, with defaults of 100:130. The
        // one-argument constructor keeps 60:80.
        widthRatio = a.getInt(1, 100);
        heightRatio = a.getInt(0, 130);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio == widthRatio) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example with 100:130: a width of 1000 needs a height of 1300. If only 1200 is available,
        // the width becomes 1200*100/130 = 923 and the height 1200.
        int calculatedHeight = (int) ((float) (originalWidth * heightRatio) / widthRatio);
        int finalWidth, finalHeight;

        if (calculatedHeight > originalHeight) {
            finalWidth = (int) ((float) (originalHeight * widthRatio) / heightRatio);
            finalHeight = originalHeight;
        } else {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }

        // EXACTLY specs fix the layout at the computed box, and children are measured within it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }
}
