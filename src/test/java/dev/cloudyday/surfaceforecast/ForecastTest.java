/*
 * Robolectric tests of the forecast flow. They cover messages posted to the WebView, the forecast
 * saved in the sf_forecast preferences, the home-screen widget built from it, and the share card
 * offered from the snackbar or the More menu. Helpers post a message and drain the looper, open
 * the menu's share row, and check the chooser intent and the PNG written to the cache dir. Each
 * step idles the main looper so posted UI work has run before the asserts.
 */
package dev.cloudyday.surfaceforecast;

import static dev.cloudyday.surfaceforecast.MainActivityTest.idle;
import static dev.cloudyday.surfaceforecast.MainActivityTest.snackbarText;
import static dev.cloudyday.surfaceforecast.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.forecast.ui.WidgetViews;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AppWidgetManager. createWidget binds a widget with the given provider
     * and layout, and getViewFor returns its current inflated views.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** FileProvider keeps its roots per authority for the process; each test has its own cache dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field. Clearing the whole map forces the roots to
        // be rebuilt from the current context the next time they are needed.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * The preferences file the app keeps the forecast in, with the keys domain, score, label and
     * ts.
     */
    SharedPreferences saved() {
        return app.getSharedPreferences("sf_forecast", Context.MODE_PRIVATE);
    }

    void post(MainActivity activity, String data) {
        // Hands data to SupportLibReflectionUtil for the activity's WebView, then idles so the
        // app's handling has run before the caller asserts.
        SupportLibReflectionUtil.postMessage(activity.webView, data);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void shareFromMenu(MainActivity activity) {
        activity.findViewById(R.id.nav_more).performClick();
        idle();
        // Finds the label text in the sheet's views and clicks its parent, the row that carries
        // the click handler.
        View row = (View) MenuLockTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share forecast card").getParent();
        row.performClick();
        idle();
    }

    /** The chooser's SEND intent, after checking the chooser and the card file. */
    Intent sharedCard(MainActivity activity) {
        // getNextStartedActivity removes and returns the oldest recorded start, so each call
        // checks one share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share forecast card", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The URI maps the cards folder of the cache dir through the app's FileProvider authority.
        assertEquals(Uri.parse("content://dev.cloudyday.surfaceforecast.files/cards/surfaceforecast-card.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File card = new File(app.getCacheDir(), "cards/surfaceforecast-card.png");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding bounds only reads the PNG's size without loading its pixels; the card must be
        // 1080 by 1350.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(card.getPath(), bounds);
        assertEquals(1080, bounds.outWidth);
        assertEquals(1350, bounds.outHeight);
        return send;
    }

    @Test
    public void attestedForecastIsSavedToWidgetsAndOffersItsCard() {
        // The widget exists before the message arrives, so it shows the saved domain only if
        // saving also refreshes existing widgets.
        int widget = widgets.createWidget(ForecastWidget.class, R.layout.widget);
        MainActivity activity = MainActivityTest.start();
        post(activity, "{\"t\":\"forecast\",\"domain\":\"shop.example.org\",\"score\":85,\"label\":\"Clear skies\","
                + "\"tier\":\"owner\",\"attested\":true}");

        // The haptic is read from the WebView's shadow; ts is only checked as positive because it
        // comes from the clock.
        assertEquals(16, shadowOf(activity.webView).lastHapticFeedbackPerformed());
        assertEquals("shop.example.org", saved().getString("domain", null));
        assertEquals(85, saved().getInt("score", 0));
        assertEquals("Clear skies", saved().getString("label", null));
        assertTrue(saved().getLong("ts", 0) > 0);
        assertEquals("shop.example.org", text(widgets.getViewFor(widget), R.id.wDomain));

        // The snackbar names the owner tier. Its action shares the card, whose text is the domain,
        // the label and the score out of 100, followed by the app's sign-off.
        assertEquals("Owner forecast saved to your widget", snackbarText(activity));
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Share card", action.getText().toString());
        action.performClick();
        assertEquals("shop.example.org: Clear skies (85/100) · SurfaceForecast by #North_Pine",
                sharedCard(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unattestedForeignAndBrokenMessagesSaveNothing() {
        MainActivity activity = MainActivityTest.start();
        // Not attested: the haptic still fires, but nothing is stored.
        post(activity, "{\"t\":\"forecast\",\"domain\":\"other.example\",\"score\":40,\"label\":\"Fog\",\"attested\":false}");
        assertEquals("haptic only", 16, shadowOf(activity.webView).lastHapticFeedbackPerformed());
        // A type other than forecast, even when attested, is ignored, and so is text that is not
        // JSON.
        post(activity, "{\"t\":\"ping\",\"domain\":\"other.example\",\"attested\":true}");
        post(activity, "not json");
        // Checked after all three posts: the domain key never appears, and no snackbar was laid
        // out.
        assertNull(saved().getString("domain", null));
        assertNull(snackbarText(activity));
    }

    @Test
    public void withoutOwnerForecastTheMenuOffersDemoCardOrOwnerView() {
        MainActivity activity = MainActivityTest.start();
        shareFromMenu(activity);
        // With nothing saved, sharing from the menu first shows an alert; its positive button
        // shares the demo forecast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cards are for owners", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("example.com: Partly cloudy (72/100) · SurfaceForecast by #North_Pine",
                sharedCard(activity).getStringExtra(Intent.EXTRA_TEXT));

        // The negative button goes to the owner view, which waits for the App Lock prompt; the
        // owner page loads only after a successful authentication.
        shareFromMenu(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull("the owner view asks for the App Lock", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("https://app-worker.example/owner", web(activity).getLastLoadedUrl());
    }

    @Test
    public void savedForecastIsSharedFromTheMenu() {
        // commit writes synchronously, so the activity reads these values when it starts. A score
        // of 120 is shared unchanged, with no clamping to 100.
        saved().edit().putString("domain", "a.example").putInt("score", 120).putString("label", "Storm").putLong("ts", 1).commit();
        MainActivity activity = MainActivityTest.start();
        shareFromMenu(activity);
        assertEquals("a.example: Storm (120/100) · SurfaceForecast by #North_Pine",
                sharedCard(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void widgetShowsTheDemoOrTheOwnerForecastAndOpensTheApp() {
        // With no forecast saved, a new widget shows the demo forecast, coloured by the 60 to 79
        // band for its score of 72, and a tap opens MainActivity at the app root.
        int demo = widgets.createWidget(ForecastWidget.class, R.layout.widget);
        View view = widgets.getViewFor(demo);
        assertEquals("SURFACEFORECAST // DEMO", text(view, R.id.wTitle));
        assertEquals("example.com", text(view, R.id.wDomain));
        assertEquals("Partly cloudy", text(view, R.id.wLabel));
        assertEquals("72", text(view, R.id.wScore));
        assertEquals(Color.parseColor("#FFD166"), ((TextView) view.findViewById(R.id.wScore)).getCurrentTextColor());
        assertEquals("Demo data · tap to open", text(view, R.id.wUpdated));
        view.findViewById(R.id.wRoot).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("sfapp://open/", open.getDataString());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // After a five-minute-old owner forecast is saved, a newly created widget shows the owner
        // title and the age in minutes, and a tap opens the owner path.
        saved().edit().putString("domain", "b.example").putInt("score", 90).putString("label", "Clear")
                .putLong("ts", System.currentTimeMillis() - 5 * 60_000).commit();
        int owner = widgets.createWidget(ForecastWidget.class, R.layout.widget);
        view = widgets.getViewFor(owner);
        assertEquals("SURFACEFORECAST // OWNER", text(view, R.id.wTitle));
        assertEquals("Updated 5 minutes ago", text(view, R.id.wUpdated));
        view.findViewById(R.id.wRoot).performClick();
        assertEquals("sfapp://open/owner", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void scoreBandsPickTheColour() {
        // Bands include their lower edge: 80 and up, 60 to 79, 40 to 59, and anything below 40,
        // negatives included.
        assertEquals(Color.parseColor("#4CC9A0"), WidgetViews.scoreColor(80));
        assertEquals(Color.parseColor("#FFD166"), WidgetViews.scoreColor(79));
        assertEquals(Color.parseColor("#FFD166"), WidgetViews.scoreColor(60));
        assertEquals(Color.parseColor("#F4A261"), WidgetViews.scoreColor(59));
        assertEquals(Color.parseColor("#F4A261"), WidgetViews.scoreColor(40));
        assertEquals(Color.parseColor("#E76F51"), WidgetViews.scoreColor(39));
        assertEquals(Color.parseColor("#E76F51"), WidgetViews.scoreColor(-5));
    }
}
