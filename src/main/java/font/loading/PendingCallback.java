package font.loading;

/** A callback that FontLoader holds until it is loaded. */
public interface PendingCallback {
}
