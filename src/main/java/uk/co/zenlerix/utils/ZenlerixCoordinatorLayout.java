package uk.co.zenlerix.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * The root layout of the activities; the snackbars are shown on it (R.id.root).
 */
public class ZenlerixCoordinatorLayout extends CoordinatorLayout {

    public ZenlerixCoordinatorLayout(Context context) {
        super(context);
    }

    public ZenlerixCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenlerixCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
