package uk.co.zenlerix.lockr.app.login.ui;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;

/**
 * Subclass that inflates the password layout itself, binds the views and wires the button to the
 * base class logic.
 */
public final class TextPassword_ extends TextPassword
		implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public TextPassword_(Context context) {
		super(context);
		init_();
	}

	public TextPassword_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * Calls onFinishInflate by hand because a view built in code is never inflated from XML.
	 */
	public static TextPassword build(Context context, AttributeSet attrs) {
		TextPassword_ instance = new TextPassword_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static TextPassword build(Context context) {
		TextPassword_ instance = new TextPassword_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		// The flag keeps inflation and binding to a single run per instance.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.password_text, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	/**
	 * Switches in this instance's notifier just long enough to register, then restores the
	 * previous one.
	 */
	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		inpPass1 = (TextInputLayout) hasViews.internalFindViewById(R.id.inpPass1);
		inpPass2 = (TextInputLayout) hasViews.internalFindViewById(R.id.inpPass2);
		txtPassword1 = (TextInputEditText) hasViews.internalFindViewById(R.id.pass1);
		txtPassword2 = (TextInputEditText) hasViews.internalFindViewById(R.id.pass2);
		btnCreateWallet = (Button) hasViews.internalFindViewById(R.id.btnCreateWallet);
		if (btnCreateWallet != null) {
			btnCreateWallet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					btnCreateWallet();
				}
			});
		}
		// Called last so every bound field is set before AfterViews uses them.
		AfterViews();
	}
}
