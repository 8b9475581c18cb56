/*
 * Checked-change handler for the App Lock switch. Turning it on writes the on state straight to
 * preferences; turning it off goes through MainActivity's unlock gate with a DeferredAction.
 */
package lock;

import android.widget.CompoundButton;

import app.forecast.ui.DeferredAction;

import dev.cloudyday.surfaceforecast.MainActivity;

/**
 * The App Lock switch. Switching it on saves the lock on. Switching it off keeps the lock on
 * until an unlock succeeds; then DeferredAction code 1 saves it off and turns the switch off.
 */
public final class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    /** The DeferredAction code that turns the lock off. */
    public final int kind;

    public LockToggleListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // apply changes the in-memory preferences at once and writes them to disk in the
            // background.
            activity.getPrefs().edit().putBoolean("app_lock", true).apply();
        } else {
            if (activity.needsUnlock()) {
                // Setting the switch back fires this listener again with checked true, which saves
                // app_lock as true once more before runAfterUnlock is called.
                button.setChecked(true);
            }
            activity.runAfterUnlock(new DeferredAction(activity, button, kind));
        }
    }
}
