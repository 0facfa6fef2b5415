package uk.co.zenlerix.lockr.app.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.data.SafeItem;

/**
 * Spinner adapter whose rows (closed and drop-down) show a group, section or card with its icon
 * and name.
 */
public class IconArrayAdapter extends ArrayAdapter<SafeItem> {

    private final LayoutInflater inflater;

    public IconArrayAdapter(Context context, List<SafeItem> items) {
        super(context, R.layout.icon_spinner_row, items);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.icon_spinner_row, parent, false);

        SafeItem item = getItem(position);
        ImageView icon = row.findViewById(R.id.icon);
        TextView name = row.findViewById(R.id.name);

        if (item != null) {
            icon.setImageDrawable(item.getDrawable());
            name.setText(item.getName());
        }
        return row;
    }
}
