package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.androidannotations.annotations.FragmentArg;

import java.util.Calendar;
import java.util.UUID;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.alarms.AlarmHelper;
import uk.co.zenlerix.lockr.app.cards.DisplayTypePagerAdapter;
import uk.co.zenlerix.lockr.common.Imaging;
import uk.co.zenlerix.lockr.common.TimeOutActivity;
import uk.co.zenlerix.lockr.common.UidHelper;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.data.Wallet;
import uk.co.zenlerix.lockr.common.enums.eFieldType;
import uk.co.zenlerix.lockr.common.imaging.CropActivity;
import uk.co.zenlerix.lockr.common.numKeyListener;
import uk.co.zenlerix.lockr.wheel.DateWheel;

public class dialogEditField extends AppCompatDialogFragment {
    private static final String TAG = "dialogEditField";

    @FragmentArg
    int position;

    @FragmentArg
    UUID currentItem;

    SafeItem itm;

    TextView title;
    Button btnOK;
    Button btnCancel;
    ImageView imgChangeImage;
    View dialogView;
    private Callbacks callBacks;

    private boolean imageChanged = false;

    public interface Callbacks {
        void UpdateItem(SafeItem itm, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks)) {
            throw (new IllegalStateException("Activity must implement fragment's callbacks."));
        }
        callBacks = (Callbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes so the loaded item and the
        // changed-image state survive rotation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation can only be set here because the dialog and its window exist once
        // onCreateDialog has run.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialogeditfield, null);

        SetupDialog(dialogView);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Circular reveal if we're over lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A transparent window background lets the circular reveal show only the clipped
            // content and not the dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The view is hidden first so it does not flash at full size before the reveal
                    // starts.
                    dialogView.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(dialogView, 300, null);
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is taken over on its key-up and goes through Cancel, so a new field is
                    // removed too and the dialog closes with the circular hide animation;
                    // returning true stops the default dismiss.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        btnCancel.performClick();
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
        // Because we have DialogFragment full screen size is forced
        int width = (int) getResources().getDimension(R.dimen.dialog_width);
        // A DialogFragment forces its own size, so the width is set again from the dimension
        // resource on each resume.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    // region Activity
    static public void show(FragmentActivity context, UUID currentItem, int position) {
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog is only shown if none with this tag exists, so fast repeated taps do not stack
        // several editors.
        Fragment prev = fm.findFragmentByTag("editfielddialog");
        if (prev == null) {
            dialogEditField frag = dialogEditField_.builder().position(position).currentItem(currentItem).build();
            frag.show(ft, "editfielddialog");
        }
    }
    // endregion

    // region Image Capture

    private void pickImage() {
        try {
            // The temporary time-out flag is set before leaving for the picker, so the trip to
            // another activity is not treated as the user leaving the app.
            TimeOutActivity.TempTimeOut = true;
            CropActivity.ShowPicker(this);
        } catch (ActivityNotFoundException anf) {
            Utils.SnackBar(getView(), R.string.NoPicker);
        }
    }

    void PickerResult(int resultCode, Intent data) {
        TimeOutActivity.TempTimeOut = true;
        // The crop request is sized from the stored image width and height preferences.
        CropActivity.HandleResult(this, CropActivity.PICK_REQUEST, resultCode, data, ZenlerixApp.prefs.ImageWidth().get(), ZenlerixApp.prefs.ImageHeight().get(), false);
    }

    void PickedResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), (Uri) data.getParcelableExtra("Uri"));

                // The old thumbnail is deleted before the key may be replaced, so a regenerated
                // key never leaves a stale cached image behind.
                ZenlerixApp.getImager().DeleteThumbnail(itm.getValue());
                ZenlerixApp.getImager().setImage(imgChangeImage, bitmap);
                imgChangeImage.requestFocus();

                imageChanged = true;

                // First time adding thumbnail so ontained UUID is currently dud.
                // A new one is generated and used from then in own instance
                if (itm.getValue().equals(UidHelper.getRoot.toString())) {
                    itm.setValue(UUID.randomUUID().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.SnackBar(getView(), e.getMessage());
            }
        }
    }
    // endregion

    // region Button Actions

    private void RevealDismiss() {
        if (dialogView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Utils.CircularHide(dialogView, 300, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // State loss is allowed because the animation can end after the activity has
                    // saved its state.
                    dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            dismissAllowingStateLoss();
        }
    }

// endregion

    // region Setup Items

    /**
     * Figure out what view group needs inflating and set it up
     *
     * @param dialogview Parent view to inflate children into
     */
    private void SetupDialog(View dialogview) {
        try {
            // Every setup method reads itm, so it has to be loaded before the type switch; any
            // failure here is only logged and the dialog shows without content.
            itm = SafeItem.get(currentItem);

            // Get cancel button and bring dialog icon and name
            title = dialogview.findViewById(R.id.txtTitle);

            btnCancel = dialogview.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position marks a field created just for this dialog and not yet
                    // shown in the list, so cancelling must remove it from storage instead of
                    // leaving an empty record.
                    if (position < 0) {
                        // -1 as new item SafeField and not yet added to the database.
                        itm.RealDelete();
                    }
                    Utils.hideKeyboard(btnCancel.getContext(), btnCancel);
                    RevealDismiss();
                }
            });

            Drawable icon = ContextCompat.getDrawable(getContext(), itm.getType().getIconID());
            title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            title.setText(itm.getType().getResourceID());

            // Each field type selects both a layout and a setup method; types not listed fall back
            // to the plain text editor.
            switch (itm.getType()) {
                case ALARM:
                    SetupDate(dialogview, R.layout.editfield_date, eFieldType.ALARM);
                    break;
                case FULL_DATE:
                    SetupDate(dialogview, R.layout.editfield_date, eFieldType.FULL_DATE);
                    break;
                case MONTH_YEAR:
                    SetupDate(dialogview, R.layout.editfield_date, eFieldType.MONTH_YEAR);
                    break;


                case EMAIL_ADDRESS:
                    SetupText(dialogview, R.layout.editfield_emailaddress, eFieldType.EMAIL_ADDRESS);
                    break;
                case WEB_SITE:
                    SetupText(dialogview, R.layout.editfield_website, eFieldType.WEB_SITE);
                    break;
                case PHONE_NUMBER:
                    SetupText(dialogview, R.layout.editfield_phonenumber, eFieldType.PHONE_NUMBER);
                    break;
                case GENERAL_NUMBER:
                    SetupText(dialogview, R.layout.editfield_generalnumber, eFieldType.GENERAL_NUMBER);
                    break;
                case FIELDDIVIDER:
                    SetupText(dialogview, R.layout.editfield_divider, eFieldType.FIELDDIVIDER);
                    break;
                case THUMBNAIL:
                    SetupPicture(dialogview, R.layout.editfield_picture, eFieldType.THUMBNAIL);
                    break;
                case SWITCH:
                    SetupText(dialogview, R.layout.editfield_text, eFieldType.SWITCH);
                    break;

                default:
                    SetupText(dialogview, R.layout.editfield_text, eFieldType.TEXT);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // region Expansion / Collapsing (Called from SetupText and SetupDate)

    public static void expand(final ViewGroup panel, float density) {
        // Measured at the width of its parent with any height, as it is laid out once shown.
        panel.measure(View.MeasureSpec.makeMeasureSpec(((View) panel.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = panel.getMeasuredHeight();

        // Older versions of android (pre API 21) cancel animations for views with a height of 0.
        panel.getLayoutParams().height = 1;
        panel.setVisibility(View.INVISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT so the panel can later
                // resize with its content, not stay fixed at the measured size.
                panel.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                panel.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // TODO: Needs to be even not dependent on targetHeight (own local measure
        anim.setDuration((int) (targetHeight / density));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays invisible while it grows and only fades in once the height
                // animation has ended.
                panel.setAlpha(0f);
                panel.setVisibility(View.VISIBLE);
                panel.animate().setDuration(750).alpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(anim);
    }

    public static void collapse(final ViewGroup panel, float density) {
        final int initialHeight = panel.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The final frame hides the panel with GONE instead of setting height 0, which
                    // expand relies on to tell the collapsed state.
                    panel.setVisibility(View.GONE);
                } else {
                    // For a 200px panel, an interpolated time of 0.25 leaves 200 - 50 = 150px.
                    panel.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    panel.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int) (initialHeight / density));
        panel.startAnimation(anim);
    }

    public void expandOrCollapse(final ViewGroup panel) {
        try {
            float density = panel.getContext().getResources().getDisplayMetrics().density;

            // GONE marks the collapsed state, so the panel must be GONE whenever it is collapsed
            // or the next tap collapses again.
            if (panel.getVisibility() == View.GONE) {
                expand(panel, density);
            } else {
                // Collapsing fades the panel out over 750ms first and then shrinks its height, the
                // reverse of the order used by expand.
                panel.animate().setDuration(750).alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        collapse(panel, density);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Setup expand / contract of options panel
     *
     * @param expand Expand image that we need to change rotation of (and click listener)
     * @param panel  The viewgrup that needs to be hidden / shown (or null)
     */
    private void setExpandClick(final ImageView expand, final ViewGroup panel) {
        // A null panel means the layout has no options area, so the expand arrow is hidden.
        if (panel == null) {
            expand.setVisibility(View.GONE);
        } else {
            final boolean showFieldOptions = ZenlerixApp.prefs.ShowFieldOptions().get();

            // A rotation of 180 marks the open state, and the click handler flips between 0 and
            // 180 from the current rotation.
            expand.setRotation(showFieldOptions ? 180 : 0);
            panel.setVisibility(showFieldOptions ? View.VISIBLE : View.GONE);
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored preference is toggled on every tap, so the open or closed state
                    // carries over to the next field dialog.
                    ZenlerixApp.prefs.ShowFieldOptions().put(!ZenlerixApp.prefs.ShowFieldOptions().get());
                    expandOrCollapse(panel);
                    expand.animate().setDuration(750).rotation(expand.getRotation() == 0 ? 180 : 0);
                }
            });
        }
    }
    // endregion End of expansion / collapsing

    /**
     * Setup any text based field
     *
     * @param root          root view to begin search in
     * @param inflateLayout Layout to inflate
     * @param type          Type of field being inflated
     */
    private void SetupText(View root, int inflateLayout, final eFieldType type) {
        LayoutInflater factory = LayoutInflater.from(root.getContext());
        LinearLayout content = root.findViewById(R.id.content);
        factory.inflate(inflateLayout, content);

        // region findViewById();
        ImageView expand = root.findViewById(R.id.expand);
        final AutoCompleteTextView line1 = content.findViewById(R.id.txtLine1);
        final EditText line2 = content.findViewById(R.id.txtLine2);
        final Switch swShake = content.findViewById(R.id.swShake2Show);
        // endregion

        //region Fill views
        line1.setText(itm.getName());
        line2.setText(itm.getValue());
        swShake.setChecked(itm.isShake());

        line1.setAdapter(new ArrayAdapter<>(
                root.getContext(),
                android.R.layout.simple_dropdown_item_1line,
                SafeItem.getTitles()));
        // endregion

        //region Setupviewpager
        final ViewPager pager = content.findViewById(R.id.pager);
        pager.setAdapter(new DisplayTypePagerAdapter(root.getContext(), type));
        // The pager page index matches the stored view type, so the page chosen is saved back as
        // the view type.
        pager.setCurrentItem(itm.getViewTypeInternal());
        //endregion

        btnOK = root.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(btnOK.getContext(), btnOK);

                itm.setName(line1.getText().toString());
                itm.setValue(line2.getText().toString());
                itm.setShake(swShake.isChecked());
                itm.setViewType((byte) pager.getCurrentItem());

                // Saving an edited field takes it out of the trash
                if (itm.getTrashed() == 1L) {
                    itm.setTrashed(false);
                }

                itm.Save();
                callBacks.UpdateItem(itm, position);
                RevealDismiss();
            }
        });

        // region Text field Post view create setup
        final ViewGroup options = content.findViewById(R.id.advanced);
        setExpandClick(expand, options);

        // Number and phone fields get a numeric key listener on the value line only; the name line
        // stays free text.
        if (type == eFieldType.GENERAL_NUMBER || type == eFieldType.PHONE_NUMBER) {
            line2.setKeyListener(new numKeyListener(line2));
        } else if (type == eFieldType.FIELDDIVIDER) {
            swShake.setVisibility(View.GONE);
        } else if (type == eFieldType.SWITCH) {
            line2.setVisibility(View.GONE);
            options.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
        }

        // If the value field is showing and we have a name then show keyboard on second field
        // Else show keyboard for first field
        if ((line2.getVisibility() == View.GONE) || itm.getName().equals("")) {
            line1.requestFocus();
            line1.selectAll();
            Utils.showKeyboard(line1);
        } else {
            line2.requestFocus();
            line2.selectAll();
            Utils.showKeyboard(line2);
        }
        // endregion
    }

    /**
     * Inflate a date based xml layout and then set that date values etc
     *
     * @param root          root view to begin search in
     * @param inflateLayout Layout to inflate
     * @param type          DateType value
     */
    private void SetupDate(View root, int inflateLayout, final eFieldType type) {
        LayoutInflater factory = LayoutInflater.from(root.getContext());
        LinearLayout content = root.findViewById(R.id.content);
        factory.inflate(inflateLayout, content);

        // region findViewById();
        ImageView expand = root.findViewById(R.id.expand);
        final AutoCompleteTextView line1 = content.findViewById(R.id.txtLine1);
        final DateWheel picker = content.findViewById(R.id.picker);
        final Switch swShake = content.findViewById(R.id.swShake2Show);
        // endregion

        //region Fill views
        line1.setText(itm.getName());
        swShake.setChecked(itm.isShake());

        Calendar date = Calendar.getInstance();
        // An empty or "0" value means no date has been stored yet, so the picker starts at the
        // current time; any other value must parse as epoch milliseconds or Long.parseLong throws.
        if (!itm.getValue().equals("") && !itm.getValue().equals("0")) {
            date.setTimeInMillis(Long.parseLong(itm.getValue()));
        }
        picker.setDate(date);

        line1.setAdapter(new ArrayAdapter<>(
                root.getContext(),
                android.R.layout.simple_dropdown_item_1line,
                SafeItem.getTitles()));
        // endregion

        //region Setup viewpager
        final ViewPager pager = content.findViewById(R.id.pager);
        pager.setAdapter(new DisplayTypePagerAdapter(root.getContext(), type));
        pager.setCurrentItem(itm.getViewTypeInternal());
        //endregion

        if (itm.getName().equals("")) {
            line1.requestFocus();
            Utils.showKeyboard(line1);
        } else {
            picker.requestFocus();
        }

        btnOK = root.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(btnOK.getContext(), btnOK);

                itm.setName(line1.getText().toString());
                // Dates are stored as epoch milliseconds in the string value, the same form read
                // back when the dialog opens.
                itm.setValue(String.valueOf(picker.getDate().getTimeInMillis()));
                itm.setShake(swShake.isChecked());
                itm.setViewType((byte) pager.getCurrentItem());

                // Saving an edited field takes it out of the trash
                if (itm.getTrashed() == 1L) {
                    itm.setTrashed(false);
                }

                itm.Save();

                // The alarm is queued only after Save so that the queued alarm sees the stored
                // record.
                if (itm.getType() == eFieldType.ALARM) {
                    itm.setAlarmEnabled(true);
                    AlarmHelper.QueueNewAlarm(itm);
                }

                callBacks.UpdateItem(itm, position);
                RevealDismiss();
            }
        });

        root.findViewById(R.id.btnNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.setDate(Calendar.getInstance());
            }
        });

        // region Dates post View create setup
        setExpandClick(expand, (ViewGroup) content.findViewById(R.id.advanced));

        // TODO: Allow get width values from android strings
        picker.setWheelWidths(40, 60, 65, 40, 40);

        // No need to show day or time if only month + year
        switch (type) {
            case MONTH_YEAR:
                picker.setDayVisible(View.GONE);
                picker.setTimeVisible(View.GONE);
                break;
            case ALARM:
                // Alarm fields are marked enabled as soon as the editor opens, before OK is
                // pressed, and again on save.
                itm.setAlarmEnabled(true);
                break;
            // Full dates and anything else not listed here keep the day wheel but hide the time
            // wheels.
            default:
                picker.setTimeVisible(View.GONE);
                break;
        }
        // endregion
    }

    /**
     * Inflate a picture based xml layout and then set that picture values etc
     *
     * @param root          root view to begin search in
     * @param inflateLayout Layout to inflate
     * @param type          PictureType value
     */
    private void SetupPicture(View root, int inflateLayout, final eFieldType type) {
        LayoutInflater factory = LayoutInflater.from(root.getContext());
        LinearLayout content = root.findViewById(R.id.content);
        factory.inflate(inflateLayout, content);

        // region findViewById();
        ImageView expand = root.findViewById(R.id.expand);
        final AutoCompleteTextView line1 = content.findViewById(R.id.txtLine1);
        imgChangeImage = root.findViewById(R.id.imgChangeImage);
        // endregion

        // Fill views
        line1.setText(itm.getName());
        // No image is decrypted while the value is still the root UUID, because no image exists
        // for that key yet.
        if (!itm.getValue().equals(UidHelper.getRoot.toString()))
            ZenlerixApp.getImager().setImage(imgChangeImage, ZenlerixApp.getImager().DecryptImage(Wallet.Current(), itm.getValue()));

        line1.setAdapter(new ArrayAdapter<>(
                root.getContext(),
                android.R.layout.simple_dropdown_item_1line,
                SafeItem.getTitles()));

        //region Setup viewpager
        final ViewPager pager = content.findViewById(R.id.pager);
        pager.setAdapter(new DisplayTypePagerAdapter(root.getContext(), type));
        pager.setCurrentItem(itm.getViewTypeInternal());
        //endregion

        btnOK = root.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image cache is cleared before saving so views reload the newly stored
                // picture.
                ZenlerixApp.getImager().ClearCache();

                Utils.hideKeyboard(btnOK.getContext(), btnOK);

                itm.setName(line1.getText().toString());
                itm.setViewType((byte) pager.getCurrentItem());

                // Saving an edited field takes it out of the trash
                if (itm.getTrashed() == 1L) {
                    itm.setTrashed(false);
                }

                // Only a changed image with a generated value is written with SaveWithImage; while
                // the value is still the root UUID no image was stored, so a plain Save is enough.
                if (imageChanged && !itm.getValue().equals(UidHelper.getRoot.toString())) {
                    // Retrieve from transition image view, the layer at position 1 not 0
                    Bitmap img = Imaging.drawableToBitmap(((TransitionDrawable) imgChangeImage.getDrawable()).getDrawable(1));
                    if (!itm.SaveWithImage(img)) {
                        // TODO: Handle this error more and not just toast it!
                        ZenlerixApp.getInstance().Toast(getString(R.string.ImageSaveError));
                        // On a failed image save the dialog stays open and the callback is not
                        // fired, so the user can retry or cancel without the list being updated.
                        return;
                    } else {
                        imageChanged = false;
                    }
                } else {
                    itm.Save();
                }

                callBacks.UpdateItem(itm, position);
                RevealDismiss();
            }
        });

        imgChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        // region Pictures post View create setup
        // Pictures have no advanced options
        ViewGroup options = content.findViewById(R.id.advanced);
        // Picture fields have no advanced options, so both the panel and its arrow are hidden.
        options.setVisibility(View.GONE);
        expand.setVisibility(View.GONE);
        // endregion

        if (line1.getText().toString().equals("")) {
            line1.requestFocus();
        } else {
            imgChangeImage.requestFocus();
        }
    }
// endregion
}
