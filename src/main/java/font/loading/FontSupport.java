/*
 * Holds two four-byte key constants and a shared same-thread executor, and delegates profile
 * writing to ProfileInstaller.
 */
package font.loading;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import executors.LocaleExecutor;

import java.util.concurrent.Executor;

/** The profile key tables per API range, and the sync that hands on to androidx.profileinstaller. */
public final class FontSupport {
    /** Profile version "010\0", for API 28 to 30. */
    public static final byte[] KEYS_API_28_30 = {'0', '1', '0', 0};
    /** Profile version "015\0", for API 31 to 34. */
    public static final byte[] KEYS_API_31_34 = {'0', '1', '5', 0};

    public static final LocaleExecutor executor = new LocaleExecutor();

    /** Writes the app's profile through ProfileInstaller, which itself skips a profile already written. */
    public static void syncLocales(Context context, ProfileInstaller.DiagnosticsCallback callback,
                                   Executor executor, boolean force) {
        // writeProfile receives context, executor and callback, in an order that differs from this
        // method's parameters. The executor passed in decides which thread does the write, and the
        // callback gets its diagnostic and result codes.
        ProfileInstaller.writeProfile(context, executor, callback);
    }
}
