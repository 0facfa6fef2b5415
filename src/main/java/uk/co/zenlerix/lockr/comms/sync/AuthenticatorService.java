package uk.co.zenlerix.lockr.comms.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    // Instance field that stores the authenticator object
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        // Create a new authenticator object
        mAuthenticator = new Authenticator(this);
    }

    /**
     * The argument becomes the Android account type and the fixed string is the account name, so
     * callers must pass ACCOUNT_TYPE to get the registered account.
     */
    public static Account GetAccount(String accountName) {
        return new Account("Lockr Sync Account", accountName);
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The authenticator is built in onCreate, which the system runs before any bind.
        return mAuthenticator.getIBinder();
    }
}
