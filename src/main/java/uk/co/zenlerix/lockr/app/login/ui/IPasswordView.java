package uk.co.zenlerix.lockr.app.login.ui;

/**
 * A view for choosing a new password; the reminder passed here is handed back on completion.
 */
public interface IPasswordView
{
    void setListener(IPasswordListener listener, String reminder);
}
