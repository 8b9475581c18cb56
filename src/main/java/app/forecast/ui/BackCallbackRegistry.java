package app.forecast.ui;

import androidx.activity.z_2;
import androidx.fragment.app.F_2;

import dev.cloudyday.surfaceforecast.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kind 0 is hosted by the activity and starts enabled. Kind 1 is hosted by a fragment host and
 * starts disabled.
 */
public final class BackCallbackRegistry {
    public int kind;
    public boolean enabled;
    public Object host;
    public final CopyOnWriteArrayList callbacks;
    public z_2 backCallback;

    public BackCallbackRegistry(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.host = mainActivity;
    }

    public BackCallbackRegistry(F_2 fragmentHost) {
        this(false);
        this.kind = 1;
        this.host = fragmentHost;
    }

    public BackCallbackRegistry(boolean enabled) {
        this.enabled = enabled;
        // A copy-on-write list lets callbacks be added or removed while the list is being
        // iterated.
        this.callbacks = new CopyOnWriteArrayList();
    }
}
