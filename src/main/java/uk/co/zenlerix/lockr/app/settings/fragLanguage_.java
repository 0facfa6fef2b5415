package uk.co.zenlerix.lockr.app.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.IAppPrefs_;

/**
 * Subclass of fragLanguage that binds its preference fields and listeners once the preference XML
 * is loaded; create instances through builder() so arguments reach this class.
 */
public final class fragLanguage_
    extends fragLanguage
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped in for the duration of init and the superclass onCreate,
        // then restored, so view-change listeners registered during that window land on this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so lookups return
        // null rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached only to serve internalFindViewById; it is cleared in onDestroyView so
        // a destroyed hierarchy is not kept alive.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // prefs must exist before super.onCreate runs, because that call loads the preference XML
        // and ends in CallAfterPrefs, which may read prefs.
        prefs = new IAppPrefs_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // findPreference returns null when the key is absent from the loaded XML; the listener
        // blocks below guard against that, but the field itself may still be null.
        AutoLang = (SwitchPreference) findPreference(getString(R.string.prefAutoLang));
        chkGB = (CheckBoxPreference) findPreference(getString(R.string.prefLangGB));
        chkUS = (CheckBoxPreference) findPreference(getString(R.string.prefLangUS));
        chkDE = (CheckBoxPreference) findPreference(getString(R.string.prefLangDE));
        chkRU = (CheckBoxPreference) findPreference(getString(R.string.prefLangRU));
        chkIT = (CheckBoxPreference) findPreference(getString(R.string.prefLangIT));
        if (chkGB!= null) {
            chkGB.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast assumes a checkbox always reports a Boolean; the returned value
                    // decides whether the new checked state is persisted.
                    return LanguageChange(preference, ((boolean) newValue));
                }

            });
        }
        if (chkUS!= null) {
            chkUS.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return LanguageChange(preference, ((boolean) newValue));
                }

            });
        }
        if (chkDE!= null) {
            chkDE.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return LanguageChange(preference, ((boolean) newValue));
                }

            });
        }
        if (chkRU!= null) {
            chkRU.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return LanguageChange(preference, ((boolean) newValue));
                }

            });
        }
        if (chkIT!= null) {
            chkIT.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return LanguageChange(preference, ((boolean) newValue));
                }

            });
        }
        Preference _preference_OfferTranslation = (Preference) findPreference(getString(R.string.prefOfferTranslation));
        if (_preference_OfferTranslation!= null) {
            _preference_OfferTranslation.setOnPreferenceClickListener(new OnPreferenceClickListener() {


                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled, so no default click behaviour
                    // follows.
                    OfferTranslation();
                    return true;
                }

            });
        }
        // Runs last so it sees every field and listener already in place.
        CallAfterPrefs();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, fragLanguage>
    {


        @Override
        public fragLanguage build() {
            // The builder always produces this subclass, so injected fields and listeners are
            // present on the built fragment.
            fragLanguage_ fragment_ = new fragLanguage_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
