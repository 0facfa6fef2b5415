package uk.co.zenlerix.lockr.app.cards;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * One page per display style of a field type: page i shows the row layout
 * eFieldType.getViewResource(i) filled with sample text, so the page index is the view type to
 * store. Only the styles that have a layout (0 up to the first missing one) get a page.
 */
public class DisplayTypePagerAdapter extends PagerAdapter {

    private final Context context;
    private final eFieldType type;
    private final int count;

    public DisplayTypePagerAdapter(Context context, eFieldType type) {
        this.context = context;
        this.type = type;

        int n = 0;
        if (type != null) {
            while (n < 4 && type.getViewResource((byte) n) != 0)
                n++;
        }
        count = n;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(type.getViewResource((byte) position), container, false);
        fillSample(v);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The rows are the ones the card list uses; here they are only a picture, so the swipe
     * layers stay hidden and nothing in them reacts to taps.
     */
    private void fillSample(View v) {
        hide(v, R.id.swipeDeleteBar);
        hide(v, R.id.buttonBar);

        View row = v.findViewById(R.id.container);
        if (row != null) {
            row.setClickable(false);
            row.setLongClickable(false);
        }

        TextView name = v.findViewById(android.R.id.text1);
        if (name != null)
            name.setText(type.getFileTypeName(context));

        TextView value = v.findViewById(android.R.id.text2);
        if (value != null)
            value.setText(getSampleValue());

        View sw = v.findViewById(R.id.Switch);
        if (sw instanceof CompoundButton) {
            ((CompoundButton) sw).setChecked(true);
            sw.setClickable(false);
        }

        // Action icons are shown only for pictures, whose layout carries a placeholder.
        if (type != eFieldType.THUMBNAIL)
            hide(v, R.id.actionIcon);
    }

    private String getSampleValue() {
        long now = System.currentTimeMillis();
        switch (type) {
            case FULL_DATE:
                return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(now));
            case MONTH_YEAR:
                return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(now));
            case ALARM:
                return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(now)) + "\n"
                        + DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_TIME);
            default:
                return context.getString(R.string.card_SampleValue);
        }
    }

    private static void hide(View root, int id) {
        View v = root.findViewById(id);
        if (v != null)
            v.setVisibility(View.GONE);
    }
}
