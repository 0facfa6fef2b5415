package uk.co.zenlerix.lockr.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DateNumericAdapter extends NumericWheelAdapter {
	// Value of current item
	int currentItem;
	// Value of item to be highlighted
	int currentValue;
	
	/**
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param current
	 *            the value of item to be highlighted
	 * @param textsize
	 *            The text size
	 */
	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, int textsize) {
		super(context, minValue, maxValue);
		currentValue = current;
		setTextSize(textsize);
	}
	
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (currentItem == currentValue) {
			view.setTextColor(0xFF0000F0);
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}
	
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Compares by displayed value, not index, so year item 124 highlights against 2024; padded
		// text such as "05" still parses to 5.
		currentItem = Integer.parseInt((String) super.getItemText(index));
		return super.getItem(index, cachedView, parent);
	}
}
