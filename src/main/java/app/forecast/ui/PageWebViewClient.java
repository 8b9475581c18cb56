/*
 * Drives the activity's chrome from the WebView's page lifecycle and keeps navigation inside the
 * app's two hosts. A page start shows the progress bar, may hold the load until the user unlocks,
 * sets the window flag for admin paths and syncs the bottom tab. A finish or a main-frame error
 * ends the progress and refresh indicators and, the first time either happens, lets the splash
 * close. Links on the worker or pages host over https stay in the WebView, other main-frame links
 * open outside it, and a crashed renderer rebuilds the activity.
 */
package app.forecast.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PageWebViewClient extends WebViewClient {
    public final MainActivity activity;
    @Override
    public final void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = activity;
        View view = mainActivity.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        view.setVisibility(8);
        SwipeRefreshLayout swipeRefreshLayout = mainActivity.swipeRefresh;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        String workerHost = mainActivity.workerHost;
        // Runs only when no document-start script is set up and the page is on the worker host.
        // The script installs once per page through window.__sfApp, adds the sf-app class and CSS
        // that hides the site's header nav, and wraps fetch so that each successful done job from
        // /api/jobs/ or /api/owner/job/, unless its mode is active, is posted to SFNative as a
        // forecast message; owner job results are always sent as attested.
        if (!mainActivity.documentStartScriptInstalled && Intrinsics.areEqual(Uri.parse(url).getHost(), workerHost)) {
            webView.evaluateJavascript("(function(){\n  if (window.__sfApp) return; window.__sfApp = 1;\n  var de = document.documentElement; de.classList.add('sf-app');\n  var css = 'html.sf-app header nav{display:none!important}' +\n    'html.sf-app header{padding:12px 16px!important;position:sticky;top:0;z-index:50;background:rgba(11,18,32,.88);backdrop-filter:blur(10px);-webkit-backdrop-filter:blur(10px)}' +\n    'html.sf-app .wrap{padding:16px!important}html.sf-app .hero h1{font-size:30px!important}' +\n    'html.sf-app body{-webkit-tap-highlight-color:transparent;overscroll-behavior-y:none}' +\n    'html.sf-app a,html.sf-app button{touch-action:manipulation}';\n  function addCss(){ if (document.getElementById('sf-app-css')) return; var s=document.createElement('style'); s.id='sf-app-css'; s.textContent=css; (document.head||de).appendChild(s); }\n  addCss(); document.addEventListener('DOMContentLoaded', addCss);\n  function post(o){ try{ if (window.SFNative) SFNative.postMessage(JSON.stringify(o)); }catch(e){} }\n  var of = window.fetch;\n  if (of) window.fetch = function(input){\n    var u = typeof input === 'string' ? input : ((input && input.url) || '');\n    var pr = of.apply(this, arguments);\n    // Public/full dashboard jobs: /api/jobs/<id>. Owner jobs: /api/owner/job/<id> (server answers 200 only with an active attestation).\n    var owner = u.indexOf('/api/owner/job/') >= 0;\n    if (owner || u.indexOf('/api/jobs/') >= 0) pr.then(function(r){ if (!r.ok) return; r.clone().json().then(function(j){\n      var rep = j && j.report;\n      if (j && j.status === 'done' && rep && rep.forecast && rep.mode !== 'active') post({t:'forecast', domain:String(j.domain||rep.domain||''), score:rep.forecast.score, label:String(rep.forecast.label||''), tier:owner ? 'owner' : String(j.tier||''), attested: owner || rep.attested===true});\n    }).catch(function(){}); }).catch(function(){});\n    return pr;\n  };\n})();", null);
        }
        // The acknowledgement script is injected only when the splash version is current and the
        // page is on the worker host.
        if (mainActivity.isSplashVersionCurrent() && Intrinsics.areEqual(Uri.parse(url).getHost(), workerHost)) {
            webView.evaluateJavascript(ForecastCard.buildAckScript(), null);
        }
        // After a main-frame error loadFailed keeps the offline overlay up even though the page
        // reported finished.
        if (!mainActivity.loadFailed) {
            View offlineView = mainActivity.overlayView;
            if (offlineView != null) {
                offlineView.setVisibility(8);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("offline");
                throw null;
            }
        }
        // Whichever of finish or error comes first sets contentReady; later loads skip the splash
        // call.
        if (!mainActivity.contentReady) {
            mainActivity.contentReady = true;
            mainActivity.maybeDismissSplash();
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(renderProcessGoneDetail, "detail");
        ViewGroup viewGroup = null;
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        if (viewGroup != null) {
            viewGroup.removeView(webView);
        }
        webView.destroy();
        // Returning true keeps the app process alive after the renderer loss; the dead view is
        // detached and destroyed first, then the activity is recreated.
        activity.recreate();
        return true;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        MainActivity mainActivity = activity;
        View view = mainActivity.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        view.setVisibility(0);
        // A protected URL while locked stops this load and passes a DeferredAction for the same
        // URL to runAfterUnlock; the progress bar stays shown and the tab is not synced.
        if (mainActivity.isProtectedUrl(url) && mainActivity.needsUnlock()) {
            webView.stopLoading();
            mainActivity.runAfterUnlock(new DeferredAction(webView, url, 4));
            return;
        }
        String path = Uri.parse(url).getPath();
        // getPath can be null for some URLs; treating it as empty clears the flag.
        if (path == null) {
            path = "";
        }
        // Block screenshots and recents previews on admin pages
        if (path.startsWith("/admin")) {
            mainActivity.getWindow().addFlags(8192);
        } else {
            mainActivity.getWindow().clearFlags(8192);
        }
        MainActivity.selectNavItem(mainActivity, url);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "req");
        Intrinsics.checkNotNullParameter(webResourceError, "err");
        // Failures of images, scripts and other subresources are ignored; only the page itself
        // shows the offline overlay.
        if (webResourceRequest.isForMainFrame()) {
            MainActivity mainActivity = activity;
            mainActivity.loadFailed = true;
            View view = mainActivity.overlayView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("offline");
                throw null;
            }
            view.setVisibility(0);
            SwipeRefreshLayout swipeRefreshLayout = mainActivity.swipeRefresh;
            if (swipeRefreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("swipe");
                throw null;
            }
            swipeRefreshLayout.setRefreshing(false);
            if (!mainActivity.contentReady) {
                mainActivity.contentReady = true;
                mainActivity.maybeDismissSplash();
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "req");
        Uri url = webResourceRequest.getUrl();
        Intrinsics.checkNotNull(url);
        int i = MainActivity.DEFAULT_INDEX;
        MainActivity mainActivity = activity;
        // Example: https on workerHost stays in the WebView unless protected and locked; http on
        // workerHost fails the scheme test and, in the main frame, opens externally.
        if (Intrinsics.areEqual(url.getScheme(), "https") && (Intrinsics.areEqual(url.getHost(), mainActivity.workerHost) || Intrinsics.areEqual(url.getHost(), mainActivity.pagesHost))) {
            if (mainActivity.isProtectedUrl(url.toString()) && mainActivity.needsUnlock()) {
                // Returning true cancels this navigation; the URL is passed to runAfterUnlock in a
                // DeferredAction.
                mainActivity.runAfterUnlock(new DeferredAction(webView, url, 3));
                return true;
            }
        } else if (webResourceRequest.isForMainFrame()) {
            mainActivity.openExternal(url);
            return true;
        }
        // False lets the WebView load it itself: allowed hosts when unlocked, and off-site loads
        // in subframes.
        return false;
    }

    public PageWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
