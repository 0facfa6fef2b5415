package uk.co.zenlerix.lockr.app.cards;

import java.util.UUID;

import uk.co.zenlerix.lockr.common.data.Bucket;
import uk.co.zenlerix.lockr.common.data.DataProvider;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;

/**
 * Holds the fields of one card and keeps enough state to undo the latest removal.
 */
public class FieldDataProvider {
    private Bucket data;
    private FieldAdapter _adapter;

    public FieldDataProvider(UUID id, FieldAdapter adapter) {
        _adapter = adapter;
        data = new Bucket(id, DataProvider.eMode.Card);


        if(data.getGroups() != null) {
            // Sorts by name when auto sort is on, otherwise by the stored numeric order.
            data.SortGroups((Wallet.Current().getPrefs().AutoSortCardContents ? DataProvider.eSortMode.Name : DataProvider.eSortMode.Numeric));
        }
    }

    public Bucket getData() {
        return data;
    }

    public int getItemCount() {
        return data.getGroups().size();
    }

    public SafeItem getItem(int index) {
        return data.getGroups().get(index);
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        final SafeItem item = data.getGroups().remove(fromPosition);

        data.getGroups().add(toPosition, item);

        // need to re-do the sort columns
        data.ResetGroupSortIndexes();
    }

    public SafeItem removeItem(int position) {
        final SafeItem removedItem = data.getGroups().remove(position);
        _lastRemovedItem = removedItem;
        _lastRemovedItemPosition = position;
        return removedItem;
    }

    public int undoLastRemoval() {

        int insertedPosition;
        // Puts the item back where it was, or at the end if that index is now out of range; only
        // one removal can be undone, and a second call adds a null.
        insertedPosition = (_lastRemovedItemPosition >= 0 && _lastRemovedItemPosition < getItemCount()) ? _lastRemovedItemPosition : getItemCount();

        // re-insert
        data.getGroups().add(insertedPosition, _lastRemovedItem);

        _lastRemovedItem = null;
        _lastRemovedItemPosition = -1;

        return insertedPosition;
    }

    public int getLastItem() {
        return getItemCount() - 1;
    }

    private SafeItem _lastRemovedItem;

    private int _lastRemovedItemPosition;

    private int AddItem(SafeItem item) {
        // A high sort value puts the new item near the end before the numeric sort settles it.
        item.setSort(100);
        data.getGroups().add(item);
        item.Save();

        data.SortGroups(DataProvider.eSortMode.Numeric);
        return data.getGroups().indexOf(item);
    }

    public int getPosition(SafeItem itm) {
        return data.getGroups().indexOf(itm);
    }

    public SafeItem findItem(UUID id) {
        for(SafeItem itm : data.getGroups()) {
            if(itm.getId().equals(id)) {
                return itm;
            }
        }

        return null;
    }

    public SafeItem findItem(SafeItem i) {
        for(SafeItem itm : data.getGroups()) {
            if(itm.getId().equals(i.getId())) {
                return itm;
            }
        }

        return null;
    }
}
