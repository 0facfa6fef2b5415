package uk.co.zenlerix.lockr.app.folders;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.zenlerix.lockr.R;

/**
 * Arrow icon showing whether an item is expanded, with an optional flip animation.
 */
public class ExpandableItemIndicator extends FrameLayout {
    private AppCompatImageView mImageView;

    public ExpandableItemIndicator(Context context) {
        this(context, null);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.expandable_indicator, this, true);
        mImageView = view.findViewById(R.id.image_view);
    }

    // save view state
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved, and the child image is skipped. Restoring therefore
        // never overrides what setExpandedState set.
        super.dispatchFreezeSelfOnly(container);
    }

    // restore view state
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    /**
     * Rotation is reset to 0 first. When animating, the opposite arrow turns 180 degrees over 800
     * ms and ends looking like the static arrow for the same state.
     */
    public void setExpandedState(boolean isExpanded, boolean animate) {
        mImageView.setRotation(0);
        if (animate) {
            mImageView.setImageResource(isExpanded ? R.drawable.icv_arrow_down : R.drawable.icv_arrow_up);
            mImageView.animate().rotation(180f).setDuration(800);
        } else {
            mImageView.setImageResource(isExpanded ? R.drawable.icv_arrow_up : R.drawable.icv_arrow_down);
        }

    }


}
