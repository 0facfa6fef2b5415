package uk.co.zenlerix.lockr.app.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass that inflates the layout itself, binds the views and wires the button to the base class
 * logic.
 */
@SuppressLint("ViewConstructor")
public final class TextPasswordLogin_ extends TextPasswordLogin
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TextPasswordLogin_(Context context, String walletName) {
        super(context, walletName);
        init_();
    }

    /**
     * Calls onFinishInflate by hand because a view built in code is never inflated from XML, which
     * is the usual trigger.
     */
    public static TextPasswordLogin build(Context context, String walletName) {
        TextPasswordLogin_ instance = new TextPasswordLogin_(context, walletName);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag ensures the layout is inflated and bound only once, even if onFinishInflate
        // runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.password_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view with its own notifier, then puts back the previous notifier so
        // others are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        inpPass1 = (TextInputLayout) hasViews.internalFindViewById(R.id.inpPass1);
        inpPass2 = (TextInputLayout) hasViews.internalFindViewById(R.id.inpPass2);
        txtPassword1 = (TextInputEditText) hasViews.internalFindViewById(R.id.pass1);
        txtPassword2 = (TextInputEditText) hasViews.internalFindViewById(R.id.pass2);
        btnCreateWallet = (Button) hasViews.internalFindViewById(R.id.btnCreateWallet);
        txtTitle = (TextView) hasViews.internalFindViewById(R.id.txtTitle);
        txtIce = (TextView) hasViews.internalFindViewById(R.id.txtIce);
        // The button may be missing from the layout, so the click handler is attached only when it
        // is found.
        if (btnCreateWallet != null) {
            btnCreateWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnCreateWallet();
                }
            });
        }
        // AfterViews runs only after every field is bound, so it can use them without null checks.
        AfterViews();
    }
}
