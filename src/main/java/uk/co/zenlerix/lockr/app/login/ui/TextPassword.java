package uk.co.zenlerix.lockr.app.login.ui;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import uk.co.zenlerix.lockr.R;

/**
 * Password entry form with two fields that must match; on success the first field's text and the
 * stored reminder go to the listener.
 */
@EViewGroup(R.layout.password_text)
public class TextPassword extends LinearLayout implements IPasswordView {
    Context context;

    @ViewById
    TextInputLayout inpPass1;
    @ViewById
    TextInputLayout inpPass2;
    @ViewById(R.id.pass1)
    TextInputEditText txtPassword1;
    @ViewById(R.id.pass2)
    TextInputEditText txtPassword2;
    @ViewById
    Button btnCreateWallet;

    private IPasswordListener listener;
    private String _reminder;

    public TextPassword(Context context) {
        this(context, null);
    }

    public TextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs after the layout is inflated and the view fields are bound, so the fields here are not
     * null.
     */
    @AfterViews
    protected void AfterViews() {
        txtPassword1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtPassword1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the keyboard request until the focus change has settled; asking
                // for it inside the callback itself may be ignored.
                txtPassword1.post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) txtPassword1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtPassword1, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
    }

    /**
     * The listener must be set through setListener first, or a valid submit throws a
     * NullPointerException.
     */
    @Click(R.id.btnCreateWallet)
    public void btnCreateWallet() {
        if (!this.ValidateInput())
            return;
        listener.PasswordComplete(txtPassword1.getText().toString(), _reminder);
    }

    @Override
    public void setListener(IPasswordListener listener, String reminder) {
        this.listener = listener;
        _reminder = reminder;
    }

    /**
     * Returns true only when both fields are equal and non-empty; clears earlier errors first so a
     * corrected entry no longer shows a stale message.
     */
    private boolean ValidateInput() {
        boolean pass = false;

        String pass1 = txtPassword1.getText().toString();

        this.inpPass1.setErrorEnabled(false);
        this.inpPass2.setErrorEnabled(false);

        // Mismatch is checked before emptiness, so two different entries report a mismatch on both
        // fields even if one is blank.
        if (!pass1.equals(txtPassword2.getText().toString())) {
            this.inpPass1.setErrorEnabled(true);
            this.inpPass2.setErrorEnabled(true);
            this.inpPass1.setError(super.getContext().getString(R.string.PasswordsDoNotMatch));
            this.inpPass2.setError(super.getContext().getString(R.string.PasswordsDoNotMatch));
        } else if (pass1.length() == 0) {
            this.inpPass1.setErrorEnabled(true);
            this.inpPass1.setError(super.getContext().getString(R.string.PleaseInputPassword));
        } else
            pass = true;

        return pass;
    }
}
