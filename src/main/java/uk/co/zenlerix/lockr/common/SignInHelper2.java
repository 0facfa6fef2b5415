package uk.co.zenlerix.lockr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.app.login.fragSignIn;

@SuppressLint("RestrictedApi")
public class SignInHelper2 {
    private static final String TAG = SignInHelper2.class.getSimpleName();

    /**
     * The two request codes differ by one, 8192 and 8191, so their results can be told apart.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1024*8;
    public static final int SIGN_IN = (1024*8)-1;
    public static final int RC_SIGN_IN = SIGN_IN;

    private GoogleSignInClient client;

    /**
     * Tries a silent sign-in first when no account is cached. Events.SignedIn is raised exactly
     * once, with null on failure.
     */
    public void AttemptSignIn(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(activity, gso);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null){
            // The result arrives asynchronously, so the event may fire after this method returns.
            client.silentSignIn().addOnCompleteListener((OnCompleteListener<GoogleSignInAccount>) task -> {
                if (task.isSuccessful()) {
                    Events.SignedIn.Raise(task.getResult());
                } else {
                    Events.SignedIn.Raise(null);
                }
            });
        }
        else{
            Events.SignedIn.Raise(account);
        }

    }

    public void RequestSignIn(FragmentActivity activity) {

        Log.w(TAG, "Requesting Sign In");
        Log.w(TAG, "Is Purchased " + String.valueOf(ZenlerixApp.billingHelper.isLicensePurchased()));

            // show the sign-in prompt unless it is already showing
            fragSignIn frag = (fragSignIn)activity.getSupportFragmentManager()
                    .findFragmentByTag("fragSignIn");
            // Looking up the fragment by tag first stops a second dialog from stacking on top of
            // one already shown.
            if (frag == null)
                fragSignIn.showDialog(activity);

    }

    public void StartSignInUI(ISignInHost host) {
        // A host whose prompt came from an earlier activity's sticky SignedIn never ran AttemptSignIn.
        if (client == null) client = GoogleSignIn.getClient(ZenlerixApp.getInstance(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
        host.startActivityForResult(client.getSignInIntent(), SIGN_IN);
    }

    public void SignOut() {
        client.signOut();
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        Log.v(TAG, "Handle Sign In");
        try {
            // Throws ApiException on failure, and that case raises SignedIn with null.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully.
            Events.SignedIn.Raise(account);
            Log.v(TAG, "Signed In");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.v(TAG, "Sign In Failed");
            Events.SignedIn.Raise(null);
        }
    }

    public interface ISignInHost{
        void startActivityForResult(Intent intent, int requestCode);
    }


}
