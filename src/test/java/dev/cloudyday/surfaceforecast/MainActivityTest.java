/*
 * Robolectric tests of MainActivity's shell around its WebView. They cover the boot splash and
 * notice acknowledgement, deep links, bottom tabs that load pages and follow page starts, progress
 * and pull-to-refresh, the offline overlay, which links stay inside, back handling, secure admin
 * pages, renderer crashes and window insets. The static helpers start the activity, drain or
 * advance the main looper, and reach the WebView's shadow and client, so tests call client
 * callbacks directly instead of loading real pages. Preferences and shadow settings set in a test,
 * such as the notice version or the biometric state, apply to activities started after them.
 */
package dev.cloudyday.surfaceforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same code that Notice.code returns; the session line shows it in upper case.
     */
    static final String NOTICE = "splash-v1-2026-11-15";
    /**
     * The full text typed on a first start, before the notice is acknowledged.
     */
    static final String FIRST_BOOT = "> ACCESSING SECURE SYSTEM .......... OK\n> ESTABLISHING ENCRYPTED SESSION ..... TLS OK\n"
            + "> LOADING ORBIT + SURFACEFORECAST // NORTHWIND ... READY\n> CLEARANCE CHECK ... ACKNOWLEDGE TO CONTINUE";

    static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume; idling then runs any work
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity start() {
        // A launcher intent carries no deep link, so it opens the pages home.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The boot terminal types against the wall clock: run the looper until it is done. */
    static void typeOut(MainActivity activity) throws InterruptedException {
        // The real sleep lets the wall clock move, and idleFor moves looper time by the same 30
        // ms. The loop ends when splashShown turns true or after five real seconds; in the second
        // case the assert fails.
        for (long end = System.currentTimeMillis() + 5000; !activity.splashShown && System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(activity.splashShown);
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    static WebViewClient client(MainActivity activity) {
        return web(activity).getWebViewClient();
    }

    static String snackbarText(MainActivity activity) {
        // Idles first, so a snackbar shown by handling that is still queued is on screen. Null
        // means no snackbar view exists.
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // A fixed GET with a user gesture and no headers; only the URL and the main-frame flag
        // change between tests.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebResourceError error() {
        // A host lookup failure, used as the error for both subresource and main-frame loads.
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /**
     * Makes the shadow BiometricManager report that the device cannot authenticate, which the app
     * treats as having no screen lock.
     */
    static void noScreenLock() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    static int checkedTab(MainActivity activity) {
        return activity.bottomNav.getSelectedItemId();
    }

    @Test
    public void launcherStartLoadsPagesHomeAndShowsSessionLine() {
        MainActivity activity = start();
        assertEquals("https://web-pages.example/", web(activity).getLastLoadedUrl());
        String session = ((TextView) activity.findViewById(R.id.sessionText)).getText().toString();
        // Six upper-case hex digits, then the notice code in upper case. The digits change on
        // every start, so only their form is checked.
        assertTrue(session, session.matches("SESSION [0-9A-F]{6} // NOTICE SPLASH-V1-2026-11-15"));
        // Typing is still under way, so once the trailing cursor underscore is removed the text is
        // only a prefix of the full lines.
        String typing = activity.statusText.getText().toString().replaceFirst("_$", "");
        assertTrue(typing, FIRST_BOOT.startsWith(typing));
    }

    @Test
    public void firstStartTypesNoticeAndAcknowledgeDismissesSplashOncePageIsReady() throws Exception {
        MainActivity activity = start();
        typeOut(activity);
        assertEquals(FIRST_BOOT, activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tagline).getVisibility());

        View ack = activity.findViewById(R.id.btn1);
        // Acknowledging saves the notice code and a positive time, appends two lines and disables
        // the button.
        ack.performClick();
        assertEquals(NOTICE, activity.getPrefs().getString("notice_version", null));
        assertTrue(activity.getPrefs().getLong("notice_ack_at", 0) > 0);
        assertTrue(activity.statusText.getText().toString().endsWith("> NOTICE ACKNOWLEDGED .... OK\n> SYNCING FORECAST GRID ..."));
        assertFalse(ack.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after acknowledging, the splash is still up, because no page has finished
        // loading.
        assertEquals("the splash waits for the first page", View.VISIBLE, activity.bootContainer.getVisibility());

        // Calling onPageFinished directly reports the page as loaded; two seconds later the
        // container is hidden and bootView no longer animates.
        client(activity).onPageFinished(activity.webView, "https://web-pages.example/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.bootContainer.getVisibility());
        assertFalse(activity.bootView.getAnimate());
    }

    @Test
    public void laterStartTypesShortLinesAndDismissesByItselfAfterPageIsReady() throws Exception {
        // commit is synchronous, so the activity started next sees the notice as already
        // acknowledged.
        RuntimeEnvironment.getApplication().getSharedPreferences("sf_app", Context.MODE_PRIVATE).edit()
                .putString("notice_version", NOTICE).commit();
        MainActivity activity = start();
        // The page finishes before typing ends, so nothing holds the splash and it goes without a
        // tap. The short lines leave out the notice check, and the tagline stays hidden.
        client(activity).onPageFinished(activity.webView, "https://web-pages.example/");
        typeOut(activity);
        assertEquals("> ESTABLISHING ENCRYPTED SESSION ..... TLS OK\n> LOADING ORBIT // NORTHWIND ... READY",
                activity.statusText.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tagline).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.bootContainer.getVisibility());
    }

    @Test
    public void deepLinksOpenAppHostPaths() {
        // The root deep link opens the app host's root, and an unknown path such as settings falls
        // back to that root. Another host, or the same path under https, is not taken as a deep
        // link and loads the pages home.
        MainActivity home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sfapp://open/")));
        assertEquals("https://app-worker.example/", web(home).getLastLoadedUrl());
        MainActivity other = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sfapp://open/settings")));
        assertEquals("https://app-worker.example/", web(other).getLastLoadedUrl());
        MainActivity foreign = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sfapp://elsewhere/owner")));
        assertEquals("https://web-pages.example/", web(foreign).getLastLoadedUrl());
        MainActivity scheme = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://open/owner")));
        assertEquals("https://web-pages.example/", web(scheme).getLastLoadedUrl());

        // No screen lock is set up, so the owner page opens after the App Lock's advice.
        noScreenLock();
        MainActivity owner = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sfapp://open/owner")));
        assertEquals("https://app-worker.example/owner", web(owner).getLastLoadedUrl());
        assertEquals("Set a screen lock on this phone to protect the owner and admin views.", snackbarText(owner));
        // onNewIntent on an activity already running routes the same link through its existing
        // WebView.
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sfapp://open/owner")));
        assertEquals("https://app-worker.example/owner", web(home).getLastLoadedUrl());
    }

    @Test
    public void restoredInstanceRestoresWebViewInsteadOfLoading() {
        // Starting from a saved Bundle restores the WebView from that state, so loadUrl is never
        // called and no URL is recorded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertNull(web(restored).getLastLoadedUrl());
    }

    @Test
    public void tabsLoadTheirPagesAndFollowPageStarts() {
        MainActivity activity = start();
        activity.findViewById(R.id.nav_weather).performClick();
        assertEquals("https://web-pages.example/weather/", web(activity).getLastLoadedUrl());
        activity.findViewById(R.id.nav_news).performClick();
        assertEquals("https://web-pages.example/news/", web(activity).getLastLoadedUrl());
        activity.findViewById(R.id.nav_forecast).performClick();
        assertEquals("https://app-worker.example/", web(activity).getLastLoadedUrl());
        activity.findViewById(R.id.nav_orbit).performClick();
        assertEquals("https://web-pages.example/", web(activity).getLastLoadedUrl());
        // Loading another page by hand first shows that tapping the already selected Orbit tab
        // loads home again instead of doing nothing.
        activity.webView.loadUrl("https://web-pages.example/kev/");
        activity.findViewById(R.id.nav_orbit).performClick();
        assertEquals("reselecting loads again", "https://web-pages.example/", web(activity).getLastLoadedUrl());
        activity.findViewById(R.id.nav_more).performClick();
        // More opens a dialog instead of loading a page.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Page starts pick the tab from the URL, including paths that no tab loads itself: outages
        // goes to Weather, cves to News, report to Forecast, and account on the app host to More.
        client(activity).onPageStarted(activity.webView, "https://web-pages.example/outages/today", null);
        assertEquals(R.id.nav_weather, checkedTab(activity));
        client(activity).onPageStarted(activity.webView, "https://web-pages.example/cves/1", null);
        assertEquals(R.id.nav_news, checkedTab(activity));
        client(activity).onPageStarted(activity.webView, "https://app-worker.example/report/7", null);
        assertEquals(R.id.nav_forecast, checkedTab(activity));
        client(activity).onPageStarted(activity.webView, "https://app-worker.example/account", null);
        assertEquals(R.id.nav_more, checkedTab(activity));
        client(activity).onPageStarted(activity.webView, "https://web-pages.example/", null);
        assertEquals(R.id.nav_orbit, checkedTab(activity));
    }

    @Test
    public void progressAndPullToRefreshFollowTheLoad() throws Exception {
        MainActivity activity = start();
        // onPageStarted shows the bar, and onProgressChanged sets it to the reported percent.
        client(activity).onPageStarted(activity.webView, "https://web-pages.example/news/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        web(activity).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(40, activity.progressBar.getProgress());

        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it does what a pull would, here one WebView reload.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();
        assertEquals(1, web(activity).getReloadInvocations());

        // Finishing the page hides the bar and ends the refresh spinner.
        client(activity).onPageFinished(activity.webView, "https://web-pages.example/news/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());
    }

    @Test
    public void mainFrameErrorShowsOfflineUntilRetry() {
        MainActivity activity = start();
        // A failed image, which is not the main frame, changes nothing: no overlay appears and the
        // splash is not released.
        client(activity).onReceivedError(activity.webView, request("https://web-pages.example/x.png", false), error());
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertFalse(activity.contentReady);

        activity.swipeRefresh.setRefreshing(true);
        // A main-frame failure shows the overlay, stops refreshing and marks content as ready; the
        // page finishing afterwards does not hide the overlay.
        client(activity).onReceivedError(activity.webView, request("https://web-pages.example/", true), error());
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
        assertFalse(activity.swipeRefresh.isRefreshing());
        assertTrue("a failed first load releases the splash", activity.contentReady);
        client(activity).onPageFinished(activity.webView, "https://web-pages.example/");
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());

        // The retry button hides the overlay and reloads once, and the next finish keeps the
        // overlay hidden.
        activity.findViewById(R.id.top_btn3).performClick();
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertEquals(1, web(activity).getReloadInvocations());
        client(activity).onPageFinished(activity.webView, "https://web-pages.example/");
        assertEquals(View.GONE, activity.overlayView.getVisibility());
    }

    @Test
    public void linksStayOnOurHostsAndOthersOpenOutside() {
        MainActivity activity = start();
        WebViewClient client = client(activity);
        // https on either of the app's hosts stays in the WebView, and a subframe elsewhere is not
        // intercepted, so nothing is started outside.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://web-pages.example/kev/", true)));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://app-worker.example/scanner", true)));
        assertFalse("a subframe elsewhere is left to the page",
                client.shouldOverrideUrlLoading(activity.webView, request("https://ads.example/frame", false)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Plain http, even on the app host, is opened outside as a VIEW intent with custom tabs
        // extras for toolbar colour and title visibility.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("http://app-worker.example/", true)));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://app-worker.example/", tab.getDataString());
        assertEquals(0xFF0E1726, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertEquals(1, tab.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));

        // mailto links become SENDTO intents for a mail app.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:tips@example.com", true)));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:tips@example.com", mail.getDataString());

        // These buttons open fixed pages of the public site outside the app.
        activity.findViewById(R.id.iOS_btn1).performClick();
        assertEquals("https://surfaceforecast.example/scanner", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.b_btn3).performClick();
        assertEquals("https://surfaceforecast.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.iOS_btn4).performClick();
        assertEquals("https://surfaceforecast.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkThatNothingCanOpenSaysSo() {
        MainActivity activity = start();
        // checkActivities makes Robolectric fail any start that no activity resolves; the link is
        // still consumed, and a snackbar says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, request("mailto:tips@example.com", true)));
        assertEquals("No app can open that link.", snackbarText(activity));
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        MainActivity activity = start();
        // With history, the back press goes back once and keeps the activity. Without history, the
        // same press finishes the activity, and goBack is not called again.
        web(activity).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web(activity).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminPagesAreSecure() {
        MainActivity activity = start();
        // Setting unlocked directly skips the App Lock prompt, so only the page start is tested:
        // admin pages set FLAG_SECURE and the owner page clears it.
        activity.unlocked = true;
        client(activity).onPageStarted(activity.webView, "https://app-worker.example/admin/users", null);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        client(activity).onPageStarted(activity.webView, "https://app-worker.example/owner", null);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void rendererCrashDropsTheWebViewAndRecreates() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        android.webkit.WebView old = activity.webView;
        // A crashed renderer is reported as handled. The old WebView is detached and destroyed,
        // and after idling the activity has been destroyed or replaced.
        assertTrue(client(activity).onRenderProcessGone(old, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNull(old.getParent());
        assertTrue(shadowOf(old).wasDestroyCalled());
        idle();
        assertTrue(activity.isDestroyed() || controller.get() != activity);
    }

    @Test
    public void insetsPadBarsAndKeyboardHidesTabs() {
        MainActivity activity = start();
        View coord = activity.findViewById(R.id.coord);
        // 28 dp converted to pixels: the extra space the bottom bar adds below the navigation bar
        // inset.
        int extra = (int) (28 * activity.getResources().getDisplayMetrics().density);
        // The system bars take 50 px at the top and 30 at the bottom; the keyboard takes 300.
        WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build();
        View boot = activity.findViewById(R.id.bottomBar);
        int bootTop = boot.getPaddingTop();
        ViewCompat.dispatchApplyWindowInsets(coord, keyboard);
        // The top view takes the status inset. The bottom bar keeps its top padding and adds the
        // extra space to the bottom inset. With the keyboard up, the tabs hide and the root is
        // padded by the keyboard height.
        assertEquals(50, activity.findViewById(R.id.top).getPaddingTop());
        assertEquals(bootTop, boot.getPaddingTop());
        assertEquals(30 + extra, boot.getPaddingBottom());
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
        assertEquals(300, coord.getPaddingBottom());

        // Without the keyboard, the tabs come back and the root padding returns to zero.
        ViewCompat.dispatchApplyWindowInsets(coord, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30)).build());
        assertEquals(View.VISIBLE, activity.bottomNav.getVisibility());
        assertEquals(0, coord.getPaddingBottom());
        assertNotNull(activity.webView);
    }
}
