package uk.co.zenlerix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import uk.co.zenlerix.lockr.ZenlerixApp;

/**
 * Wraps an activity's base context with the manually chosen language when automatic language is
 * off. The stored code may be "en_GB" (the pref default) or "en-GB" (what fragLanguage stores);
 * both give language "en", country "GB".
 */
public class LocaleHelper {

    public static Context onAttach(Context base) {
        if (ZenlerixApp.prefs.AutoLang().get()) {
            return base;
        }
        Locale locale = getLocale(ZenlerixApp.prefs.ManualLanguage().get());
        if (locale == null) {
            return base;
        }
        return setLocale(base, locale);
    }

    private static Locale getLocale(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        String[] parts = code.trim().split("[-_]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    @SuppressWarnings("deprecation")
    private static Context setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
