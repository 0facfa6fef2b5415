package uk.co.zenlerix.lockr.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import uk.co.zenlerix.lockr.R;

/**
 * A toolbar or drawer icon (menu action view, app:actionViewClass) that cross-fades between an
 * "on" and an "off" drawable, and can spin while something runs (sync).
 */
public class FadeActionItem extends AppCompatImageView {

    private static final int FADE_DURATION = 300;
    private static final int SPIN_DURATION = 1000;

    private int _onRes = 0;
    private int _offRes = 0;
    private boolean _spinning = false;

    public FadeActionItem(Context context) {
        super(context);
        init();
    }

    public FadeActionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);

        TypedValue outValue = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true))
            setBackgroundResource(outValue.resourceId);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size of an action button, whatever the size of the drawable.
        int size = dp(48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** Shows the given drawable straight away, with no fade. */
    public void initialise(int drawableRes) {
        setImageDrawable(AppCompatResources.getDrawable(getContext(), drawableRes));
    }

    public void setDrawables(int onRes, int offRes) {
        _onRes = onRes;
        _offRes = offRes;
    }

    public void turnOn() {
        fade(_offRes, _onRes);
    }

    public void turnOff() {
        fade(_onRes, _offRes);
    }

    private void fade(int fromRes, int toRes) {
        Drawable from = AppCompatResources.getDrawable(getContext(), fromRes);
        Drawable to = AppCompatResources.getDrawable(getContext(), toRes);

        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{from, to});
        transition.setCrossFadeEnabled(true);
        setImageDrawable(transition);
        transition.startTransition(FADE_DURATION);
    }

    public void Spin(boolean spin) {
        if (spin == _spinning) return;
        _spinning = spin;

        if (spin) {
            RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(SPIN_DURATION);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            startAnimation(rotate);
        } else {
            clearAnimation();
        }
    }
}
