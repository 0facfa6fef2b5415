package uk.co.zenlerix.lockr.app.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.cards.DisplayTypePagerAdapter;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Preference that lets the user page through the display types for one field type and stores the
 * chosen page index.
 */
public class TextLayoutPreference extends Preference {

    private int title;
    private int icon;
    private eFieldType type;
    private ViewPager pager;

    public TextLayoutPreference(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TextLayoutPreference, defStyleAttr, 0);

        // Attributes are matched by name; a null set leaves title, icon and type at 0 or null.
        int count = attrs == null ? 0 : attrs.getAttributeCount();
        for (int i = 0; i < count; i++) {
            switch (attrs.getAttributeName(i)) {
                case "title":
                    title = attrs.getAttributeResourceValue(i, 0);
                    break;
                case "icons":
                    icon = attrs.getAttributeResourceValue(i, 0);
                    break;
                case "type":
                    type = eFieldType.fromInt(attrs.getAttributeIntValue(i, 0));
                    break;
            }
        }
        a.recycle();
    }

    public TextLayoutPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextLayoutPreference(Context context) {
        this(context, null);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is 2 when the XML gives no default value.
        return a.getInteger(index, 2);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (!restoreValue) {
            // Writes the default only when there is no stored value to restore.
            persistInt((Integer) defaultValue);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater.from(getContext()).inflate(R.layout.text_layout_preference, parent, false);
        return super.onCreateView(parent);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.text_layout_preference, parent, false);
        pager = v.findViewById(R.id.pager);
        DisplayTypePagerAdapter adapter = new DisplayTypePagerAdapter(getContext(), type);
        pager.setAdapter(adapter);
        ImageView iv = v.findViewById(R.id.icon);
        iv.setImageResource(icon);
        TextView tv = v.findViewById(R.id.title);
        tv.setText(title);
        // With nothing stored the fallback is 99, and the pager then goes to the nearest page it
        // has.
        int val = getPersistedInt(99);
        pager.setCurrentItem(val);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change stores that page's index at once.
                persistInt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The new view is handed on as the convert view, so the base class fills this layout
        // instead of making its own.
        return super.getView(v, parent);
    }
}
