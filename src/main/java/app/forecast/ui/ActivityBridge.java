package app.forecast.ui;

import dev.cloudyday.surfaceforecast.MainActivity;

/**
 * Holds only the activity reference. It declares no members beyond it.
 */
public final class ActivityBridge implements j0.j_2, K0.k_2, K0.j_2 {
    public final MainActivity activity;
    public ActivityBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
