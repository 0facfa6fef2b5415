package uk.co.zenlerix.lockr.app.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * Login form reusing the password layout: the second field is hidden and the button is relabelled,
 * so only one password is asked for.
 */
@SuppressLint("ViewConstructor")
@EViewGroup(R.layout.password_text)
public class TextPasswordLogin extends LinearLayout implements IPasswordLoginView {

    @ViewById
    TextView txtTitle;
    @ViewById
    TextView txtIce;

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

    private ILoginListener listener;
    private String walletName;

    public TextPasswordLogin(Context context, String walletName) {
        super(context, null);
        this.walletName = walletName;
    }

    @AfterViews
    protected void AfterViews() {
        txtTitle.setText(R.string.LogIn);
        inpPass2.setVisibility(View.GONE);
        // The keyboard shows a Go action, and the listener below treats it like a button press.
        txtPassword1.setImeOptions(EditorInfo.IME_ACTION_GO);
        btnCreateWallet.setText(R.string.LogIn);

        txtPassword1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking keeps only the action bits of the value, so extra flag bits still count
                // as Go.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_GO) {
                    btnCreateWallet.performClick();
                    // Returning true marks the action handled, so the keyboard does not also run
                    // its default behaviour.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * An empty password only shows an error; anything else is sent to the listener, which must
     * already be set.
     */
    @Click(R.id.btnCreateWallet)
    public void btnCreateWallet() {
        String pass1 = txtPassword1.getText().toString();

        inpPass1.setErrorEnabled(false);

        if (pass1.length() == 0) {
            inpPass1.setErrorEnabled(true);
            inpPass1.setError(super.getContext().getString(R.string.PleaseInputPassword));
        } else {
            listener.TryLogin(walletName, pass1, ePasswordType.TEXT);
        }
    }

    @Override
    public void setListener(ILoginListener listener) {
        this.listener = listener;
    }
}
