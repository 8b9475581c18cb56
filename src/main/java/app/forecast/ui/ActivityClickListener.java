/*
 * Click handler for the activity's views, with one integer chosen at construction selecting the
 * behavior. Codes 0, 3 and every other unlisted value open fixed web pages outside the app through
 * openExternal, code 1 acknowledges the startup notice, and code 2 retries a failed load. The
 * notice branch ties several pieces of MainActivity state together: it schedules a flash on the
 * boot animation, records the acknowledgement in preferences, appends to the status text, forwards
 * the acknowledgement to the page when content is ready, and then lets the activity decide whether
 * the splash can close.
 */
package app.forecast.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import dev.cloudyday.surfaceforecast.BootView;
import dev.cloudyday.surfaceforecast.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActivityClickListener(MainActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                int index = MainActivity.DEFAULT_INDEX;
                Uri uri = Uri.parse("https://surfaceforecast.example/scanner");
                // Uri.parse is a platform call; this check throws at once if it ever returned
                // null, before the activity gets the value.
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                activity.openExternal(uri);
                return;
            }
            case 1: {
                int index = MainActivity.DEFAULT_INDEX;
                // The framework passes the clicked view; checkNotNull throws if it is null before
                // haptics use it.
                Intrinsics.checkNotNull(view);
                MainActivity.hapticFeedback(activity, view, 4);
                
                BootView bootView = activity.bootView;
                if (bootView != null) {
                    // Converts nanoseconds since the animation started into milliseconds and adds
                    // 160, so the flash lands 160 ms from now on the animation's own clock; e.g.
                    // 2,500,000,000 ns elapsed gives 2500 + 160 = 2660.
                    bootView.nextFlashAt = ((System.nanoTime() - bootView.startNanos) / 1000000) + 160;
                    bootView.invalidate();
                    
                    // Stores which notice version was accepted and when; apply commits in the
                    // background instead of blocking the click.
                    activity.getPrefs().edit()
                            .putString("notice_version", "splash-v1-2026-11-15")
                            .putLong("notice_ack_at", System.currentTimeMillis())
                            .apply();
                    
                    // Disabling the button keeps a second tap from repeating the acknowledgement
                    // and rewriting the stored time.
                    view.setEnabled(false);
                    
                    TextView term = activity.statusText;
                    if (term != null) {
                        term.append("\n> NOTICE ACKNOWLEDGED .... OK\n> SYNCING FORECAST GRID ...");
                        // When the page is not ready yet, no script is sent; only the status text
                        // and the splash check run.
                        if (activity.contentReady) {
                            WebView web = activity.webView;
                            if (web != null) {
                                web.evaluateJavascript(ForecastCard.buildAckScript(), null);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("web");
                                throw null;
                            }
                        }
                        // Runs whether or not the script was sent, so the splash decision happens
                        // after every acknowledgement.
                        activity.maybeDismissSplash();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("term");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bootFx");
                    throw null;
                }
                return;
            }
            case 2: {
                int index = MainActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNull(view);
                MainActivity.hapticFeedback(activity, view, 6);
                // The failure flag is reset before the reload starts, so the reload runs in a
                // not-failed state.
                activity.loadFailed = false;
                View offline = activity.overlayView;
                if (offline != null) {
                    // 8 is View.GONE, so the overlay also stops taking layout space.
                    offline.setVisibility(8);
                    WebView web = activity.webView;
                    if (web != null) {
                        web.reload();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("offline");
                    throw null;
                }
                return;
            }
            case 3: {
                int index = MainActivity.DEFAULT_INDEX;
                Uri uri = Uri.parse("https://surfaceforecast.example/terms");
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                activity.openExternal(uri);
                return;
            }
            default: {
                int index = MainActivity.DEFAULT_INDEX;
                Uri uri = Uri.parse("https://surfaceforecast.example/privacy");
                Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
                activity.openExternal(uri);
                return;
            }
        }
    }
}
