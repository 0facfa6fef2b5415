package uk.co.zenlerix.lockr.app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eSettingType;

/**
 * Toggle preference that reads and writes a view-size setting stored in the open wallet.
 */
public class SizeChoicePreference extends Preference {

    private static final String TAG = "SizeChoicePreference";
    MultiStateToggleButton choice;

    @TargetApi(21)
    public SizeChoicePreference(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SizeChoicePreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SizeChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChoicePreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.size_choice_pref, parent, false);
        // With no open wallet the view is returned with its toggle unbound, so changes are not
        // saved.
        if (Wallet.Current() != null) {
            // The key "FolderView" selects the folder size; any other key uses the field size.
            if (getKey().equals("FolderView")) {
                choice = v.findViewById(R.id.choice);
                choice.setValue(Wallet.Current()
                        .GetSettingInt(eSettingType.FolderViewSize));
                choice.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int i) {
                        // The selected index is stored as a string, so choosing index 2 stores
                        // "2".
                        Wallet.Current().PutSetting(eSettingType.FolderViewSize,
                                String.valueOf(i));
                    }
                });

            } else {
                choice = v.findViewById(R.id.choice);
                choice.setValue(Wallet.Current().GetSettingInt(eSettingType.FieldViewSize));
                choice.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
                    @Override
                    public void onValueChanged(int i) {
                        Wallet.Current().PutSetting(eSettingType.FieldViewSize,
                                String.valueOf(i));
                    }
                });
            }
        }
        return v;
    }
}
