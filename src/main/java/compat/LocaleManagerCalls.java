package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

/** Calls on the "locale" system service (android.app.LocaleManager, API 33). */
public final class LocaleManagerCalls {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
