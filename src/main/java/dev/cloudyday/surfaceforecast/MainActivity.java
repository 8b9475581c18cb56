/*
 * Runs the app's single screen. One WebView shows both the app host and the ORBIT pages host, with
 * bottom navigation, pull-to-refresh, a bottom-sheet menu and a typed boot splash. onCreate
 * configures the WebView and injects a document-start script and a message listener, which share
 * one origin set that holds only the app host. It then wires the listener and client classes, each
 * handed this activity so they can use its public fields and methods, and finally restores saved
 * WebView state or loads a deep link or the ORBIT home. App pages under /admin and /owner pass
 * through isProtectedUrl, needsUnlock, runAfterUnlock and authenticate, and onStart clears the
 * unlocked flag after two minutes in the background. The boot splash is dismissed through
 * maybeDismissSplash, which waits on four flags kept on this activity.
 */
package dev.cloudyday.surfaceforecast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Lazy;

import app.forecast.ui.ActivityActions;

import app.forecast.ui.ActivityBridge;

import app.forecast.ui.ActivityClickListener;

import app.forecast.ui.BackCallbackRegistry;

import app.forecast.ui.BootAnimator;

import app.forecast.ui.DeferredAction;

import app.forecast.ui.InsetsListener;

import app.forecast.ui.MenuItemClickListener;

import app.forecast.ui.OnUnlockSuccessCallback;

import app.forecast.ui.PageWebViewClient;

import app.forecast.ui.ProgressChromeClient;

import app.forecast.ui.TypewriterTask;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.LazyKt;

import lock.LockToggleListener;

import notice.Notice;

import androidx.core.splashscreen.SplashScreen;

import androidx.core.view.WindowCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import com.google.android.material.switchmaterial.SwitchMaterial;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Main screen: hosts the SurfaceForecast app and the ORBIT site in a WebView,
 * with bottom navigation, a boot splash, a bottom-sheet menu and an App Lock
 * gate (biometric or screen lock) for the /admin and /owner pages.
 */
public final class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Host part of the app base URL, filled in by the constructor; isProtectedUrl compares page
     * hosts against it, and it forms the only origin allowed to reach the native bridge.
     */
    public final String workerHost;
    /**
     * Host part of the ORBIT base URL; selectNavItem uses it to tell ORBIT pages from app pages.
     */
    public final String pagesHost;
    /**
     * Holds the SharedPreferences only once first asked for; read it through getPrefs, which casts
     * the lazy value.
     */
    public final Lazy prefsProvider;
    /**
     * Bound to the main looper, so the posted typewriter task and the delayed splash dismissal
     * both run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Preference key whose stored string is compared with SPLASH_NOTICE_VERSION; changing that
     * constant makes every install fall back to the long boot text until the stored value matches
     * again.
     */
    private static final String NOTICE_VERSION_KEY = "notice_version";
    private static final String SPLASH_NOTICE_VERSION = "splash-v1-2026-11-15";

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public BottomNavigationView bottomNav;
    public LinearProgressIndicator progressBar;
    public View overlayView;
    public View bootContainer;
    public BootView bootView;
    public TextView statusText;

    /**
     * Set to true only when the WebView supports document-start scripts and the script was added.
     */
    public boolean documentStartScriptInstalled = false;
    /**
     * contentReady, splashShown and splashScheduled are the splash flags that maybeDismissSplash
     * reads; splashScheduled stops the dismissal from being posted twice.
     */
    public boolean contentReady = false;
    public boolean splashShown = false;
    public boolean splashScheduled = false;
    /**
     * Cleared in onStart after a long stop; while it is false and the lock preference is on,
     * protected pages need a prompt.
     */
    public boolean unlocked = false;
    /**
     * Zero means the activity has not been stopped yet, and onStart skips the re-lock check in
     * that case.
     */
    public long lastStopTime = 0;
    public boolean redirecting = false;
    /**
     * Set by onStart to the protected page that was showing when the app re-locked.
     */
    public String savedUrl = null;
    public boolean loadFailed = false;

    public MainActivity() {
        // Both hosts come from fixed URLs; checkNotNull throws at construction if either parse
        // gave no host.
        String host = Uri.parse("https://app-worker.example").getHost();
        Intrinsics.checkNotNull(host);
        workerHost = host;
        String orbitHost = Uri.parse("https://web-pages.example").getHost();
        Intrinsics.checkNotNull(orbitHost);
        pagesHost = orbitHost;
        // Preferences are created lazily on first use.
        prefsProvider = LazyKt.lazy(new ActivityActions(this, 16));
    }

    /** Map an sfapp:// deep link to a safe in-app path; null when not ours. */
    public static String deepLinkPath(Intent intent) {
        if (intent == null) return null;
        Uri data = intent.getData();
        if (data == null) return null;
        if (!Intrinsics.areEqual(data.getScheme(), "sfapp")) return null;
        if (!Intrinsics.areEqual(data.getHost(), "open")) return null;
        String p = data.getPath();
        if (p == null) p = "/";
        switch (p) {
            case "":
            case "/":
                return "/";
            case "/owner":
                return "/owner";
            default:
                return "/";
        }
    }

    /** Adds one tappable row (title and optional subtitle) to the menu sheet. */
    public static final void addMenuItem(MainActivity activity, LinearLayout col, int pad, BottomSheetDialog sheet,
                                         String title, String subtitle, Function0 action) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // Half the padding goes above and half below each row, so a pad of 55 px gives 27 px on
        // each side after integer division.
        int half = pad / 2;
        row.setPadding(0, half, 0, half);
        row.setBackgroundResource(android.R.drawable.list_selector_background);
        row.setClickable(true);
        // The listener gets the sheet along with the action, so the row's click handling has
        // access to both.
        row.setOnClickListener(new MenuItemClickListener(activity, sheet, action));
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(16f);
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.iOS_primary_text));
        row.addView(titleView);
        // With a null subtitle the row holds only the title view, which is how the menu shows
        // single-line entries.
        if (subtitle != null) {
            TextView subtitleView = new TextView(activity);
            subtitleView.setText(subtitle);
            subtitleView.setTextSize(12f);
            subtitleView.setTextColor(ContextCompat.getColor(subtitleView.getContext(), R.color.orbit_muted));
            row.addView(subtitleView);
        }
        col.addView(row);
    }

    /** Checks the bottom-nav tab that matches the given page URL. */
    public static final void selectNavItem(MainActivity activity, String url) {
        // The tab defaults to nav_more and is replaced only by a prefix match. For example, ORBIT
        // "/" picks nav_orbit, ORBIT "/weather/today" picks nav_weather, app "/report/abc" picks
        // nav_forecast, and app "/admin" keeps nav_more. Because startsWith is used, "/newsletter"
        // on the ORBIT host also selects nav_news.
        if (url == null) return;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) path = "/";
        int itemId = R.id.nav_more;
        if (Intrinsics.areEqual(uri.getHost(), activity.pagesHost)) {
            if (path.equals("/")) {
                itemId = R.id.nav_orbit;
            } else if (path.startsWith("/weather") || path.startsWith("/incident") || path.startsWith("/outages")
                    || path.startsWith("/status-pages")) {
                itemId = R.id.nav_weather;
            } else if (path.startsWith("/news") || path.startsWith("/brief") || path.startsWith("/kev")
                    || path.startsWith("/cves") || path.startsWith("/topics") || path.startsWith("/overcast")) {
                itemId = R.id.nav_news;
            }
        } else if (path.equals("/") || path.startsWith("/report")) {
            itemId = R.id.nav_forecast;
        }
        // findItem returns null when the menu has no such id, so the check leaves the current
        // selection unchanged in that case.
        MenuItem item = activity.bottomNav.getMenu().findItem(itemId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Haptic tick on the view. Bits 2 and 4 of the mask turn off the confirm (16)
     * and reject (17) effects; otherwise the context-click effect (6) is used.
     */
    public static void hapticFeedback(MainActivity activity, View view, int mask) {
        // Example: on API 30 or newer, a mask of 0 plays 16, a mask of 2 plays 17 and a mask of 6
        // plays 6. Below API 30 the result is always 6, whatever the mask.
        int confirm = (mask & 2) != 0 ? 0 : 1;
        int reject = (mask & 4) != 0 ? 0 : 1;
        view.performHapticFeedback(confirm != 0 && Build.VERSION.SDK_INT >= 30 ? 16
                : reject != 0 && Build.VERSION.SDK_INT >= 30 ? 17 : 6);
    }

    /**
     * The splash screen is installed before super.onCreate, as the androidx SplashScreen library
     * requires.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Install the splash screen (platform API on Android 12+, compat otherwise).
        SplashScreen.installSplashScreen(this);
        // Views are looked up only after setContentView, and every later step uses these fields.
        super.onCreate(savedInstanceState);
        // edge-to-edge: content draws under status/nav bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main);

        webView = (WebView) findViewById(R.id.web);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        bottomNav = (BottomNavigationView) findViewById(R.id.nav);
        progressBar = (LinearProgressIndicator) findViewById(R.id.progress);
        overlayView = findViewById(R.id.overlay);
        bootContainer = findViewById(R.id.bootContainer);
        bootView = (BootView) findViewById(R.id.instructionsView);
        statusText = (TextView) findViewById(R.id.offlineText);

        // Apply the system bar insets to the top and bottom bars.
        View topBar = findViewById(R.id.top);
        View insetBar = findViewById(R.id.bottomBar);
        View coordinator = findViewById(R.id.coord);
        InsetsListener insetsListener = new InsetsListener(topBar, insetBar, this);
        ViewCompat.setOnApplyWindowInsetsListener(coordinator, insetsListener);

        // JavaScript and DOM storage are on, while file and content URL access, extra windows and
        // mixed content are off.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Video/audio never autoplay: media starts only from a direct user gesture.
        s.setMediaPlaybackRequiresUserGesture(true);
        // Tag the UA so the server can recognise the app. Append to the real UA so sites still serve.
        s.setUserAgentString(s.getUserAgentString() + " OrbitApp/2.0.0 SurfaceForecastApp/2.0.0 (Android)");
        // Both optional settings apply only when the installed WebView reports the feature, and
        // older WebViews skip them.
        if (WebViewFeature.isFeatureSupported("SAFE_BROWSING_ENABLE")) {
            s.setSafeBrowsingEnabled(true);
        }
        // Pages keep their own dark styling, because the WebView is not allowed to darken them by
        // algorithm.
        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(s, false);
        }
        // This static switch covers every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only; the general cookie switch above
        // is process-wide.
        cm.setAcceptThirdPartyCookies(webView, true);

        // Origins allowed to talk to the native bridge — the app origin only.
        final Set<String> okOrigins =
            Collections.singleton("https://" + workerHost);

        // Document-start script for the app origin: app styling, and finished
        // forecasts reported to the native bridge.
        if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            // Installs once per document through the window.__sfApp guard and adds the style tag
            // at most once. It wraps fetch so that a successful response from /api/jobs/ or
            // /api/owner/job/ is parsed from a clone, which leaves the page's own reading of the
            // body untouched. A forecast message is posted only when status is "done", a report
            // forecast exists and the mode is not "active". The post is skipped quietly when
            // window.SFNative is absent, and every error is swallowed, so the page's fetch result
            // is never changed.
            String appJs =
                "(function(){\n" +
                "  if (window.__sfApp) return; window.__sfApp = 1;\n" +
                "  var de = document.documentElement; de.classList.add('sf-app');\n" +
                "  var css = 'html.sf-app header nav{display:none!important}' +\n" +
                "    'html.sf-app header{padding:12px 16px!important;position:sticky;top:0;z-index:50;background:rgba(11,18,32,.88);backdrop-filter:blur(10px);-webkit-backdrop-filter:blur(10px)}' +\n" +
                "    'html.sf-app .wrap{padding:16px!important}html.sf-app .hero h1{font-size:30px!important}' +\n" +
                "    'html.sf-app body{-webkit-tap-highlight-color:transparent;overscroll-behavior-y:none}' +\n" +
                "    'html.sf-app a,html.sf-app button{touch-action:manipulation}';\n" +
                "  function addCss(){ if (document.getElementById('sf-app-css')) return; var s=document.createElement('style'); s.id='sf-app-css'; s.textContent=css; (document.head||de).appendChild(s); }\n" +
                "  addCss(); document.addEventListener('DOMContentLoaded', addCss);\n" +
                "  function post(o){ try{ if (window.SFNative) SFNative.postMessage(JSON.stringify(o)); }catch(e){} }\n" +
                "  var of = window.fetch;\n" +
                "  if (of) window.fetch = function(input){\n" +
                "    var u = typeof input === 'string' ? input : ((input && input.url) || '');\n" +
                "    var pr = of.apply(this, arguments);\n" +
                "    // Public/full dashboard jobs: /api/jobs/<id>. Owner jobs: /api/owner/job/<id> (server answers 200 only with an active attestation).\n" +
                "    var owner = u.indexOf('/api/owner/job/') >= 0;\n" +
                "    if (owner || u.indexOf('/api/jobs/') >= 0) pr.then(function(r){ if (!r.ok) return; r.clone().json().then(function(j){\n" +
                "      var rep = j && j.report;\n" +
                "      if (j && j.status === 'done' && rep && rep.forecast && rep.mode !== 'active') post({t:'forecast', domain:String(j.domain||rep.domain||''), score:rep.forecast.score, label:String(rep.forecast.label||''), tier:owner ? 'owner' : String(j.tier||''), attested: owner || rep.attested===true});\n" +
                "    }).catch(function(){}); }).catch(function(){});\n" +
                "    return pr;\n" +
                "  };\n" +
                "})();";
            // Uses the same origin set as the message listener, so only app-host documents receive
            // the script.
            WebViewCompat.addDocumentStartJavaScript(webView, appJs, okOrigins);
            documentStartScriptInstalled = true;
        }
        // The listener name must match the SFNative object the script checks for. If this feature
        // is missing, post finds no SFNative and sends nothing; if only the script feature is
        // missing, no forecasts are posted.
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            ActivityBridge bridge = new ActivityBridge(this);
            WebViewCompat.addWebMessageListener(webView, "SFNative", okOrigins, bridge);
        }

        // Both clients get this activity and work through its public fields and methods.
        webView.setWebViewClient(new PageWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));

        // Bottom nav tab selection and reselection.
        bottomNav.setOnItemSelectedListener(new ActivityBridge(this));
        // Selection, reselection and pull-to-refresh each get their own ActivityBridge instance.
        bottomNav.setOnItemReselectedListener(new ActivityBridge(this));

        // ORBIT theme — live session id + notice code.
        String notice = Notice.code();
        // Locale.ROOT keeps upper-casing independent of the device language.
        String noticeStr = notice.toUpperCase(Locale.ROOT);
        // Math.random times 0xFFFFFF, truncated, lies in 0..16777214, so the hex has one to six
        // digits. Shorter results are left-padded with zeros, so 0xAB becomes "0000AB".
        String sid = Integer.toHexString((int)(Math.random() * 0xFFFFFF)).toUpperCase(Locale.ROOT);
        // Left-pad the session id with zeros to six characters.
        if (sid.length() < 6) {
            StringBuilder padded = new StringBuilder(6);
            for (int i = sid.length(); i < 6; i++) {
                padded.append('0');
            }
            padded.append(sid);
            sid = padded.toString();
        }
        TextView sessionTv = (TextView) findViewById(R.id.sessionText);
        sessionTv.setText("SESSION " + sid + " // NOTICE " + noticeStr);

        // Each button gets its own listener carrying this activity and a distinct index.
        findViewById(R.id.b_btn3).setOnClickListener(new ActivityClickListener(this, 3));
        findViewById(R.id.iOS_btn4).setOnClickListener(new ActivityClickListener(this, 4));
        findViewById(R.id.iOS_btn1).setOnClickListener(new ActivityClickListener(this, 0));
        findViewById(R.id.btn1).setOnClickListener(new ActivityClickListener(this, 1));

        // Fade and turn in the logo, then slide up the tagline.
        View logoView = findViewById(R.id.btn2);
        // The logo starts hidden, shrunk and turned by -70 degrees, then animates back to normal
        // over 900 ms.
        logoView.setAlpha(0f);
        logoView.setScaleX(0.85f);
        logoView.setScaleY(0.85f);
        logoView.setRotationY(-70f);
        logoView.animate()
            .alpha(1f).scaleX(1f).scaleY(1f).rotationY(0f)
            .setDuration(900).start();
        View tagEl = findViewById(R.id.tv_3);
        tagEl.setAlpha(0f);
        tagEl.setTranslationY(20f);
        // The tagline waits 300 ms and then runs for 600 ms, so it finishes at about the same 900
        // ms mark as the logo.
        tagEl.animate().alpha(1f).translationY(0f).setStartDelay(300).setDuration(600).start();

        // ORBIT terminal-boot lines — shorter once the current notice has been
        // acknowledged, and typed out faster.
        List<String> bootLines;
        // If the stored notice version equals the current one, the boot shows two lines; otherwise
        // it shows four, ending with the acknowledge line.
        if (isSplashVersionCurrent()) {
            bootLines = Arrays.asList(new String[]{
                "> ESTABLISHING ENCRYPTED SESSION ..... TLS OK",
                "> LOADING ORBIT // NORTHWIND ... READY"
            });
        } else {
            bootLines = Arrays.asList(new String[]{
                "> ACCESSING SECURE SYSTEM .......... OK",
                "> ESTABLISHING ENCRYPTED SESSION ..... TLS OK",
                "> LOADING ORBIT + SURFACEFORECAST // NORTHWIND ... READY",
                "> CLEARANCE CHECK ... ACKNOWLEDGE TO CONTINUE"
            });
        }
        String bootText = String.join("\n", bootLines);
        // This reads the preference again and picks a 1000 ms typing time for the short text or
        // 1600 ms for the long one.
        long typewriterMs = isSplashVersionCurrent() ? 1000L : 1600L;
        // The task receives its start time, the joined text, the duration and this activity;
        // posting it sends the first run to the main thread.
        TypewriterTask runBoot = new TypewriterTask(System.currentTimeMillis(), bootText, typewriterMs, this);
        mainHandler.post(runBoot);

        findViewById(R.id.top_btn3).setOnClickListener(new ActivityClickListener(this, 2));

        // Pull-to-refresh colours and handler.
        swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.orbit_primary),
            ContextCompat.getColor(this, R.color.cyber));
        swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(this, R.color.cyber_surface));
        // A separate bridge instance handles the refresh gesture.
        swipeRefresh.setOnRefreshListener(new ActivityBridge(this));

        // Back press handling.
        getOnBackPressedDispatcher().addCallback(this, new BackCallbackRegistry(this));

        // When restoring, no page is loaded here, so the saved WebView history is kept.
        if (savedInstanceState != null) {
            // Config change or process death — restore the WebView's
            // history/scroll/etc. instead of onCreate's default load below
            // (which would otherwise discard that state).
            webView.restoreState(savedInstanceState);
        } else {
            // A null path means there is no sfapp link, and the ORBIT home loads instead. A
            // "/owner" link can still wait behind the unlock prompt inside loadAppPath.
            String path = deepLinkPath(getIntent());
            if (path != null) loadAppPath(path);
            else {
                // Start on the public ORBIT home.
                loadOrbitPath("/");
            }
        }
    }

        /** Deep links that arrive while the activity is running. */
        @Override
        public final void onNewIntent(Intent intent) {
            // A new intent without an sfapp path leaves the current page as it is.
            super.onNewIntent(intent);
            String path = deepLinkPath(intent);
            if (path != null) loadAppPath(path);
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saves the WebView state into the same bundle that onCreate restores from.
            webView.saveState(outState);
        }

        /**
         * After two minutes in the background the App Lock applies again: a
         * protected page is remembered, the app home is loaded, and the unlock
         * prompt is shown.
         */
        @Override
        public final void onStart() {
            super.onStart();
            // The limit is 120000 ms, or two minutes. For example, a stop at time T followed by a
            // start at T + 150000 re-locks the app. Because a zero lastStopTime is skipped, the
            // first start never re-locks.
            if (lastStopTime > 0L && System.currentTimeMillis() - lastStopTime > 120000L) {
                unlocked = false;
                // The flag is cleared either way; the page is swapped and the prompt shown only
                // when the current page is protected. Otherwise the next protected load asks for
                // unlock.
                if (isProtectedUrl(webView.getUrl())) {
                    savedUrl = webView.getUrl();
                    // The protected page is replaced by the app home before the prompt, so it is
                    // no longer on screen while the prompt shows.
                    webView.loadUrl("https://app-worker.example/");
                    runAfterUnlock(new ActivityActions(this, 0));
                }
            }
        }

        @Override
        public final void onStop() {
            super.onStop();
            // onStart measures time in the background from this timestamp.
            lastStopTime = System.currentTimeMillis();
            // Writes the current cookies to storage while the app is in the background.
            CookieManager.getInstance().flush();
        }

        // App lock for admin/owner views (fingerprint / face / screen lock). The
        // App Lock switch persists in app-owned prefs and defaults ON.
        public final boolean needsUnlock() {
            // A missing preference counts as on. For example, a fresh install that is not yet
            // unlocked returns true.
            return getPrefs().getBoolean("app_lock", true) && !unlocked;
        }

        /** Opens http(s) links in a Custom Tab and mailto links in a mail app. */
        public final void openExternal(Uri uri) {
            // Only http, https and mailto are handled. A null or other scheme returns without any
            // feedback.
            try {
                String scheme = uri.getScheme();
                if (scheme != null) {
                    switch (scheme) {
                        case "https":
                        case "http":
                            final CustomTabsIntent.Builder tab = new CustomTabsIntent.Builder();
                            // parseColor already gives full alpha for a six-digit colour, and the
                            // OR keeps the toolbar colour fully opaque.
                            int toolbarColor = 0xFF000000 | Color.parseColor("#0E1726");
                            Bundle params = new Bundle();
                            params.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                            tab.setShowTitle(true);
                            CustomTabsIntent api = tab.build();
                            Intent tabIntent = api.intent;
                            // The toolbar colour is added as a raw extra on the built intent, next
                            // to the URI set below.
                            tabIntent.putExtras(params);
                            tabIntent.setData(uri);
                            // The Custom Tab starts with the builder's start-animation bundle.
                            startActivity(tabIntent, api.startAnimationBundle);
                            return;
                        case "mailto":
                            Intent mail = new Intent(Intent.ACTION_SENDTO, uri);
                            startActivity(mail);
                            return;
                    }
                }
            } catch (ActivityNotFoundException e) {
                showSnackbar("No app can open that link.");
            }
        }

        /** Load a path on the ORBIT site. */
        public final void loadOrbitPath(String path) {
            redirecting = false;
            webView.loadUrl("https://web-pages.example".concat(path));
        }

        /** Load an app path; elevated paths pass the App Lock gate first. */
        public final void loadAppPath(String path) {
            // Example: "/owner" with the lock on and no unlock yet is deferred with its full URL,
            // while "/report/x" loads straight away. redirecting is reset only on the immediate
            // path.
            String url = "https://app-worker.example".concat(path);
            if (isProtectedUrl(url) && needsUnlock()) {
                runAfterUnlock(new DeferredAction(this, url, 2));
                return;
            }
            redirecting = false;
            webView.loadUrl(url);
        }

        /** Show the menu in a bottom sheet. */
        public final void showMenu() {
            TypedValue tv = new TypedValue();
            // Uses the theme's bottomSheetDialogTheme when the attribute resolves, and the app's
            // bottom-sheet style otherwise.
            boolean hasAttr = getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, tv, true);
            int theme = R.style.Theme_SurfaceForecast_BottomSheetDialog;
            if (hasAttr) theme = tv.resourceId;
            final BottomSheetDialog sheet = new BottomSheetDialog(this, theme);

            // Converts 20 dp to pixels; at density 2.75 this gives 55 px.
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout col = new LinearLayout(this);
            col.setOrientation(LinearLayout.VERTICAL);
            // The bottom padding is twice the side padding, for example 110 px when pad is 55.
            col.setPadding(pad, pad / 2, pad, pad * 2);

            TextView hdr = new TextView(this);
            hdr.setText("ORBIT // MENU");
            hdr.setTypeface(Typeface.MONOSPACE);
            hdr.setTextSize(11f);
            hdr.setTextColor(ContextCompat.getColor(hdr.getContext(), R.color.cyber));
            hdr.setPadding(0, 0, 0, pad / 2);
            col.addView(hdr);

            // Each row passes this activity and its own index to ActivityActions, and the menu row
            // listener runs that action.
            addMenuItem(this, col, pad, sheet, "Daily brief",
                "Today's news, new KEV entries and network weather",
                new ActivityActions(this, 1));
            addMenuItem(this, col, pad, sheet, "CISA KEV tracker",
                "Known exploited vulnerabilities, newest first",
                new ActivityActions(this, 7));
            addMenuItem(this, col, pad, sheet, "WhiteHat Suite",
                "Free tools in your browser (demo data)",
                new ActivityActions(this, 8));
            addMenuItem(this, col, pad, sheet, "Search ORBIT",
                null, new ActivityActions(this, 9));
            addMenuItem(this, col, pad, sheet, "Send a tip or story idea",
                "Private, reviewed by a person",
                new ActivityActions(this, 10));
            addMenuItem(this, col, pad, sheet, "SurfaceForecast owner view",
                "Protected by App Lock",
                new ActivityActions(this, 11));
            addMenuItem(this, col, pad, sheet, "SurfaceForecast account",
                null, new ActivityActions(this, 12));
            addMenuItem(this, col, pad, sheet, "Share forecast card",
                "Branded image of your last owner forecast",
                new ActivityActions(this, 13));
            addMenuItem(this, col, pad, sheet, "How it works",
                "Passive sources, limits, and the owner gate",
                new ActivityActions(this, 14));
            addMenuItem(this, col, pad, sheet, "Sign in / Request access",
                null, new ActivityActions(this, 15));
            addMenuItem(this, col, pad, sheet, "Admin console",
                "Operator only · protected by App Lock",
                new ActivityActions(this, 2));
            addMenuItem(this, col, pad, sheet, "Opt out / Report abuse",
                null, new ActivityActions(this, 3));
            addMenuItem(this, col, pad, sheet, "SurfaceForecast terms (draft) · privacy (draft)",
                null, new ActivityActions(this, 4));
            addMenuItem(this, col, pad, sheet, "ORBIT privacy notice",
                null, new ActivityActions(this, 5));

            // App Lock toggle row (defaults ON).
            SwitchMaterial lock = new SwitchMaterial(this);
            lock.setText("App Lock for Owner & Admin (fingerprint, face or screen lock)");
            // Uses the same key and the same true default as needsUnlock, so the switch and the
            // lock check agree on a fresh install.
            lock.setChecked(getPrefs().getBoolean("app_lock", true));
            lock.setTextColor(ContextCompat.getColor(lock.getContext(), R.color.iOS_primary_text));
            // Changes to the switch go to LockToggleListener together with this activity.
            lock.setOnCheckedChangeListener(new LockToggleListener(this, 1));
            col.addView(lock);

            addMenuItem(this, col, pad, sheet, "About", "Version 2.0.0",
                new ActivityActions(this, 6));

            // The column sits in a scroll view, so the full list stays reachable on short screens.
            NestedScrollView scroll = new NestedScrollView(this, null);
            scroll.addView(col);
            sheet.setContentView(scroll);
            sheet.show();
        }

        public final void showSnackbar(String msg) {
            // The snackbar is anchored to the bottom navigation, so it appears above the bar
            // rather than covering it.
            Snackbar snackbar = Snackbar.make(bottomNav, msg, Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(bottomNav);
            snackbar.show();
        }

        /** Run callback now (already unlocked / lock off) or after Identity confirm. */
        public final void runAfterUnlock(Function0 action) {
            // With the lock off, or already unlocked, the action runs at once. Otherwise it is
            // wrapped in a DeferredAction and sent through the prompt.
            if (!needsUnlock()) {
                action.invoke();
                return;
            }
            authenticate(new DeferredAction(this, action, 0));
        }

        /** Biometric/PIN prompt via androidx "BiometricPromptCompat". */
        public final void authenticate(Function0 action) {
            BiometricManager biometricManager = BiometricManager.from(this);
            int sdk = Build.VERSION.SDK_INT;

            // Strong biometrics or screen lock on API 30+, weak biometrics or screen lock before.
            int canAuth = biometricManager.canAuthenticate(sdk >= 30 ? 32783 : 33023);
            // Any result other than 0 means the device cannot authenticate this way; the snackbar
            // is shown and the action runs without a prompt.
            if (canAuth != 0) {
                showSnackbar("Set a screen lock on this phone to protect the owner and admin views.");
                action.invoke();
                return;
            }

            // Using the main executor makes the prompt callback, and so the deferred action, run
            // on the UI thread.
            Executor executor = ContextCompat.getMainExecutor(this);
            OnUnlockSuccessCallback callback = new OnUnlockSuccessCallback(this, action);
            if (executor == null) {
                throw new IllegalArgumentException("Executor must not be null.");
            }

            // An empty title string resource makes the check below throw.
            String title = getString(R.string.id_prompt_title);
            String subtitle = getString(R.string.id_prompt_subtitle);
            int authenticators;
            if (sdk >= 30) {
                authenticators = 32783;
            } else {
                authenticators = 33023;
            }
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("Title must be set and non-empty.");
            }
            // Allowed pairs are WEAK | CREDENTIAL on any API level and STRONG | CREDENTIAL only on
            // API 30+. Anything else throws with the readable combination name.
            if (!(authenticators == 33023 || (authenticators == 32783 && sdk >= 30))) {
                String combination;
                switch (authenticators) {
                    case 15:
                        combination = "BIOMETRIC_STRONG";
                        break;
                    case 255:
                        combination = "BIOMETRIC_WEAK";
                        break;
                    case 32768:
                        combination = "DEVICE_CREDENTIAL";
                        break;
                    case 32783:
                        combination = "BIOMETRIC_STRONG | DEVICE_CREDENTIAL";
                        break;
                    case 33023:
                        combination = "BIOMETRIC_WEAK | DEVICE_CREDENTIAL";
                        break;
                    default:
                        combination = String.valueOf(authenticators);
                        break;
                }
                throw new IllegalArgumentException("Authenticator combination is unsupported on API "
                        + sdk + ": " + combination);
            }
            // Bit 32768 marks device credential, and both chosen values contain it, so
            // credentialAllowed comes out true here.
            boolean credentialAllowed;
            if (authenticators != 0) {
                credentialAllowed = (authenticators & 32768) != 0;
            } else {
                credentialAllowed = false;
            }
            // When device credential is allowed, the prompt must have no negative button text. A
            // null text passes only because credentialAllowed is true.
            CharSequence negativeText = null;
            if (TextUtils.isEmpty(negativeText) && !credentialAllowed) {
                throw new IllegalArgumentException("Negative text must be set and non-empty.");
            }
            if (!TextUtils.isEmpty(negativeText) && credentialAllowed) {
                throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
            }
            // The builder gets the same authenticator value that passed the checks above.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder().setTitle(title)
                    .setSubtitle(subtitle).setAllowedAuthenticators(authenticators).build();

            FragmentManager childFragmentManager = getSupportFragmentManager();
            if (childFragmentManager == null) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
                return;
            }

            // After state has been saved the prompt is not started; the attempt is logged, and the
            // action is not run.
            if (childFragmentManager.isStateSaved()) {
                Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
                return;
            }
            // The prompt is tied to this activity, and OnUnlockSuccessCallback receives the
            // wrapped action.
            new BiometricPrompt(this, executor, callback).authenticate(promptInfo);
        }

    public final boolean isSplashVersionCurrent() {
        // A missing key reads as null, which never equals the constant, so a fresh install gets
        // the long boot.
        return Intrinsics.areEqual(getPrefs().getString(NOTICE_VERSION_KEY, null), SPLASH_NOTICE_VERSION);
    }

        public final SharedPreferences getPrefs() {
            // The first call runs the lazy initializer, and later calls return the same instance.
            return (SharedPreferences) this.prefsProvider.getValue();
        }

        /** True for /admin and /owner pages on the app host. */
        public final boolean isProtectedUrl(String url) {
            if (url != null) {
                final Uri u = Uri.parse(url);
                return Intrinsics.areEqual(u.getHost(), workerHost) && (u.getPath() != null && (u.getPath().startsWith("/admin") || u.getPath().startsWith("/owner")));
            }
            return false;
        }

        /**
         * Schedules the boot splash dismissal once: only while it is shown, after the
         * current notice was acknowledged and once the content is ready.
         */
        public final void maybeDismissSplash() {
            // The conditions are checked only at call time, so it must be called again whenever
            // one of them may have turned true. Once scheduled, the flag blocks any further
            // posting, and the BootAnimator runs 650 ms later on the main handler.
            if (!splashScheduled && splashShown && isSplashVersionCurrent() && contentReady) {
                splashScheduled = true;
                mainHandler.postDelayed(new BootAnimator(this, 0), 650);
            }
        }
}
