package uk.co.zenlerix.utils;

import android.app.Activity;

public class AndroidDatabaseManager extends Activity {
  
    /**
     * The class declares only this tag; all behaviour comes from Activity.
     */
    private static final String TAG = "AndroidDatabaseManager";
}
