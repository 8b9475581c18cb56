/*
 * Forwards getting and setting the app's locales to a LocaleManager that is passed in as a plain
 * Object.
 */
package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

/** Calls on the "locale" system service (android.app.LocaleManager, API 33). */
public final class LocaleManagerCalls {
    public static LocaleList getApplicationLocales(Object manager) {
        // Any object other than a LocaleManager fails here with ClassCastException.
        return ((LocaleManager) manager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object manager, LocaleList locales) {
        ((LocaleManager) manager).setApplicationLocales(locales);
    }
}
