package uk.co.zenlerix.lockr.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;

/**
 * Window-less trampoline for notification actions. FUNC 1000 with CancelNotification is the
 * "Dismiss" action of the card sent to Android Wear: it removes that notification (id 501).
 * It always finishes at once.
 */
@SuppressLint("Registered")
@EActivity
public class ActivityFunctions extends Activity {

    /** Extra key: true to cancel the notification. */
    public static final String CancelNotification = "CancelNotification";
    /** FUNC value of the Wear card's Dismiss action. */
    public static final int FUNC_DISMISS_WEAR = 1000;

    @Extra("FUNC")
    int func;

    @Extra(CancelNotification)
    boolean cancelNotification;

    @SystemService
    NotificationManager notif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (func == FUNC_DISMISS_WEAR && cancelNotification && notif != null)
            notif.cancel(Utils.WEARID);

        finish();
    }
}
