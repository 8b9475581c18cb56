/*
 * Boots MainActivity the way the system would and reports its first screen. setup() drives it
 * through create, start and resume, and the main looper is then pumped in real time before the
 * bottom nav, status and session text, web view URL, boot overlay, biometric fragment and tagline
 * visibility are read and printed to standard output. It asserts nothing, so it passes whenever
 * startup throws no exception.
 */
package dev.cloudyday.surfaceforecast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric): MainActivity from a launcher intent, or from the deep
 * link in -Dlink=..., runs the boot sequence on the main looper and prints the first screen.
 * Run it with: mvn -B -q test -Dtest=StartApp [-Dlink=sfapp://open/owner]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        String link = System.getProperty("link", "");
        // An empty property gives the launcher intent. Any other value is parsed as the data URI
        // of a VIEW intent.
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The boot terminal types against the wall clock: let it run for two and a half seconds.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(40)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }

        MenuItem checked = null;
        // If several items were checked the last one would win. None checked prints "none".
        for (int i = 0; i < activity.bottomNav.getMenu().size(); i++) {
            if (activity.bottomNav.getMenu().getItem(i).isChecked()) checked = activity.bottomNav.getMenu().getItem(i);
        }
        System.out.println("== started " + (link.isEmpty() ? "from the launcher" : "from " + link));
        System.out.println(activity.statusText.getText());
        System.out.println(((TextView) activity.findViewById(R.id.sessionText)).getText());
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Checked tab:    " + (checked == null ? "none" : checked.getTitle()));
        System.out.println("Boot overlay:   " + (activity.bootContainer.getVisibility() == View.VISIBLE ? "showing" : "hidden"));
        // The unlock prompt is detected by the BiometricFragment tag that androidx.biometric adds
        // to the fragment manager.
        System.out.println("App Lock:       " + (activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.biometric.BiometricFragment") == null ? "no prompt" : "unlock prompt showing"));
        System.out.println("Acknowledge:    " + (activity.findViewById(R.id.tagline).getVisibility() == View.VISIBLE ? "showing" : "hidden"));
    }
}
