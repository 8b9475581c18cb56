/*
 * Robolectric tests of MainActivity's bottom-sheet menu and its App Lock. They check that each
 * menu row closes the sheet and loads its page, that About shows a dialog, and that admin and
 * owner pages wait for a biometric prompt while other pages load at once. Setup makes the
 * biometric manager report that it can authenticate, and each test then builds the activity
 * through start() or an ActivityController. The helpers find views by their visible text in the
 * sheet's decor view, and the tests share the activity field, so start() must run before
 * openMenu(), row() or lockSwitch().
 */
package dev.cloudyday.surfaceforecast;

import static dev.cloudyday.surfaceforecast.MainActivityTest.client;
import static dev.cloudyday.surfaceforecast.MainActivityTest.idle;
import static dev.cloudyday.surfaceforecast.MainActivityTest.noScreenLock;
import static dev.cloudyday.surfaceforecast.MainActivityTest.request;
import static dev.cloudyday.surfaceforecast.MainActivityTest.snackbarText;
import static dev.cloudyday.surfaceforecast.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuLockTest {
    MainActivity activity;

    /**
     * Runs before every test, so the lock is assumed to be available unless a test changes that
     * before starting the activity, as the menu-row test does with noScreenLock().
     */
    @Before
    public void screenLockSetUp() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
    }

    /**
     * Takes the latest dialog as the menu. If the click showed no dialog this returns null, and if
     * it showed some other kind of dialog the cast throws ClassCastException.
     */
    BottomSheetDialog openMenu() {
        activity.findViewById(R.id.nav_more).performClick();
        idle();
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that visits children in index order and returns the first TextView whose
     * text matches exactly, or null. Buttons and switches extend TextView, so they can be found by
     * their label too, as lockSwitch does.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    View row(BottomSheetDialog sheet, String title) {
        // The row is the parent of the title's TextView, which the tests click as the row. An
        // unknown title makes find return null, and this then throws NullPointerException.
        return (View) find(sheet.getWindow().getDecorView(), title).getParent();
    }

    CompoundButton lockSwitch(BottomSheetDialog sheet) {
        // The switch is looked up by its own label, so any change to that string breaks the
        // lookup.
        return (CompoundButton) find(sheet.getWindow().getDecorView(),
                "App Lock for Owner & Admin (fingerprint, face or screen lock)");
    }

    static boolean prompting() {
        // Idles first so that a prompt posted by the previous action exists before the shadow is
        // asked for it.
        idle();
        return ShadowBiometricPrompt.getCurrentPrompt() != null;
    }

    static void unlock() {
        // Completes the open prompt session as a success, then idles so the held page load runs
        // before the assertions.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
    }

    void start() {
        activity = MainActivityTest.start();
    }

    @Test
    public void menuRowsCloseTheSheetAndOpenTheirPages() {
        // With no screen lock, the owner view and admin console rows are expected to load their
        // pages directly instead of waiting for a prompt.
        noScreenLock();
        start();
        // Each pair holds a row title and the URL the web view must have loaded last after that
        // row is clicked.
        String[][] rows = {
            {"Daily brief", "https://web-pages.example/brief/"},
            {"CISA KEV tracker", "https://web-pages.example/kev/"},
            {"WhiteHat Suite", "https://web-pages.example/suite/"},
            {"Search ORBIT", "https://web-pages.example/search/"},
            {"Send a tip or story idea", "https://web-pages.example/tips/"},
            {"ORBIT privacy notice", "https://web-pages.example/legal/privacy/"},
            {"SurfaceForecast owner view", "https://app-worker.example/owner"},
            {"SurfaceForecast account", "https://app-worker.example/account"},
            {"How it works", "https://app-worker.example/scanner"},
            {"Sign in / Request access", "https://app-worker.example/login"},
            {"Admin console", "https://app-worker.example/admin"},
            {"Opt out / Report abuse", "https://app-worker.example/opt-out"},
            {"SurfaceForecast terms (draft) · privacy (draft)", "https://app-worker.example/terms"},
        };
        for (String[] r : rows) {
            // The menu is reopened on every pass because each click is expected to close it.
            BottomSheetDialog sheet = openMenu();
            // Checking the header makes each pass confirm that the latest dialog really is the
            // menu sheet.
            assertNotNull(find(sheet.getWindow().getDecorView(), "ORBIT // MENU"));
            View row = row(sheet, r[0]);
            row.performClick();
            // The row title is passed as the message so that a failure names the row.
            assertEquals(r[0], HapticFeedback.CONTEXT_CLICK, shadowOf(row).lastHapticFeedbackPerformed());
            assertFalse(r[0], sheet.isShowing());
            assertEquals(r[0], r[1], web(activity).getLastLoadedUrl());
        }
    }

    /** performHapticFeedback codes. */
    interface HapticFeedback {
        /**
         * Row clicks are expected to report CONTEXT_CLICK, and a successful unlock reports CONFIRM
         * on the web view.
         */
        int CONTEXT_CLICK = 6;
        int CONFIRM = 16;
        int REJECT = 17;
    }

    @Test
    public void aboutShowsVersionAndText() {
        start();
        row(openMenu(), "About").performClick();
        idle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read through appcompat's alertTitle id, because AlertDialog exposes no
        // getter for it.
        assertEquals("ORBIT 2.0.0", ((TextView) about.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        String text = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        // Only the start and end of the message are pinned, so the text in between can change
        // without breaking the test.
        assertTrue(text, text.startsWith("ORBIT: live internet weather") && text.endsWith("authorized to assess."));
        assertEquals("OK", about.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void protectedPagesWaitForTheUnlockPrompt() {
        start();
        activity.loadAppPath("/account");
        // A path outside the protected ones loads immediately and raises no prompt.
        assertFalse("other pages never ask", prompting());
        assertEquals("https://app-worker.example/account", web(activity).getLastLoadedUrl());

        activity.loadAppPath("/admin");
        assertTrue(prompting());
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(activity.getString(R.string.id_prompt_title), prompt.getTitle().toString());
        assertEquals(activity.getString(R.string.id_prompt_subtitle), prompt.getSubtitle().toString());
        // While the prompt is open the web view still shows the previous page, which proves that
        // the admin load is held and not started.
        assertEquals("held", "https://app-worker.example/account", web(activity).getLastLoadedUrl());
        unlock();
        assertTrue(activity.unlocked);
        assertEquals("https://app-worker.example/admin", web(activity).getLastLoadedUrl());
        // A successful unlock sets the unlocked flag, loads the held URL and gives CONFIRM
        // feedback on the web view.
        assertEquals(HapticFeedback.CONFIRM, shadowOf(activity.webView).lastHapticFeedbackPerformed());
    }

    @Test
    public void linksAndPageStartsToProtectedPagesAreHeldToo() {
        start();
        // A true return means the web view does not navigate by itself. After the unlock the full
        // link, subpath included, is loaded.
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView,
                request("https://app-worker.example/owner/forecasts", true)));
        assertTrue(prompting());
        unlock();
        assertEquals("https://app-worker.example/owner/forecasts", web(activity).getLastLoadedUrl());

        // The flag is reset so that the page-start path has to prompt again, not pass because of
        // the earlier unlock.
        activity.unlocked = false;
        client(activity).onPageStarted(activity.webView, "https://app-worker.example/admin", null);
        assertTrue(prompting());
        unlock();
        assertEquals("https://app-worker.example/admin", web(activity).getLastLoadedUrl());
    }

    @Test
    public void failedUnlockLoadsNothingAndResyncsTheTab() {
        start();
        // The forecast tab is selected first so the test can check that a failed unlock leaves the
        // tab in sync with the page shown.
        activity.findViewById(R.id.nav_forecast).performClick();
        activity.loadAppPath("/owner");
        assertTrue(prompting());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // The snackbar shows "Locked: " followed by the error text the prompt reported.
        assertEquals("Locked: Too many attempts", snackbarText(activity));
        assertFalse(activity.unlocked);
        // The failure loads the app root, not the held owner page.
        assertEquals("https://app-worker.example/", web(activity).getLastLoadedUrl());
        assertEquals(R.id.nav_forecast, activity.bottomNav.getSelectedItemId());
    }

    @Test
    public void lockSwitchTurnsOffOnlyAfterAnUnlock() {
        start();
        CompoundButton lock = lockSwitch(openMenu());
        assertTrue("on by default", lock.isChecked());
        lock.performClick();
        // A click only starts a prompt, so the switch keeps its checked state until the unlock
        // succeeds.
        assertTrue("stays on until unlocked", lock.isChecked());
        assertTrue(prompting());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        assertTrue(lock.isChecked());
        // With a default of true this passes whether the pref holds true or was never written, so
        // a failed unlock must not store false.
        assertTrue(activity.getPrefs().getBoolean("app_lock", true));

        lock.performClick();
        assertTrue(prompting());
        unlock();
        assertFalse(lock.isChecked());
        // With a default of true, a false result proves that false was actually written.
        assertFalse(activity.getPrefs().getBoolean("app_lock", true));
        assertFalse("the lock is off", activity.needsUnlock());

        CompoundButton reopened = lockSwitch(openMenu());
        assertFalse("shows the saved setting", reopened.isChecked());
        reopened.performClick();
        // The default here is false, so a true result proves the click saved the lock as on again,
        // with no unlock in between.
        assertTrue(activity.getPrefs().getBoolean("app_lock", false));
    }

    @Test
    public void twoMinutesInTheBackgroundLockAgain() {
        // An ActivityController is used instead of start() so the test can drive pause, stop,
        // start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.loadAppPath("/owner");
        unlock();
        // An immediate stop and restart counts as a short background stay.
        controller.pause().stop().start().resume();
        assertTrue("a short stop keeps it unlocked", activity.unlocked);

        controller.pause().stop();
        // Moves the recorded stop time back 121,000 ms, or 121 s, one second past two minutes,
        // instead of waiting. It is done after stop() so the shifted value is what start and
        // resume compare against.
        activity.lastStopTime -= 121_000L;
        controller.start().resume();
        assertFalse(activity.unlocked);
        // Relocking sends the web view to the app root and prompts. Unlocking then restores the
        // page that was open before.
        assertEquals("https://app-worker.example/", web(activity).getLastLoadedUrl());
        assertTrue(prompting());
        unlock();
        assertEquals("https://app-worker.example/owner", web(activity).getLastLoadedUrl());
    }
}
