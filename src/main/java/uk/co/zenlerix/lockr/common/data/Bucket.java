package uk.co.zenlerix.lockr.common.data;


import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;

/**
 * Two-level model behind the expandable list: _items holds the top-level groups, and each group's
 * getChildren() holds its entries. The sort order depends on the current wallet's preferences.
 */
public class Bucket
{
	private static final String TAG = Bucket.class.getSimpleName();

	private DataProvider.eMode _mode;
	private ArrayList<SafeItem> _items;

	private UUID _baseFolder;
	private String _searchValue;

	//region CTOR

	public Bucket(UUID baseFolder, DataProvider.eMode mode)
	{
		_baseFolder = baseFolder;
		_mode = mode;

		Initialise(mode);

		SortChildrenInAllGroups();
	}

	/**
	 * Keeps a single search-root section at index 0 and updates its children in place, so matches
	 * that are still valid keep their object identity. Queries shorter than 2 characters empty the
	 * results.
	 */
	public void UpdateForSearch(String value, boolean deep)
	{
		if (_items == null)
			return;

		int baseIndex = 0;
		SafeItem baseFolder = null;
		if (_items.size() > 0)
		{
			SafeItem i = _items.get(baseIndex);
			// If the first item is not the search root, the list is cleared and rebuilt, so a
			// bucket created in another mode can be reused for search.
			if (i.getId().equals(UidHelper.getSearchRoot))
				baseFolder = i;
			else
				_items.clear();
		}

		if (baseFolder == null)
		{
			_items.clear();
			baseFolder = SafeItem.Empty();
			baseFolder.setId(UidHelper.getSearchRoot);
			baseFolder.setType(eFieldType.SECTION);
			baseFolder.setName(ZenlerixApp.getInstance().getString(R.string.SearchResults));
			baseFolder.setGroupExpanded(true);
			baseFolder.setGroupId(UidHelper.getSearchRoot);
			baseFolder.setValue("");
			baseFolder.setImageId(eIcon._Search.getUid());

			_items.add(baseIndex, baseFolder);
		}

		if (value.length() < 2)
		{
			baseFolder.setValue("");
			baseFolder.getChildren().clear();
			return;
		}

		// The query is lowercased before the lookup. A null result leaves the previous children
		// unchanged, but the count label is still recomputed.
		ArrayList<SafeItem> list = (ArrayList<SafeItem>) SafeItem.getSearchedItems(value.toLowerCase(), deep);
		if (list != null)
		{
			// Removal goes through the iterator because removing from the list while a for-each
			// loop runs over it would throw ConcurrentModificationException.
			for (Iterator<SafeItem> it = baseFolder.getChildren().iterator(); it.hasNext(); )
			{
				SafeItem existing = it.next();
				if (list.contains(existing))
				{
					//exists: keep it
				}
				else
					it.remove(); //no longer matches: remove
			}

			for (SafeItem item : list)
			{
				if (!baseFolder.getChildren().contains(item))
					baseFolder.getChildren().add(item);
			}
		}

		baseFolder.setValue(String.format(ZenlerixApp.getInstance().getResources().getQuantityString(R.plurals.items, baseFolder.getChildren().size()), baseFolder.getChildren().size()));

		// NameSorter(true) always puts folders first in search results, whatever the
		// SortFoldersFirst preference says.
		if (baseFolder.getChildren().size() > 1)
		{
			Collections.sort(baseFolder.getChildren(), new NameSorter(true));
		}
	}

	private void Initialise(DataProvider.eMode mode)
	{
		switch (mode)
		{
			case Card:
				// These casts assume the SafeItem getters return ArrayList instances. Any other
				// List type fails here with ClassCastException.
				_items = (ArrayList<SafeItem>) SafeItem.getAll(_baseFolder);
				break;
			case Favourite:
				if (_baseFolder.equals(UidHelper.getFavouriteRoot))
					_items = (ArrayList<SafeItem>) SafeItem.getFavourites();
				else
					_items = getData();
				break;
			case Ice:
				if (_baseFolder.equals(UidHelper.getIceRoot))
					_items = (ArrayList<SafeItem>) SafeItem.getIce();
				else
					_items = getData();
				break;
			case Search:
				_items = new ArrayList<SafeItem>();
				SafeItem baseFolder = SafeItem.Empty();
				baseFolder.setId(UidHelper.getSearchRoot);
				baseFolder.setType(eFieldType.SECTION);
				baseFolder.setName(ZenlerixApp.getInstance().getString(R.string.SearchResults));
				baseFolder.setGroupExpanded(true);
				baseFolder.setGroupId(UidHelper.getSearchRoot);
				baseFolder.setValue("");
				baseFolder.setImageId(eIcon._Search.getUid());
				_items.add(baseFolder);
				break;
			case Trash:
				_items = (ArrayList<SafeItem>) SafeItem.getTrashedItems();
				break;
			case Templates:
				_items = getData();
				break;
			case Normal:
			default:
				_items = getData();
				break;
		}
	}

	//endregion

	public DataProvider.eMode getMode()
	{
		return _mode;
	}

	public void ResetToDefault()
	{
		Initialise(_mode);

		if (getGroups() != null)
		{
			SortGroups(DataProvider.eSortMode.Numeric);
			SortChildrenInAllGroups();
		}
	}

	/**
	 * Builds groups out of flat folder contents by repeated passes. A pass adds an item to the map
	 * if it is a group or section, or if it sits directly under the base folder with the base
	 * folder as its group. Otherwise it attaches the item to a group already in the map. Returns
	 * null when the folder lookup returns null.
	 */
	private ArrayList<SafeItem> getData()
	{
		HashMap<UUID, SafeItem> data = new HashMap<UUID, SafeItem>();

		List<SafeItem> list = SafeItem.getFolderContents(_baseFolder);
		if (list == null)
			return null;

		int lastcount = 0;
		Iterator<SafeItem> iterator = list.iterator();

		// A child whose group turns up later in the list is picked up on a later pass. A pass that
		// removes nothing triggers the orphan step below, which empties the list so the loop ends.
		while (!list.isEmpty())
		{
			while (iterator.hasNext())
			{
				SafeItem item = iterator.next();

				if (item.isGroupOrSection() || (item.getParentId().equals(_baseFolder) && item.getGroup().equals(_baseFolder)))
				{
					data.put(item.getId(), item);

					iterator.remove();
				}
				else if (AddToGroup(item, data))
				{
					iterator.remove();
				}
			}
			iterator = list.iterator();

			// lastcount is 0 only before the first pass, so orphans are never detected until two
			// passes have compared sizes. Example: the list is 3 after pass 1 and 3 after pass 2,
			// so the 3 leftovers go to a new Orphans section.
			if (lastcount > 0)
			{
				if (list.size() == lastcount)
				{
					SafeItem orphanSection = SafeItem.AddSection(_baseFolder, ZenlerixApp.getInstance().getString(R.string.Orphans), "", 0, 8);

					// The orphan section is keyed by a random UUID and not its id, so AddToGroup
					// still finds it through getId().
					data.put(UUID.randomUUID(), orphanSection);

					for (SafeItem item : list)
					{
						item.setGroupId(orphanSection.getId());
						// Each reassigned orphan is persisted, so the same orphans are not
						// rediscovered on the next load.
						item.Save();
					}
				}
			}
			lastcount = list.size();
		}

		// The result comes from HashMap values, so its order is arbitrary. Callers sort it
		// afterwards.
		return new ArrayList<SafeItem>(data.values());
	}

	private boolean AddToGroup(SafeItem item, HashMap<UUID, SafeItem> data)
	{
		for (Map.Entry<UUID, SafeItem> entry : data.entrySet())
		{
			if (entry.getValue().getId().equals(item.getGroup()))
			{
				entry.getValue().getChildren().add(item);
				return true;
			}
		}
		return false;
	}

	public UUID getBaseFolder()
	{
		return _baseFolder;
	}

	public ArrayList<SafeItem> getGroups()
	{
		return _items;
	}

	public SafeItem findGroupById(UUID uid)
	{
		for (SafeItem group : _items)
		{
			if (group.getId().equals(uid))
				return group;
		}
		return null;
	}

	//region [ SORT ]

	public void SortChildrenInAllGroups()
	{
		// With no current wallet there are no preferences to choose a comparator from, so sorting
		// is skipped.
		if ((Wallet.Current()) == null)
			return;

		Comparator cmp;
		if ((Wallet.Current().getPrefs()).AutoSortGroupContents)
			cmp = new NameSorter();
		else
			cmp = new IndexSorter();

		for (SafeItem item : _items)
		{
			SortChildren(item, cmp);
		}
	}

	public void SortChildren(SafeItem parent, Comparator<SafeItem> cmp)
	{
		if ((Wallet.Current()) == null)
			return;

		if (cmp == null)
		{
			if ((Wallet.Current().getPrefs()).AutoSortGroupContents)
				cmp = new NameSorter();
			else
				cmp = new IndexSorter();
		}

		try
		{
			Collections.sort(parent.getChildren(), cmp);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * If the id is not found, parent is null and the call throws NullPointerException in the sort.
	 */
	public void SortChildren(UUID parentId, Comparator<SafeItem> comparator)
	{
		SafeItem parent = findGroupById(parentId);

		SortChildren(parent, comparator);
	}

	/**
	 * Only manual ordering needs persisted indexes. With auto-sort on, order comes from names.
	 * Indexes start at 1 and each item is saved.
	 */
	public void ResetChildGroupIndexes(SafeItem parent)
	{
		if ((Wallet.Current()) == null)
			return;

		if ((Wallet.Current().getPrefs()).AutoSortGroupContents)
			return;

		int i = 1;
		for (SafeItem item : parent.getChildren())
		{
			item.setSort(i++);
			item.Save();
		}
	}

	public void ResetGroupSortIndexes()
	{
		int i = 1;
		for (SafeItem group : _items)
		{
			group.setSort(i++);
			group.Save();
		}
	}

	public void SortGroups(DataProvider.eSortMode mode)
	{
		try
		{
			// Numeric mode uses the stored sort values through GroupSorter. Name mode never forces
			// folders first.
			Collections.sort(_items, mode == DataProvider.eSortMode.Numeric ? new GroupSorter() : new NameSorter(false));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//endregion

	//region [ ADD ]

	public int AddField(SafeItem field)
	{
		// The new field is appended and then placed either by name sort or by renumbering. Its
		// resulting index is returned.
		_items.add(_items.size(), field);

		if ((Wallet.Current().getPrefs()).AutoSortCardContents)
			SortGroups(DataProvider.eSortMode.Name);
		else
			ResetGroupSortIndexes();

		return _items.indexOf(field);
	}

	//endregion

	//region [ COMPARE ]

	//IndexSorter
	public static class IndexSorter implements Comparator<SafeItem>
	{
		private boolean _foldersFirst;

		public IndexSorter()
		{
			_foldersFirst = (Wallet.Current()).getPrefs().SortFoldersFirst;
		}

		@Override
		public int compare(SafeItem lhs, SafeItem rhs)
		{
			// A null on either side compares equal, which can break transitivity when nulls are
			// mixed in.
			if (lhs == null || rhs == null)
				return 0;

			if (_foldersFirst && lhs.getType() == eFieldType.FOLDER && rhs.getType() != eFieldType.FOLDER)
				return -1;
			if (_foldersFirst && lhs.getType() != eFieldType.FOLDER && rhs.getType() == eFieldType.FOLDER)
				return 1;

			// Subtraction could overflow for extreme sort values. Indexes assigned from 1 upward
			// stay far from that limit.
			return lhs.getSort() - rhs.getSort();
		}
	}

	//NameSorter
	public static class NameSorter implements Comparator<SafeItem>
	{
		private boolean _foldersFirst;
		private boolean _natural;

		Collator collator = Collator.getInstance();

		public NameSorter()
		{
			_foldersFirst = (Wallet.Current()).getPrefs().SortFoldersFirst;
			_natural = (Wallet.Current()).getPrefs().NaturalOrder;
			collator.setStrength(Collator.TERTIARY);
		}

		public NameSorter(boolean onlyFoldersForce)
		{
			_foldersFirst = onlyFoldersForce;
			_natural = (Wallet.Current()).getPrefs().NaturalOrder;
			collator.setStrength(Collator.TERTIARY);
		}

		@Override
		public int compare(SafeItem lhs, SafeItem rhs)
		{
			if (lhs == null || rhs == null)
				return 0;

			if (_foldersFirst && lhs.getType() == eFieldType.FOLDER && rhs.getType() != eFieldType.FOLDER)
				return -1;
			if (_foldersFirst && lhs.getType() != eFieldType.FOLDER && rhs.getType() == eFieldType.FOLDER)
				return 1;

			if (_natural) return compareNatural(lhs.getName(), rhs.getName());

			return collator.compare(lhs.getName(), rhs.getName());
		}

		/**
		 * Returns the maximal run starting at marker that is all ASCII digits or all non-digits.
		 * Example: "ab12c" at 2 gives "12".
		 */
		private String getChunk(String s, int slength, int marker)
		{
			StringBuilder chunk = new StringBuilder();
			char c = s.charAt(marker);
			chunk.append(c);
			marker++;
			if (isDigit(c))
			{
				while (marker < slength)
				{
					c = s.charAt(marker);
					if (!isDigit(c))
						break;
					chunk.append(c);
					marker++;
				}
			}
			else
			{
				while (marker < slength)
				{
					c = s.charAt(marker);
					if (isDigit(c))
						break;
					chunk.append(c);
					marker++;
				}
			}
			return chunk.toString();
		}

		/**
		 * Compares two strings chunk by chunk, treating runs of digits as numbers.
		 */
		public int compareNatural(String string1, String string2)
		{
			int thisMarker = 0;
			int thatMarker = 0;
			int s1Length = string1.length();
			int s2Length = string2.length();

			while (thisMarker < s1Length && thatMarker < s2Length)
			{
				String thisChunk = getChunk(string1, s1Length, thisMarker);
				thisMarker += thisChunk.length();

				String thatChunk = getChunk(string2, s2Length, thatMarker);
				thatMarker += thatChunk.length();

				// If both chunks contain numeric characters, sort them numerically
				int result;
				// Among digit runs the longer one counts as larger, so "9" sorts before "10".
				// Leading zeros count toward length, so "010" sorts after "9".
				if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))
				{
					// Simple chunk comparison by length.
					int thisChunkLength = thisChunk.length();
					result = thisChunkLength - thatChunk.length();
					// If equal, the first different number counts
					if (result == 0)
					{
						for (int i = 0; i < thisChunkLength; i++)
						{
							result = thisChunk.charAt(i) - thatChunk.charAt(i);
							if (result != 0)
							{
								return result;
							}
						}
					}
				}
				else
					result = collator.compare(thisChunk, thatChunk);


				if (result != 0)
					return result;
			}

			// If every compared chunk ties, the shorter string sorts first.
			return s1Length - s2Length;
		}

		private boolean isDigit(char ch)
		{
			// This checks only ASCII '0' to '9'. Other Unicode digits are treated as text.
			return ch >= 48 && ch <= 57;
		}
	}

	//GroupSorter
	public static class GroupSorter implements Comparator<SafeItem>
	{
		@Override
		public int compare(SafeItem lhs, SafeItem rhs)
		{
			if (lhs == null || rhs == null)
				return 0;

			// Items of the same type are ordered by their stored sort index. Mixed types fall
			// through to the rules below.
			if (lhs.getType() == rhs.getType())
				return lhs.getSort() - rhs.getSort();

			// When the types differ, a FOLDER or CARD sorts before any type other than the other
			// one of that pair. A FOLDER against a CARD falls back to the sort index.
			if ((lhs.getType() == eFieldType.FOLDER && rhs.getType() != eFieldType.CARD) ||
					(lhs.getType() == eFieldType.CARD && rhs.getType() != eFieldType.FOLDER))
				return -1;
			if ((rhs.getType() == eFieldType.FOLDER && lhs.getType() != eFieldType.CARD) ||
					(rhs.getType() == eFieldType.CARD && lhs.getType() != eFieldType.FOLDER))
				return 1;

			return lhs.getSort() - rhs.getSort();
		}
	}

	//endregion

}
