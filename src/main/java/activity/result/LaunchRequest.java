package activity.result;

import launch.LaunchOptions;

import androidx.fragment.app.x_2;

/**
 * Holds a launcher together with the options to launch it with.
 */
public final class LaunchRequest {

    public final x_2 launcher;

    public final LaunchOptions options;

    public LaunchRequest(x_2 launcher, LaunchOptions options) {
        this.launcher = launcher;
        this.options = options;
    }
}
