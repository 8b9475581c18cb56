/*
 * Process-wide static state shared by every locale delegate: a weakly held registry, the stored
 * locale list and a sync flag.
 */
package compat;

import containers.IndexIterator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import locale.LocaleListWrapper;

/** The app's live locale delegates, the locales stored for them, and whether the sync ran. */
public abstract class LocaleDelegate {
    public static final ArrayList<WeakReference<LocaleDelegate>> activeDelegates = new ArrayList<WeakReference<LocaleDelegate>>() {
        @Override
        public Iterator<WeakReference<LocaleDelegate>> iterator() {
            // Index-based iteration lets a delegate be added while the list is being walked,
            // without ConcurrentModificationException.
            return new IndexIterator<>(this);
        }
    };
    public static LocaleListWrapper storedLocales;
    public static boolean syncChecked;
}
