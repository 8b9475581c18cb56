/*
 * A dialog button handler that opens the app's /owner page through the activity; it ignores which
 * dialog and which button fired it.
 */
package app.forecast.ui;

import android.content.DialogInterface;

import dev.cloudyday.surfaceforecast.MainActivity;

public final class OwnerClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = MainActivity.DEFAULT_INDEX;
        activity.loadAppPath("/owner");
    }
    public OwnerClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
