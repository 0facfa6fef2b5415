package uk.co.zenlerix.lockr.app;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

import org.androidannotations.annotations.EViewGroup;

/**
 * An app bar that tracks whether it is expanded or collapsed, and holds the flags of the two
 * stacked action modes of the folder screen (item selection and paste).
 */
@EViewGroup
public class AppBarEX extends AppBarLayout {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /** The item-selection action mode is showing. */
    public boolean ActionModeOpen = false;
    /** The paste bar (ZenlerixActionMode) is showing. */
    public boolean ActionMode2Open = false;
    /** The bar was expanded when the action mode began, so it can be put back afterwards. */
    public boolean AppbarExpanded = false;

    private State _state = State.IDLE;

    public AppBarEX(Context context) {
        super(context);
        init();
    }

    public AppBarEX(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnOffsetChangedListener(new OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    _state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    _state = State.COLLAPSED;
                } else {
                    _state = State.IDLE;
                }
            }
        });
    }

    public State getState() {
        return _state;
    }
}
