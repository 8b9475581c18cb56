package app.forecast.ui;

import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.google.android.material.navigation.NavigationBarView;

import dev.cloudyday.surfaceforecast.MainActivity;
import dev.cloudyday.surfaceforecast.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the activity reference. It declares no members beyond it.
 * Pull to refresh reloads the page, the bottom tabs open their pages (reselecting a tab does the
 * same), and as the page's SFNative listener it saves the forecasts that the page reports, on the
 * main thread.
 */
public final class ActivityBridge implements SwipeRefreshLayout.OnRefreshListener,
        NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener,
        WebViewCompat.WebMessageListener {
    public final MainActivity activity;
    public ActivityBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onRefresh() {
        activity.webView.reload();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_orbit) {
            activity.loadOrbitPath("/");
        } else if (id == R.id.nav_weather) {
            activity.loadOrbitPath("/weather/");
        } else if (id == R.id.nav_news) {
            activity.loadOrbitPath("/news/");
        } else if (id == R.id.nav_forecast) {
            activity.loadAppPath("/");
        } else {
            activity.showMenu();
        }
        return true;
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {
        onNavigationItemSelected(item);
    }

    /** The page's {t:'forecast', domain, score, label, tier, attested}; anything else is ignored. */
    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin,
                              boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        JSONObject o;
        try {
            o = new JSONObject(String.valueOf(message.getData()));
        } catch (JSONException e) {
            return;
        }
        if (!"forecast".equals(o.optString("t"))) {
            return;
        }
        activity.mainHandler.post(new ForecastSaver(activity, o, o.optString("domain"),
                o.optInt("score"), o.optString("label")));
    }
}
