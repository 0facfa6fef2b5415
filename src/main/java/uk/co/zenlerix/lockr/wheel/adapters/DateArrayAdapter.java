package uk.co.zenlerix.lockr.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Extension of ArrayWheelAdapter for the DateWheel that supports changing text
 * color of selected value
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 * @param current
	 *            the index of item to be highlighted
	 * @param textsize
	 *            The text size
	 */
	public DateArrayAdapter(Context context, String[] items, int current, int textsize) {
		super(context, items);
		currentValue = current;
		setTextSize(textsize);
	}
	
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// currentItem was set by getItem just before this call, so only the view for the
		// highlighted index is recoloured.
		if (currentItem == currentValue) {
			view.setTextColor(0xFF0000F0);
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Must be set before super.getItem, which configures the text view that reads it.
		currentItem = index;
		return super.getItem(index, cachedView, parent);
	}
}
