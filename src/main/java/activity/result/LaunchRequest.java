/*
 * Pairs an ActivityResultLauncher with the ActivityOptionsCompat to launch it with, storing both
 * references exactly as given with no null checks.
 */
package activity.result;

import androidx.activity.result.ActivityResultLauncher;

import androidx.core.app.ActivityOptionsCompat;

public final class LaunchRequest {

    public final ActivityResultLauncher launcher;

    public final ActivityOptionsCompat options;

    public LaunchRequest(ActivityResultLauncher launcher, ActivityOptionsCompat options) {
        this.launcher = launcher;
        this.options = options;
    }
}
