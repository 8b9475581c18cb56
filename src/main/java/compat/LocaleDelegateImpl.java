/*
 * Delegate bound to one Context. Its constructor registers it only weakly, so the shared list
 * alone does not keep it alive.
 */
package compat;

import android.content.Context;

import java.lang.ref.WeakReference;

/** A delegate for one context; it joins the active delegates when made. */
public final class LocaleDelegateImpl extends LocaleDelegate {
    public final Context context;

    public LocaleDelegateImpl(Context context) {
        this.context = context;
        activeDelegates.add(new WeakReference<>(this));
    }
}
