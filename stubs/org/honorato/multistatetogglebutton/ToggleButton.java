// Stand-in for the multistatetogglebutton library's base view (not served here): a horizontal row that holds one selected value and reports changes.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;

    public ToggleButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnValueChangedListener(OnValueChangedListener l) {
        listener = l;
    }

    /** Tells the listener (if any) that the user picked a new value. */
    protected void notifyValueChanged(int value) {
        if (listener != null) listener.onValueChanged(value);
    }

    /** Selects the value without telling the listener. */
    public abstract void setValue(int value);
}
