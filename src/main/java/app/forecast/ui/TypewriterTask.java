/*
 * Types a status message into the splash terminal text one slice at a time, reposting itself on
 * the main handler every 24 ms until the text is complete. When done it marks the splash as shown
 * and either asks to dismiss it, if the splash version is current, or animates the tagline in.
 */
package app.forecast.ui;

import android.view.View;
import android.widget.TextView;

import dev.cloudyday.surfaceforecast.MainActivity;
import dev.cloudyday.surfaceforecast.R;
import kotlin.jvm.internal.Intrinsics;

public final class TypewriterTask implements Runnable {
    public final long startTime;
    public final String text;
    public final long duration;
    public final MainActivity activity;
    public TypewriterTask(long startTime, String text, long duration, MainActivity mainActivity) {
        this.startTime = startTime;
        this.text = text;
        this.duration = duration;
        this.activity = mainActivity;
    }
    @Override
    public final void run() {
        // Number of characters to reveal for the elapsed time
        int visibleChars = (int) (((System.currentTimeMillis() - startTime) * text.length()) / duration);
        String text = this.text;
        MainActivity mainActivity = activity;
        if (visibleChars >= text.length()) {
            TextView view = mainActivity.statusText;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("term");
                throw null;
            }
            view.setText(text);
            mainActivity.splashShown = true;
            if (mainActivity.isSplashVersionCurrent()) {
                mainActivity.maybeDismissSplash();
                return;
            }
            View tagline = mainActivity.findViewById(R.id.tagline);
            tagline.setVisibility(View.VISIBLE);
            tagline.setTranslationY(40.0f);
            tagline.setRotationX(12.0f);
            // The tagline starts 40 px low and tilted 12 degrees, then settles upright while
            // fading in over 520 ms.
            tagline.animate().alpha(1.0f).translationY(0.0f).rotationX(0.0f).setDuration(520).start();
            return;
        }
        TextView termView = mainActivity.statusText;
        if (termView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("term");
            throw null;
        }
        String substring = text.substring(0, visibleChars);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        // The trailing underscore acts as a cursor while typing; the final frame has none.
        termView.setText(substring.concat("_"));
        mainActivity.mainHandler.postDelayed(this, 24);
    }
}
