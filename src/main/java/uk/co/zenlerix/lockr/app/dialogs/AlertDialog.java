package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;

/**
 * Dialog fragment built from a DialogOptions, with a circular reveal and hide on Lollipop and
 * later.
 */
public class AlertDialog extends AppCompatDialogFragment {

    /**
     * Set only through newInstance, never saved to the bundle; setRetainInstance keeps it across
     * rotation, but after process death it is null.
     */
    DialogOptions options;

    public AlertDialog() {}

    private static AlertDialog newInstance(DialogOptions options) {
        AlertDialog d = new AlertDialog();
        d.options = options;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment and its options across configuration changes so onCreateDialog can
        // rebuild the dialog.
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
        // A fragment restored without options shows an empty dialog that closes itself on show.
        if (options == null) {
            // No options to show, so the dialog dismisses itself as soon as it is shown
            android.app.AlertDialog ad = new android.app.AlertDialog.Builder(getContext()).create();
            ad.setOnShowListener(DialogInterface::dismiss);
            return ad;
        }

        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialog,null);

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

        // A negative layout id (the default -1) means no custom view; otherwise it replaces the
        // holder's contents, inflated fresh on every call.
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

        // Applies to the fragment, so back press and outside touch both follow this flag unless
        // overridden below.
        setCancelable(options.getCancelable());

        Dialog d = dialog.create();
        d.setCanceledOnTouchOutside(options.isCancelableOnTouchOutside());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Dialog d = (Dialog) dialog;
                    View rootView = d.getWindow().getDecorView();
                    // Hidden first so the reveal animation starts from nothing rather than
                    // flashing the full dialog.
                    rootView.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(rootView, 300, null);
                }
            });

            if (options.getCancelable()) {
                // Routes back presses (on their key-up, so once) through the overridden dismiss
                // so the hide animation runs instead of an instant cancel.
                d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }

        }

        return d;
    }

    /**
     * Does nothing if a fragment with this tag already exists, so repeated calls never stack
     * duplicate dialogs.
     */
    public static void showDialog(FragmentActivity activity, DialogOptions options, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev == null) {
            FragmentTransaction ft = manager.beginTransaction();
            // Added to the back stack so back or dismissal pops the transaction.
            ft.addToBackStack(null);
            AlertDialog.newInstance(options).show(ft, tag);
        }
    }

    /**
     * Animates the window closed on Lollipop and later and dismisses only when the animation ends;
     * state loss is allowed so this may run after onSaveInstanceState.
     */
    @Override
    public void dismiss() {
        View rootView = getDialog().getWindow().getDecorView();
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.CircularHide(rootView, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) { AlertDialog.super.dismissAllowingStateLoss(); }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

            });
        }else{
            super.dismissAllowingStateLoss();
        }
    }
}
