// Stand-in for the multistatetogglebutton library's MultiStateToggleButton (not served here): one button per
// entry of android:entries in a row; a tap selects that button and tells the listener its index.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MultiStateToggleButton extends ToggleButton {
    private final List<Button> buttons = new ArrayList<>();
    private int value = -1;

    public MultiStateToggleButton(Context context) {
        super(context);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        try {
            CharSequence[] entries = a.getTextArray(0);
            if (entries != null) build(entries);
        } finally {
            a.recycle();
        }
    }

    private void build(CharSequence[] labels) {
        removeAllViews();
        buttons.clear();
        for (int k = 0; k < labels.length; k++) {
            final int index = k;
            Button b = new Button(getContext());
            b.setText(labels[k]);
            b.setAllCaps(false);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnabled()) return;
                    select(index);
                    notifyValueChanged(index);
                }
            });
            addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            buttons.add(b);
        }
        select(value);
    }

    @Override
    public void setValue(int newValue) {
        select(newValue);
    }

    private void select(int newValue) {
        value = newValue >= 0 && newValue < buttons.size() ? newValue : (buttons.isEmpty() ? newValue : -1);
        for (int k = 0; k < buttons.size(); k++) {
            Button b = buttons.get(k);
            boolean on = k == value;
            b.setSelected(on);
            b.setActivated(on);
            b.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            b.setAlpha(on ? 1f : 0.6f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Button b : buttons) b.setEnabled(enabled);
    }
}
