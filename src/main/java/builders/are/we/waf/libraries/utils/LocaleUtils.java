/*
 * Reads the locale of a Context's configuration and builds a Context whose resources use a chosen
 * language, choosing the platform call that exists on the running API level.
 * adjustLanguageToBaseContext resolves the language text to a Locale. On API 17 and up it returns
 * a new configuration context; on older devices it updates the existing Resources and returns the
 * same context. Callers therefore have to use the returned Context.
 */
package builders.are.we.waf.libraries.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /**
     * From Android N the configuration holds a list of locales, and the first entry is the primary
     * one.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getLocaleN(context);
        } else {
            return getLocaleLegacy(context);
        }
    }

    private static Locale getLocaleLegacy(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleN(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Null or "default" falls back to the JVM default locale; any other value becomes a Locale
     * with only a language and no country.
     */
    public static Locale getLocaleByLanguage(String language) {
        if (language == null || language.equals("default")) {
            return Locale.getDefault();
        }

        return new Locale(language);
    }

    @SuppressWarnings("deprecation")
    private static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context updateContextConfiguration(Context context, Configuration config, Locale locale) {
        setSystemLocale(config, locale);

        return context.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    private static Context updateContextConfigurationLegacy(Context context, Configuration config, Locale locale) {
        setSystemLocaleLegacy(config, locale);

        Resources resources = context.getResources();

        resources.updateConfiguration(config, resources.getDisplayMetrics());

        return context;
    }

    public static Context adjustLanguageToBaseContext(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        Locale locale = getLocaleByLanguage(language);

        // createConfigurationContext needs API 17; on older devices the deprecated
        // updateConfiguration changes the resources the given context already uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return updateContextConfiguration(context, config, locale);
        } else {
            return updateContextConfigurationLegacy(context, config, locale);
        }
    }
}
