package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Bucket;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Dialog that copies an existing template (id passed in as newTemplate) with all its fields into a
 * section or group chosen under the template root. Created through dialogNewTemplate_ so the id
 * arrives via fragment arguments.
 */
public class dialogNewTemplate extends AppCompatDialogFragment {

    // View Objects

        Toolbar toolbar;
        Button btnCreateTemplate;
        Button btnCancel;
        Spinner spGroup;
        TextView txtGroup;
        Switch swClearFields;

    View v;

    private static final String TAG = "dialogNewItem";

    /**
     * Id of the template to copy; filled from the fragment arguments before onCreate runs, so it
     * is null only if show was given null.
     */
    UUID newTemplate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after the dialog exists, since getDialog() is only non-null once onCreateDialog has
        // run.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater i = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog supplies its own container; the root is kept
        // in v so RevealDismiss can animate it.
        v = i.inflate(R.layout.dialognewtemplate, null);

        SetupDialog(v);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(v);

        Dialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(true);
        // Back press stays allowed, but outside touches are ignored so a half-made choice is not
        // lost by accident.
        dialog.setCanceledOnTouchOutside(false);

        // The circular reveal and hide animations are used only from Lollipop on; older devices
        // show and dismiss with the plain window animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    View v = getDialog().getWindow().getDecorView();
                    // Hidden first so the reveal animation starts from an empty window instead of
                    // flashing the full dialog.
                    v.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(v, 300, null);
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Back is intercepted (once, on its key-up) and true returned so the dialog is
                    // closed through the hide animation rather than by the default cancel.
                    if( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP ){
                        RevealDismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is applied in onResume because the window has to exist and AlertDialog otherwise
        // sizes itself on show.
        int dialogWidth = (int)getResources().getDimension(R.dimen.dialog_width);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Removes any dialog already showing under the same tag so two copies never stack; the back
     * stack entry lets Back pop the dialog.
     */
    public static void show(FragmentActivity activity, UUID newTemplate){
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialogNewTemplate");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        dialogNewTemplate f = dialogNewTemplate_.builder().newTemplate(newTemplate).build();
        f.show(ft, "dialogNewTemplate");
    }

    private void SetupDialog(View v){
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.CreateTemplate);

        btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RevealDismiss();
            }
        });

        btnCreateTemplate = v.findViewById(R.id.btnCreateTemplate);
        btnCreateTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOK();
            }
        });

        spGroup = v.findViewById(R.id.spGroup);
        txtGroup = v.findViewById(R.id.txtGroup);
        swClearFields = v.findViewById(R.id.swClearFields);

        PopulateSections();
    }

    /**
     * Dismisses after the 300 ms hide animation where available. dismissAllowingStateLoss is used
     * because the animation can end after the activity has saved its state.
     */
    private void RevealDismiss(){
        if(v != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Utils.CircularHide(v, 300, new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) { }

                @Override
                public void onAnimationEnd(Animator animator) {
                    dismissAllowingStateLoss();
                }

                @Override public void onAnimationCancel(Animator animator) { }
                @Override public void onAnimationRepeat(Animator animator) { }
            });
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Copies the template into the group chosen in the spinner inside one bucket transaction.
     */
    private void btnOK(){
        final SafeItem destGroup = (SafeItem)spGroup.getSelectedItem();
        final WalletDataHelper data = Wallet.Current().getData();

        data.StartTransaction();

        SafeItem sDestGroup = destGroup;

        // User selected Template Root so create new default group
        if(destGroup.getId().equals(UidHelper.getRoot)) {
            sDestGroup = SafeItem.AddSection(UidHelper.getTemplateRoot, ZenlerixApp.getInstance().getString(R.string.DefaultSection), "", 0, 8);
        }

        final SafeItem template = SafeItem.get(newTemplate);

        // Returning here rolls back the transaction started at StartTransaction (and any default
        // section made above) and leaves the dialog showing.
        if(template == null) {
            data.EndTransaction(false);
            return;
        }

        List<SafeItem> fields = SafeItem.getAll(template.getId());

        if(fields == null) {
            data.EndTransaction(false);
            return;
        }

        // The fields are cloned from the original template's id list, and each clone is pointed at
        // the new template's id.
        SafeItem newTemplate = template.Clone(true, false);

        for (SafeItem field : fields) {
            SafeItem cloneField = field.Clone(true, false);

            cloneField.setParentId(newTemplate.getId());

            // With the switch on, the copy keeps the field layout but none of the stored values.
            if(swClearFields.isChecked())
                cloneField.setValue("");

            cloneField.Save();
        }

        newTemplate.setGroupId(sDestGroup.getId());
        newTemplate.setParentId(UidHelper.getTemplateRoot);
        // A high sort value places the new template after existing ones in the ordering.
        newTemplate.setSort(1000);

        newTemplate.Save();

        // Committed only after every field and the template are saved, so a partial copy is not
        // kept if an earlier step throws.
        data.EndTransaction(true);

        Utils.SnackBar(getActivity().findViewById(android.R.id.content), R.string.TemplateCreated);
        RevealDismiss();
    }

    /**
     * Fills the spinner with the sections, then the groups, under the template root, sorted by
     * Bucket.GroupSorter.
     */
    private void PopulateSections(){
        // List Sections and Groups
        List<SafeItem> itemList = new ArrayList<>();

        for (SafeItem i : SafeItem.GetItemsOfType(UidHelper.getTemplateRoot, eFieldType.SECTION)) {
            // Blank names are replaced for display only; they are not saved here.
            if (i.getName().equals(""))
                i.setName(getString(R.string.UnNamedSection));

            itemList.add(i);
        }

        for (SafeItem i : SafeItem.GetItemsOfType(UidHelper.getTemplateRoot, eFieldType.GROUP)) {
            if (i.getName().equals(""))
                i.setName(getString(R.string.UnNamedGroup));

            itemList.add(i);
        }

        Collections.sort(itemList, new Bucket.GroupSorter());

        // If there are no sections or groups in selected wallet then add default section
        if(itemList.size() == 0){
            SafeItem s = SafeItem.Empty();
            s.setName(getString(R.string.DefaultSection));
            itemList.add(0, s);
        }

        IconArrayAdapter mAdapter = new IconArrayAdapter(spGroup.getContext(), itemList);
        spGroup.setAdapter(mAdapter);
    }
}
