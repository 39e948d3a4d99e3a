// Stand-in for the ToggleButton widget (com.zcw.togglebutton): the framework's ToggleButton;
// a click toggles it and tells the listener.
package com.zcw.togglebutton;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleButton extends android.widget.ToggleButton {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    // Switches off without telling the listener.
    public void setToggleOff() {
        setChecked(false);
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            listener.onToggle(isChecked());
        }
    }
}
