package uk.co.zenlerix.lockr.app.login.ui;

/**
 * A login view that reports attempts through an ILoginListener set after construction.
 */
public interface IPasswordLoginView {

    void setListener(ILoginListener listener);

}
