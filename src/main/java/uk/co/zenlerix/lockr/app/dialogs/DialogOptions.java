package uk.co.zenlerix.lockr.app.dialogs;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Mutable holder for an alert's text, icon, buttons and behaviour; int overloads resolve resources
 * immediately through the context.
 */
public class DialogOptions {

    private String Title;
    private String Body;
    private String PositiveButtonText;
    private String NegativeButtonText;
    private String NeutralButtonText;
    private Drawable icon;
    private OnClickListener PositiveHandler;
    private OnClickListener NegativeHandler;
    private OnClickListener NeutralHandler;

    private boolean Cancelable = false;
    private boolean CancelableOnTouchOutside = false;

    /**
     * -1 means no custom layout; dialogs test for a value of 0 or more.
     */
    private int CustomView = -1;
    private View currentCustomView;

    /**
     * Used for resource lookup and inflation, so it must be valid until the dialog is built.
     */
    private Context c;

    public DialogOptions(Context c) {
        this.c = c;
    }

    public void setCustomView(@LayoutRes int layoutInt) {
        CustomView = layoutInt;
    }

    public int getCustomView() {
        return CustomView;
    }

    /**
     * Inflates a new view on every call and records it so callers can find views in the layout
     * currently shown.
     */
    public View getInflatedView() {
        currentCustomView = LayoutInflater.from(c).inflate(CustomView, null);
        return currentCustomView;
    }

    /**
     * Null until getInflatedView has been called.
     */
    public View getCurrentCustomView() {
        return currentCustomView;
    }

    public void setCancelable(boolean cancelable) {
        Cancelable = cancelable;
    }

    public boolean isCancelableOnTouchOutside() {
        return CancelableOnTouchOutside;
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        this.CancelableOnTouchOutside = cancelable;
    }

    public boolean getCancelable() {
        return Cancelable;
    }

    public void setTitle(int id) {
        Title = c.getString(id);
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int id) {
        icon = ContextCompat.getDrawable(c, id);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(int id) {
        this.Body = c.getString(id);
    }

    public void setBody(String text){
        this.Body = text;
    }

    public String getPositiveButtonText() {
        return PositiveButtonText;
    }

    public OnClickListener getPositiveHandler() {
        return PositiveHandler;
    }

    /**
     * A button is shown only when its handler is non-null, so a null listener hides it whatever
     * the text.
     */
    public void setPositiveButton(int id, OnClickListener onClickListener) {
        PositiveButtonText = c.getString(id);
        PositiveHandler = onClickListener;
    }

    public void setNeutralButton(int id, OnClickListener onClickListener) {
        NeutralButtonText = c.getString(id);
        NeutralHandler = onClickListener;
    }

    public void setNegativeButton(int id, OnClickListener onClickListener) {
        NegativeButtonText = c.getString(id);
        NegativeHandler = onClickListener;
    }

    public void setPositiveButton(String text, OnClickListener onClickListener) {
        PositiveButtonText = text;
        PositiveHandler = onClickListener;
    }

    public void setNeutralButton(String text, OnClickListener onClickListener) {
        NeutralButtonText = text;
        NeutralHandler = onClickListener;
    }

    public void setNegativeButton(String text, OnClickListener onClickListener) {
        NegativeButtonText = text;
        NegativeHandler = onClickListener;
    }

    public String getNeutralButtonText() {
        return NeutralButtonText;
    }

    public OnClickListener getNeutralHandler() {
        return NeutralHandler;
    }

    public String getNegativeButtonText() {
        return NegativeButtonText;
    }

    public OnClickListener getNegativeHandler() {
        return NegativeHandler;
    }

}
