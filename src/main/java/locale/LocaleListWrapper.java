/*
 * Holder around PlatformLocales. EMPTY is one shared instance, built once from the platform's
 * empty LocaleList.
 */
package locale;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public static final LocaleListWrapper EMPTY = new LocaleListWrapper(new PlatformLocales(LocaleList.getEmptyLocaleList()));

    public final PlatformLocales impl;

    public LocaleListWrapper(PlatformLocales impl) {
        this.impl = impl;
    }
}
