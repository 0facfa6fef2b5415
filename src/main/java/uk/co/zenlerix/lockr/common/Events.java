package uk.co.zenlerix.lockr.common;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's EventBus events. Each one is raised through its static Raise. SignedIn, BillingReady
 * and BillingFailure are sticky (their subscribers are sticky, so a late-registering screen still
 * gets the last state); the others are posted to whoever is registered at the time.
 */
public class Events {

    /**
     * The Google sign-in state. A null account means signed out (or sign-in failed).
     */
    public static class SignedIn {
        private final GoogleSignInAccount account;

        public SignedIn(GoogleSignInAccount account) {
            this.account = account;
        }

        public boolean isSignedIn() {
            return account != null;
        }

        public String getEmailAddress() {
            return account == null ? "" : account.getEmail();
        }

        public String getDisplayName() {
            return account == null ? "" : account.getDisplayName();
        }

        public Uri getPhotoUrl() {
            return account == null ? null : account.getPhotoUrl();
        }

        public static void Raise(GoogleSignInAccount account) {
            EventBus.getDefault().postSticky(new SignedIn(account));
        }
    }

    public static class BillingReady {
        public static void Raise() {
            EventBus.getDefault().postSticky(new BillingReady());
        }
    }

    public static class BillingFailure {
        public static void Raise() {
            EventBus.getDefault().postSticky(new BillingFailure());
        }
    }

    public static class DataSynced {
        private final String walletName;

        public DataSynced(String walletName) {
            this.walletName = walletName;
        }

        public String getWalletName() {
            return walletName;
        }

        public static void Raise(String walletName) {
            EventBus.getDefault().post(new DataSynced(walletName));
        }
    }

    /**
     * A sync found the wallet password changed elsewhere; open screens of that wallet log out.
     */
    public static class SyncedWithPasswordChange {
        private final String walletName;

        public SyncedWithPasswordChange(String walletName) {
            this.walletName = walletName;
        }

        public String getWalletName() {
            return walletName;
        }

        public static void Raise(String walletName) {
            EventBus.getDefault().post(new SyncedWithPasswordChange(walletName));
        }
    }

    public static class LockrDeleted {
        public static void Raise() {
            EventBus.getDefault().post(new LockrDeleted());
        }
    }

    public static class UpdateAvailableEvent {
        private final int versionCode;
        private final String versionName;

        public UpdateAvailableEvent(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }

        public static void Raise(int versionCode, String versionName) {
            EventBus.getDefault().post(new UpdateAvailableEvent(versionCode, versionName));
        }
    }

    /**
     * Asks ActivitySync to show a provider's sync log.
     */
    public static class ShowSyncLog {
        private final String log;

        public ShowSyncLog(String log) {
            this.log = log;
        }

        public String getLog() {
            return log;
        }

        public static void Raise(String log) {
            EventBus.getDefault().post(new ShowSyncLog(log));
        }
    }
}
