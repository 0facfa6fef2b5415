package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.UUID;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SafeItem;

/**
 * Edit dialog for a single SafeItem, opened by show(); the hosting activity receives the edited
 * item through Callbacks.
 */
@EFragment
public class dialogEditItem extends AppCompatDialogFragment {

    private static final String TAG = "dialogEditItem";
    private dialogEditItem.Callbacks callBacks;

    @FragmentArg
    // Bundled safe item ID
    UUID currentItem;

    TextInputEditText txtLine1, txtLine2;

    TextInputLayout hintLine1, hintLine2;

    Button btnCancel, btnOK;

    Toolbar toolbar;

    SafeItem itm;

    View v;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time so btnOK can call callBacks without a null check.
        if (!(context instanceof dialogEditItem.Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callBacks = (dialogEditItem.Callbacks) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateDialog because the dialog from getDialog() only exists
        // after onCreateDialog has returned.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        v = getActivity().getLayoutInflater().inflate(R.layout.dialogedititem, null);
        SetupDialog(v);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        Dialog dialog = builder.create();

        dialog.setCancelable(true);
        // Back still cancels, but touching outside does not, so a stray tap cannot discard typed
        // text.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A transparent window background lets the circular reveal show only the content view
            // rather than a rectangular frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Hidden first so the view is not drawn fully before the reveal animation
                    // starts from its origin.
                    v.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(v, 300, null);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume because AlertDialog resets the window size when shown; height still
        // follows content.
        int width = (int) getResources().getDimension(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void show(FragmentActivity activity, SafeItem item) {

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String TAG = "dialog_edit_item";

        Fragment dialog = fm.findFragmentByTag(TAG);
        // A dialog already registered under the tag blocks a second one, so repeated taps open it
        // once.
        if (dialog == null) {
            ft.addToBackStack(null);
            dialogEditItem_.builder()
                    .currentItem(item.getId())
                    .build()
                    .show(ft, TAG);
        }
    }

    /**
     * Dismisses after the circular hide finishes; below Lollipop, or with no view, it dismisses at
     * once. State loss is allowed because the callback can fire after the activity saved state.
     */
    private void RevealDismiss() {

        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.CircularHide(v, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else dismissAllowingStateLoss();

    }

    private void SetupDialog(View view) {

        // currentItem must already be injected from arguments; a lookup returning null fails at
        // the setText calls below.
        itm = SafeItem.get(currentItem);

        // Set Cancel button
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity(), txtLine1);
                RevealDismiss();

            }
        });

        // Set OK button
        btnOK = view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOK();
            }
        });

        hintLine1 = view.findViewById(R.id.hintLine1);
        hintLine2 = view.findViewById(R.id.hintLine2);
        txtLine1 = view.findViewById(R.id.txtLine1);
        txtLine2 = view.findViewById(R.id.txtLine2);
        toolbar = view.findViewById(R.id.toolbar);

        txtLine1.setText(itm.getName());
        txtLine2.setText(itm.getValue());

        // Selecting the whole name lets typing replace it directly.
        txtLine1.selectAll();
        Utils.showKeyboard(txtLine1);

        // Types not listed keep the layout's default title and hints.
        switch (itm.getType()) {
            case FOLDER:
                setFolder();
                break;
            case SECTION:
                setSection();
                break;
            case GROUP:
                setGroup();
                break;
            case CARD:
                setCard();
                break;
        }
    }

    private void setFolder() {
        toolbar.setTitle(R.string.EditFolder);
        hintLine1.setHint(getString(R.string.FolderName));
        hintLine1.invalidate();
        // Folders and cards edit only the name, so the second line is hidden and its old value is
        // saved back unchanged.
        hintLine2.setVisibility(View.GONE);
    }

    private void setCard() {
        toolbar.setTitle(R.string.EditCard);
        hintLine1.setHint(getString(R.string.CardName));
        hintLine1.invalidate();
        hintLine2.setVisibility(View.GONE);
    }

    private void setSection() {
        toolbar.setTitle(R.string.EditSection);
        hintLine1.setHint(getString(R.string.SectionName));
        hintLine2.setHint(getString(R.string.SectionSummary));
        hintLine2.setVisibility(View.VISIBLE);
    }

    private void setGroup() {
        toolbar.setTitle(R.string.EditGroup);
        hintLine1.setHint(getString(R.string.GroupName));
        hintLine2.setHint(getString(R.string.GroupSummary));
        hintLine2.setVisibility(View.VISIBLE);
    }

    private void btnOK() {
        // The name must be non-empty; the value line may be empty.
        if (txtLine1.getText().length() == 0) {
            hintLine1.setError("Cannot be empty");
            txtLine1.requestFocus();
        } else {
            Utils.hideKeyboard(getActivity(), txtLine1);
            itm.setName(txtLine1.getText().toString());
            itm.setValue(txtLine2.getText().toString());

            // Update item
            callBacks.UpdateItem(itm);

            RevealDismiss();
        }

    }

    public interface Callbacks {
        void UpdateItem(SafeItem updateItem);
    }
}
