package uk.co.zenlerix.lockr.app.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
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
import uk.co.zenlerix.lockr.common.ViewUtils;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

@SuppressLint("ViewConstructor")
public class PinPasswordLogin extends LinearLayout implements IPasswordLoginView {
    private ILoginListener listener;
    private String walletName;
    private String pin = ""; // The current pin that has been entered

    LinearLayout pinMask;
    TextSwitcher txtInfo;
    TextView txtIce;

    /**
     * The wallet name is fixed at construction and passed with every login attempt.
     */
    public PinPasswordLogin(Context context, String walletName) {
        super(context, null);
        this.walletName = walletName;
    }

    protected void AfterViews() {
        PinMaskClear();
        setupTextInfo();
        txtInfo.setText(getContext().getString(R.string.PleaseInputYourPin));
    }

    private void setupTextInfo() {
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

    /**
     * Left empty, so short taps on this view give no haptic or sound feedback; only long presses
     * do.
     */
    private void click(View v) {
    }

    // -- Click handlers

    void Number(View v) {
        String number = ((Button) v).getText().toString();
        PinMaskAdd(number);
        click(v);
    }

    /**
     * Long press takes the digit from the view tag and draws the same filled star as a tap.
     */
    void LongNumber(View v) {
        final String number = v.getTag().toString();
        PinMaskAdd(number);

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
        // An empty pin is not sent; any other length is, with no minimum enforced here.
        if (pin.length() == 0)
            return;

        // The entered pin is kept after the attempt, so a failed try must be cleared by
        // backspacing.
        listener.TryLogin(walletName, pin, ePasswordType.PIN);
    }

    public void setPasswordListener(ILoginListener listener){
        this.listener = listener;
    }

    /*
     * Add's a mask digit next to the already existing masks
     */
    private void PinMaskAdd(String s) {
        // Add pin digit
        pin = pin + s;

        // Put mask on screen
        int size = ViewUtils.dpToPx(18);
        AppCompatImageView mask = new AppCompatImageView(getContext());
        mask.setImageResource(R.drawable.icv_star_36dp);
        mask.setLayoutParams(new LinearLayout.LayoutParams(size, size));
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
        // Guards the empty case so getChildAt is never called with -1.
        if (pin.length() == 0)
            return;

        // Remove last pin digit
        pin = pin.subSequence(0, pin.length() - 1).toString();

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
        pin = "";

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
    public void setListener(ILoginListener listener) {
        this.listener = listener;
    }
}
