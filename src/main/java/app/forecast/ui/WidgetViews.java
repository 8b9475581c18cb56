/*
 * Builds the widget's RemoteViews from the stored forecast and supplies the four-band score color
 * that the shared card also uses. The text, the score color, the update line and the tap target
 * all change with whether the forecast is the demo one.
 */
package app.forecast.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import dev.cloudyday.surfaceforecast.MainActivity;
import dev.cloudyday.surfaceforecast.R;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetViews {
    /**
     * Checked from the highest bound down: 80 and up, 60 to 79, 40 to 59, and everything below 40,
     * negatives included; e.g. 72 gets the second color.
     */
    public static final int scoreColor(int score) {
        if (score >= 80) {
            return Color.parseColor("#4CC9A0");
        }
        if (score >= 60) {
            return Color.parseColor("#FFD166");
        }
        if (score >= 40) {
            return Color.parseColor("#F4A261");
        }
        return Color.parseColor("#E76F51");
    }

    public static final RemoteViews buildWidgetViews(Context ctx) {
        ForecastData forecast = ForecastCard.loadForecast(ctx);
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget);
        
        String titleText = forecast.isDemo ? "SURFACEFORECAST // DEMO" : "SURFACEFORECAST // OWNER";
        views.setTextViewText(R.id.wTitle, titleText);
        views.setTextViewText(R.id.wDomain, forecast.domain);
        views.setTextViewText(R.id.wLabel, forecast.label);
        
        int score = forecast.score;
        views.setTextViewText(R.id.wScore, String.valueOf(score));
        views.setTextColor(R.id.wScore, scoreColor(score));
        
        String statusText;
        if (forecast.isDemo) {
            statusText = "Demo data · tap to open";
        } else {
            long currentTime = System.currentTimeMillis();
            // A one-minute resolution means the text is never finer than minutes, so seconds never
            // appear.
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(forecast.timestamp, currentTime, 60000L);
            statusText = "Updated " + relativeTime;
        }
        views.setTextViewText(R.id.wUpdated, statusText);
        
        // A demo tap opens the app root, while an owner forecast opens the owner path.
        String appUrl = forecast.isDemo ? "sfapp://open/" : "sfapp://open/owner";
        Intent intent = new Intent(ctx, MainActivity.class)
                .setAction("android.intent.action.VIEW")
                .setData(Uri.parse(appUrl));
        
        Intrinsics.checkNotNullExpressionValue(intent, "setData(...)");
        // A fixed request code with FLAG_UPDATE_CURRENT makes each rebuild replace the earlier
        // intent's data, and FLAG_IMMUTABLE keeps other apps from changing it.
        views.setOnClickPendingIntent(R.id.wRoot, PendingIntent.getActivity(ctx, 1, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        
        return views;
    }
}
