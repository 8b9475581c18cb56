/*
 * A deferred callback storing a target, a payload and an action code, casting both to what the
 * chosen branch needs only when invoked. Codes 0 to 2 expect a MainActivity with a Function0, a
 * CompoundButton or a URL string; the rest expect a WebView with a Uri or a string. A mismatched
 * pairing fails only at invoke time, with a ClassCastException.
 */
package app.forecast.ui;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CompoundButton;

import dev.cloudyday.surfaceforecast.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredAction implements Function0 {
    public final int action;
    public final Object payload;
    public final KeyEvent.Callback target;

    public DeferredAction(KeyEvent.Callback callback, Object obj, int i) {
        this.action = i;
        this.target = callback;
        this.payload = obj;
    }

    @Override 
    public final Object invoke() {
        Object obj = this.payload;
        KeyEvent.Callback callback = this.target;
        switch (this.action) {
            // unlocked is set before the wrapped function runs, so that function already sees the
            // activity as unlocked.
            case 0:
                ((MainActivity) callback).unlocked = true;
                ((Function0) obj).invoke();
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity = (MainActivity) callback;
                int index = MainActivity.DEFAULT_INDEX;
                // The lock preference is turned off and the switch unchecked together so the
                // setting and the UI agree.
                mainActivity.getPrefs().edit().putBoolean("app_lock", false).apply();
                ((CompoundButton) obj).setChecked(false);
                return Unit.INSTANCE;
            case 2:
                WebView webView = ((MainActivity) callback).webView;
                if (webView != null) {
                    webView.loadUrl((String) obj);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            case 3:
                String uri = ((Uri) obj).toString();
                ((WebView) callback).loadUrl(uri);
                return Unit.INSTANCE;
            // Every code from 4 up, and any negative code, loads the payload as a string.
            default:
                ((WebView) callback).loadUrl((String) obj);
                return Unit.INSTANCE;
        }
    }
}
