package uk.co.zenlerix.lockr.common;

import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.widget.EditText;

/**
 * Key listener for number and phone fields: digits and the usual phone symbols only, with the
 * phone keypad as soft keyboard.
 */
public class numKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '+', '-', '*', '#', '(', ')', ' ', '.', ',', '/'
    };

    /**
     * The field the listener is set on (dialogEditField); the keypad only applies to it.
     */
    public numKeyListener(EditText editText) {
        super();
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
