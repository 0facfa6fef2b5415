package uk.co.zenlerix.lockr.common.data;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.UUID;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Adapts a Bucket to the expandable list. It also keeps one undoable removal: the item, its
 * position, and for a child the id of its parent group.
 */
public class DataProvider extends ExpandableDataProvider
{
	private eMode _mode;

	private Bucket data;
	private SafeItem _lastRemovedItem;
	private int _lastRemovedItemPosition;
	private UUID _lastRemovedChildParentGroupId;

	public DataProvider(UUID baseFolder, eMode mode)
	{
		_mode = mode;

		data = new Bucket(baseFolder, mode);

		if (data.getGroups() != null)
		{
			data.SortGroups(eSortMode.Numeric);
			data.SortChildrenInAllGroups();
		}
	}

	public DataProvider.eMode getMode()
	{
		return _mode;
	}

	public void RefreshData()
	{
		// Unlike Reload, this drops the previous expand ids, so the list loses its expanded state.
		data = new Bucket(data.getBaseFolder(), _mode);

		data.SortGroups(eSortMode.Numeric);
		data.SortChildrenInAllGroups();
	}

	public Bucket getData()
	{
		return data;
	}

	private boolean _searchEnabled = false;

	public boolean isSearchEnabled()
	{
		return _searchEnabled;
	}

	public void setSearchEnabled(boolean searchEnabled)
	{
		_searchEnabled = searchEnabled;
	}

	/**
	 * Builds fresh data while carrying over expand ids, matched by item id, so the list keeps its
	 * expanded state and stable ids.
	 */
	public void Reload()
	{
		Bucket newData = new Bucket(data.getBaseFolder(), data.getMode());
		newData.SortGroups(eSortMode.Numeric);
		newData.SortChildrenInAllGroups();

		for (SafeItem newgroup : newData.getGroups())
		{
			SafeItem oldgroup = findItem(newgroup);
			if (oldgroup != null)
				newgroup.setExpandId(oldgroup.getExpandId());
			for (SafeItem newchild : newgroup.getChildren())
			{
				SafeItem oldchild = findItem(newchild);
				if (oldchild != null)
					newchild.setExpandId(oldchild.getExpandId());
			}
		}

		data = newData;
	}

	//region [ INHERITED ]

	@Override
	public int getGroupCount()
	{
		return data.getGroups().size();
	}

	@Override
	public int getChildCount(int groupPosition)
	{
		return getGroupItem(groupPosition).hasChildren() ? getGroupItem(groupPosition).getChildren().size() : 0;
	}

	@Override
	public SafeItem getGroupItem(int groupPosition)
	{
		return data.getGroups().get(groupPosition);
	}

	@Override
	public SafeItem getChildItem(int groupPosition, int childPosition)
	{
		return getGroupItem(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public void moveGroupItem(int fromGroupPosition, int toGroupPosition)
	{
		if (fromGroupPosition == toGroupPosition)
		{
			return;
		}

		final SafeItem item = getGroupItem(fromGroupPosition);

		// The item is removed by object and then reinserted at the target index, which is read
		// against the shortened list.
		data.getGroups().remove(item);
		data.getGroups().add(toGroupPosition, item);

		data.ResetGroupSortIndexes();
	}

	@Override
	public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition)
	{
		if ((fromGroupPosition == toGroupPosition) && (fromChildPosition == toChildPosition))
		{
			return;
		}

		final SafeItem fromGroup = getGroupItem(fromGroupPosition);
		final SafeItem toGroup = getGroupItem(toGroupPosition);
		final SafeItem item = getChildItem(fromGroupPosition, fromChildPosition);

		fromGroup.getChildren().remove(item);
		toGroup.getChildren().add(toChildPosition, item);

		// A group change is persisted only when the item moves between groups. Reordering within a
		// group is saved through the index reset.
		if (fromGroupPosition != toGroupPosition)
		{
			item.setGroupId(toGroup.getId());
			item.Save();
		}

		if ((Wallet.Current()).getPrefs().AutoSortGroupContents)
		{
			data.SortChildren(toGroup, null);
		}
		else
		{
			data.ResetChildGroupIndexes(toGroup);
		}
	}

	@Override
	public SafeItem removeGroupItem(int groupPosition)
	{
		final SafeItem removedItem = getGroupItem(groupPosition);

		_lastRemovedItem = getGroupItem(groupPosition);
		_lastRemovedItemPosition = groupPosition;
		data.getGroups().remove(removedItem);
		return removedItem;
	}

	@Override
	public SafeItem removeChildItem(int groupPosition, int childPosition)
	{
		final SafeItem removedItem = getChildItem(groupPosition, childPosition);

		_lastRemovedItem = getChildItem(groupPosition, childPosition);
		_lastRemovedChildParentGroupId = getGroupItem(groupPosition).getId();
		_lastRemovedItemPosition = childPosition;
		getGroupItem(groupPosition).getChildren().remove(childPosition);
		return removedItem;
	}

	@Override
	public long undoLastRemoval()
	{
		if (_lastRemovedItem == null)
			return -1L;

		if (_lastRemovedItem.isGroupOrSection())
			return undoGroupRemoval();
		else
			return undoChildRemoval();
	}

	private long undoGroupRemoval()
	{
		int insertedPosition;
		// A position outside the current range, for example because the list shrank, falls back to
		// appending at the end.
		if (_lastRemovedItemPosition >= 0 && _lastRemovedItemPosition < getGroupCount())
		{
			insertedPosition = _lastRemovedItemPosition;
		}
		else
		{
			insertedPosition = getGroupCount();
		}

		data.getGroups().add(insertedPosition, _lastRemovedItem);

		_lastRemovedItem = null;
		_lastRemovedItemPosition = -1;

		// Returns the packed position used by the expandable item manager, or -1 when there is
		// nothing to undo.
		return RecyclerViewExpandableItemManager.getPackedPositionForGroup(insertedPosition);
	}

	private long undoChildRemoval()
	{
		SafeItem group = null;
		int groupPosition = -1;

		// find the group
		for (int i = 0; i < getGroupCount(); i++)
		{
			final SafeItem gi = getGroupItem(i);
			if (gi.getId().equals(_lastRemovedChildParentGroupId))
			{
				groupPosition = i;
				group = gi;
				break;
			}
		}

		// If the parent group is gone, the removal cannot be undone and the pending item is kept.
		if (group == null)
		{
			return -1L;
		}

		int insertedPosition;
		if (_lastRemovedItemPosition >= 0 && _lastRemovedItemPosition < group.getChildren().size())
		{
			insertedPosition = _lastRemovedItemPosition;
		}
		else
		{
			insertedPosition = group.getChildren().size();
		}

		group.getChildren().add(insertedPosition, _lastRemovedItem);

		_lastRemovedChildParentGroupId = null;
		_lastRemovedItemPosition = -1;
		_lastRemovedItem = null;

		return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, insertedPosition);
	}

	public int GetGroupCount(SafeItem group)
	{
		int result = 0;
		for (SafeItem item : data.getGroups())
		{
			if (item.getGroup().equals(group.getId()))
				result++;
		}
		return result;
	}

	public boolean canAddChildren()
	{
		for (SafeItem item : data.getGroups())
		{
			if (item.getType() == eFieldType.GROUP || item.getType() == eFieldType.SECTION)
			{
				return true;
			}
		}

		return false;
	}

	public SafeItem findItem(SafeItem item)
	{
		for (SafeItem group : data.getGroups())
		{
			if (group.getId().equals(item.getId()))
				return group;
			// A group or section is matched only at the top level. Children are searched only for
			// non-group items.
			if (!item.isGroupOrSection())
			{
				for (SafeItem child : group.getChildren())
				{
					if (child.getId().equals(item.getId()))
						return child;
				}
			}
		}
		return null;
	}

	public SafeItem findItem(UUID id)
	{
		for (SafeItem group : data.getGroups())
		{
			if (group.getId().equals(id))
				return group;
			for (SafeItem child : group.getChildren())
			{
				if (child.getId().equals(id))
					return child;
			}
		}
		return null;
	}

	public long AddItem(SafeItem item, SafeItem anchor)
	{
		if (item.getType() == eFieldType.SECTION || item.getType() == eFieldType.GROUP)
			return AddGroup(item, anchor);
		else
			return AddChild(item, anchor);
	}

	private long AddGroup(SafeItem group, SafeItem anchor)
	{
		// If the anchor is not found, indexOf returns -1 and the group goes in at index 0.
		int index = data.getGroups().indexOf(anchor) + 1;
		data.getGroups().add(index, group);

		group.Save();
		data.ResetGroupSortIndexes();
		return RecyclerViewExpandableItemManager.getPackedPositionForGroup(data.getGroups().indexOf(group));
	}

	private long AddChild(SafeItem child, SafeItem anchor)
	{
		// The anchor must be a top-level group. An anchor that is not found gives index -1 and get
		// throws.
		int groupIndex = data.getGroups().indexOf(anchor);
		SafeItem group = data.getGroups().get(groupIndex);

		child.setGroupId(group.getId());

		group.getChildren().add(child);
		child.Save();

		if ((Wallet.Current()).getPrefs().AutoSortGroupContents)
			data.SortChildren(group, new Bucket.NameSorter());
		else
			data.ResetChildGroupIndexes(group);

		// The child's index is read after sorting, so the packed position reflects where the child
		// ended up.
		return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupIndex, group.getChildren().indexOf(child));
	}

	public int getGroupPosition(SafeItem item)
	{
		for (int gi = 0; gi < getGroupCount(); ++gi)
		{
			if (getGroupItem(gi).getId().equals(item.getId()))
			{
				return gi;
			}
		}
		return -1;
	}

	public long getPackedChildPosition(SafeItem child)
	{
		for (int gi = 0; gi < getGroupCount(); ++gi)
		{
			for (int ci = 0; ci < getChildCount(gi); ++ci)
			{
				if (getChildItem(gi, ci).getId().equals(child.getId()))
				{
					return RecyclerViewExpandableItemManager.getPackedPositionForChild(gi, ci);
				}
			}
		}
		return -1;
	}

	public int getGroupPosition(long packed)
	{
		return RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
	}

	public int getChildPosition(long packed)
	{
		return RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
	}

	//endregion

	public SafeItem findGroup(UUID groupId)
	{

		for (SafeItem item : getData().getGroups())
		{
			if (item.getId().equals(groupId))
				return item;
		}

		return null;
	}

	//region [ CLASSES ]

	public enum eMode
	{
		/**
		 * Card and Search have no menu entry, so their id is 0.
		 */
		Normal(R.id.mnuEntireLockr),
		Card(0),
		Favourite(R.id.mnuFavourites),
		Ice(R.id.mnuIce),
		Templates(R.id.mnuTemplates),
		Trash(R.id.mnuTrash),
		Search(0);
		private int _menuID;
		eMode(int menuID)
		{
			_menuID = menuID;
		}
		public int getMenuId()
		{
			return _menuID;
		}
	}

	public enum eSortMode
	{
		Numeric,
		Name
	}

	//endregion
}
