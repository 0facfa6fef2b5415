package uk.co.zenlerix.lockr.app.sync;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Events;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * The sync providers of the current wallet, one row each, in SyncProviderBase.sorter order.
 * Swiping a row right deletes the provider from the database at once; UndoLastDelete saves it
 * back. Tapping a row raises Events.ShowSyncLog with the provider's last sync log.
 */
public class SyncAccountAdapter
    extends RecyclerView.Adapter<SyncAccountAdapter.SyncAccountViewHolder>
    implements SwipeableItemAdapter<SyncAccountAdapter.SyncAccountViewHolder> {

    private static final String TAG = "SyncAccountAdapter";

    private Context context;
    private List<SyncProviderBase> items = new ArrayList<>();
    private EventListener listener;

    /**
     * Only the latest removal can be undone.
     */
    private SyncProviderBase _lastRemoved = null;

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SyncAccountViewHolder holder = (SyncAccountViewHolder) ((View) v.getParent()).getTag(R.id.ViewHolder);
            if (holder == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SyncProviderBase item = items.get(position);

            Events.ShowSyncLog.Raise(item.getLog());

            if (listener != null) {
                listener.onItemViewClicked(v, item.isPinned(), item);
            }
        }
    };

    public SyncAccountAdapter(Context _context) {
        context = _context;
        // The swipe manager's wrapper needs stable ids; SyncProviderBase.getUid gives one per
        // instance.
        setHasStableIds(true);
        Reload();
    }

    /**
     * Reads the providers of the current wallet again from the database. The caller notifies.
     */
    public void Reload() {
        Wallet wallet = Wallet.Current();
        if (wallet == null) {
            items = new ArrayList<>();
            return;
        }
        items = SyncProviderBase.GetItems(wallet.getName());
    }

    /**
     * Saves a new provider and places it in sorter order. The caller notifies the insertion at
     * the returned position.
     */
    public int Add(SyncProviderBase provider) {
        provider.Save();
        return insertSorted(provider);
    }

    public void UndoLastDelete() {
        if (_lastRemoved == null) {
            return;
        }
        SyncProviderBase restore = _lastRemoved;
        _lastRemoved = null;

        restore.Save();
        // The list may have been reloaded since the removal, so the position is found again.
        int position = insertSorted(restore);
        notifyItemInserted(position);
    }

    private int insertSorted(SyncProviderBase provider) {
        SyncProviderBase.sorter sorter = new SyncProviderBase.sorter();
        int position = 0;
        while (position < items.size() && sorter.compare(items.get(position), provider) <= 0) {
            position++;
        }
        items.add(position, provider);
        return position;
    }

    public void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public interface EventListener {
        void onItemRemoved(int position, SyncProviderBase item);

        void onItemPinned(int position, SyncProviderBase item);

        void onItemViewClicked(View v, boolean pinned, SyncProviderBase item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getUid();
    }

    @Override
    public SyncAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sync_account_row, parent, false);
        return new SyncAccountViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SyncAccountViewHolder holder, int position) {
        SyncProviderBase item = items.get(position);

        holder._icon.setImageResource(item.getType().getImg());
        holder._textView1.setText(item.getAccountName());
        holder._textView2.setText(item.getAccountEmail());

        String lastSync;
        if (item.getLastSyncDate() == null || item.getLastSyncDate() == 0L) {
            lastSync = context.getString(R.string.Never);
        } else {
            lastSync = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(item.getLastSyncDate()));
        }
        holder._lastSync.setText(String.format(context.getString(R.string.syncLastSynced), lastSync));

        if (item.getSyncCount() > 0) {
            holder._syncCount.setText(String.format(context.getString(R.string.syncItemCount), item.getSyncCount()));
            holder._syncCount.setVisibility(View.VISIBLE);
        } else {
            holder._syncCount.setVisibility(View.GONE);
        }

        String error = item.getLastError();
        if (error != null && !error.isEmpty()) {
            holder._lastError.setText(String.format(context.getString(R.string.syncLastError), error));
            holder._lastError.setVisibility(View.VISIBLE);
        } else {
            holder._lastError.setVisibility(View.GONE);
        }

        // A provider added while the wallet already existed remotely stays disabled; it is shown
        // faded.
        holder._container.setAlpha(item.isEnabled() ? 1f : 0.5f);

        int swipeState = holder.getSwipeStateFlags();
        if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
            holder._container.setBackgroundResource(R.drawable.bg_item_swiping_active_state);
        } else {
            holder._container.setBackgroundResource(R.drawable.bg_item_normal_state);
        }

        holder.itemView.setTag(R.id.ViewHolder, holder);
        holder._container.setOnClickListener(itemClick);
    }

    // region Swipe Handling Stuff
    @Override
    public int onGetSwipeReactionType(SyncAccountViewHolder holder, int position, int x, int y) {
        // Only a right swipe (remove) is offered.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_RIGHT
            | SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_LEFT_WITH_RUBBER_BAND_EFFECT;
    }

    @Override
    public void onSwipeItemStarted(SyncAccountViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(SyncAccountViewHolder holder, int position, int type) {
        holder._swipeDeleteBar.setVisibility(
            type == SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND ? View.VISIBLE : View.GONE);
    }

    @Override
    public SwipeResultAction onSwipeItem(SyncAccountViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(result = " + result + ")");

        if (result == SwipeableItemConstants.RESULT_SWIPED_RIGHT) {
            return new SwipeRightResultAction(this, position);
        }
        return new SwipeResultActionDefault();
    }

    private static class SwipeRightResultAction extends SwipeResultActionRemoveItem {
        private SyncAccountAdapter mAdapter;
        private final int _position;
        private SyncProviderBase removed = null;

        SwipeRightResultAction(SyncAccountAdapter adapter, int position) {
            mAdapter = adapter;
            _position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            removed = mAdapter.items.remove(_position);
            removed.Delete();
            mAdapter._lastRemoved = removed;
            mAdapter.notifyItemRemoved(_position);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.listener != null) {
                mAdapter.listener.onItemRemoved(_position, removed);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
            removed = null;
        }
    }
    // endregion

    public static class SyncAccountViewHolder extends AbstractSwipeableItemViewHolder {
        public ViewGroup _container;
        public ViewGroup _swipeDeleteBar;
        public ImageView _icon;
        public TextView _textView1;
        public TextView _textView2;
        public TextView _lastSync;
        public TextView _syncCount;
        public TextView _lastError;

        public SyncAccountViewHolder(View v) {
            super(v);
            _container = v.findViewById(R.id.container);
            _swipeDeleteBar = v.findViewById(R.id.swipeDeleteBar);
            _icon = v.findViewById(R.id.icon);
            _textView1 = v.findViewById(android.R.id.text1);
            _textView2 = v.findViewById(android.R.id.text2);
            _lastSync = v.findViewById(R.id.txtLastSync);
            _syncCount = v.findViewById(R.id.txtSyncCount);
            _lastError = v.findViewById(R.id.txtLastError);
        }

        @Override
        public View getSwipeableContainerView() {
            return _container;
        }
    }
}
