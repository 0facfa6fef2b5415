package uk.co.zenlerix.lockr.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.ViewUtils;

/**
 * Framework-fragment counterpart of AlertDialog for callers using android.app fragments; it has no
 * animation and always ignores outside touches.
 */
public class AlertDialogPref extends DialogFragment {

    DialogOptions options;
    public static final String TAG = "dialog_alert";

    public AlertDialogPref() {}

    public static AlertDialogPref newInstance(DialogOptions options) {
        AlertDialogPref d = new AlertDialogPref();
        d.options = options;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains options across configuration changes; after process death options is null and
        // onCreateDialog shows an empty dialog that closes itself.
        setRetainInstance(true);
    }

    // Stops a retained dialog from being dismissed when its view is destroyed
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment restored without options has nothing to show, so it closes itself on show.
        if (options == null) {
            android.app.AlertDialog ad = new android.app.AlertDialog.Builder(getActivity()).create();
            ad.setOnShowListener(DialogInterface::dismiss);
            return ad;
        }

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog, null);
        Toolbar title = customView.findViewById(R.id.toolbar);
        TextView body = customView.findViewById(R.id.body);
        ViewGroup holder = customView.findViewById(R.id.holder);
        body.setMovementMethod(new LinkMovementMethod());

        if (options.getTitle() != null) title.setTitle(options.getTitle());
        if (options.getIcon() != null) {
            title.setLogo(options.getIcon());
            ViewUtils.setIconSpacing(title);
        }
        if (options.getBody() != null) body.setText(options.getBody());

        // Negative means no custom view; each call inflates a new instance of the layout.
        if (options.getCustomView() >= 0) {
            holder.removeAllViews();
            holder.addView(options.getInflatedView());
        }

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity())
                .setView(customView);

        if (options.getNegativeHandler() != null)
            dialog.setNegativeButton(options.getNegativeButtonText(), options.getNegativeHandler());
        if (options.getNeutralHandler() != null)
            dialog.setNeutralButton(options.getNeutralButtonText(), options.getNeutralHandler());
        if (options.getPositiveHandler() != null)
            dialog.setPositiveButton(options.getPositiveButtonText(), options.getPositiveHandler());

        setCancelable(options.getCancelable());

        Dialog alertDialog = dialog.create();
        // Always false, regardless of the options' touch-outside setting.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    /**
     * Unlike AlertDialog.showDialog, an existing dialog with TAG is removed and replaced by the
     * new one.
     */
    public static void showDialog(Activity activity, DialogOptions options) {
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        AlertDialogPref.newInstance(options).show(ft, TAG);
    }
}
