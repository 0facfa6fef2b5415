package uk.co.zenlerix.lockr.wheel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.EventListener;

import uk.co.zenlerix.lockr.wheel.adapters.DateArrayAdapter;
import uk.co.zenlerix.lockr.wheel.adapters.DateNumericAdapter;
import uk.co.zenlerix.lockr.wheel.adapters.NumericWheelAdapter;

public class DateWheel extends LinearLayout implements OnWheelChangedListener {
	/** The Context in which the DateWheel is being used */
	private Context context;
	/** The day wheelview */
	private WheelView day;
	/** The month wheelview */
	private WheelView month;
	/** The year wheelview */
	private WheelView year;
	/** The hours wheelview */
	private WheelView hours;
	/** The minutes wheelview */
	private WheelView minutes;
	/** store if we are still initialising */
	private Boolean initialising = true;
	
	private onDateChangedListener dcl;
	/** Should we use the short month in the WheelView? */
	private Boolean UseShortMonth = true;
	/** Text size of WheelViews */
	private int TextSize = 20;
	/** The min year to let the DateWheel show */
	private final int MinYear = 1900;
	/** The max year to let the DateWheel show */
	private final int MaxYear = 2199;
	
	/**
	 * Date Changed EventListener for externally managing when the DateWheel has
	 * been scrolled
	 */
	public interface onDateChangedListener extends EventListener {
		/**
		 * Called whenever any of the WheelViews changes so a date has changed
		 * 
		 * @param NewDate
		 *            The new date that has been selected
		 */
		public void DateChanged(Calendar NewDate);
	}
	
	/**
	 * DateParcel so we can hold the date state of the DateWheel
	 */
	public static class DateParcel extends View.BaseSavedState {
		/**
		 * Used when saving state; TheDate keeps the time of construction until onSaveInstanceState
		 * overwrites it.
		 */
		public DateParcel(Parcelable superState) {
			super(superState);
		}
		
		/**
		 * Field initialisers run after the super constructor but before the constructor body, so
		 * TheDate exists before readLong fills it.
		 */
		private Calendar TheDate = Calendar.getInstance();
		
		private DateParcel(Parcel in) {
			super(in);
			if (in != null) {
				// Reads the single long written by writeToParcel, after the superclass state, so
				// both methods must keep the same order.
				TheDate.setTimeInMillis(in.readLong());
			}
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(TheDate.getTimeInMillis());
		}
		
		public static final Parcelable.Creator<DateParcel> CREATOR = new Parcelable.Creator<DateParcel>() {
			public DateParcel createFromParcel(Parcel in) {
				return new DateParcel(in);
			}
			
			public DateParcel[] newArray(int size) {
				return new DateParcel[size];
			}
		};
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		DateParcel ss = new DateParcel(superState);
		// Captures the date shown on the wheels, so hidden wheels save their defaults from
		// getDate.
		ss.TheDate = getDate();
		return ss;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State not produced by this view is passed through unchanged.
		if (!(state instanceof DateParcel)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		DateParcel ss = (DateParcel) state;
		super.onRestoreInstanceState(ss.getSuperState());
		
		// The wheels are positioned after the superclass state has been restored.
		setDate(ss.TheDate);
	}
	
	public DateWheel(Context context) {
		super(context);
		init(context);
	}
	
	public DateWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Initialises the DateWheel programatically
	 * 
	 * @param context
	 *            The context that this DateWheel will be displayed in
	 */
	private void init(Context context) {
		this.context = context;
		
		setOrientation(HORIZONTAL);
		
		// Editing layout in xml simply shows a colour so display this instead
		if (isInEditMode()) {
			// Returns before any wheel is created, so in edit mode the wheel fields stay null.
			setBackgroundColor(0xFF777777);
			return;
		}
		
		// Default wheel width is 100dp, for example 200px at density 2.0.
		int ww = DiptoPx(100);
		
		// DAY
		day = new WheelView(context);
		LinearLayout.LayoutParams params_date = new LinearLayout.LayoutParams(ww, LayoutParams.MATCH_PARENT);
		addView(day, params_date);
		
		// MONTH
		month = new WheelView(context);
		addView(month, new LinearLayout.LayoutParams(ww, LayoutParams.MATCH_PARENT));
		
		// YEAR
		year = new WheelView(context);
		addView(year, new LinearLayout.LayoutParams(ww, LayoutParams.MATCH_PARENT));
		
		// BLANK
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams params_spacer = new LinearLayout.LayoutParams(DiptoPx(3), LayoutParams.MATCH_PARENT);
		addView(ll, params_spacer);
		
		// HOUR
		hours = new WheelView(context);
		addView(hours, new LinearLayout.LayoutParams(ww, LayoutParams.MATCH_PARENT));
		hours.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
		((NumericWheelAdapter) hours.getViewAdapter()).setTextSize(TextSize);
		hours.addChangingListener(this);
		
		// MINUTE
		minutes = new WheelView(context);
		addView(minutes, new LinearLayout.LayoutParams(ww, LayoutParams.MATCH_PARENT));
		minutes.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		((NumericWheelAdapter) minutes.getViewAdapter()).setTextSize(TextSize);
		// Minutes wrap from 59 back to 00; hours stop at 0 and 23.
		minutes.setCyclic(true);
		minutes.addChangingListener(this);
		
		// MONTH
		String[] months = getMonths();
		
		Calendar calendar = Calendar.getInstance();
		
		int curMonth = calendar.get(Calendar.MONTH);
		// The highlighted month is the month at construction time, not the selected one.
		month.setViewAdapter(new DateArrayAdapter(context, months, curMonth, TextSize));
		month.setCurrentItem(curMonth);
		month.addChangingListener(this);
		
		// YEAR
		int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(context, MinYear, MaxYear, curYear, TextSize));
		// Wheel items are offsets from MinYear, so 2024 is item 124.
		year.setCurrentItem(curYear - MinYear);
		year.addChangingListener(this);
		
		// DAY
		updateDays(year, month, day);
		
		// Wheel items are zero-based while DAY_OF_MONTH starts at 1, so the 1st is item 0.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		
		day.addChangingListener(this);
		
		// Cleared last so scrolling done during setup never reaches the date listener.
		initialising = false;
	}
	
	/**
	 * Gets the months either uses the short or normal name of the month
	 * 
	 * @return An array of the name of the months
	 */
	private String[] getMonths() {
		String[] months = new String[12];
		String[] ExtractMonths = UseShortMonth ? new DateFormatSymbols().getShortMonths()
				: new DateFormatSymbols().getMonths();
		
		// DateFormatSymbols returns 13 entries, the last for a thirteenth month in some calendars;
		// only the first 12 are kept.
		System.arraycopy(ExtractMonths, 0, months, 0, 12);
		return months;
	}
	
	/**
	 * Updates the WheelViews whenever any of them changes
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any wheel, including hours and minutes, rebuilds the day wheel and notifies the
		// listener.
		updateDays(year, month, day);
	}
	
	/**
	 * Updates the day WheelView depending on the number of days for the month
	 * and year
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Day count comes from the year and month currently selected on the wheels, taken at the
		// 1st: a day past the month's end (the 31st turned to February) would roll into the next.
		Calendar calendar = getDate();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		DateNumericAdapter dna = new DateNumericAdapter(context, 1, maxDays, day.getCurrentItem() + 1,
				TextSize);
		day.setViewAdapter(dna);
		// Keeps the day index within the new adapter's range, at most the last day of the computed
		// month.
		day.setCurrentItem(Math.min(maxDays, day.getCurrentItem() + 1) - 1, true);
		// No notification while init is still running or when no listener is set.
		if (!initialising && dcl != null) {
			dcl.DateChanged(getDate());
		}
	}
	
	/**
	 * @param size
	 *            The size of the text in the WheelView
	 */
	public void setTextSize(int size) {
		TextSize = size;
		
		updateDays(year, month, day);
		Calendar c = getDate();
		
		year.setViewAdapter(new DateNumericAdapter(context, MinYear, MaxYear, c.get(Calendar.YEAR), TextSize));
		
		// getMonths is read again so a change to UseShortMonth takes effect here.
		month.setViewAdapter(new DateArrayAdapter(context, getMonths(), c.get(Calendar.MONTH), TextSize));
		
		((NumericWheelAdapter) minutes.getViewAdapter()).setTextSize(size);
		((NumericWheelAdapter) hours.getViewAdapter()).setTextSize(size);
	}
	
	public void setDayVisible(int Visible) {
		day.setVisibility(Visible);
	}
	
	public void setYearVisible(int Visible) {
		year.setVisibility(Visible);
	}
	
	public void setMonthVisible(int Visible) {
		month.setVisibility(Visible);
	}
	
	public void setTimeVisible(int Visible) {
		hours.setVisibility(Visible);
		minutes.setVisibility(Visible);
	}
	
	public void setDate(Calendar date) {
		// Calendar day and year are converted to wheel items; MONTH, HOUR_OF_DAY and MINUTE map
		// straight to items.
		month.setCurrentItem(date.get(Calendar.MONTH));
		year.setCurrentItem(date.get(Calendar.YEAR) - MinYear);
		// The day goes last, once the day wheel counts the days of the date's own month.
		day.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
		hours.setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
		minutes.setCurrentItem(date.get(Calendar.MINUTE));
	}
	
	public void setUseShortMonth(Boolean useshort) {
		UseShortMonth = useshort;
		
		// Rebuilding through setTextSize is what replaces the month names.
		setTextSize(TextSize);
	}
	
	/**
	 * Gets the current date from all the WheelViews
	 * 
	 * @return Calendar showing the date of currently showing date on the
	 *         DateWheel
	 */
	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		// Defaults for hidden wheels; Calendar months are zero-based, so month 1 is February.
		// Seconds and milliseconds keep the current time's values.
		calendar.set(MinYear, 1, 1, 0, 0);
		
		// A hidden wheel leaves its default in place instead of contributing its selection.
		if (year.getVisibility() == View.VISIBLE) {
			calendar.set(Calendar.YEAR, MinYear + year.getCurrentItem());
		}
		
		if (month.getVisibility() == View.VISIBLE) {
			calendar.set(Calendar.MONTH, month.getCurrentItem());
		}
		
		if (day.getVisibility() == View.VISIBLE) {
			calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
		}
		
		if (hours.getVisibility() == View.VISIBLE) {
			calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
		}
		
		if (minutes.getVisibility() == View.VISIBLE) {
			calendar.set(Calendar.MINUTE, minutes.getCurrentItem());
		}
		
		return calendar;
	}
	
	/**
	 * Changes a value that represents dp to pixels
	 * 
	 * @param dip
	 *            Value Representing dp
	 * @return Value in pixels
	 */
	private int DiptoPx(int dip) {
		final float scale = getResources().getDisplayMetrics().density;
		// Truncates toward zero, so 3dp at density 1.5 gives 4px.
		return (int) (dip * scale);
	}
	
	/**
	 * Sets the width in dp for the WheelView's This allows non visible
	 * WheelViews to give up space that can be taken up by other wheels
	 * 
	 * @param day
	 *            The day WheelView's width
	 * @param month
	 *            The month WheelView's width
	 * @param year
	 *            The year WheelView's width
	 * @param hours
	 *            The hours WheelView's width
	 * @param minutes
	 *            The minutes WheelView's width
	 */
	public void setWheelWidths(int day, int month, int year, int hours, int minutes) {
		
		// Arguments are in dp; a width of 0 lets a hidden wheel give up its space.
		this.day.setLayoutParams(new LinearLayout.LayoutParams(DiptoPx(day), LayoutParams.MATCH_PARENT));
		this.month.setLayoutParams(new LinearLayout.LayoutParams(DiptoPx(month), LayoutParams.MATCH_PARENT));
		this.year.setLayoutParams(new LinearLayout.LayoutParams(DiptoPx(year), LayoutParams.MATCH_PARENT));
		this.hours.setLayoutParams(new LinearLayout.LayoutParams(DiptoPx(hours), LayoutParams.MATCH_PARENT));
		this.minutes.setLayoutParams(new LinearLayout.LayoutParams(DiptoPx(minutes), LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Sets the onDateChangedListener for the DateWheel
	 * 
	 * @param dcl
	 */
	public void setOnDateChangedListener(onDateChangedListener dcl) {
		// Only one listener is held; passing null stops notifications.
		this.dcl = dcl;
	}
}
