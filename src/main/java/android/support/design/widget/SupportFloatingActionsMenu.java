package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionMenu;

/**
 * The folder screen's FAB menu (activity_folders, id fab). It is the clans FloatingActionMenu;
 * the package only places it beside the CoordinatorLayout classes.
 */
public class SupportFloatingActionsMenu extends FloatingActionMenu {

    public SupportFloatingActionsMenu(Context context) {
        super(context);
    }

    public SupportFloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportFloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
