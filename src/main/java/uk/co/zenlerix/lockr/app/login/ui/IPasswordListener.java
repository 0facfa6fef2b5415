package uk.co.zenlerix.lockr.app.login.ui;

/**
 * Receives a finished new password together with the reminder text supplied when the view was set
 * up.
 */
public interface IPasswordListener {
    void PasswordComplete(String password, String reminder);
}
