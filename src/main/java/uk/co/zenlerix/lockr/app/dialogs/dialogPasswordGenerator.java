package uk.co.zenlerix.lockr.app.dialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.Random;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.common.Keep;
import uk.co.zenlerix.lockr.common.Utils;
import uk.co.zenlerix.lockr.common.ViewUtils;
import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.lockr.common.enums.eFieldType;

/**
 * Dialog that builds a random password from counts of lower case letters, upper case letters,
 * digits and symbols held in preferences, and writes it to the item selected in Keep.
 */
public class dialogPasswordGenerator extends AppCompatDialogFragment implements SeekBar.OnSeekBarChangeListener {

    // View Objects
        Toolbar toolbar;

        TextView txtGeneratedPassword;

        SeekBar seekLower;
        TextView txtLower;

        SeekBar seekUpper;
        TextView txtUpper;

        SeekBar seekNumber;
        TextView txtNumber;

        SeekBar seekSymbol;
        TextView txtSymbol;

        Button btnCancel;
        Button btnOk;

        LinearLayout layLowerCase;
        LinearLayout layUpperCase;
        LinearLayout layNumbers;
        LinearLayout laySymbols;

        /**
         * Set by dialogPasswordGenerator_ in onCreate; SetupDialog and btnOK need it to be
         * non-null.
         */
        Keep keep;

    private Callbacks callBacks;

    View v;

    private static final String TAG = "dialogPasswordGenerator";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater i = getActivity().getLayoutInflater();
            v = i.inflate(R.layout.dialogpasswordgenerator, null);

            SetupDialog(v);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setView(v);

        Dialog d = adb.create();
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Transparent window background so only the revealed circle is visible during the
            // animation, not a rectangle behind it.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    v.setVisibility(View.INVISIBLE);
                    Utils.CircularReveal(v, 300, null);
                }
            });

            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if( keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP ){
                        RevealDismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

            return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        int dialogWidth = (int)getResources().getDimension(R.dimen.dialog_width);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    public static void show(FragmentActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialogPasswordGenerator");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        dialogPasswordGenerator f = dialogPasswordGenerator_.builder().build();
        f.show(ft, "dialogPasswordGenerator");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement Callbacks because btnOK reports the updated item
        // through it; attaching anywhere else fails at once.
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        callBacks = (Callbacks)context;
    }

    private void SetupDialog(View v){
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.GeneratePassword);
        ViewUtils.setIconSpacing(toolbar);

        layLowerCase = v.findViewById(R.id.layLowerCase);
        layUpperCase = v.findViewById(R.id.layUpperCase);
        layNumbers = v.findViewById(R.id.layNumbers);
        laySymbols = v.findViewById(R.id.laySymbols);

        txtGeneratedPassword = v.findViewById(R.id.txtGeneratedPassword);
        txtLower = v.findViewById(R.id.txtLower);
        txtUpper = v.findViewById(R.id.txtUpper);
        txtNumber = v.findViewById(R.id.txtNumeric);
        txtSymbol = v.findViewById(R.id.txtSymbols);

        seekLower = v.findViewById(R.id.seekLower);
        seekUpper = v.findViewById(R.id.SeekUpper);
        seekNumber = v.findViewById(R.id.SeekNumeric);
        seekSymbol = v.findViewById(R.id.SeekSymbol);

        txtLower.setText(String.valueOf(ZenlerixApp.prefs.PassgenLowerCase().get()));
        seekLower.setProgress(ZenlerixApp.prefs.PassgenLowerCase().get());

        txtUpper.setText(String.valueOf(ZenlerixApp.prefs.PassgenUpperCase().get()));
        seekUpper.setProgress(ZenlerixApp.prefs.PassgenUpperCase().get());

        txtNumber.setText(String.valueOf(ZenlerixApp.prefs.PassgenNumbers().get()));
        seekNumber.setProgress(ZenlerixApp.prefs.PassgenNumbers().get());

        txtSymbol.setText(String.valueOf(ZenlerixApp.prefs.PassgenSymbols().get()));
        seekSymbol.setProgress(ZenlerixApp.prefs.PassgenSymbols().get());

        seekLower.setOnSeekBarChangeListener(this);
        seekUpper.setOnSeekBarChangeListener(this);
        seekNumber.setOnSeekBarChangeListener(this);
        seekSymbol.setOnSeekBarChangeListener(this);

        btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RevealDismiss();
            }
        });

        btnOk = v.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnOK();
            }
        });

        // Number fields keep only the digits row. Generate checks the visibility of laySymbols to
        // switch to digits only, so these rows must stay hidden together.
        if(keep.getSelectedItem().getType() == eFieldType.GENERAL_NUMBER){
            layUpperCase.setVisibility(View.GONE);
            layLowerCase.setVisibility(View.GONE);

            laySymbols.setVisibility(View.GONE);
        }

        txtGeneratedPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Generate();
            }
        });

        // Generated once on setup so the dialog opens showing a password.
        Generate();
    }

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

    private void btnOK(){
        // The item is saved and reselected before the callback so the host redraws it with its new
        // value; 1 is passed as viewId.
        keep.getSelectedItem().setValue(txtGeneratedPassword.getText().toString());
        keep.getSelectedItem().Save();
        keep.getSelectedItem().setSelected(true);

        callBacks.UpdateItem(keep.getSelectedItem(), 1);

        RevealDismiss();
    }

    /**
     * Every move is saved to preferences at once and triggers a new password, so the dialog
     * reopens with the last counts.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekLower:
                ZenlerixApp.prefs.PassgenLowerCase().put(progress);
                txtLower.setText(String.valueOf(progress));
                break;
            case R.id.SeekUpper:
                ZenlerixApp.prefs.PassgenUpperCase().put(progress);
                txtUpper.setText(String.valueOf(progress));
                break;
            case R.id.SeekNumeric:
                ZenlerixApp.prefs.PassgenNumbers().put(progress);
                txtNumber.setText(String.valueOf(progress));
                break;
            case R.id.SeekSymbol:
                ZenlerixApp.prefs.PassgenSymbols().put(progress);
                txtSymbol.setText(String.valueOf(progress));
                break;
        }

        Generate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Makes a password with exactly the configured number of each kind of character, placed in
     * random order. Example: 2 lower, 1 upper, 1 digit and 0 symbols gives 4 characters.
     */
    public void Generate(){
        StringBuilder mPassword = new StringBuilder();
        // SecureRandom is used because the output is a password.
        Random mRand = new SecureRandom();

        int numberOfLower = ZenlerixApp.prefs.PassgenLowerCase().get();
        int numberOfUpper = ZenlerixApp.prefs.PassgenUpperCase().get();
        int numberOfNumbers = ZenlerixApp.prefs.PassgenNumbers().get();
        int numberOfSymbols = ZenlerixApp.prefs.PassgenSymbols().get();

        String lower = ZenlerixApp.prefs.PassgenLowerChars().get();
        String upper = ZenlerixApp.prefs.PassgenUpperChars().get();
        String numbers = ZenlerixApp.prefs.PassgenNumberChars().get();
        String symbols = ZenlerixApp.prefs.PassgenSymbolChars().get();

        int passLength;

        // Digits-only mode: all other counts are forced to zero so the length equals the digit
        // count.
        if(laySymbols.getVisibility() == View.GONE){
            numberOfLower = 0;
            numberOfUpper = 0;
            numberOfSymbols = 0;
            passLength = numberOfNumbers;

            // An empty character set with a nonzero count could never be filled and would make the
            // loop below run forever, so generation stops with a message.
            if(numbers.length() == 0 && numberOfNumbers > 0){
                Utils.SnackBar(getView(), R.string.pgMissingChars);
                return;
            }
        } else {
            passLength = numberOfNumbers + numberOfLower + numberOfUpper + numberOfSymbols;

            if(lower.length() == 0 && numberOfLower > 0){
                Utils.SnackBar(getView(), R.string.pgMissingChars);
                return;
            }

            if(upper.length() == 0 && numberOfUpper > 0) {
                Utils.SnackBar(getView(), R.string.pgMissingChars);
                return;
            }

            if(numbers.length() == 0 && numberOfNumbers > 0) {
                Utils.SnackBar(getView(), R.string.pgMissingChars);
                return;
            }

            if(symbols.length() == 0 && numberOfSymbols > 0) {
                Utils.SnackBar(getView(), R.string.pgMissingChars);
                return;
            }
        }

        // Each pass picks a kind at random and appends one character only if that kind still has
        // some left. Passes on used-up kinds add nothing, so the loop ends exactly when every
        // count reaches zero. With all counts 0 it ends at once with an empty password.
        while(mPassword.length() != passLength){
            switch(mRand.nextInt(4)){
                // lower case
                case 0:{
                    if(numberOfLower > 0){
                        mPassword.append(getChar(mRand, lower));
                        numberOfLower--;
                    }
                    break;
                }
                // upper case
                case 1:{
                    if(numberOfUpper > 0){
                        mPassword.append(getChar(mRand, upper));
                        numberOfUpper--;
                    }
                    break;
                }
                // number
                case 2:{
                    if(numberOfNumbers > 0){
                        mPassword.append(getChar(mRand, numbers));
                        numberOfNumbers--;
                    }
                    break;
                }
                // symbol
                case 3:{
                    if(numberOfSymbols > 0){
                        mPassword.append(getChar(mRand, symbols));
                        numberOfSymbols--;
                    }
                    break;
                }
            }
        }

        txtGeneratedPassword.setText(mPassword.toString());
    }

    private String getChar(Random mRand, String s){
        // s must not be empty, since nextInt(0) throws; the checks in Generate make sure of this.
        int location = mRand.nextInt(s.length());
        return s.substring(location, location + 1);
    }

    /**
     * Lets the host activity refresh the item after the generated value is saved.
     */
    public interface Callbacks {
        void UpdateItem(SafeItem i, int viewId);
    }
}
