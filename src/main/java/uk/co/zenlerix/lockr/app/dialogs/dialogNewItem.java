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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.Bucket;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.data.WalletDataHelper;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.enums.eIcon;

/**
 * Dialog for creating a folder, section, group or card inside currentFolder. The owning activity
 * must implement Callbacks to receive the new item.
 */
public class dialogNewItem extends AppCompatDialogFragment {

    private static final String TAG = "dialogNewItem";

    TextInputLayout hintLine1; // New Item's Name
    TextInputLayout hintLine2; // New Item's Sub Value
    TextInputEditText txtLine1;  // Name Edit Box
    TextInputEditText txtLine2; // Optional Sub Value Edit Box
    Spinner spGroup; // Display Groups
    Button btnCancel;
    Button btnOK;

    // New item Settings.
    eFieldType type; // Type of Field
    UUID currentFolder; // Current Folder Id
    UUID suggestedGroup; // Suggested Default Group

    // Templates
    TextView txtGroup;
    Spinner spTemplate;
    Spinner spTemplateGroup; // Display template groups
    LinearLayout layTemplate;

    Toolbar toolbar;

    View dialogView;
    // Needed to facilitate call backs to the main activity.
    private Callbacks callBacks;

    // Needed to ensure our custom interface has been implemented.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callbacks) {
            this.callBacks = (Callbacks) context;
        } else {
            // Fails at attach time instead of crashing later in btnOK, where callBacks is used.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        window.getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view is inflated without a parent because AlertDialog supplies the container through
        // setView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialognewitem, null);

        SetupDialog(dialogView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.setCancelable(true);
        // Back and Cancel still close the dialog, but a stray tap outside does not.
        dialog.setCanceledOnTouchOutside(false);


        // Circular reveal and hide animations are only used on Lollipop and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transparent background lets the circular reveal show through, instead of a
            // square window frame appearing around it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // Kept hidden until CircularReveal animates it in. Otherwise the full dialog
                    // would flash before the animation starts.
                    dialogView.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(dialogView, 300, null);
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        RevealDismiss();

                        // Consuming Back's key-up stops the default instant dismiss, so the hide
                        // animation can run first.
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
        int width = (int) getResources().getDimension(R.dimen.dialog_width);
        // The width is set in onResume because the dialog window does not have its final layout
        // before then.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void RevealDismiss() {

        // Falls back to a plain dismiss when there is no view or the circular animation is not
        // available.
        if (dialogView == null || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // dismissAllowingStateLoss avoids a crash when the dismiss comes after the activity
            // has saved its state, for example at the end of an animation.
            dismissAllowingStateLoss();
            return;
        }

        Utils.CircularHide(dialogView, 300, new Animator.AnimatorListener() {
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
    }

    public static void show(FragmentActivity activity, UUID currentFolder, eFieldType type, UUID defaultGroup) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only one new-item dialog is shown at a time. A second call while one is open does
        // nothing.
        Fragment dialog = fm.findFragmentByTag("dialog_new_item");

        if (dialog == null) {
            ft.addToBackStack(null);

            dialogNewItem_.builder().suggestedGroup(defaultGroup).type(type).currentFolder(currentFolder).build().
                    show(ft, "dialog_new_item");
        }
    }

    private void SetupDialog(View view) {

        layTemplate = view.findViewById(R.id.layTemplate);
        spTemplateGroup = view.findViewById(R.id.spTemplateGroup);
        spTemplate = view.findViewById(R.id.spTemplate);
        toolbar = view.findViewById(R.id.toolbar);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(getActivity(), txtLine1);
                RevealDismiss();
            }
        });
        btnOK = view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNewItem.this.btnOK();
            }
        });

        hintLine1 = view.findViewById(R.id.hintLine1);
        hintLine2 = view.findViewById(R.id.hintLine2);
        txtLine1 = view.findViewById(R.id.txtLine1);
        txtLine2 = view.findViewById(R.id.txtLine2);
        spGroup = view.findViewById(R.id.spGroup);
        txtGroup = view.findViewById(R.id.txtGroup);

        Utils.showKeyboard(txtLine1);

        // type must be set through the builder, because a null type throws here.
        switch (type) {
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

        // Runs after the type-specific setup, since PopulateSections reads type to decide on the
        // None entry and the label.
        PopulateSections();
    }

    private void setFolder() {

        toolbar.setTitle(R.string.NewFolder);
        hintLine1.setHint(getString(R.string.FolderName));
        hintLine1.invalidate();
        hintLine2.setVisibility(View.GONE);
        layTemplate.setVisibility(View.GONE);

    }

    private void setCard() {
        toolbar.setTitle(R.string.NewCard);
        hintLine1.setHint(getString(R.string.CardName));
        hintLine1.invalidate();
        hintLine2.setVisibility(View.GONE);
        populateTemplateGroups();
    }

    private void setSection() {

        toolbar.setTitle(R.string.NewSection);
        hintLine1.setHint(getString(R.string.SectionName));
        hintLine2.setHint(getString(R.string.SectionSummary));
        hintLine2.setVisibility(View.VISIBLE);
        layTemplate.setVisibility(View.GONE);

    }

    private void setGroup() {

        toolbar.setTitle(R.string.NewGroup);
        hintLine1.setHint(getString(R.string.GroupName));
        hintLine2.setHint(getString(R.string.GroupSummary));
        hintLine2.setVisibility(View.VISIBLE);
        layTemplate.setVisibility(View.GONE);
    }

    private void btnOK() {

        // An empty name is rejected and the dialog stays open with focus on the name field.
        if (txtLine1.getText().length() == 0) {
            hintLine1.setError("Cannot be empty");
            txtLine1.requestFocus();
            return;
        }

        // Folders and cards go in a section or group; with none in this folder there is nowhere
        // to put them, so the dialog stays open with an error.
        if ((type == eFieldType.FOLDER || type == eFieldType.CARD) && spGroup.getSelectedItem() == null) {
            hintLine1.setError("No section or group to create it in");
            return;
        }

        Utils.hideKeyboard(getActivity(), txtLine1);

        SafeItem newItem = SafeItem.Empty();
        newItem.setId(UUID.randomUUID());
        newItem.setParentId(currentFolder);
        newItem.setName(txtLine1.getText().toString());
        newItem.setValue(txtLine2.getText().toString());
        newItem.setType(type);

        switch (type) {
            case SECTION:
                newItem.setImageId(eIcon.Blank.getUid());
                newItem.setGroupExpanded(true);
                break;
            case GROUP:
                newItem.setImageId(eIcon.Group.getUid());
                newItem.setGroupExpanded(true);
                break;
            case CARD:

                WalletDataHelper data = null;
                try {
                    // Position 0 is always the None entry added in populateTemplateGroups.
                    if (spTemplateGroup.getSelectedItemPosition() == 0) {
                        // User selected none, Therefore create basic template.
                        newItem.setImageId(eIcon.DefaultIcon.getUid());
                        newItem.setGroupId(((SafeItem) spGroup.getSelectedItem()).getId());
                        // This break leaves the switch, so the basic card continues to the dismiss
                        // and the callback below.
                        break;
                    }

                    // User selected a template from the list.
                    SafeItem selectedTemplate = (SafeItem) spTemplate.getSelectedItem();
                    // The template's children are loaded fresh before they are cloned.
                    List<SafeItem> children = SafeItem.getAll(selectedTemplate.getId());
                    selectedTemplate.setChildren(children);

                    newItem.setImageId(selectedTemplate.getImageId());
                    newItem.setGroupId(((SafeItem) spGroup.getSelectedItem()).getId());
                    // The card is saved before its children so that each clone can point at an
                    // existing parent id, all in one transaction so that a failure keeps none.
                    data = Wallet.Current().getData();
                    data.StartTransaction();
                    newItem.Save();

                    // Clone the template childs
                    for (SafeItem item : selectedTemplate.getChildren()) {
                        SafeItem clone = item.Clone(true, false);
                        clone.setParentId(newItem.getId());
                        clone.Save();
                    }
                    data.EndTransaction(true);

                } catch (Exception ex) {
                    ex.printStackTrace();

                    // On any failure the dialog stays open showing an error and no callback is
                    // made; the card and children saved before the failure are rolled back.
                    if (data != null && data.getDatabase().inTransaction())
                        data.EndTransaction(false);
                    hintLine1.setError(getString(R.string.Error));
                    return;
                }
                break;
            case FOLDER:
                newItem.setImageId(eIcon.Folder_Blue.getUid());
                newItem.setGroupId(((SafeItem) spGroup.getSelectedItem()).getId());
                break;
        }

        // Dismiss and hand the new item to the activity. A plain dismiss, not RevealDismiss: that
        // one dismisses when its animation ends, and popping this dialog's back stack entry then
        // also pops the icon chooser AddItem shows for a new card.
        dismissAllowingStateLoss();
        // Runs the pending dismiss now, so the activity handles AddItem with the dialog already
        // gone from the fragment manager.
        getActivity().getSupportFragmentManager().executePendingTransactions();

        // For sections and groups the selected entry may be the None item, whose fields come from
        // SafeItem.Empty.
        callBacks.AddItem(newItem, (SafeItem) spGroup.getSelectedItem());

    }

    private void PopulateSections() {

        List<SafeItem> groups = new ArrayList<>();

        for (SafeItem g : SafeItem.GetItemsOfType(currentFolder, eFieldType.SECTION)) {
            // Blank names are replaced with a label only on these in-memory copies, for display.
            if (g.getName().equals("")) {
                g.setName(getString(R.string.UnNamedSection));
            }
            groups.add(g);
        }

        for (SafeItem g : SafeItem.GetItemsOfType(currentFolder, eFieldType.GROUP)) {
            if (g.getName().equals("")) {
                g.setName(getString(R.string.UnNamedGroup));
            }
            groups.add(g);
        }

        Collections.sort(groups, new Bucket.GroupSorter());

        if (type == eFieldType.SECTION || type == eFieldType.GROUP) {
            SafeItem none = SafeItem.Empty();
            none.setImageId(eIcon.Blank.getUid());
            none.setName(getString(R.string.None));
            // The None entry goes in after sorting so it always stays at position 0.
            groups.add(0, none);
        }

        IconArrayAdapter dataAdapter = new IconArrayAdapter(spGroup.getContext(), groups);
        spGroup.setAdapter(dataAdapter);

        // Select the suggested group
        for (int i = 0; i < dataAdapter.getCount(); i++) {
            SafeItem group = (SafeItem) spGroup.getAdapter().getItem(i);

            // When suggestedGroup is null or not found, the spinner keeps its default selection.
            if (group.getId().equals(suggestedGroup)) {
                spGroup.setSelection(i, false);
                break;
            }
        }

        // When creating a group or a section, move the
        // selection back one place.

        // If we're making anything else, leave selection
        // as is.

        if (type != eFieldType.SECTION && type != eFieldType.GROUP) {
            txtGroup.setText(R.string.CreateIn);

        } else {
            // Moves the selection one place up so the new item is created below the group before
            // the suggested one. At position 0 this becomes -1.
            spGroup.setSelection(spGroup.getSelectedItemPosition() - 1);
            txtGroup.setText(R.string.CreateBelow);
        }


    }

    private void populateTemplateGroups() {

        // Templates are hidden when the card is being created inside the template root.
        layTemplate.setVisibility(currentFolder.equals(UidHelper.getTemplateRoot) ? View.GONE : View.VISIBLE);

        List<SafeItem> groups = new ArrayList<>();

        // Get Sections that have one or more items.

        for (SafeItem g : SafeItem.GetItemsOfType(UidHelper.getTemplateRoot, eFieldType.SECTION)) {
            // Sections without cards are left out, so every non-None choice has at least one
            // template.
            if (SafeItem.GetChildCards(g.getId()).size() > 0) {
                if (g.getName().equals("")) {
                    g.setName(getString(R.string.UnNamedSection));
                }

                groups.add(g);
            }
        }

        for (SafeItem g : SafeItem.GetItemsOfType(UidHelper.getTemplateRoot, eFieldType.GROUP)) {
            if (SafeItem.GetChildCards(g.getId()).size() > 0) {
                if (g.getName().equals("")) {
                    g.setName(getString(R.string.UnNamedGroup));
                }

                groups.add(g);
            }
        }

        Collections.sort(groups, new Bucket.GroupSorter());

        // Add a "None" entry at the top.
        SafeItem none = SafeItem.Empty();
        none.setName(getString(R.string.None));

        // Index 0 means no template, and both btnOK and populateTemplates rely on that.
        groups.add(0, none);

        IconArrayAdapter dataAdapter = new IconArrayAdapter(spTemplateGroup.getContext(), groups);

        spTemplateGroup.setAdapter(dataAdapter);
        spTemplateGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int sectionPosition, long id) {
                spTemplate.setVisibility(sectionPosition == 0 ? View.GONE : View.VISIBLE);
                populateTemplates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts on None, so spTemplate is hidden until the user picks a template group.
        spTemplateGroup.setSelection(0);
    }

    private void populateTemplates() {

        if (spTemplateGroup.getSelectedItemPosition() == 0) {
            // None selected so return.
            return;
        }

        SafeItem selectedSection = (SafeItem) spTemplateGroup.getSelectedItem();

        List<SafeItem> templates = new ArrayList<>();

        for (SafeItem child : SafeItem.GetChildCards(selectedSection.getId())) {
            templates.add(child);
        }


        IconArrayAdapter dataAdapter = new IconArrayAdapter(spTemplateGroup.getContext(), templates);
        spTemplate.setAdapter(dataAdapter);
        // Safe to select 0 because only sections and groups with at least one card were listed.
        spTemplate.setSelection(0);
    }

    public interface Callbacks {
        void AddItem(SafeItem newItem, SafeItem selectedGroup);
    }


}
