package uk.co.zenlerix.lockr.app.folders;

import android.animation.Animator;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.cards.FieldAdapter;
import uk.co.zenlerix.lockr.common.CutCopyItem;
import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eSettingType;
import uk.co.zenlerix.lockr.common.enums.eThreeState;

public class FolderListAdapter extends AbstractExpandableItemAdapter<FolderListAdapter.SafeItemViewHolder,
	FolderListAdapter.SafeItemViewHolder> implements ExpandableDraggableItemAdapter<FolderListAdapter.SafeItemViewHolder,
	FolderListAdapter.SafeItemViewHolder>, ExpandableSwipeableItemAdapter<FolderListAdapter.SafeItemViewHolder,
	FolderListAdapter.SafeItemViewHolder> {
	public static boolean ExpandEnabled = true;

	private static final String TAG = "FolderListAdapter";

	private static View transitionImage;
	private static UUID transitionItem;
	private final RecyclerViewExpandableItemManager _expandableItemManager;
	private List<Integer> groups;
	private DataProvider _provider;
	private UUID folder;
	private FolderListAdapter.SwipeEventListener listener;
	private int Current_Size = 1;
	private boolean Ice = false;
	private View.OnClickListener itemChildClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click view sits two levels below the item view for children, so the holder tag
			// is read from the grandparent; a layout change in nesting depth breaks this cast.
			FolderListAdapter.SafeItemViewHolder vh = (FolderListAdapter.SafeItemViewHolder) ((View) v.getParent().getParent()).getTag(R.id.ViewHolder);
			listener.onChildItemViewClicked(vh);
		}
	};
	private View.OnClickListener itemGroupClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Group click views sit directly under the item view, one level shallower than
			// children, so only the parent carries the holder tag.
			FolderListAdapter.SafeItemViewHolder vh = (FolderListAdapter.SafeItemViewHolder) ((View) v.getParent()).getTag(R.id.ViewHolder);
			listener.onGroupItemViewClicked(vh);
		}
	};
	private View.OnLongClickListener itemGroupLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (!isReadOnly()) {
				FolderListAdapter.SafeItemViewHolder vh = (FolderListAdapter.SafeItemViewHolder) ((View) v.getParent()).getTag(R.id.ViewHolder);
				listener.onGroupItemViewLongClicked(vh);
			}
			return true;
		}
	};
	private View.OnLongClickListener itemChildLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (!isReadOnly()) {
				FolderListAdapter.SafeItemViewHolder vh = (FolderListAdapter.SafeItemViewHolder) ((View) v.getParent().getParent()).getTag(R.id.ViewHolder);
				listener.onChildItemViewLongClicked(vh);
			}
			return true;
		}
	};
	private View.OnLongClickListener buttonLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};
	private View.OnClickListener itemChildUnderSwipeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	private View.OnClickListener itemGroupUnderSwipeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	// Size
	private static final int SIZE_SMALL = 0;
	private static final int SIZE_MEDIUM = 1;
	private static final int SIZE_LARGE = 2;

	/**
	 * The size setting is read from the current wallet; failures are reported and the size stays
	 * at the medium default of 1.
	 */
	public FolderListAdapter(RecyclerViewExpandableItemManager expMgr, UUID folder, DataProvider.eMode mode, boolean ice) {
		super();

		try {
			// Set Size
			if (Wallet.Current() == null) Utils.Logout(null, "");
			Current_Size = Wallet.Current().GetSettingInt(eSettingType.FolderViewSize);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Expandable adapter requires stable IDs
		setHasStableIds(true);
		Ice = ice;
		_expandableItemManager = expMgr;
		_provider = new DataProvider(folder, mode);
		this.folder = folder;
	}

	public void setCurrent_Size(int value) {
		Current_Size = value;
	}

	/**
	 * Restores the unfiltered data, then re-expands groups because the full refresh drops the
	 * expanded state.
	 */
	public void ClearSearch() {
		try {
			_provider.getData().ResetToDefault();
			notifyDataSetChanged();
			InitialiseExpandedGroups();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void DoSearch(String criteria, boolean unRestricted) {
		_provider.getData().UpdateForSearch(criteria, unRestricted);

		notifyDataSetChanged();
		_expandableItemManager.expandAll();
	}

	public long undoLastRemoval() {
		return _provider.undoLastRemoval();
	}

	public DataProvider getProvider() {
		return _provider;
	}

	/**
	 * Expands groups flagged as expanded and every section, since sections have no collapsed form.
	 */
	public void InitialiseExpandedGroups() {
		for (int i = 0; i < _provider.getGroupCount(); i++) {
			if (_provider.getGroupItem(i).isGroupExpanded() || _provider.getGroupItem(i).getType() == eFieldType.SECTION)
				_expandableItemManager.expandGroup(i);
		}
	}

	/**
	 * Ice and search views only allow taps; long-click actions are suppressed there.
	 */
	private boolean isReadOnly() {
		return (getProvider().getMode() == DataProvider.eMode.Ice || getProvider().getMode() == DataProvider.eMode.Search);
	}

	public void setEventListener(SwipeEventListener eventListener) {
		listener = eventListener;
	}

	/**
	 * Puts a cut item back where it came from: groups are re-sorted numerically, children are
	 * re-sorted inside their own group, and a child whose group is gone is dropped silently.
	 */
	public void RestoreItem(CutCopyItem clipboard) {
		SafeItem item = clipboard.getItem();

		try {
			if (item.isGroupOrSection()) {
				_provider.getData().getGroups().add(item);
				_provider.getData().SortGroups(DataProvider.eSortMode.Numeric);

				int gpos = _provider.getGroupPosition(item);
				_expandableItemManager.notifyGroupItemInserted(gpos);
				if (item.isGroupExpanded()) _expandableItemManager.expandGroup(gpos);
			} else {
				SafeItem newGroup = getProvider().findGroup(item.getGroup());

				if (newGroup != null) {
					newGroup.getChildren().add(item);
					getProvider().getData().SortChildren(newGroup, null);
					int cpos = newGroup.getChildren().indexOf(item);

					_expandableItemManager.notifyChildItemInserted(getProvider().getGroupPosition(newGroup), cpos);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts a group after the given id, or at the top when the id is null; child parent ids are
	 * saved in one transaction before the list changes, and sort indexes are rebuilt from the new
	 * order.
	 */
	private void pasteGroup(CutCopyItem clipboard, UUID afterId, UUID parentId) {
		int pos = 0;

		if (afterId != null) {
			SafeItem after = SafeItem.get(afterId);
			pos = getProvider().getGroupPosition(after) + 1;
		}

		Wallet.Current().getData().StartTransaction();
		SafeItem item = clipboard.getItem();
		item.setParentId(parentId);

		// Update the groups children
		for (SafeItem child : item.getChildren()) {
			child.setParentId(parentId);
			child.Save();
		}
		Wallet.Current().getData().EndTransaction(true);

		getProvider().getData().getGroups().add(pos, item);
		getProvider().getData().ResetGroupSortIndexes();

		_expandableItemManager.notifyGroupItemInserted(pos);
		if (item.isGroupExpanded()) _expandableItemManager.expandGroup(pos);
	}

	/**
	 * Pastes a card or folder into its group; when the group is not in the list it falls back to
	 * the group of afterId, or creates a default section when afterId is null.
	 */
	void pasteCardFolder(CutCopyItem clipboard, UUID afterId, UUID parentId) {
		// Find the current item, or get the group
		SafeItem folder;
		SafeItem item = clipboard.getItem();

		Wallet.Current().getData().StartTransaction();
		folder = getProvider().findGroup(item.getGroup());

		// If no group(eg when in search view) use the default section
		if (folder == null) {
			if (afterId == null) {
				folder = SafeItem.AddSection(parentId, ZenlerixApp.getInstance().getString(R.string.DefaultSection), "", 0, 8);
				getProvider().getData().getGroups().add(folder);
				_expandableItemManager.notifyGroupItemInserted(getProvider().getGroupPosition(folder));
				_expandableItemManager.expandGroup(getProvider().getGroupPosition(folder));
			} else {
				folder = getProvider().findGroup(afterId);
				_expandableItemManager.expandGroup(getProvider().getGroupPosition(folder));
			}
		}

		// Update card dets
		UUID cardId = item.getId();
		// A copy clones the item and each of its fields under the new id, so the source card keeps
		// its own fields.
		if (clipboard.getMode() == CutCopyItem.eMode.Copy) {
			item = item.Clone(true, false);
			// Now copy all the fields
			FieldAdapter fields = new FieldAdapter(null, cardId, false);
			for (SafeItem field : fields.getProvider().getData().getGroups()) {
				SafeItem newItem = field.Clone(true, false);
				newItem.setParentId(item.getId());
				newItem.Save();
			}
		}
		item.setGroupId(folder.getId());
		item.setParentId(parentId);
		// Sort 1000 together with insertion at index 0 puts the pasted item first before auto
		// sorting or index reset decides its final place.
		item.setSort(1000);
		item.Save();
		folder.getChildren().add(0, item);
		if (Wallet.Current().getPrefs().AutoSortGroupContents)
			getProvider().getData().SortChildren(folder, null);
		else
			getProvider().getData().ResetChildGroupIndexes(folder);

		// The transaction closes before positions are read so the notified position reflects the
		// saved order.
		Wallet.Current().getData().EndTransaction(true);

		int cpos = folder.getChildren().indexOf(item);

		_expandableItemManager.notifyChildItemInserted(getProvider().getGroupPosition(folder), cpos);
	}

	public void PasteItem(CutCopyItem clipboard, UUID afterId, UUID parentId) {
		if (clipboard.getItem().isGroupOrSection())
			pasteGroup(clipboard, afterId, parentId);
		else
			pasteCardFolder(clipboard, afterId, parentId);
	}

	/**
	 * Cutting is allowed only in the normal view with no active search.
	 */
	public boolean CanCut() {
		return (getProvider().getMode() == DataProvider.eMode.Normal && !getProvider().isSearchEnabled());
	}

	public boolean CanDelete() {
		return (getProvider().getMode() == DataProvider.eMode.Normal || getProvider().getMode() == DataProvider.eMode.Favourite);
	}

	/**
	 * Refreshes one row; children are located through a packed position that is split into group
	 * and child positions.
	 */
	public void NotifyItemChanged(SafeItem card) {
		if (card.isGroupOrSection()) {
			// find the element
			int groupPosition = getProvider().getGroupPosition(card);
			_expandableItemManager.notifyGroupItemChanged(groupPosition);
		} else {
			long position = getProvider().getPackedChildPosition(card);
			_expandableItemManager.notifyChildItemChanged(getProvider().getGroupPosition(position), getProvider().getChildPosition(position));
		}
	}

	/******************************************************************************************************************
	 * Region Expandable
	 ***************************************************************************************************************/
	@Override
	public int getGroupCount() {
		return _provider.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return _provider.getGroupItem(groupPosition).getExpandId();
	}

	@Override
	public int getGroupItemViewType(int groupPosition) {
		return getSizedViewType(_provider.getGroupItem(groupPosition).getType().getViewResource((byte) 0));
	}

	@Override
	public SafeItemViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View v = inflater.inflate(viewType, parent, false);
		return new SafeItemViewHolder(v);
	}

	@Override
	public void onBindGroupViewHolder(SafeItemViewHolder vh, int groupPosition, int viewType) {
		// Header!
		if (viewType == R.layout.list_section_header || viewType == R.layout.list_section_header_medium || viewType == R.layout.list_section_header_large) {
			onBindSectionHeaderGroupViewHolder(vh, groupPosition);
		} else { // Normal(expandable) Group Item
			onBindItemGroupViewHolder(vh, groupPosition);
		}
	}

	//Shared
	private void BindChange(SafeItem item, SafeItemViewHolder vh) {
		if (item.getNewIcon() != null
			|| item.getNewFave() != eThreeState.NotSet
			|| item.getNewIce() != eThreeState.NotSet) {
			// The icon cross-fades from the current overlaid drawable to one built from the
			// pending values; a null pending icon keeps the existing image id.
			vh._dragHandle.setImageDrawable(Utils.getTransitionDrawable(item.getOverlaidDrawable(), item.getOverlaidDrawable(item.getNewIcon() == null ? item.getImageId() : item.getNewIcon(), item.getNewFave(), item.getNewIce())));
			item.setImageId((item.getNewIcon() == null ? item.getImageId() : item.getNewIcon()));

			if (item.getNewFave() != eThreeState.NotSet)
				item.setFavourite(item.getNewFave() == eThreeState.True);
			if (item.getNewIce() != eThreeState.NotSet)
				item.setIce(item.getNewIce() == eThreeState.True);

			item.Save();

			item.setNewIcon(null);
			item.setNewFave(eThreeState.NotSet);
			item.setNewIce(eThreeState.NotSet);
		}

		// Name and value are saved in a second pass so a text-only change saves once without
		// touching the icon state.
		if (item.getNewName() != null || item.getNewValue() != null) {
			if (item.getNewName() != null) {
				FadeView(vh._textView1, item.getNewName());
				item.setName(item.getNewName());
				item.setNewName(null);
			}

			if (item.getNewValue() != null) {
				FadeView(vh._textView2, item.getNewValue());
				item.setValue(item.getNewValue());
				item.setNewValue(null);
			}

			item.Save();
		}
	}

	/**
	 * Fades the text out over one second, swaps the text, then fades back in over one second.
	 */
	private void FadeView(final TextView view, final String text) {
		FadeOut(view, new Runnable() {
			public void run() {
				view.setText(text);
				// The fade-out listener stays on the view's animator unless cleared, and would run
				// this fade-in again at its end, for ever.
				view.animate().setListener(null).setDuration(1000).alpha(1);
			}
		});
	}

	private void onBindSectionHeaderGroupViewHolder(SafeItemViewHolder vh, int groupPosition) {
		final SafeItem item = _provider.getGroupItem(groupPosition);
		vh.setItem(item);

		vh._textView1.setText(item.getName());

		if (vh._textView2 != null) {
			vh._textView2.setText(item.getValue());
		}

		vh._dragHandle.setImageDrawable(item.getOverlaidDrawable());
		BindChange(item, vh);

		vh._container.setBackgroundResource(item.isSelected() ? R.drawable.bg_selected : R.drawable.bg_section_normal_state);
		addGroupHandlers(vh);
		// Left swipes reveal at most 90 percent of the width; a pinned item stays slid to that
		// position.
		vh.setMaxLeftSwipeAmount(-0.9f);
		vh.setMaxRightSwipeAmount(1.0f);
		vh.setSwipeItemHorizontalSlideAmount(item.isPinned() ? -0.9f : 0);
	}

	private void onBindItemGroupViewHolder(SafeItemViewHolder vh, int groupPosition) {
		final SafeItem item = _provider.getGroupItem(groupPosition);
		vh.setItem(item);

		// set the icon
		vh._dragHandle.setImageDrawable(item.getOverlaidDrawable());

		// Set the text
		vh._textView1.setText(item.getName());

		if (vh._textView2 != null) {
			vh._textView2.setText(item.getValue());

			// An empty value hides the second line so the name can centre in the row.
			vh._textView2.setVisibility(item.getValue().equals("") ? View.GONE : View.VISIBLE);
		}

		BindChange(item, vh);
		addGroupHandlers(vh);

		final int expandState = vh.getExpandStateFlags();
		final int swipeState = vh.getSwipeStateFlags();

		final boolean isExpanded = (expandState & Expandable.STATE_FLAG_IS_EXPANDED) != 0;
		// The indicator animates only when the stored expand state differs from the previous one;
		// the old state is reset right after so a later rebind of the same item does not animate
		// again.
		final boolean animateIndicator = item.getOldExpandState() != item.isGroupExpanded();
		item.ResetOldExpandState();

		if (vh._expander != null)
			((ExpandableItemIndicator) vh._expander).setExpandedState(isExpanded, animateIndicator);

		int bgResId;
		if (isExpanded) {
			bgResId = R.drawable.bg_group_item_expanded_state;
		} else {
			bgResId = R.drawable.bg_group_item_normal_state;
		}

		vh._container.setBackgroundResource(item.isSelected() ? R.drawable.bg_selected : bgResId);

		if ((swipeState & Swipeable.STATE_FLAG_SWIPING) != 0) {
			vh._swipeDeleteBar.setVisibility(View.INVISIBLE);
		}

		// Set swipe left right; custom swipe reaction type
		vh.setMaxLeftSwipeAmount(-0.9f);
		vh.setMaxRightSwipeAmount(1.0f);
		vh.setSwipeItemHorizontalSlideAmount(vh.getItem().isPinned() ? -0.9f : 0);
	}

	private void addGroupHandlers(SafeItemViewHolder holder) {
		// Mark our viewHolder...
		holder.itemView.setTag(R.id.ViewHolder, holder);
		holder._container.setOnClickListener(itemGroupClick);
		holder._container.setOnLongClickListener(itemGroupLongClick);
	}

	@Override
	public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
		_provider.moveGroupItem(fromGroupPosition, toGroupPosition);
	}

	@Override
	public boolean onCheckCanExpandOrCollapseGroup(SafeItemViewHolder holder, int groupPosition, int x, int y, boolean expand) {
		// The static ExpandEnabled flag disables expand, drag and swipe for every adapter instance
		// at once.
		if (!ExpandEnabled) return false;
		// Sections and pinned items never expand.
		if (holder.getItem().getType() == eFieldType.SECTION)
			// Section can NEVER be expanded
			return false;

		if (holder.getItem().isPinned()) {
			// pinned items can't be expanded
			return false;
		}

		// check is enabled
		if (!(holder.itemView.isEnabled())) return false;

		// Check the draghandle wasn't clicked
			View containerView = holder._container;
			// Adding 0.5f before the int cast rounds the translation to the nearest pixel, e.g.
			// 3.6 becomes 4, so the hit test matches where the view is drawn.
			int translationX = (int) (containerView.getTranslationX() + 0.5f);
			int translationY = (int) (containerView.getTranslationY() + 0.5f);
			// Expansion is refused when the touch lands on the drag handle, leaving that area to
			// start a drag instead; x and y are relative to the item view, so the container offset
			// and translation are subtracted.
			return !ViewUtils.hitTest(holder._dragHandle, x - (containerView.getLeft() + translationX), y - (containerView.getTop() + translationY));
	}

	@Override
	public boolean onCheckGroupCanStartDrag(SafeItemViewHolder holder, int groupPosition, int x, int y) {
		if (Ice) return false;
		if (!ExpandEnabled) return false;
		// Can't drag trashed items or search results
		if (holder.getItem().getTrashed() != 0 || holder.getItem().getGroup().equals(UidHelper.getSearchRoot))
			return false;

		// x, y --- relative from the itemView's top-left
		View containerView = holder._container;
		int translationX = (int) (containerView.getTranslationX() + 0.5f);
		int translationY = (int) (containerView.getTranslationY() + 0.5f);

		// A group drag starts only from a touch on the drag handle; the same test in the expand
		// check keeps the two gestures apart.
		return ViewUtils.hitTest(holder._dragHandle, x - (containerView.getLeft() + translationX), y - (containerView.getTop() + translationY));
	}

	@Override
	public int getChildCount(int groupPosition) {
		return _provider.getChildCount(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return _provider.getChildItem(groupPosition, childPosition).getExpandId();
	}

	@Override
	public int getChildItemViewType(int groupPosition, int childPosition) {
		// A bad child type is logged and yields view type 0 instead of throwing during layout.
		try {
			return getSizedViewType(_provider.getGroupItem(groupPosition).getChildren().get(childPosition).getType().getViewResource((byte) 0));
		} catch (Exception ex) {
			Log.e(TAG, "Incorrect Type" + ex.getMessage());
			return 0;
		}
	}


	/**
	 * Maps a base layout to its small, medium or large variant by the current size setting;
	 * layouts without variants, or an unknown size value, are returned unchanged.
	 */
	private int getSizedViewType(int viewType) {
		switch (viewType) {
			case R.layout.baseitem:
				switch (Current_Size) {
					case SIZE_SMALL:
						return R.layout.baseitem;
					case SIZE_MEDIUM:
						return R.layout.baseitem_medium;
					case SIZE_LARGE:
						return R.layout.baseitem_large;
				}
				break;
			case R.layout.list_group_item:
				switch (Current_Size) {
					case SIZE_SMALL:
						return R.layout.list_group_item;
					case SIZE_MEDIUM:
						return R.layout.list_group_item_medium;
					case SIZE_LARGE:
						return R.layout.list_group_item_large;
				}
				break;
			case R.layout.list_section_header:
				switch (Current_Size) {
					case SIZE_SMALL:
						return R.layout.list_section_header;
					case SIZE_MEDIUM:
						return R.layout.list_section_header_medium;
					case SIZE_LARGE:
						return R.layout.list_section_header_large;
				}
				break;
			default:
				break;
		}
		return viewType;
	}

	@Override
	public SafeItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View v = inflater.inflate(viewType, parent, false);
		return new SafeItemViewHolder(v);
	}

	private void addChildHandlers(SafeItemViewHolder holder) {
		// Mark our viewHolder...
		holder.itemView.setTag(R.id.ViewHolder, holder);
		holder._container.setOnClickListener(itemChildClick);
		// Trashed children accept taps but not long clicks.
		if (holder.getItem().getTrashed() == 0) {
			holder._container.setOnLongClickListener(itemChildLongClick);
		}
	}

	@Override
	public void onBindChildViewHolder(SafeItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
		final SafeItem item = _provider.getChildItem(groupPosition, childPosition);
		BindItem(holder, item);
		addChildHandlers(holder);
	}

	private void BindItem(SafeItemViewHolder holder, SafeItem item) {

		holder.setItem(item);

		holder._textView1.setText(item.getName());
		holder._dragHandle.setImageDrawable(item.getOverlaidDrawable());

		// The item marked for a shared element transition gets the transition name once, and the
		// marker is cleared so recycled rows do not reuse it.
		if (getTransitionItem() != null && getTransitionItem().equals(item.getId())) {
			ViewCompat.setTransitionName(holder._dragHandle, "backdrop");
			setTransitionItem(null);
			setTransitionView(null);
		}

		if (holder._textView2 != null) {
			holder._textView2.setText(item.getValue());
		}

		BindChange(item, holder);

		final int dragState = holder.getDragStateFlags();

		// drag state updated and active
		int bgResId;
		// Both flags must be set for the dragging background; either alone leaves the normal background.
		if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) && ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0)) {
			bgResId = R.drawable.bg_item_dragging_active_state;
		} else {
			bgResId = R.drawable.bg_item_normal_state;
		}
		holder._container.setBackgroundResource(item.isSelected() ? R.drawable.bg_selected : bgResId);

		holder.setMaxLeftSwipeAmount(-0.9f);
		holder.setMaxRightSwipeAmount(1f);
		holder.setSwipeItemHorizontalSlideAmount(item.isPinned() ? -0.9f : 0);
	}

	@Override
	public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
		_provider.moveChildItem(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
		// The target group is refreshed after a move so its contents show the new order.
		_expandableItemManager.notifyGroupAndChildrenItemsChanged(toGroupPosition);
	}

	@Override
	public void onGroupDragStarted(int groupPosition) {
		notifyDataSetChanged();
	}

	@Override
	public void onChildDragStarted(int groupPosition, int childPosition) {
		notifyDataSetChanged();
	}

	@Override
	public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
		notifyDataSetChanged();
	}

	@Override
	public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
		notifyDataSetChanged();
	}

	@Override
	public boolean onCheckChildCanStartDrag(SafeItemViewHolder holder, int groupPosition, int childPosition, int x, int y) {
		if (Ice) return false;
		// The first group's parent decides whether the list shows search results; this reads index
		// 0 and so assumes at least one group is present.
		if (_provider.getData().getGroups().get(0).getGroup().equals(UidHelper.getSearchRoot))
			return false;
		if (!ExpandEnabled) return false;
		// Can't drag bin
		if (holder.getItem().getTrashed() != 0) return false;

		View containerView = holder._container;
		int translationX = (int) (containerView.getTranslationX() + 0.5f);
		int translationY = (int) (containerView.getTranslationY() + 0.5f);

		return ViewUtils.hitTest(holder._dragHandle, x - (containerView.getLeft() + translationX), y - (containerView.getTop() + translationY));
	}

	@Override
	public ItemDraggableRange onGetGroupItemDraggableRange(SafeItemViewHolder holder, int groupPosition) {
		// no drag-sortable range specified
		return null;
	}

	@Override
	public ItemDraggableRange onGetChildItemDraggableRange(SafeItemViewHolder holder, int groupPosition, int childPosition) {
		// no drag-sortable range specified
		return null;
	}

	@Override
	public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
		// check to see if a group is droppable
		return true;
	}

	@Override
	public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
		// check to see if a child is droppable
		return true;
	}

	@Override
	public SwipeResultAction onSwipeChildItem(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int childPosition, int result) {
		Log.d(TAG, "onSwipeChildItem(groupPosition = " + groupPosition + ", childPosition = " + childPosition + ", result = " + result + ")");

		/*
		React to swipe
		 */
		switch (result) {
			// swipe right -> delete or unpin
			case Swipeable.RESULT_SWIPED_RIGHT:
				if (_provider.getChildItem(groupPosition, childPosition).isPinned()) {
					// if pinned, unpin the item
					return new ChildUnpinResultAction(this, groupPosition, childPosition);
				} else
					return new ChildSwipeRightResultAction(this, groupPosition, childPosition);
			// swipe left -> pin
			case Swipeable.RESULT_SWIPED_LEFT:
				return new ChildSwipeLeftResultAction(this, groupPosition, childPosition);
			// other --- unpin
			default:
				return new ChildUnpinResultAction(this, groupPosition, childPosition);
		}
	}

	@Override
	public int onGetChildItemSwipeReactionType(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int childPosition, int x, int y) {
		// 0 = can't swipe
		if (Ice) return 0;
		if (!ExpandEnabled) return 0;
		// Deleted items
		if (holder.getItem().getTrashed() != 0) return 0;
		// A touch on the drag handle disables swiping so the same gesture cannot both drag and
		// swipe.
		if (onCheckChildCanStartDrag(holder, groupPosition, childPosition, x, y)) {
			return 0;
		}
		return _provider.getChildItem(groupPosition, childPosition).getSwipeReactionType();
	}

	@Override
	public void onSwipeGroupItemStarted(FolderListAdapter.SafeItemViewHolder holder, int groupPosition) {
		notifyDataSetChanged();
	}

	@Override
	public void onSwipeChildItemStarted(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int childPosition) {
		notifyDataSetChanged();
	}

	@Override
	public void onSetChildItemSwipeBackground(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int childPosition, int type) {
		switch (type) {
			// right background
			case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
				holder.setSwipeRight(_provider);
				break;
			// left background
			case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
				holder.setSwipeLeft();
				break;
			// neutral background
			case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
				holder._buttonBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		holder.itemView.setBackgroundResource(0);
	}

	@Override
	public void onSetGroupItemSwipeBackground(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int type) {
		switch (type) {
			// right background
			case Swipeable.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
				holder.setSwipeRight(_provider);
				break;
			// left background
			case Swipeable.DRAWABLE_SWIPE_LEFT_BACKGROUND:
				holder.setSwipeLeft();
				break;
			// neutral background
			case Swipeable.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
				holder.itemView.setBackgroundResource(0);
				holder._swipeDeleteBar.setVisibility(View.GONE);
				holder._buttonBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public int onGetGroupItemSwipeReactionType(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int x, int y) {
		// No item bound; 0 = can't swipe
		if (holder.getItem() == null)
			return 0;

		// Search results and Ice mode never swipe; the search check reads group 0 and assumes the
		// list is not empty.
		if (Ice || _provider.getData().getGroups().get(0).getGroup().equals(UidHelper.getSearchRoot))
			return 0;
		if (!ExpandEnabled) return 0;
		if (holder.getItem().getTrashed() != 0) return 0;
		if (onCheckGroupCanStartDrag(holder, groupPosition, x, y))
			return 0;
		else
			return _provider.getGroupItem(groupPosition).getSwipeReactionType();
	}

	@Override
	public SwipeResultAction onSwipeGroupItem(FolderListAdapter.SafeItemViewHolder holder, int groupPosition, int result) {
		Log.d(TAG, "onSwipeGroupItem(groupPosition = " + groupPosition + ", result = " + result + ")");

		switch (result) {
			// swipe right -> delete or unpin
			case Swipeable.RESULT_SWIPED_RIGHT:
				if (_provider.getGroupItem(groupPosition).isPinned()) {
					// if pinned, unpin the item
					return new GroupUnpinResultAction(this, groupPosition);
				} else if (_provider.getGroupItem(groupPosition).hasChildren() || _provider.GetGroupCount(_provider.getGroupItem(groupPosition)) > 0) {
					// Can't Delete: it has children or groups below it, as its swipe bar says
					return new GroupUnpinResultAction(this, groupPosition);
				} else
					return new GroupSwipeRightResultAction(this, groupPosition);

			// swipe left -> pin
			case Swipeable.RESULT_SWIPED_LEFT:
				return new GroupSwipeLeftResultAction(this, groupPosition);

			// other --- unpin
			default:
				return new GroupUnpinResultAction(this, groupPosition);
		}
	}

	public static View getTransitionImage() {
		return transitionImage;
	}

	public static void setTransitionView(View transitionImage) {
		FolderListAdapter.transitionImage = transitionImage;
	}

	public static UUID getTransitionItem() {
		return transitionItem;
	}

	public static void setTransitionItem(UUID transitionItem) {
		FolderListAdapter.transitionItem = transitionItem;
	}

	public void UpdateText(UUID id, String newName, String newValue) {
		SafeItem item = getProvider().findItem(id);

		if (item == null) return;

		if (!item.getName().equals(newName))
			item.setNewName(newName);

		if (!item.getValue().equals(newValue))
			item.setNewValue(newValue);

		NotifyItemChanged(item);
	}

	public void UpdateFave(UUID id, eThreeState newFave) {
		SafeItem item = getProvider().findItem(id);

		if (item == null) return;

		item.setNewFave(newFave);
		item.Save();
		NotifyItemChanged(item);
	}

	public void UpdateIce(UUID itemID, eThreeState newIce) {
		SafeItem item = getProvider().findItem(itemID);

		if (item == null) return;

		item.setNewIce(newIce);
		item.Save();
		NotifyItemChanged(item);
	}

	public SafeItem UpdateIcon(UUID itemID, UUID newIcon) {
		SafeItem item = getProvider().findItem(itemID);

		if (item == null) return null;

		if (Build.VERSION.SDK_INT < 21)
			// Pre-Lollipop - set the 'new' value, which triggers the transition when bound
			item.setNewIcon(newIcon);
		else {
			// Lollipop and later - set the image Id straight
			item.setImageId(newIcon);
		}

		item.Save();
		NotifyItemChanged(item);
		return item;
	}

	private void FadeOut(final View view, final Runnable endAction) {
		view.animate().setDuration(1000).alpha(0).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The end action is posted rather than run directly so the text swap happens after
				// the animator has finished its callback.
				view.post(endAction);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
	}

	public void confirmGroupRemoval(int groupPosition) {
		getProvider().removeGroupItem(groupPosition);
		_expandableItemManager.notifyGroupItemRemoved(groupPosition);
	}

	public void confirmChildRemoval(int groupPosition, int childPosition) {
		getProvider().removeChildItem(groupPosition, childPosition);
		_expandableItemManager.notifyChildItemRemoved(groupPosition, childPosition);
	}

	private interface Swipeable extends SwipeableItemConstants {
	}

	private interface Draggable extends DraggableItemConstants {
	}

	private interface Expandable extends ExpandableItemConstants {
	}

	private static class ChildSwipeLeftResultAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
		private final int mGroupPosition;
		private final int mChildPosition;
		private FolderListAdapter mAdapter;
		private boolean mSetPinned;

		ChildSwipeLeftResultAction(FolderListAdapter adapter, int groupPosition, int childPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			SafeItem item = mAdapter.getProvider().getChildItem(mGroupPosition, mChildPosition);
			if (!item.isPinned()) {
				item.setPinned(true);
				mAdapter._expandableItemManager.notifyChildItemChanged(mGroupPosition, mChildPosition);
				mSetPinned = true;
			}
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();

			if (mSetPinned && mAdapter.listener != null) {
				mAdapter.listener.onChildItemPinned(mGroupPosition, mChildPosition);
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			mAdapter = null;
		}
	}

	private static class ChildSwipeRightResultAction extends SwipeResultActionRemoveItem {
		private final int mGroupPosition;
		private final int mChildPosition;
		private FolderListAdapter mAdapter;
		SafeItem removed = null;
		SafeItem toRemove = null;

		ChildSwipeRightResultAction(FolderListAdapter adapter, int groupPosition, int childPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();


			// With delete confirmation off the child is removed at once; with it on only a
			// reference is kept and the listener decides on removal.
			if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
				removed = mAdapter.getProvider().removeChildItem(mGroupPosition, mChildPosition);
				mAdapter._expandableItemManager.notifyChildItemRemoved(mGroupPosition, mChildPosition);
			} else {
				toRemove = mAdapter.getProvider().getChildItem(mGroupPosition, mChildPosition);

			}
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();

			// The delete confirmation preference is read again here, so a change between the two
			// calls would pass a null item to the listener.
			if (mAdapter.listener != null) {
				if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
					mAdapter.listener.onChildItemRemoved(mGroupPosition, mChildPosition, removed);
				} else {
					mAdapter.listener.onChildItemRemoved(mGroupPosition, mChildPosition, toRemove);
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

	private static class ChildUnpinResultAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
		private final int mGroupPosition;
		private final int mChildPosition;
		private FolderListAdapter mAdapter;

		ChildUnpinResultAction(FolderListAdapter adapter, int groupPosition, int childPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			SafeItem item = mAdapter.getProvider().getChildItem(mGroupPosition, mChildPosition);
			if (item.isPinned()) {
				item.setPinned(false);
				mAdapter._expandableItemManager.notifyChildItemChanged(mGroupPosition, mChildPosition);
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			mAdapter = null;
		}
	}

	private static class GroupSwipeLeftResultAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
		private final int mGroupPosition;
		private FolderListAdapter mAdapter;
		private boolean mSetPinned;

		GroupSwipeLeftResultAction(FolderListAdapter adapter, int groupPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			SafeItem item = mAdapter.getProvider().getGroupItem(mGroupPosition);
			if (!item.isPinned()) {
				item.setPinned(true);
				mAdapter._expandableItemManager.notifyGroupItemChanged(mGroupPosition);
				mSetPinned = true;
			}
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();

			if (mSetPinned && mAdapter.listener != null) {
				mAdapter.listener.onGroupItemPinned(mGroupPosition);
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			mAdapter = null;
		}
	}

	private static class GroupUnpinResultAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
		private final int mGroupPosition;
		private FolderListAdapter mAdapter;

		GroupUnpinResultAction(FolderListAdapter adapter, int groupPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();
			SafeItem item = mAdapter.getProvider().getGroupItem(mGroupPosition);
			if (item.isPinned()) {
				item.setPinned(false);
				mAdapter._expandableItemManager.notifyGroupItemChanged(mGroupPosition);
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			mAdapter = null;
		}
	}

	private static class GroupSwipeRightResultAction extends SwipeResultActionRemoveItem {
		private final int mGroupPosition;
		SafeItem toRemove = null;
		private FolderListAdapter mAdapter;
		private SafeItem removed = null;

		GroupSwipeRightResultAction(FolderListAdapter adapter, int groupPosition) {
			mAdapter = adapter;
			mGroupPosition = groupPosition;
		}

		@Override
		protected void onPerformAction() {
			super.onPerformAction();

			if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
				removed = mAdapter.getProvider().removeGroupItem(mGroupPosition);
				mAdapter._expandableItemManager.notifyGroupItemRemoved(mGroupPosition);
			} else {
				toRemove = mAdapter.getProvider().getGroupItem(mGroupPosition);
			}
		}

		@Override
		protected void onSlideAnimationEnd() {
			super.onSlideAnimationEnd();

			if (mAdapter.listener != null) {
				if (!ZenlerixApp.prefs.PreferDeleteConfirm().get()) {
					mAdapter.listener.onGroupItemRemoved(mGroupPosition, removed);
				} else {
					mAdapter.listener.onGroupItemRemoved(mGroupPosition, toRemove);
				}
			}
		}

		@Override
		protected void onCleanUp() {
			super.onCleanUp();
			// clear the references
			mAdapter = null;
		}
	}

	public interface SwipeEventListener {
		void onChildItemPinned(int groupPosition, int childPosition);

		void onChildItemRemoved(int groupPosition, int childPosition, SafeItem removed);

		void onGroupItemPinned(int groupPosition);

		void onChildItemUnPinned(int groupPosition, int childPosition);

		void onGroupItemUnPinned(int groupPosition);

		void onGroupItemRemoved(int groupPosition, SafeItem removed);

		void onGroupItemViewClicked(SafeItemViewHolder holder);

		void onChildItemViewClicked(SafeItemViewHolder holder);

		void onChildItemUnderswipeViewClicked(SafeItemViewHolder holder, View view);

		void onGroupItemUnderswipeViewClicked(SafeItemViewHolder holder, View view);

		void onChildItemViewLongClicked(FolderListAdapter.SafeItemViewHolder holder);

		void onGroupItemViewLongClicked(FolderListAdapter.SafeItemViewHolder holder);
	}

	public static class SafeItemViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
		public ViewGroup _container;
		public ViewGroup _buttonBar;
		public ViewGroup _swipeDeleteBar;
		public TextView _textView1;
		public TextView _textView2;
		public ExpandableItemIndicator _expander;
		public ImageView _dragHandle;

		private int _expandStateFlags;

		private SafeItem itm;
		public SafeItem getItem() {
			return itm;
		}
		public void setItem(SafeItem item) {
			itm = item;
		}

		public SafeItemViewHolder(View v) {
			super(v);
			_container = v.findViewById(R.id.container);
			_buttonBar = v.findViewById(R.id.buttonBar);
			_swipeDeleteBar = v.findViewById(R.id.swipeDeleteBar);

			_textView1 = v.findViewById(android.R.id.text1);
			_textView2 = v.findViewById(android.R.id.text2);
			_expander = v.findViewById(R.id.indicator);

			_dragHandle = v.findViewById(R.id.drag_handle);
		}

		@Override
		public int getExpandStateFlags() {
			return _expandStateFlags;
		}

		@Override
		public void setExpandStateFlags(int flags) {
			_expandStateFlags = flags;
		}

		public void setSwipeLeft() {
			_swipeDeleteBar.setVisibility(View.GONE);

			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			Calendar cal = Calendar.getInstance();

			// Created and modified times are millisecond values shown in long date and short time
			// format of the device locale.
			cal.setTimeInMillis(itm.getCreated());
			String createdDate = dateFormat.format(cal.getTime());
			cal.setTimeInMillis(itm.getModified());
			String modifiedDate = dateFormat.format(cal.getTime());

			TextView txtCreated = _buttonBar.findViewById(R.id.txtCreated);
			txtCreated.setText(String.format(ZenlerixApp.getInstance().getString(R.string.Created), createdDate));

			TextView txtModified = _buttonBar.findViewById(R.id.txtModified);
			txtModified.setText(String.format(ZenlerixApp.getInstance().getString(R.string.Modified), modifiedDate));

			_buttonBar.setVisibility(View.VISIBLE);
		}

		public void setSwipeRight(DataProvider provider) {
			TextView swipeText = _swipeDeleteBar.findViewById(R.id.swipeDeleteBarText);

			// Deletion is offered only when the item has no children and no groups below it.
			if (!itm.hasChildren() && provider.GetGroupCount(itm) <= 0) {
				swipeText.setText(R.string.SwipeToDelete);
			} else {
				if (itm.getType() == eFieldType.GROUP)
					swipeText.setText(R.string.UnableToDeleteGroup);
				else
					swipeText.setText(R.string.UnableToDeleteSection);
			}

			_swipeDeleteBar.setVisibility(View.VISIBLE);
			_buttonBar.setVisibility(View.GONE);
		}

		@Override
		public View getSwipeableContainerView() {
			return _container;
		}

		@Override
		public String toString() {
			if (itm == null)
				return "Empty";
			else
				return itm.getName();
		}
	}
}
