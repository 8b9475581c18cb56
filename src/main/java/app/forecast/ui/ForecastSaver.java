package app.forecast.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.SnackbarContentLayout;

import dev.cloudyday.surfaceforecast.ForecastWidget;
import dev.cloudyday.surfaceforecast.MainActivity;

import org.json.JSONObject;

/**
 * Runs after a forecast result arrives. It gives haptic feedback every time, but saves and
 * announces only attested results.
 */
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
            e1.d_2.g("web");
            throw null;
        }
        MainActivity.hapticFeedback(mainActivity, webView, 4);
        JSONObject response = this.response;
        // Unattested responses get only the haptic feedback. Nothing is saved.
        if (response.optBoolean("attested")) {
            long currentTimeMillis = System.currentTimeMillis();
            String domain = this.domain;
            String label = this.label;
            int score = this.score;
            // The card data and the stored prefs share one timestamp, so the shared card matches
            // the saved entry.
            ForecastData forecastData = new ForecastData(domain, score, label, currentTimeMillis, false);
            // apply() updates the in-memory prefs immediately, so the widget views built below in
            // this process see the new values.
            mainActivity.getSharedPreferences("sf_forecast", 0).edit().putString("domain", domain).putInt("score", score).putString("label", label).putLong("ts", currentTimeMillis).apply();
            ForecastWidget.Companion.getClass();
            AppWidgetManager instance = AppWidgetManager.getInstance(mainActivity);
            int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(mainActivity, ForecastWidget.class));
            e1.d_2.b(appWidgetIds);
            // Skips the update when no widget is placed.
            if (appWidgetIds.length != 0) {
                instance.updateAppWidget(appWidgetIds, ForecastWidgetKt.buildWidgetViews(mainActivity));
            }
            BottomNavigationView bottomNavigationView = mainActivity.bottomNav;
            if (bottomNavigationView == null) {
                e1.d_2.g("nav");
                throw null;
            }
            S0.l_2 snackbar = S0.l_2.h(bottomNavigationView, "Owner forecast saved to your widget");
            BottomNavigationView anchorView = mainActivity.bottomNav;
            if (anchorView == null) {
                e1.d_2.g("nav");
                throw null;
            }
            snackbar.e(anchorView);
            S0.k_2 shareAction = new S0.k_2(mainActivity, 1, forecastData);
            Button actionView = ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getActionView();
            // The label is a non-empty literal, so this test is false and the share action is
            // always attached.
            if (TextUtils.isEmpty("Share card")) {
                actionView.setVisibility(8);
                actionView.setOnClickListener(null);
                snackbar.C = false;
            } else {
                snackbar.C = true;
                actionView.setVisibility(0);
                actionView.setText("Share card");
                actionView.setOnClickListener(new S0.k_2(snackbar, 0, shareAction));
            }
            // The snackbar shows only after its anchor and action are set.
            snackbar.i();
        }
    }
}
