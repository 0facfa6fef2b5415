package uk.co.zenlerix.lockr.app;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Utils;

/***
 * =======================
 * START EMPTY VIEW STUFF
 * =======================
 */
public class RecyclerViewEX extends RecyclerView {
    /**
     * Shown when the adapter has too few items. The setters that touch it need it set first, or
     * they throw.
     */
    private View _emptyView;

    public RecyclerViewEX(Context context) {
        super(context);
    }

    public RecyclerViewEX(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEX(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
    }

    public void setEmptyViewText(String message) {
        ((TextView)_emptyView.findViewById(R.id.emptyText)).setText(message);
    }

    private boolean _searchMode = false;

    /**
     * In search mode, filters of 2 or fewer characters prompt the user to type; longer ones report
     * no results. filterText must not be null.
     */
    public void setSearchMode(boolean searchMode, String filterText) {
        _searchMode = searchMode;

        // R.id.container is expected to be an ImageView inside the empty view.
        ImageView image = _emptyView.findViewById(R.id.container);

        if (_searchMode) {
            image.setImageResource(R.drawable.searchman);
            setEmptyViewText(filterText.length() <= 2 ? ZenlerixApp.getInstance().getString(R.string.TypeToSearch) : ZenlerixApp.getInstance().getString(R.string.NoResults));
        }  else {
            image.setImageResource(R.drawable.nothinghere);
            setEmptyViewText(ZenlerixApp.getInstance().getString(R.string.EmptyFolder));
        }
    }

    public boolean getSearchMode() {
        return _searchMode;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only one adapter drives the
        // empty view.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(mDataObserver);

        if (adapter != null)
            adapter.registerAdapterDataObserver(mDataObserver);
        super.setAdapter(adapter);
        updateEmptyView();
    }

    /**
     * Every kind of change re-evaluates emptiness, including moves and payload updates.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        if (_emptyView == null || getAdapter() == null) return;

        // Search mode needs at least 2 items to hide the empty view, so a list holding a single
        // item (count 1) still shows it.
        boolean emptyViewVisible = getAdapter().getItemCount() < (_searchMode ? 2 : 1);
        if (emptyViewVisible) {
            ShowEmpty();
        }else {
            HideEmpty();
        }
    }

    private void HideEmpty() {
        // An already hidden view is left as it is, so an animation is never started twice.
        if (_emptyView.getVisibility() == GONE || _emptyView.getVisibility() == View.INVISIBLE) return;

        // A view not laid out yet (width 0) cannot animate, so its visibility is switched at once.
        if (_emptyView.getMeasuredWidth() == 0) {
            _emptyView.setVisibility(GONE);
            return;
        }

        // Circular reveal needs Lollipop or later; older versions fade out over the same 1000 ms.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            Utils.CircularHide(_emptyView, 1000, null);
        else {

            _emptyView.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Opacity is reset at the start so a fade still runs even if an earlier
                    // fade-in was cancelled partway.
                    _emptyView.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    _emptyView.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    _emptyView.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void ShowEmpty() {
        if (_emptyView.getVisibility() == VISIBLE) return;

        if (_emptyView.getMeasuredWidth() == 0) {
            _emptyView.setVisibility(VISIBLE);
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            Utils.CircularReveal(_emptyView, 1000, null);
        else {
            // The view becomes visible at alpha 0 first so the fade has something to draw.
            _emptyView.setAlpha(0.0f);
            _emptyView.setVisibility(VISIBLE);
            _emptyView.animate().alpha(1.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    _emptyView.setAlpha(1.0f);
                    _emptyView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled fade still leaves the view fully opaque and visible.
                    _emptyView.setAlpha(1.0f);
                    _emptyView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }
}
/* ============
    END EMPTY VIEW STUFF
============== */
