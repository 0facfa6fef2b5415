package uk.co.zenlerix.lockr.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import uk.co.zenlerix.lockr.wheel.adapters.WheelViewAdapter;

/**
 * A vertical wheel: the current item sits in the middle band with its neighbours above and below.
 * It scrolls by dragging and flinging and always comes to rest on an item. The item views come
 * from a {@link WheelViewAdapter}; they are never added as children, only measured and drawn.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Milliseconds for setCurrentItem(index, true) and taps on a neighbour. */
	private static final int SCROLL_DURATION = 400;
	private static final int JUSTIFY_DURATION = 200;
	/** Extra height per item beyond the measured item view, in dp. */
	private static final int ITEM_SPACING_DP = 8;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private boolean isCyclic = false;

	private WheelViewAdapter viewAdapter;

	/** How far the items are drawn below their rest position, in pixels (negative = above). */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private boolean isTouching;
	private int lastScrollY;

	private Scroller scroller;
	private GestureDetector gestureDetector;

	/** One reusable view per drawn slot, handed back to the adapter as the convert view. */
	private View[] itemViews = new View[0];
	private View measureView;

	private Paint linePaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);

		float density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0x80888888);
		linePaint.setStrokeWidth(Math.max(1f, density));

		// The ends fade into the theme's background colour.
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
		int bg = a.getColor(0, 0xFFFFFFFF) & 0x00FFFFFF;
		a.recycle();
		int[] colours = new int[]{0xE0000000 | bg, 0x00000000 | bg};
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colours);
	}

	// region Adapter and items

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel(true);
	}

	/**
	 * Redraws the wheel; with clearCaches the item views are made again by the adapter.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			itemViews = new View[0];
			measureView = null;
		}
		requestLayout();
		invalidate();
	}

	/**
	 * A cyclic wheel runs on from the last item to the first and back.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. Animated, the wheel
	 * rolls there and the changing listeners hear of every item passed (getCurrentItem changes as
	 * it rolls); otherwise it jumps.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;

		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			index = wrap(index, count);
		}
		if (index == currentItem)
			return;

		// A wheel that is not on screen gets no animation frames, so it jumps instead.
		if (animated && itemHeight > 0 && isShown()) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// The shorter way round
				int other = count - Math.abs(itemsToScroll);
				if (other < Math.abs(itemsToScroll))
					itemsToScroll = itemsToScroll < 0 ? other : -other;
			}
			scroll(itemsToScroll, SCROLL_DURATION);
		} else {
			scroller.forceFinished(true);
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	// endregion

	// region Listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	// endregion

	// region Scrolling

	/**
	 * Moves the items by delta pixels (positive = down, towards earlier items), stepping the
	 * current item whenever the offset passes half an item. Returns true when an end of a
	 * non-cyclic wheel stopped the movement.
	 */
	private boolean doScroll(int delta) {
		if (itemHeight <= 0 || viewAdapter == null)
			return true;
		int count = viewAdapter.getItemsCount();
		if (count == 0)
			return true;

		scrollingOffset += delta;
		int half = itemHeight / 2;
		int item = currentItem;
		boolean stopped = false;

		while (scrollingOffset > half) {
			if (!isCyclic && item <= 0) {
				scrollingOffset = half;
				stopped = true;
				break;
			}
			item = isCyclic ? wrap(item - 1, count) : item - 1;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -half) {
			if (!isCyclic && item >= count - 1) {
				scrollingOffset = -half;
				stopped = true;
				break;
			}
			item = isCyclic ? wrap(item + 1, count) : item + 1;
			scrollingOffset += itemHeight;
		}

		if (item != currentItem)
			changeCurrentItem(item);
		invalidate();
		return stopped;
	}

	/**
	 * Rolls by a number of items (positive = later items) and comes to rest on an item.
	 */
	private void scroll(int items, int time) {
		int distance = -items * itemHeight - scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, time);
		startScrolling();
		invalidate();
	}

	private void justify() {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	private void finishScrolling() {
		scrollingOffset = 0;
		isScrollingPerformed = false;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!isScrollingPerformed)
			return;

		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0 && doScroll(delta))
				scroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (!isTouching) {
			if (scrollingOffset != 0)
				justify();
			else
				finishScrolling();
		}
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll(Math.round(-distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int max = Integer.MAX_VALUE / 2;
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			startScrolling();
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (itemHeight <= 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0)
				return false;

			int items = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
			if (items != 0) {
				setCurrentItem(currentItem + items, true);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return true;

		int action = event.getActionMasked();
		ViewParent parent = getParent();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			scroller.forceFinished(true);
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
		}

		gestureDetector.onTouchEvent(event);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
			// A fling or a tap may have started a roll; otherwise come to rest here.
			if (scroller.isFinished()) {
				if (scrollingOffset != 0) {
					startScrolling();
					justify();
				} else {
					finishScrolling();
				}
			}
		}
		return true;
	}

	// endregion

	// region Measuring and drawing

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Item views have no parent, so they get layout params here; a TextView that has been laid
	 * out needs them when its text is set again.
	 */
	private static View prepare(View v) {
		if (v.getLayoutParams() == null)
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int padH = getPaddingLeft() + getPaddingRight();

		int itemWidth = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int index = (currentItem >= 0 && currentItem < viewAdapter.getItemsCount()) ? currentItem : 0;
			View v = viewAdapter.getItem(index, measureView, null);
			if (v != null) {
				measureView = prepare(v);
				int wSpec = (widthMode == MeasureSpec.UNSPECIFIED || widthSize <= padH)
						? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(widthSize - padH, MeasureSpec.AT_MOST);
				v.measure(wSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemWidth = v.getMeasuredWidth();
				if (v.getMeasuredHeight() > 0)
					itemHeight = v.getMeasuredHeight() + dp(ITEM_SPACING_DP);
			}
		}

		int width = resolveSize(itemWidth + padH, widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (viewAdapter != null && viewAdapter.getItemsCount() > 0 && itemHeight > 0)
			drawItems(canvas);

		drawCentreAndShadows(canvas);
	}

	private void drawItems(Canvas canvas) {
		int count = viewAdapter.getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0)
			return;

		// Enough slots to fill the height, plus one each end for the part-visible items.
		int half = (getHeight() / itemHeight) / 2 + 2;
		int slots = half * 2 + 1;
		if (itemViews.length != slots)
			itemViews = new View[slots];

		float centreTop = (getHeight() - itemHeight) / 2f + scrollingOffset;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic)
				index = wrap(index, count);
			else if (index < 0 || index >= count)
				continue;

			int slot = i + half;
			View v = viewAdapter.getItem(index, itemViews[slot], null);
			if (v == null)
				continue;
			itemViews[slot] = prepare(v);

			v.measure(widthSpec, heightSpec);
			v.layout(0, 0, width, itemHeight);

			canvas.save();
			canvas.translate(getPaddingLeft(), centreTop + i * itemHeight);
			canvas.clipRect(0, 0, width, itemHeight);
			v.draw(canvas);
			canvas.restore();
		}
	}

	private void drawCentreAndShadows(Canvas canvas) {
		int h = getHeight();
		int w = getWidth();
		int band = itemHeight > 0 ? itemHeight : h / Math.max(1, visibleItems);
		int top = (h - band) / 2;
		int bottom = top + band;

		topShadow.setBounds(0, 0, w, top);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, bottom, w, h);
		bottomShadow.draw(canvas);

		canvas.drawLine(0, top, w, top, linePaint);
		canvas.drawLine(0, bottom, w, bottom, linePaint);
	}

	// endregion
}
