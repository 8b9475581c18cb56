package app.forecast.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import dev.cloudyday.surfaceforecast.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 is hosted by the activity and starts enabled. Kind 1 is hosted by a fragment host and
 * starts disabled.
 * The activity's kind goes back in the WebView's history, else leaves as usual;
 * the fragment host's kind pops that host's back stack.
 */
public final class BackCallbackRegistry extends OnBackPressedCallback {
    public int kind;
    public boolean enabled;
    public Object host;
    public final CopyOnWriteArrayList callbacks;
    public Function0 backCallback;

    public BackCallbackRegistry(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.host = mainActivity;
    }

    public BackCallbackRegistry(FragmentManager fragmentHost) {
        this(false);
        this.kind = 1;
        this.host = fragmentHost;
    }

    public BackCallbackRegistry(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        // A copy-on-write list lets callbacks be added or removed while the list is being
        // iterated.
        this.callbacks = new CopyOnWriteArrayList();
    }

    @Override
    public void handleOnBackPressed() {
        if (kind == 1) {
            ((FragmentManager) host).popBackStackImmediate();
            return;
        }
        MainActivity activity = (MainActivity) host;
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    }
}
