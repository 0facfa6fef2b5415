package uk.co.zenlerix.lockr.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of item views for a WheelView. Views are requested by index and may reuse a passed-in
 * view. The count comes from getItemsCount, and getEmptyItem may return null. Registered observers
 * hear about data changes.
 */
public interface WheelViewAdapter
{
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer the observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that is called when changes happen to the data
     * used by this adapter.
     * 
     * @param observer the observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at data position
     * 
     * @param index the item index
     * @param convertView the old view to reuse if possible. Note: You should
     *            check that this view is non-null and of an appropriate type
     *            before using. If it is not possible to convert this view to
     *            display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View containing WheelView's empty item The View can be null if such
     * item is not supported
     * 
     * @return The empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets count of items
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();
}
