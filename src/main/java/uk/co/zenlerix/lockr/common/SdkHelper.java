package uk.co.zenlerix.lockr.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class SdkHelper {

    /**
     * setImageAlpha exists from Jelly Bean on; older releases fall back to setAlpha.
     */
    public static void SetImageAlpha(ImageView imageView, int alpha){
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            imageView.setAlpha(alpha);
        else
            imageView.setImageAlpha(alpha);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setElevation(View view, int elevation){
        // Elevation exists only from Lollipop on; on older releases the call does nothing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            return;

        view.setElevation(elevation);
    }

    public static void SetBackground(ViewGroup view, Drawable drawable){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(drawable);
        else
            view.setBackground(drawable);
    }

    /**
     * From KitKat on, set() may be deferred by the system, so setExact keeps the same timing as
     * older releases.
     */
    public static void SetAlarm(AlarmManager am, int alarm, long timer, PendingIntent pendingIntent){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            am.set(alarm, timer, pendingIntent);
        else
            am.setExact(alarm, timer, pendingIntent);
    }


}
