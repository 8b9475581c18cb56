/*
 * Refreshes every home-screen widget instance passed in, building a new views object for each id
 * with WidgetViews.buildWidgetViews and handing it to AppWidgetManager.updateAppWidget.
 */
package dev.cloudyday.surfaceforecast;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.forecast.ui.WidgetViews;

import kotlin.jvm.internal.Intrinsics;

public final class ForecastWidget extends AppWidgetProvider
{
    @Override
    public void onUpdate(
        Context ctx,
        AppWidgetManager mgr,
        int[] ids )
    {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(mgr, "mgr");
        Intrinsics.checkNotNullParameter(ids, "ids");
        for ( int n : ids )
        {
            mgr.updateAppWidget( n, WidgetViews.buildWidgetViews( ctx ) );
        }
    }
}
