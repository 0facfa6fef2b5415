package uk.co.zenlerix.lockr.common;

import com.crashlytics.android.Crashlytics;

/**
 * Logging wrapper that forwards to Crashlytics at the matching Android log level. Failures while
 * logging are swallowed so that logging never crashes the caller.
 */
public class Log {
    public static void d(String tag, String message){
        try{
            Crashlytics.log(android.util.Log.DEBUG, tag, message);
        }
        catch (Exception e){
            // just in case something goes wrong
        }
    }

    public static void i(String tag, String message){
        try{
            Crashlytics.log(android.util.Log.INFO, tag, message);
        }
        catch (Exception e){
            // just in case something goes wrong
        }
    }

    public static void e(String tag, String message){
        try{
            Crashlytics.log(android.util.Log.ERROR, tag, message);
        }
        catch (Exception e){
            // just in case something goes wrong
        }
    }

    /**
     * The exception argument is accepted but not sent; only the message is logged.
     */
    public static void e(String tag, String message, Exception e){
        try{
            Crashlytics.log(android.util.Log.ERROR, tag, message);
        }
        catch (Exception ex){
            // just in case something goes wrong
        }
    }

    public static void v(String tag, String message){
        try{
            Crashlytics.log(android.util.Log.VERBOSE, tag, message);
        }
        catch (Exception e){
            // just in case something goes wrong
        }
    }

    public static void w(String tag, String message){
        try{
            Crashlytics.log(android.util.Log.WARN, tag, message);
        }
        catch (Exception e){
            // just in case something goes wrong
        }
    }

}
