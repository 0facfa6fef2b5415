package uk.co.zenlerix.lockr.app.login;

import android.content.Context;
import android.support.v4.app.Fragment;

import uk.co.zenlerix.lockr.app.importer.ActivityImporter;

/**
 * The "no wallet open" screen: create a new wallet or import one. The layout (frag_new_wallet)
 * is inflated and its buttons wired by fragNewWallet_.
 */
public class fragNewWallet extends Fragment {

    public static final String TAG = "fragNewWallet";

    /**
     * The host (ActivityLogin). The wallet dialog reports back to it through
     * dialogWalletInfo.Callbacks and the importer through its activity result, so nothing is
     * asked of it here.
     */
    public interface Callbacks {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    // Invoked by the generated subclass once the views are bound
    void CallAfterViews() {
    }

    void btnNewWallet() {
        dialogWalletInfo.show(getActivity(), false);
    }

    /**
     * Started for result by the activity, so ActivityLogin.AfterImport gets the imported wallet.
     */
    void btnImport() {
        ActivityImporter.Launch(getActivity());
    }
}
