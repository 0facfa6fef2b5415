package uk.co.zenlerix.lockr.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import uk.co.zenlerix.lockr.ZenlerixApp;

public class ViewUtils {

    private final static int[] EMPTY_STATE = new int[] {};

    public static int getStatusBarHeight(Context context) {

        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hitTest(View view, int x, int y) {
        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        int left = view.getLeft() + tx;
        int right = view.getRight() + tx;
        int top = view.getTop() + ty;
        int bottom = view.getBottom() + ty;

        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public static void clearState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }

    public static boolean isViewOverlapping(View firstView, View secondView) {
        final int[] firstPosition = new int[2];
        final int[] secondPosition = new int[2];

        firstView.measure(0, 0);
        firstView.getLocationOnScreen(firstPosition);
        secondView.getLocationOnScreen(secondPosition);
        int firstViewWidth = firstView.getMeasuredWidth() + firstPosition[0];
        return (firstViewWidth >= secondPosition[0]) && (firstViewWidth != 0) && (secondPosition[0] != 0);
    }

    public static void setIconSpacing(Toolbar toolbar) {
        toolbar.setContentInsetsAbsolute(5, 5); // change the distance between the icon and the toolbar
        int childCount = toolbar.getChildCount();
        int px = dpToPx(10);
        for (int i = 0; i < childCount; i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof ImageView) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) ((ImageView) view).getLayoutParams();
                lp.setMargins(px, 0, px, 0); // give the first ImageView child horizontal margins
                break;
            }
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dip) {

        return (int) (dip * getDensity(ZenlerixApp.getInstance()) + 0.5f);
    }

    public static int pxToDip(int px) {
        return (int) (px / getDensity(ZenlerixApp.getInstance()) + 0.5f);
    }


    public static void AnimateToolbar(Toolbar toolbar)
    {
        int faster = 500;
        int slower = 1000;
        int animationDelay = faster;

        int iAnimateIndex = 1;

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);

            if (v instanceof ImageButton) {
                //Slide from Left for ImageButton
                v.setTranslationX(-300);
                v.setAlpha(0f);
                v.animate().setStartDelay(faster).setDuration(slower).translationX(0).alpha(1f).setInterpolator(new OvershootInterpolator());
            } else {
                //Slide from Top For others (top is negative)
                v.setTranslationY(-300);
                v.setAlpha(0f);
                v.animate().setStartDelay(animationDelay * iAnimateIndex).setDuration(slower).translationY(0).alpha(1f).setInterpolator(
                        new DecelerateInterpolator());
                iAnimateIndex++;
            }
        }
    }
}
