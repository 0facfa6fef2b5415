package uk.co.zenlerix.lockr.app.login.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;

/**
 * Pin entry for setting a new pin: the user types it twice and the listener is told only when both
 * entries match.
 */
public class PinPassword extends LinearLayout implements IPasswordView
{
    /**
     * Empty means the first entry is still awaited; otherwise it holds the pin to be confirmed.
     */
    private String firstEntry = "";

    @SuppressWarnings("unused") private int AttemptCount = 0;

    // The current pin that has been entered
    private String _pin = "";
    private String _reminder;

    Context c;
    private IPasswordListener listener;

    TextSwitcher txtInfo;
    LinearLayout pinMask;

    public PinPassword(Context context) {
        this(context, null);
    }

    public PinPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        c = context;
    }

    /**
     * Runs only after the child views are bound, since it touches txtInfo and pinMask, which stay
     * null until then.
     */
    protected void AfterViews() {
        PinMaskClear();
        setupTextInfo();
        txtInfo.setText(getContext().getString(R.string.PleaseInputNewPin));
    }

    private void setupTextInfo() {
        // Removing existing children first lets setFactory be called again, since ViewSwitcher
        // refuses a factory once it has children.
        txtInfo.removeAllViews();
        txtInfo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(getContext());
                t.setGravity(Gravity.CENTER);
                return t;
            }
        });

        txtInfo.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
        txtInfo.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
    }

    // -- Click handlers

    private void click(View v) {
        // Haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    /**
     * The button's label text is appended as the digit, so each digit button's text must be
     * exactly its digit.
     */
    void Number(View v) {
        String number = ((Button) v).getText().toString();
        PinMaskAdd(number, false);
        click(v);
    }

    /**
     * Long press takes the digit from the view tag instead, so every digit button needs a tag; it
     * is drawn with an outline star.
     */
    void LongNumber(View v) {
        final String number = v.getTag().toString();
        PinMaskAdd(number, true);

        // Haptic feedback
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    void Del(View v) {
        PinMaskBackspace();
        click(v);
    }

    void PinOK(View v) {

        click(v);

        // An empty entry is ignored, so an empty pin can never become the first entry or be
        // confirmed.
        if (_pin.length() == 0)
            return;

        // The empty string doubles as the "no first entry yet" marker, which is why empty pins are
        // rejected above.
        if (firstEntry.equals("")) {
            // First Entry
            firstEntry = _pin;
            txtInfo.setText(getContext().getString(R.string.PleaseConfirmNewPin));
            PinMaskClear();
        }
        else if (!firstEntry.equals("")) {
            // On a match the listener receives the pin; it must have been set, or this throws a
            // NullPointerException.
            if (ValidateInput())
                listener.PasswordComplete(_pin, _reminder);
            else {
                // Invalid set up
                txtInfo.setText(getContext().getString(R.string.PleaseInputNewPin));
                PinMaskClear();
                // A mismatch restarts the whole set-up, so both entries must be typed again.
                firstEntry = "";
                Utils.SnackBar(this, R.string.PinNoMatch);
            }
        }
    }

    /**
     * Sets only the listener and leaves the reminder as it was; setListener sets both.
     */
    public void setPasswordListener(IPasswordListener listener){
        this.listener = listener;
    }

    /*
	 * Validates if the two passwords entered are correct
	 */
    private boolean ValidateInput() {
        boolean result = false;

        if (firstEntry.equals(_pin))
            result = true;

        return result;
    }

    /*
     * Add's a mask digit next to the already existing masks
     */
    private void PinMaskAdd(String s, boolean outline) {
        // Add pin digit
        _pin = _pin + s;

        // Put mask on screen
        int size = ViewUtils.dpToPx(18);
        AppCompatImageView mask = new AppCompatImageView(getContext());
        int drawable = (outline)
            ? R.drawable.icv_star_border_black_36dp
            : R.drawable.icv_star_36dp;

        mask.setImageResource(drawable);
        mask.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        // Hidden before adding and shown after the animation starts, so the star slides in rather
        // than popping up.
        mask.setVisibility(View.GONE);
        pinMask.addView(mask);

        Animation a_up = AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_up);

        mask.startAnimation(a_up);
        mask.setVisibility(View.VISIBLE);
    }

    /*
     * Backspace on the mask display
     */
    private void PinMaskBackspace() {
        // Nothing to remove on an empty pin, which also avoids getChildAt(-1).
        if (_pin.length() == 0)
            return;

        // Remove last pin digit
        _pin = _pin.subSequence(0, _pin.length() - 1).toString();

        // Remove mask from screen
        ImageView i = (ImageView) pinMask.getChildAt(pinMask.getChildCount() - 1);
        Animation a_down = AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_down);

        i.startAnimation(a_down);
        i.setVisibility(View.GONE);
        pinMask.removeView(i);
    }

    /*
     * Clear's every mask from every place
     */
    private void PinMaskClear() {
        // clears the pin
        _pin = "";

        Animation a_down = AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_down);

        int maxMasks = pinMask.getChildCount();

        for (int i = maxMasks - 1; i >= 0; i--) {
            ImageView img = (ImageView) pinMask.getChildAt(i);
            img.startAnimation(a_down);
            img.setVisibility(View.GONE);
            pinMask.removeView(img);
        }
    }

    @Override
    public void setListener(IPasswordListener listener, String reminder) {
        this.listener = listener;
        this._reminder = reminder;
    }
}
