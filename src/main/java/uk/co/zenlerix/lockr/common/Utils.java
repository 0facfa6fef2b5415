package uk.co.zenlerix.lockr.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

import uk.co.zenlerix.lockr.ZenlerixApp;
import uk.co.zenlerix.lockr.R;
import uk.co.zenlerix.lockr.app.dialogs.AlertDialog;
import uk.co.zenlerix.lockr.app.dialogs.DialogOptions;
import uk.co.zenlerix.lockr.app.login.ActivityLogin;

public class Utils {

    public static final int AUTOLOGOUT = 500;
    // The server base URL is a setting: the system property "lockr.baseUrl", by default the one written.
    public static String BaseUrl = System.getProperty("lockr.baseUrl", "http://downloads.example");
    public static final int WEARID = 501;

    public static void SnackBar(Activity context, @StringRes int res) {
        SnackBar(context.findViewById(android.R.id.content), res);
    }

    public static void SnackBar(Activity context, String s) {
        SnackBar(context.findViewById(android.R.id.content), s);
    }

    public static void SnackBar(Activity context, String s, int actionId, View.OnClickListener onClickListener) {
        SnackBar(context.findViewById(android.R.id.content), s, actionId, onClickListener);
    }

    public static Snackbar getSnackBar(View view, @StringRes int res){
        // Builds the snackbar without showing it; the caller must call show().
        final Snackbar snackbar = Snackbar.make(view, res, 3000);



        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setMaxLines(3);



        snackbarView.setBackgroundColor(getColorFromTheme(view.getContext(), R.attr.colorAccent));
        SdkHelper.setElevation(snackbar.getView(), 20);
        return snackbar;
    }

    public static void SnackBar(View view, @StringRes int res) {
        SnackBar(view, view.getContext().getString(res));
    }

    public static void SnackBar(View view,@StringRes int res, int actionId, View.OnClickListener onClickListener) {
        SnackBar(view,view.getContext().getString(res), actionId, onClickListener);
    }

    public static void SnackBar(View view,String s, int actionId, View.OnClickListener onClickListener) {
        final Snackbar snackbar = Snackbar.make(view, s, 5000);

        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setMaxLines(3);

        snackbarView.setBackgroundColor(getColorFromTheme(view.getContext(), R.attr.colorAccent));
        SdkHelper.setElevation(snackbar.getView(), 20);

        snackbar.setActionTextColor(getColorFromTheme(view.getContext(), R.attr.colorPrimaryDark));
        snackbar.setAction(actionId,onClickListener);
        snackbar.show();
    }

    public static void SnackBar(View view,String s) {
        final Snackbar snackbar = Snackbar.make(view, s, 3000);
        View snackbarView = snackbar.getView();
        TextView tv = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setMaxLines(3);

        snackbarView.setBackgroundColor(getColorFromTheme(view.getContext(), R.attr.colorAccent));
        SdkHelper.setElevation(snackbar.getView(), 20);
        snackbar.show();
    }

    // get color from theme
    public static int getColorFromTheme(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    public static void showKeyboard(final EditText edt) {
        if (edt == null) return;
        edt.postDelayed(new Runnable() {
            @Override
            public void run() {
                edt.requestFocus();
                InputMethodManager imgr = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    public static void hideKeyboard(final Context context, final View v) {
        if (v == null || context == null) return;

        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboard(final EditText edt) {
        if (edt == null) return;
        edt.post(new Runnable() {
            @Override
            public void run() {
                edt.clearFocus();
                InputMethodManager imgr = (InputMethodManager) edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(edt.getWindowToken(), 0);
            }
        });
    }

    public static void hideKeyboard(Activity context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void OpenCalendar(Activity activity, long time) {
        try {


            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            ContentUris.appendId(builder, time);
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Failure to start the target app shows a message on the view with id root instead of
            // crashing.
            SnackBar(activity.getWindow().getDecorView().findViewById(R.id.root), R.string.UnableToLaunchApp);
        }
    }
    public static void OpenBrowser(Activity activity, String link) {
        try {
            // add prefix
            if (!link.startsWith("http://") && !link.startsWith("https://"))
                link = "http://"+link;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ex) {
            SnackBar(activity.getWindow().getDecorView().findViewById(R.id.root), R.string.UnableToLaunchApp);
        }
    }

    public static void OpenDialer(Activity activity, final String number) {
        try {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("tel:" + number));
            activity.startActivity(i);
        } catch (Exception ex) {
            SnackBar(activity.getWindow().getDecorView().findViewById(R.id.root), R.string.UnableToLaunchApp);
        }
    }

    public static void OpenMailer(Activity activity, final String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("mailto:?to=" + email));

            // Wrapped in a chooser so the user picks the mail app each time.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (Exception ex) {
            SnackBar(activity.getWindow().getDecorView().findViewById(R.id.root), R.string.UnableToLaunchApp);
        }
    }

    public static void clearCache() {
        try {
            File dir = ZenlerixApp.getInstance().getCacheDir();
            if (dir != null && dir.isDirectory()) deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // dir.list() can return null on an I/O error, which would throw here; clearCache
            // catches that.
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                // Stops at the first child that cannot be deleted, leaving the rest and the
                // directory in place.
                if (!success) return false;
            }
        }
        // A plain file goes straight to delete(); a directory is deleted only once it is empty.
        return dir != null && dir.delete();
    }

    public static void Vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Pattern in ms: wait 0, then three 30 ms pulses separated by 10 ms gaps; -1 means
                // do not repeat.
                v.vibrate(VibrationEffect.createWaveform(new long[]{0, 30, 10, 30, 10, 30, 10}, -1));
            }
            else
            {
                v.vibrate(new long[]{0, 30, 10, 30, 10, 30, 10}, -1);
            }

        }
    }

    public static TransitionDrawable getTransitionDrawable(Context c, @DrawableRes int d1, @DrawableRes int d2, int duration){
       return getTransitionDrawable(ContextCompat.getDrawable(c,d1), ContextCompat.getDrawable(c,d2), duration);
    }

    public static TransitionDrawable getTransitionDrawable(Drawable d1, Drawable d2, int duration){
        Drawable []layers = new Drawable[2];
        layers[0] = d1;
        layers[1] = d2;

        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(duration);
        return transitionDrawable;
    }

    public static TransitionDrawable getTransitionDrawable(Context c, @DrawableRes int d1, @DrawableRes int d2){
        return getTransitionDrawable(ContextCompat.getDrawable(c,d1), ContextCompat.getDrawable(c,d2));
    }

    public static TransitionDrawable getTransitionDrawable(Drawable d1, Drawable d2){
        Drawable []layers = new Drawable[2];
        layers[0] = d1;
        layers[1] = d2;

        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(1000);
        return transitionDrawable;
    }

    public static void Logout(Activity context, String msg) {
        // A null activity is passed on as true so the login screen can be launched without an
        // activity; only a non-null activity is finished.
        ActivityLogin.Launch(context == null, msg);
        if (context != null)
            context.finish();
    }

    public static void Logout(Activity context, int msgid) {
        ActivityLogin.Launch(context == null, msgid);
        if (context != null)
            context.finish();
    }

    public static void CopyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {


            // Copies in 1 KB chunks. A failure is logged and rethrown as InstantiationError, and
            // the streams are closed either way.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new InstantiationError(e.getMessage());
        }
    }

    public static boolean isLandscape(){
        return ZenlerixApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void msgBox(AppCompatActivity activity, int title,int body,int positive){
        Utils.msgBox(activity,activity.getString(title),activity.getString(body),activity.getString(positive));
    }

    public static void msgBox(AppCompatActivity activity, String title,String body,String positive){
        DialogOptions dialogOptions = new DialogOptions(activity);
        dialogOptions.setCancelable(false);
        dialogOptions.setTitle(title);
        dialogOptions.setBody(body);
        dialogOptions.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog.showDialog(activity,dialogOptions,"dialog_box_title");
    }

    public static Calendar JsonDate(String jsonDate)
    {
        // Keeps the text between the first non-digits and ")", so "/Date(1500000000000+0100)/"
        // becomes "1500000000000+0100".
        String remove = jsonDate.replaceFirst("\\D+([^\\)]+).+", "$1");
        String[] data = remove.split("[\\-\\+]");
        long time = Long.parseLong(data[0]);
        // The offset digits are multiplied by 36000 ms, so "0100" (100) adds 3,600,000 ms, one
        // hour. Input with no offset has no data[1] and throws.
        int sign = Integer.valueOf(data[1]) * 36000;

        // Index 0 is skipped, so only a minus sign after the millisecond value makes the offset
        // negative.
        if (remove.indexOf("-") > 0) {
            sign *= -1;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time + sign);
        return cal;
    }

    public static void SetupAd(final AdView ad){
        if(ad == null) return;

        if(ZenlerixApp.billingHelper.isLicensePurchased()){
             ad.setVisibility(View.GONE);
             return;
        }

        // The ad request and listener are set up only once per view, so repeated calls do not
        // reload it.
        if(ad.getAdListener() == null) {
            ad.loadAd(new AdRequest.Builder().build());

            // show the ad, if it loads
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    ad.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    ad.setVisibility(View.VISIBLE);
                }
            });
        }

        // set to visible by default
        ad.setVisibility(View.VISIBLE);
    }


    public static void PrepareBugReport(Context context){
        try {
            // Dumps the current log buffer once and exits; the header values are fixed text.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";

            log.append("App: Lockrz").append("\n");
            log.append("Version Name: ").append("1.0.40").append("\n");
            log.append("Version Code: ").append(97).append("\n\n");
            log.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
            log.append("Begin Log Dump").append("\n\n\n");

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append("\n");
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);

        }catch (Exception ex){
            ex.printStackTrace();
            ZenlerixApp.getInstance().Toast(R.string.Error);
        }
    }

    public static boolean hasLogPermission(Context ctx){
        return ctx.checkCallingOrSelfPermission("android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    public static Animator getCircularReveal(View view)
    {
        // Circular reveal needs API 21; callers must handle null on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        int cx = view.getMeasuredWidth()/2;
        int cy = view.getMeasuredHeight()/2;
        int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
        return ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void CircularReveal(final View view, int duration, Animator.AnimatorListener animatorListener) {
        try {
            int cx = (view.getMeasuredWidth() / 2);
            int cy = (view.getMeasuredHeight() / 2);
            int finalRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
            // Hidden before the animator is built and shown just before it starts, so the view
            // does not flash fully drawn first. Any failure still leaves it visible.
            view.setVisibility(View.INVISIBLE);
            final Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            mCircularReveal.setDuration(duration);
            if (animatorListener != null) mCircularReveal.addListener(animatorListener);
            view.setVisibility(View.VISIBLE);
            mCircularReveal.start();
        } catch (Exception ex) {
            view.setVisibility(View.VISIBLE);
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void CircularHide(final View view, int duration, Animator.AnimatorListener animatorListener) {
        try {
            int cx = view.getWidth() / 2;
            int cy = view.getHeight() / 2;
            // Starts from the distance from the centre to a corner, so the whole view is covered;
            // for 200x100 that is hypot(100, 50) ≈ 111.8.
            float initialRadius = (float) Math.hypot(cx, cy);
            final Animator mCircularReveal = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
            mCircularReveal.setDuration(duration);
            mCircularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            if (animatorListener != null) mCircularReveal.addListener(animatorListener);
            mCircularReveal.start();
        } catch (Exception ex) {
            view.setVisibility(View.GONE);
            ex.printStackTrace();
        }
    }

    public static void TintMenu(Menu menu, @ColorRes int color){
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            Drawable drawable = item.getIcon();
            // A menu item with no icon makes wrap throw. The colour resource is resolved to its
            // value for setTint.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(ZenlerixApp.getInstance(), color));
            item.setIcon(drawable);
        }
    }

    public static void SetTimeout(Context context, boolean isTempTimeout, String TAG){
        // Same request code and intent as UnsetTimeOut, so the PendingIntents match.
        // FLAG_UPDATE_CURRENT plus the matching intent means setting again replaces the pending
        // alarm instead of adding one.
        PendingIntent timeoutIntent = PendingIntent.getBroadcast(context, AUTOLOGOUT, new Intent(ZenlerixApp.getInstance(), TimeOutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        int timeoutSeconds = ZenlerixApp.prefs.GracePeriod().get();

        // Values above 5000 are taken as milliseconds: 30000 becomes 30 seconds.
        if (timeoutSeconds > 5000)
            timeoutSeconds = timeoutSeconds / 1000;

        // A temporary timeout overrides the preference with 10 minutes.
        if (isTempTimeout)
            timeoutSeconds = 600;

        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, timeoutSeconds);

        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SdkHelper.SetAlarm(m, AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), timeoutIntent);

        Log.v(TAG, "Timeout Set "  +timeoutSeconds);
    }

    public static void UnsetTimeOut(Context context, String TAG) {
        // Clear Timers and Remove on Log Out
        PendingIntent timeoutIntent = PendingIntent.getBroadcast(context, AUTOLOGOUT, new Intent(ZenlerixApp.getInstance(), TimeOutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        m.cancel(timeoutIntent);

        Log.v(TAG, "Timeout UnSet");
    }
}
