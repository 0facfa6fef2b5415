package uk.co.zenlerix.lockr.app.cards;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/**
 * Adapter for the fields of one card, backed by a FieldDataProvider; also answers the drag and
 * swipe callbacks of the advrecyclerview interfaces it implements, so the list can be reordered,
 * pinned and swiped away.
 */
public class FieldAdapter
    extends RecyclerView.Adapter<FieldAdapter.MyFieldViewHolder>
    implements DraggableItemAdapter<FieldAdapter.MyFieldViewHolder>,
    SwipeableItemAdapter<FieldAdapter.MyFieldViewHolder> {

    private static final int SIZE_SMALL = 0;
    private static final int SIZE_MEDIUM = 1;
    private static final int SIZE_LARGE = 2;
    /**
     * Static, so turning it off stops both swiping and dragging in every FieldAdapter instance at
     * once.
     */
    public static boolean SwipeEnabled = true;
    private static final String TAG = "FieldAdapter";
    /**
     * Read once when the adapter is built; later changes take effect only through setCurrent_Size
     * followed by a rebind.
     */
    private int Current_Size = Wallet.Current().GetSettingInt(eSettingType.FieldViewSize);
    /**
     * When true, values of items flagged as shake show as asterisks; toggleShake flips it for all
     * rows.
     */
    private boolean ShakeMode = true;
    /**
     * When true, the list is read-only: no click handlers are attached and neither swipe nor drag
     * can start.
     */
    private boolean Ice = false;
    private ColorFilter filter;
    private Context context;

    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // The listener sits on the container, so the holder is looked up on its parent, the
            // item view tagged in addHandlers; a null tag means nothing is reported.
            MyFieldViewHolder holder = (MyFieldViewHolder) ((View) v.getParent()).getTag(R.id.ViewHolder);

            if (holder != null) {
                listener.onViewLongClicked(holder.getItem(), holder.getAdapterPosition());
            }
            // Always consumes the long press, even when no holder is found, so a plain click does
            // not follow it.
            return true;
        }
    };

    private View.OnClickListener itemChildClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MyFieldViewHolder holder = (MyFieldViewHolder) ((View) v.getParent()).getTag(R.id.ViewHolder);

            if (holder != null) {
                listener.onViewClicked(holder.getItem(), holder.getAdapterPosition());
            }

        }
    };

    private View.OnLongClickListener buttonLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Buttons given this listener must carry a String tag, or the cast throws.
            ZenlerixApp.getInstance().Toast((String)v.getTag());

            return true;
        }
    };
    /**
     * Only ever assigned here; removal state is kept in FieldDataProvider.
     */
    SafeItem _lastRemovedItem = null;
    private EventListener listener;
    private FieldDataProvider mProvider;

    /**
     * The context may be null; then no colour filter is built and action icons keep a null filter.
     */
    public FieldAdapter(Context _context, UUID id, boolean ice) {
        // setup items
        Ice = ice;
        mProvider = new FieldDataProvider(id, this);
        // Stable ids come from getExpandId, which the swipe and drag library relies on to follow
        // rows across changes.
        setHasStableIds(true);
        context = _context;

        // set ui
        if(_context != null) {
            int colorActionButton = Utils.getColorFromTheme(_context, R.attr.colorActionButton);
            filter = new PorterDuffColorFilter(colorActionButton, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Swaps the entry with the same id in place, keeping its position; if no id matches, nothing
     * changes and nothing is notified.
     */
    public void Replace(SafeItem replace) {
        int pos = 0;
        for (SafeItem itm : mProvider.getData().getGroups()) {
            if (itm.getId().equals(replace.getId())) {
                // Changing the list while looping over it is only sound because the method returns
                // right after.
                mProvider.getData().getGroups().remove(pos);
                mProvider.getData().getGroups().add(pos, replace);
                notifyItemChanged(pos);
                return;
            }
            pos++;
        }
    }

    public FieldDataProvider getProvider() {
        return mProvider;
    }

    public void NotifyItemChanged(SafeItem itm) {
        // If the item is absent, indexOf gives -1 and that is what gets passed on.
        notifyItemChanged(getProvider().getPosition(itm));
    }

    /**
     * Used when deletion needs confirming: the swipe leaves the row in place and this takes it out
     * afterwards.
     */
    public void confirmRemoval(int position) {

        // actually remove it
        getProvider().removeItem(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyFieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id from getSizedViewType, so it can be
        // inflated directly.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        TextView tv = v.findViewById(android.R.id.text2);
        if (tv != null) {
            // Only the value line is made monospaced, and only for views that have one.
            if (ZenlerixApp.prefs.prefMonoSpace().get()) {
                tv.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            }
        }

        return new MyFieldViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyFieldViewHolder holder, int position) {
        final SafeItem item = mProvider.getItem(position);

        BindItem(holder, item, position);

        // set swipe states
        final int dragState = holder.getDragStateFlags();
        final int swipeState = holder.getSwipeStateFlags();
        int bgResId = R.drawable.bg_item_normal_state;
        // Even and odd rows use different backgrounds so neighbouring fields stand apart.
        int normalResId = (position % 2 == 0) ? R.drawable.bg_item_normal_state : R.drawable.bg_item_normal_state_alt;

        if ((dragState & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0 || (swipeState & SwipeableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            if ((dragState & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;
            } else if ((dragState & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_normal_state;
            } else if ((swipeState & SwipeableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else {
                bgResId = normalResId;
            }
        } else {
            bgResId = normalResId;
        }

        // A selected row shows the selected background whatever its drag or swipe state.
        if (item.isSelected()) {
            holder._container.setBackgroundResource(R.drawable.bg_selected);
        } else {
            holder._container.setBackgroundResource(bgResId);
        }

        // Swipe bars are hidden only for selected rows; otherwise they stay as the last swipe left
        // them.
        if (item.isSelected()) {
            holder._swipeDeleteBar.setVisibility(View.GONE);
            holder._buttonBar.setVisibility(View.GONE);
        }

        // Attach the holder and click handlers to the view
        addHandlers(holder);

        // Left swipes go up to 90 percent of the width, right swipes the full width; a pinned row
        // is drawn already slid 90 percent left, matching that limit.
        holder.setMaxLeftSwipeAmount(-0.9f);
        holder.setMaxRightSwipeAmount(1f);
        holder.setSwipeItemHorizontalSlideAmount(item.isPinned() ? -0.9f : 0);
    }

    @Override
    public int getItemCount() {
        return mProvider.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The item picks its base layout and the size setting picks a variant; this ties view
        // types to layout ids.
        return getSizedViewType(mProvider.getItem(position).getViewType());
    }

    private void setStars(TextView view, boolean shake, String text) {
        if (view != null) {
            // The mask is used only when the global mode and the item flag are both on; an empty
            // value still shows the mask.
            view.setText(ShakeMode && shake ? "******" : text);
        }
    }

    private void BindItem(final MyFieldViewHolder holder, final SafeItem item, final int position) {

        holder.setItem(item);

        // Set colour filter if it's not a thumbnail
        if(holder._actionIcon != null && item.getType() != eFieldType.THUMBNAIL) {
            holder._actionIcon.setColorFilter(filter);
        }

        // Various fields depending on type
        switch (item.getType()) {
            case FULL_DATE:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setImageResource(R.drawable.ic_date_range_black_24dp);
                // An empty value hides the icon; this both hides the button and, through the check
                // below, removes its click handler.
                holder._actionIcon.setVisibility((item.getDisplayText().equals("")) ? View.GONE : View.VISIBLE);
                break;
            case WEB_SITE:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setImageResource(R.drawable.ic_open_in_browser_black_24dp);
                holder._actionIcon.setVisibility((item.getDisplayText().equals("")) ? View.GONE : View.VISIBLE);
                break;
            case EMAIL_ADDRESS:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setImageResource(R.drawable.ic_email_black_24dp);
                holder._actionIcon.setVisibility((item.getDisplayText().equals("")) ? View.GONE :View.VISIBLE);
                break;
            case PHONE_NUMBER:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setImageResource(R.drawable.ic_call_black_24dp);
                holder._actionIcon.setVisibility((item.getDisplayText().equals("")) ? View.GONE : View.VISIBLE);
                break;
            case THUMBNAIL:
                holder._textView1.setText(item.getName());
                ZenlerixApp.getImager().setThumbnailBackground(holder._actionIcon, item.getValue(), true);
                break;
            case SWITCH:
                holder._textView1.setText(item.getName());
                // The old listener is dropped first: on a recycled row it would take the state set
                // here for a user change and save the item bound now.
                holder._switch.setOnCheckedChangeListener(null);
                // The stored value is "1" for on; anything else shows as off.
                holder._switch.setChecked(item.getValue().equals("1"));
                // A fresh listener is set on each bind before any user change, and it reads the
                // item from the holder, so a recycled switch saves the item bound now.
                holder._switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle saves straight away, without going through the event
                        // listener.
                        holder.getItem().setValue(isChecked ? "1" : "0");
                        holder.getItem().Save();
                    }
                });
                break;
            case FIELDDIVIDER:
                holder._textView1.setText(item.getName());
                holder._textView2.setText(item.getDisplayText());
                break;
            case MONTH_YEAR:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setVisibility(View.GONE);
                break;
            case ALARM:
                holder._textView1.setText(item.getName());
                setStars(holder._textView2, item.isShake(), item.getDisplayText());
                holder._actionIcon.setImageResource((item.isAlarmEnabled() ? R.drawable.ic_alarm_on_black_24dp : R.drawable.ic_alarm_off_black_24dp));
                holder._actionIcon.setVisibility((!item.isAlarmUsable()) ? View.GONE : View.VISIBLE);

                break;
            default: // Text, anything not dealt with
                // Layouts vary by size and type, so the fallback checks for views that may not
                // exist.
                if (holder._textView1 != null) {
                    holder._textView1.setText(item.getName());
                }
                if (holder._textView2 != null) {
                    setStars(holder._textView2, item.isShake(), item.getDisplayText());
                }
                if(holder._actionIcon != null) {
                    holder._actionIcon.setVisibility(View.GONE);
                }

                break;
        }

        // Icon clicks
        if(holder._actionIcon != null) {
            // Runs after the switch, since each case sets the visibility this depends on.
            if(holder._actionIcon.getVisibility() == View.VISIBLE) {
                holder._actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is captured at bind time and can be stale if rows move
                        // before the next bind.
                        listener.onActionClick(position, item, view);
                    }
                });
            } else {
                holder._actionIcon.setOnClickListener(null);
            }
        }
    }

    /**
     * Holder that stores the {@link SafeItem} and its views.
     */
    public static class MyFieldViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
        public ViewGroup _container;
        public View _buttonBar, _dragHandle;
        public ImageView _actionIcon;
        public Switch _switch;
        public ViewGroup _swipeDeleteBar;
        public TextView _textView1;
        public TextView _textView2;

        private SafeItem itm;

        public SafeItem getItem() {
            return itm;
        }

        public void setItem(SafeItem item) {
            itm = item;
        }

        /**
         * Views missing from a given layout are left null; BindItem and setSwipeLeft assume the
         * ones they use exist for that row type.
         */
        public MyFieldViewHolder(View v) {
            super(v);
            _container = v.findViewById(R.id.container);
            _buttonBar = v.findViewById(R.id.buttonBar);
            _swipeDeleteBar = v.findViewById(R.id.swipeDeleteBar);

            _dragHandle = v.findViewById(R.id.drag_handle);
            _actionIcon = v.findViewById(R.id.actionIcon);
            _textView1 = v.findViewById(android.R.id.text1);
            _textView2 = v.findViewById(android.R.id.text2);
            _switch = v.findViewById(R.id.Switch);
        }

        @Override
        public View getSwipeableContainerView() {
            return _container;
        }

        /**
         * Left swipe reveals the created and modified times; the button bar may be a ViewStub,
         * inflated once on first use and replaced by the real view.
         */
        public void setSwipeLeft() {
            _swipeDeleteBar.setVisibility(View.GONE);

            DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(itm.getCreated());
            String txtCreated = f.format(c.getTime());
            c.setTimeInMillis(itm.getModified());
            String txtModified = f.format(c.getTime());

            if (_buttonBar instanceof ViewStub) {
                _buttonBar = ((ViewStub) _buttonBar).inflate();
            }

            TextView t1 = _buttonBar.findViewById(R.id.txtCreated);
            TextView t2 = _buttonBar.findViewById(R.id.txtModified);

            Context appContext = ZenlerixApp.getInstance();

            // The string resources are format patterns taking the formatted time.
            t1.setText(String.format(appContext.getString(R.string.Created), txtCreated));
            t2.setText(String.format(appContext.getString(R.string.Modified), txtModified));

            _buttonBar.setVisibility(View.VISIBLE);
        }

        /**
         * The provider argument is not used.
         */
        public void setSwipeRight(FieldDataProvider provider) {

            _buttonBar.setVisibility(View.GONE);

            // Show the delete bar
            _swipeDeleteBar.setVisibility(View.VISIBLE);
        }
    }

    public interface EventListener {

        void onItemRemoved(int position, SafeItem removed);

        void onItemPinned(int position);

        void onItemUnPinned(int position);

        void onViewClicked(SafeItem itm, int position);

        void onViewLongClicked(SafeItem itm, int position);

        void onActionClick(int position, SafeItem item, View view);
    }
    public void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    private void addHandlers(MyFieldViewHolder holder) {
        if(!Ice) {
            // Tag read back by the click listeners via the container's parent.
            holder.itemView.setTag(R.id.ViewHolder, holder);
            holder._container.setOnClickListener(itemChildClick);
            holder._container.setOnLongClickListener(itemLongClick);
        }
    }

    // region Swipe Handling Stuff
    @Override
    public int onGetSwipeReactionType(MyFieldViewHolder holder, int position, int x, int y) {
        // 0 = cannot swipe in any direction
        if (!SwipeEnabled) {
            return 0;
        }

        if (Ice) {
            return 0;
        }

        // A touch starting on the drag handle drags instead of swiping.
        if (onCheckCanStartDrag(holder, position, x, y)) {
            return 0;
        }

        // Each item gives its own allowed swipe directions.
        return mProvider.getItem(position).getSwipeReactionType();
    }

    @Override
    public void onSwipeItemStarted(MyFieldViewHolder holder, int position) {
        // A full refresh so every row redraws its swipe background state.
        notifyDataSetChanged();
    }

    @Override
    public void onSetSwipeBackground(MyFieldViewHolder holder, int position, int type) {
        switch (type) {
            case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                holder.setSwipeLeft();
                break;
            case SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                break;
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                holder.setSwipeRight(mProvider);
                break;
        }
        // Clears the item view background so the swipe bars underneath can show.
        holder.itemView.setBackgroundResource(0);
    }

    @Override
    public SwipeResultAction onSwipeItem(MyFieldViewHolder holder, int position, int result) {
        Log.d(TAG, "onSwipeItem(result = " + result + ")");

        switch (result) {
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                if (mProvider.getItem(position).isPinned()) {
                    // Swiping a pinned row right only unpins it, never deletes it.
                    return new UnpinResultAction(this, position);
                } else {
                    return new SwipeRightResultAction(this, position);
                }
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new SwipeLeftResultAction(this, position);
            default: // canceled
                // A cancelled swipe also unpins, returning the row to its resting place.
                return new UnpinResultAction(this, position);
        }
    }

    private static class SwipeRightResultAction extends SwipeResultActionRemoveItem {
        private FieldAdapter mAdapter;
        private final int _position;
        SafeItem removed = null;
        SafeItem toRemove = null;

        SwipeRightResultAction(FieldAdapter adapter, int position) {
            mAdapter = adapter;
            _position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // Without confirmation the row leaves the list at once; with confirmation it stays and
            // the listener gets the item to confirm against, later calling confirmRemoval.
            if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                // it's removed from the UI not the db
                removed = mAdapter.getProvider().removeItem(_position);
                mAdapter.notifyItemRemoved(_position);
            } else {
                toRemove = mAdapter.getProvider().getItem(_position);
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (mAdapter.listener != null) {
                // The preference is read again here; if it changed since onPerformAction, the item
                // passed can be null.
                if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
                    mAdapter.listener.onItemRemoved(_position, removed);
                } else {
                    mAdapter.listener.onItemRemoved(_position, toRemove);
                }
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

    private static class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private FieldAdapter mAdapter;
        private final int _position;
        private boolean mSetPinned;

        SwipeLeftResultAction(FieldAdapter adapter, int position) {
            mAdapter = adapter;
            _position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            final SafeItem item = mAdapter.getProvider().getItem(_position);

            // Pinning an already pinned row does nothing and fires no onItemPinned.
            if (!item.isPinned()) {
                item.setPinned(true);
                mAdapter.notifyItemChanged(_position);
                mSetPinned = true;
            }
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();

            if (mSetPinned && mAdapter.listener != null) {
                mAdapter.listener.onItemPinned(_position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    private static class UnpinResultAction extends SwipeResultActionDefault {
        private FieldAdapter mAdapter;
        private final int _position;

        UnpinResultAction(FieldAdapter adapter, int position) {
            mAdapter = adapter;
            _position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            final SafeItem item = mAdapter.getProvider().getItem(_position);

            // Unpin raises no listener event; it only redraws the row.
            if (item.isPinned()) {
                item.setPinned(false);
                mAdapter.notifyItemChanged(_position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
    // endregion

    @Override
    public long getItemId(int position) {
        return mProvider.getItem(position).getExpandId();
    }

    public void setCurrent_Size(int i) {
        Current_Size = i;
    }

    /**
     * Maps a base layout to its small, medium or large form; unknown layouts, or a size outside 0
     * to 2, keep the base layout.
     */
    private int getSizedViewType(int viewType) {
        switch (viewType) {
            case R.layout.f_text0:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_text0;
                    case SIZE_MEDIUM:
                        return R.layout.f_text0_medium;
                    case SIZE_LARGE:
                        return R.layout.f_text0_large;
                }
                break;
            case R.layout.f_picture0:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_picture0;
                    case SIZE_MEDIUM:
                        return R.layout.f_picture0_medium;
                    case SIZE_LARGE:
                        return R.layout.f_picture0_large;
                }
                break;
            case R.layout.f_divider0:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_divider0;
                    case SIZE_MEDIUM:
                        return R.layout.f_divider0_medium;
                    case SIZE_LARGE:
                        return R.layout.f_divider0_large;
                }
                break;
            case R.layout.f_divider1:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_divider1;
                    case SIZE_MEDIUM:
                        return R.layout.f_divider1_medium;
                    case SIZE_LARGE:
                        return R.layout.f_divider1_large;
                }
                break;
            case R.layout.f_divider2:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_divider2;
                    case SIZE_MEDIUM:
                        return R.layout.f_divider2_medium;
                    case SIZE_LARGE:
                        return R.layout.f_divider2_large;
                }
                break;
            case R.layout.f_text1:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_text1;
                    case SIZE_MEDIUM:
                        return R.layout.f_text1_medium;
                    case SIZE_LARGE:
                        return R.layout.f_text1_large;
                }
                break;
            case R.layout.f_text2:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_text2;
                    case SIZE_MEDIUM:
                        return R.layout.f_text2_medium;
                    case SIZE_LARGE:
                        return R.layout.f_text2_large;
                }
                break;
            case R.layout.f_switch0:
                switch (Current_Size) {
                    case SIZE_SMALL:
                        return R.layout.f_switch0;
                    case SIZE_MEDIUM:
                        return R.layout.f_switch0_medium;
                    case SIZE_LARGE:
                        return R.layout.f_switch0_large;
                }
                break;
        }
        return viewType;
    }

    public void toggleShake() {
        ShakeMode = !ShakeMode;
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d(TAG, "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");
        // Moving onto itself would fire a useless notifyItemMoved.
        if (fromPosition == toPosition) {
            return;
        }

        mProvider.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanStartDrag(MyFieldViewHolder viewHolder, int position, int x, int y) {

        try {
            if (!SwipeEnabled) {
                return false;
            }

            if (Ice) {
                return false;
            }

            // Hand ordering is turned off while contents sort themselves, since a drag would be
            // undone.
            if(Wallet.Current().getPrefs().AutoSortCardContents) {
                return false;
            }

            // x, y 	--- relative from the itemView's top-left
            final View dragHandle = viewHolder._dragHandle;

            int dragHandleWidth = dragHandle.getMeasuredWidth();

            return x < dragHandleWidth;


        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyFieldViewHolder holder, int position) {
        // no drag-sortable range specified
        return null;
    }
}
