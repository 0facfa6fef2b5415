package uk.co.zenlerix.lockr.common.enums;

import android.app.Activity;

import uk.co.zenlerix.lockr.app.login.ui.ILoginListener;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordListener;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordLoginView;
import uk.co.zenlerix.lockr.app.login.ui.IPasswordView;
import uk.co.zenlerix.lockr.app.login.ui.PinPasswordLogin_;
import uk.co.zenlerix.lockr.app.login.ui.PinPassword_;
import uk.co.zenlerix.lockr.app.login.ui.TextPasswordLogin_;
import uk.co.zenlerix.lockr.app.login.ui.TextPassword_;

/**
 * Stored numeric codes are not in declaration order, so persist getValue, not ordinal.
 */
public enum  ePasswordType {
    TEXT(0),
    PIN(5),
    SUPERPIN(4),
    PATTERN(3),
    ;

    private int _value;

    ePasswordType(int Value) {
        _value = Value;
    }

    public int getValue(){
        return _value;
    }

    /**
     * Matches the decimal code as text, for example "5" gives PIN. Returns null for null or
     * unknown input, unlike fromInt.
     */
    public static ePasswordType fromString(String value){
        if(value != null)
            for(ePasswordType e : ePasswordType.values())
                if(value.equalsIgnoreCase(String.valueOf(e.getValue())))
                    return e;
        return null;
    }

    /**
     * Unknown codes fall back to TEXT rather than null.
     */
    public static ePasswordType fromInt(int value){
        for(ePasswordType e : ePasswordType.values()){
            if(e.getValue() == value) {
                return e;
            }
        }
        return ePasswordType.TEXT;
    }

    public IPasswordView getUI(Activity activity, IPasswordListener listener, String password){
        IPasswordView rtn;
        // Only PIN has its own view. SUPERPIN and PATTERN fall through to the text view.
        switch(ePasswordType.fromInt(this.getValue())){
            case PIN:
                rtn = PinPassword_.build(activity);
                rtn.setListener(listener, password);
                return rtn;
            default:
                rtn = TextPassword_.build(activity);
                rtn.setListener(listener, password);
                return rtn;
        }
    }

    /**
     * Same mapping as getUI. Here the password goes to build and the listener is set afterwards.
     */
    public IPasswordLoginView getLoginUI(Activity activity, ILoginListener listener, String password){
        IPasswordLoginView rtn;
        switch(ePasswordType.fromInt(this.getValue())){
            case PIN:
                rtn = PinPasswordLogin_.build(activity, password);
                rtn.setListener(listener);
                return rtn;
            default:
                rtn = TextPasswordLogin_.build(activity, password);
                rtn.setListener(listener);
                return rtn;
        }
    }
}
