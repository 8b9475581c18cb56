/*
 * Biometric-prompt callback that ties one App Lock request to one Function0. Both outcomes give
 * haptic feedback on MainActivity's WebView, and only success runs the stored action. Both paths
 * need the activity's webView to be set; when it is not, Kotlin's Intrinsics helper throws before
 * any feedback or message.
 */
package app.forecast.ui;

import android.webkit.WebView;

import androidx.biometric.BiometricPrompt;

import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the deferred action on success. Failure shows the lock message and leaves the action unrun.
 */
public final class OnUnlockSuccessCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final Function0 callback;

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        Intrinsics.checkNotNullParameter(errString, "msg");
        MainActivity mainActivity = activity;
        WebView webView = mainActivity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        MainActivity.hapticFeedback(mainActivity, webView, 2);
        mainActivity.showSnackbar("Locked: ".concat(String.valueOf(errString)));
        // The field is read again rather than reusing the earlier local. The tab selection is
        // taken from the URL still loaded, because the deferred action never ran and so the page
        // did not change.
        WebView currentWebView = mainActivity.webView;
        if (currentWebView != null) {
            MainActivity.selectNavItem(mainActivity, currentWebView.getUrl());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        MainActivity mainActivity = activity;
        WebView webView = mainActivity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        MainActivity.hapticFeedback(mainActivity, webView, 4);
        // The action runs after the haptic, on the same callback thread. What it does, such as
        // saving a setting or loading a page, depends entirely on the Function0 passed in.
        callback.invoke();
    }

    public OnUnlockSuccessCallback(MainActivity mainActivity, Function0 callback) {
        this.activity = mainActivity;
        this.callback = callback;
    }
}
