package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

/**
 * The app's floating action button (the card screen's add-field button, handed to fragCard
 * through Callbacks.getFab()). It is the clans FloatingActionButton, with its hide(animate) and
 * show(animate), usable from XML.
 */
public class SupportFloatingActionsButton extends FloatingActionButton {

    public SupportFloatingActionsButton(Context context) {
        super(context);
    }

    public SupportFloatingActionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportFloatingActionsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
