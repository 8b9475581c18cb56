/*
 * A click handler that shares a forecast card for the ForecastData given at construction; the
 * dialog and button arguments are ignored, so ForecastSaver calls it with null and 0.
 */
package app.forecast.ui;

import android.content.DialogInterface;

import dev.cloudyday.surfaceforecast.MainActivity;

public final class SaveClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ForecastData result;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.DEFAULT_INDEX;
        ForecastData forecastData = result;
        ForecastCard.shareCard(activity, forecastData);
    }
    public SaveClickListener(MainActivity mainActivity, ForecastData result) {
        this.activity = mainActivity;
        this.result = result;
    }
}
