/*
 * Mirrors the WebView's load progress, 0 to 100, onto the activity's linear progress indicator,
 * animating each change; it throws if the indicator has not been set.
 */
package app.forecast.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressChromeClient extends WebChromeClient {
    public final MainActivity activity;
    @Override
    public final void onProgressChanged(WebView webView, int i) {
        Intrinsics.checkNotNullParameter(webView, "view");
        LinearProgressIndicator linearProgressIndicator = activity.progressBar;
        if (linearProgressIndicator != null) {
            // PageWebViewClient shows and hides this bar; this class only moves its value.
            linearProgressIndicator.setProgressCompat(i, true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
    }
    public ProgressChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
