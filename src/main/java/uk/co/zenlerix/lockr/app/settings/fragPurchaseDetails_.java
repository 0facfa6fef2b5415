package uk.co.zenlerix.lockr.app.settings;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.SignInHelper2_;

public final class fragPurchaseDetails_
    extends fragPurchaseDetails
    implements HasViews
{

    public final static String NO_SIGN_IN_ARG = "NoSignIn";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only around init and super.onCreate, so listeners registered
        // then attach to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first because super.onCreate loads the XML and ends in Setup, which needs
        // signInHelper and NoSignIn.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are read before Setup runs, so NoSignIn is already set when Setup decides
        // whether to remove the switch.
        injectFragmentArguments_();
        signInHelper = SignInHelper2_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves the field default of false.
            if (args_.containsKey(NO_SIGN_IN_ARG)) {
                NoSignIn = args_.getBoolean(NO_SIGN_IN_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting firstSignIn keeps a recreated fragment from toasting again for a sign-in the
        // user has already seen.
        outState.putBoolean("firstSignIn", firstSignIn);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // A missing key reads as false.
        firstSignIn = savedInstanceState.getBoolean("firstSignIn");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 8191 is routed to SignInResult, so StartSignInUI has to launch
            // with that same code.
            case 8191:
                SignInResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        prLicensed = (Preference) findPreference(getString(R.string.prefInfo1));
        prTrialExpires = (Preference) findPreference(getString(R.string.prefInfo2));
        prPurchaseDate = (Preference) findPreference(getString(R.string.prefInfo3));
        prGoogleOrderId = (Preference) findPreference(getString(R.string.prefInfo4));
        prZenlerixOrderId = (Preference) findPreference(getString(R.string.prefInfo5));
        prRegistrationAddress = (Preference) findPreference(getString(R.string.prefInfo6));
        prInstallDate = (Preference) findPreference(getString(R.string.prefInfo7));
        prLastUpdated = (Preference) findPreference(getString(R.string.prefInfo8));
        prVersion = (Preference) findPreference(getString(R.string.prefInfo9));
        prSignedIn = (SwitchPreference) findPreference(getString(R.string.prefSignedIn));
        // The listener is attached only when the key exists in the loaded XML.
        if (prSignedIn!= null) {
            prSignedIn.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return SignInChange(preference, ((boolean) newValue));
                }

            });
        }
        // Setup runs at the end, so every field has already been looked up; a null field here
        // leads to a crash inside Setup.
        Setup();
    }

    void setIcon(final BitmapDrawable drawable) {
        // Posts the call to the main thread with no delay, because StartThumb calls setIcon from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                fragPurchaseDetails_.super.setIcon(drawable);
            }

        }, 0L);
    }

    void StartThumb(final Uri photoUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Uncaught errors go to the default handler, so a failure inside the task is
                // reported as a crash rather than lost silently.
                try {
                    fragPurchaseDetails_.super.StartThumb(photoUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, fragPurchaseDetails>
    {


        @Override
        public fragPurchaseDetails build() {
            fragPurchaseDetails_ fragment_ = new fragPurchaseDetails_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ NoSignIn(boolean NoSignIn) {
            // The key must match NO_SIGN_IN_ARG, or injectFragmentArguments_ will not find the
            // value.
            args.putBoolean("NoSignIn", NoSignIn);
            return this;
        }

    }

}
