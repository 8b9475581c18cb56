package dev.cloudyday.surfaceforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartLoadsPagesHomeAndTypesBootText() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://web-pages.example/", shadowOf(activity.webView).getLastLoadedUrl());
        String session = ((TextView) activity.findViewById(R.id.sessionText)).getText().toString();
        assertTrue(session, session.matches("SESSION [0-9A-F]{6} // NOTICE SPLASH-V1-2026-11-15"));
        String term = activity.statusText.getText().toString();
        assertTrue(term, term.startsWith(">") && term.endsWith("_"));
    }
}
