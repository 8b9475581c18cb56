/*
 * Saves a forecast reported by the page and tells the user, running on the main thread. The
 * constructor captures the parsed message and the fields already read from it. run gives haptic
 * feedback, then, only if the message says attested, stores the forecast in the sf_forecast
 * preferences, refreshes every placed ForecastWidget and shows a snackbar whose action shares a
 * card of the same forecast. Unattested messages get only the haptic feedback.
 */
package app.forecast.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import dev.cloudyday.surfaceforecast.ForecastWidget;
import dev.cloudyday.surfaceforecast.MainActivity;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class ForecastSaver implements Runnable {
    public final MainActivity activity;
    public ForecastSaver(MainActivity activity, JSONObject response, String domain, int score, String label) {
        this.activity = activity;
        this.response = response;
        this.domain = domain;
        this.score = score;
        this.label = label;
    }
    public final JSONObject response;
    public final String domain;
    public final int score;
    public final String label;

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        WebView webView = mainActivity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Feedback comes before the attested check, so each run triggers it, whether or not
        // anything is saved.
        MainActivity.hapticFeedback(mainActivity, webView, 4);
        JSONObject response = this.response;
        if (response.optBoolean("attested")) {
            // One timestamp serves both the card data and the stored ts, so the shared card and
            // the saved values carry the same save time.
            long currentTimeMillis = System.currentTimeMillis();
            String domain = this.domain;
            String label = this.label;
            int score = this.score;
            ForecastData forecastData = new ForecastData(domain, score, label, currentTimeMillis, false);
            // Keys domain, score, label and ts are overwritten together, so only the latest
            // attested forecast is kept.
            mainActivity.getSharedPreferences("sf_forecast", 0).edit().putString("domain", domain).putInt("score", score).putString("label", label).putLong("ts", currentTimeMillis).apply();
            AppWidgetManager instance = AppWidgetManager.getInstance(mainActivity);
            int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(mainActivity, ForecastWidget.class));
            Intrinsics.checkNotNull(appWidgetIds);
            // With no widget placed the id list is empty and no widget views are built.
            if (appWidgetIds.length != 0) {
                instance.updateAppWidget(appWidgetIds, WidgetViews.buildWidgetViews(mainActivity));
            }
            BottomNavigationView bottomNavigationView = mainActivity.bottomNav;
            if (bottomNavigationView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nav");
                throw null;
            }
            Snackbar snackbar = Snackbar.make(bottomNavigationView, "Owner forecast saved to your widget", Snackbar.LENGTH_LONG);
            BottomNavigationView anchorView = mainActivity.bottomNav;
            if (anchorView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nav");
                throw null;
            }
            // Anchoring to the bottom navigation places the snackbar above it instead of over it.
            snackbar.setAnchorView(anchorView);
            SaveClickListener shareAction = new SaveClickListener(mainActivity, forecastData);
            Button actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
            if (TextUtils.isEmpty("Share card")) {
                actionView.setVisibility(8);
                actionView.setOnClickListener(null);
                snackbar.setAction(null, null);
            } else {
                // The action calls the listener directly with no dialog, sharing the card built
                // from the values just saved.
                snackbar.setAction("Share card", view -> shareAction.onClick(null, 0));
                actionView.setVisibility(0);
                actionView.setText("Share card");
            }
            snackbar.show();
        }
    }
}
