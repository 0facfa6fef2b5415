package uk.co.zenlerix.lockr.wheel.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text. By default each item is a plain TextView made in code;
 * configureTextView styles it, and subclasses override it to recolour or change the font.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	/** Item resource: a TextView made in code. */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Item resource: none. */
	protected static final int NO_RESOURCE = 0;

	/** Used when the theme gives no primary text colour. */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	/** Text size in sp. */
	public static final int DEFAULT_TEXT_SIZE = 24;

	private int textColor;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);

		// The theme's primary text colour, so the wheel reads in the night theme too.
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
		textColor = a.getColor(0, DEFAULT_TEXT_COLOR);
		a.recycle();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * The text shown for the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;

		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			if (text == null) {
				text = "";
			}
			textView.setText(text);

			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	/**
	 * Styles a text item. Every property is set on each call because item views are reused.
	 * One line through setLines, not setSingleLine: a single-line TextView scrolls sideways and
	 * only centres itself once attached to a window, which wheel items never are.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
	}

	private TextView getTextView(View view, int textResource) {
		TextView text = null;
		try {
			if (textResource == NO_RESOURCE && view instanceof TextView) {
				text = (TextView) view;
			} else if (textResource != NO_RESOURCE) {
				text = view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			throw new IllegalStateException("AbstractWheelTextAdapter requires the resource ID to be a TextView", e);
		}
		return text;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
			case NO_RESOURCE:
				return null;
			case TEXT_VIEW_ITEM_RESOURCE:
				return new TextView(context);
			default:
				return inflater.inflate(resource, parent, false);
		}
	}
}
