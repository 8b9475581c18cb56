package app.forecast.ui;

import android.webkit.WebView;

import dev.cloudyday.surfaceforecast.MainActivity;

/**
 * Runs the deferred action on success. Failure shows the lock message and leaves the action unrun.
 */
public final class BiometricCallback extends U.d_2 {
    public final MainActivity activity;
    public final d1.a_2 callback;

    @Override
    public final void F(CharSequence charSequence) {
        e1.d_2.e(charSequence, "msg");
        MainActivity mainActivity = activity;
        WebView webView = mainActivity.webView;
        if (webView == null) {
            e1.d_2.g("web");
            throw null;
        }
        MainActivity.hapticFeedback(mainActivity, webView, 2);
        mainActivity.showSnackbar("Locked: ".concat(String.valueOf(charSequence)));
        WebView currentWebView = mainActivity.webView;
        if (currentWebView != null) {
            MainActivity.selectNavItem(mainActivity, currentWebView.getUrl());
        } else {
            e1.d_2.g("web");
            throw null;
        }
    }

    @Override
    public final void G(androidx.biometric.r_2 result) {
        e1.d_2.e(result, "result");
        MainActivity mainActivity = activity;
        WebView webView = mainActivity.webView;
        if (webView == null) {
            e1.d_2.g("web");
            throw null;
        }
        MainActivity.hapticFeedback(mainActivity, webView, 4);
        callback.a();
    }

    public BiometricCallback(MainActivity mainActivity, d1.a_2 callback) {
        this.activity = mainActivity;
        this.callback = callback;
    }
}
