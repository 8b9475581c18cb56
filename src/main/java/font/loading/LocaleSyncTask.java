/*
 * Runs one of three locale jobs chosen by mode. Mode 0 only moves the work onto a private
 * single-thread pool by submitting a mode-1 copy of itself. Mode 1 calls FontSupport.syncLocales
 * with a new callback and the shared FontSupport.executor. Every other mode does its work only on
 * API 33 and later, and only while the metadata holder service is not marked enabled. Once that
 * work is done it enables that component, so later runs skip it. Every mode other than 0 and 1
 * ends by setting LocaleDelegate.syncChecked.
 */
package font.loading;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import compat.LocaleDelegate;
import compat.LocaleDelegateImpl;
import compat.LocaleListCalls;
import compat.LocaleManagerCalls;

import executors.LocaleExecutor;

import locale.LocaleListWrapper;
import locale.PlatformLocales;

import storage.LocaleStorage;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Depending on the mode, hands the locale sync over to a single worker thread, runs the locale sync,
 * or once passes the stored app locales to the system and enables the locales metadata service.
 */
public final class LocaleSyncTask implements Runnable {
	public final int mode;
    public final Context context;

    public LocaleSyncTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The pool has zero core threads, at most one thread, zero keep-alive and an
                // unbounded queue, so one worker runs the task and then ends once idle.
                Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                // The copy shares this context; only the mode changes.
                executor.execute(new LocaleSyncTask(this.context, 1));
                return;
            case 1:
                LocaleSyncCallback callback = new LocaleSyncCallback();
                LocaleExecutor localeExecutor = FontSupport.executor;
                FontSupport.syncLocales(this.context, callback, localeExecutor, false);
                return;
            default:
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // 1 is COMPONENT_ENABLED_STATE_ENABLED, so this block runs when the component
                    // is in its default or disabled state.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleListWrapper localeList;
                        localeLookup: {
                            if (sdkInt >= 33) {
                                // Cleared weak references and delegates without a context are
                                // skipped.
                                Iterator it = LocaleDelegate.activeDelegates.iterator();
                                while (true) {
                                    Object systemService;
                                    if (it.hasNext()) {
                                        LocaleDelegate localeDelegate = (LocaleDelegate) ((WeakReference) it.next()).get();
                                        if (localeDelegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((LocaleDelegateImpl) localeDelegate).context;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    // Only the first delegate with a context is asked for the locales
                                    if (systemService != null) {
                                        LocaleList appLocales = LocaleManagerCalls.getApplicationLocales(systemService);
                                        localeList = new LocaleListWrapper(new PlatformLocales(appLocales));
                                        break localeLookup;
                                    }
                                    // The loop ends here with no list when delegates run out, or
                                    // when the first delegate with a context has no locale
                                    // service; both cases fall back to EMPTY.
                                    break;
                                }
                                localeList = LocaleListWrapper.EMPTY;
                            } else {
                                localeList = LocaleDelegate.storedLocales;
                                if (localeList == null) {
                                    localeList = LocaleListWrapper.EMPTY;
                                }
                            }
                        }
                        // Stored tags are pushed to the system only when the system's app locale
                        // list is empty, so an existing system-level choice is kept.
                        if (localeList.impl.list.isEmpty()) {
                            String tags = LocaleStorage.readLocales(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                // The tag string from LocaleStorage.readLocales is parsed with
                                // forLanguageTags before it is set as the app locales.
                                LocaleManagerCalls.setApplicationLocales(systemService, LocaleListCalls.forLanguageTags(tags));
                            }
                        }
                        // State 1 enables the component, and flag 1 is DONT_KILL_APP, so the app
                        // keeps running. Because the component is then enabled, the check above
                        // stops later runs from repeating this block.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // This flag is set even below API 33, and also when the component was already
                // enabled.
                LocaleDelegate.syncChecked = true;
                return;
        }
    }
}
