package uk.co.zenlerix.lockr.app.login.ui;

import uk.co.zenlerix.lockr.common.enums.ePasswordType;

/**
 * Receives a login attempt from a password view, naming the wallet, the entered secret and which
 * kind of secret it is.
 */
public interface ILoginListener {
    void TryLogin(String walletName, String pass, ePasswordType type);
}
