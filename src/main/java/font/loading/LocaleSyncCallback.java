/*
 * DiagnosticsCallback with two empty methods, so every code and data object that ProfileInstaller
 * reports is dropped.
 */
package font.loading;

import androidx.profileinstaller.ProfileInstaller;

/** Diagnostics of the locale sync; what it gets is ignored. */
public final class LocaleSyncCallback implements ProfileInstaller.DiagnosticsCallback {
    @Override
    public void onDiagnosticReceived(int code, Object data) {
    }

    @Override
    public void onResultReceived(int code, Object data) {
    }
}
