package uk.co.zenlerix.lockr.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import uk.co.zenlerix.lockr.app.folders.FolderListAdapter;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Assumes every child holder is a FolderListAdapter.SafeItemViewHolder; any other adapter
        // makes this cast throw.
        FolderListAdapter.SafeItemViewHolder holder = (FolderListAdapter.SafeItemViewHolder) parent.getChildViewHolder(view);

        if(holder == null || holder.getItem() == null) return;

        if(!holder.getItem().isGroupOrSection()) return;

        // The first item gets no top gap, so spacing appears only between a group or section and
        // the rows above it.
        if(parent.getChildAdapterPosition(view) == 0) return;

        //Only Top
        outRect.top = space;
    }
}
