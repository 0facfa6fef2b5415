package uk.co.zenlerix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import uk.co.zenlerix.lockr.R;

public class BoundedLinearLayout extends LinearLayout
{
    private final int _maxWidth;
    private final int _maxHeight;

    public BoundedLinearLayout(Context context)
    {
        super(context);
        // Zero means unbounded, so this constructor never limits the size.
        _maxWidth = 0;
        _maxHeight = 0;
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedView);
        // Styleable index 1 holds the maximum width and index 0 the maximum height; a missing
        // attribute gives 0, meaning no bound.
        _maxWidth = a.getDimensionPixelSize(1, 0);
        _maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (_maxWidth > 0)
        {
            int xSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // Only shrinks the offered size, for example 480px offered with a 300px bound becomes
            // 300px; the mode is kept, so EXACTLY stays exact.
            if (_maxWidth < xSize)
            {
                int xMode = View.MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(_maxWidth, xMode);
            }
        }

        if (_maxHeight > 0)
        {
            int ySize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (_maxHeight < ySize)
            {
                int yMode = View.MeasureSpec.getMode(heightMeasureSpec);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(_maxHeight, yMode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
