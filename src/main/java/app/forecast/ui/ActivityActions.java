/*
 * Holds a MainActivity and an integer code fixed at construction, and when invoked as a Kotlin
 * no-argument function it dispatches on that code. Most codes navigate the activity through
 * loadOrbitPath or loadAppPath, and code 0 reloads the URL the activity saved. Code 6 shows an
 * about dialog, and code 13 shares a forecast card or, when only demo data exists, asks the user
 * what to do instead. One instance stands for one action, so it can be handed to anything
 * expecting a Function0. Every branch returns Unit except the fallback, which returns the
 * activity's "sf_app" preferences.
 */
package app.forecast.ui;

import android.webkit.WebView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dev.cloudyday.surfaceforecast.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

// Runs one of the activity's actions, selected by action
public final class ActivityActions implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 15 have their own case, and any other value, negatives
     * included, falls to the default.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityActions(MainActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0: {
                // A null saved URL makes this branch a no-op; the web view is only read when there
                // is something to load.
                String url = activity.savedUrl;
                if (url != null) {
                    WebView webView = activity.webView;
                    if (webView != null) {
                        webView.loadUrl(url);
                    } else {
                        // Reached only when the activity's webView field is null; the exception
                        // reports the property as "web".
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                int index = MainActivity.DEFAULT_INDEX;
                // Which of the two loaders a case calls is fixed per case, so moving a path to the
                // other loader changes how it is resolved by MainActivity.
                activity.loadOrbitPath("/brief/");
                return Unit.INSTANCE;
            }
            case 2: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/admin");
                return Unit.INSTANCE;
            }
            case 3: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/opt-out");
                return Unit.INSTANCE;
            }
            case 4: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/terms");
                return Unit.INSTANCE;
            }
            case 5: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadOrbitPath("/legal/privacy/");
                return Unit.INSTANCE;
            }
            case 6: {
                int index = MainActivity.DEFAULT_INDEX;
                // The activity serves as the dialog's context; the OK button has a null listener,
                // so pressing it only dismisses the dialog.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle("ORBIT 2.0.0");
                builder.setMessage("ORBIT: live internet weather, security news, CISA KEV tracking and free defensive tools. SurfaceForecast: public footprint forecasts from passive data (Certificate Transparency, public DNS, security.txt).\n\nNo ads or paid links in the app.\n\nRun by North_Pine, an independent security researcher. Not a government system and not affiliated with or endorsed by any government agency or company.\n\nUse only for domains you own or are authorized to assess.");
                builder.setPositiveButton("OK", null);
                builder.show();
                return Unit.INSTANCE;
            }
            case 7: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadOrbitPath("/kev/");
                return Unit.INSTANCE;
            }
            case 8: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadOrbitPath("/suite/");
                return Unit.INSTANCE;
            }
            case 9: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadOrbitPath("/search/");
                return Unit.INSTANCE;
            }
            case 10: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadOrbitPath("/tips/");
                return Unit.INSTANCE;
            }
            case 11: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/owner");
                return Unit.INSTANCE;
            }
            case 12: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/account");
                return Unit.INSTANCE;
            }
            case 13: {
                int index = MainActivity.DEFAULT_INDEX;
                // loadForecast hands back the shared demo forecast when no domain is stored, so
                // isDemo here tells whether any owner forecast has been saved.
                ForecastData forecast = ForecastCard.loadForecast(activity);
                if (!forecast.isDemo) {
                    ForecastCard.shareCard(activity, forecast);
                } else {
                    // Only owners get a real card; offer the demo card or the owner view instead
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle("Cards are for owners");
                    builder.setMessage("Forecast cards show domains you have attested ownership of. Open the Owner view to run one, or share a demo card (example.com, illustrative data).");
                    // Receives the forecast just loaded, which on this path is always the demo
                    // object.
                    SaveClickListener shareDemo = new SaveClickListener(activity, forecast);
                    builder.setPositiveButton("Share demo card", shareDemo);
                    // Needs only the activity, since opening the owner view carries no forecast
                    // data.
                    OwnerClickListener openOwner = new OwnerClickListener(activity);
                    builder.setNegativeButton("Owner view", openOwner);
                    builder.show();
                }
                return Unit.INSTANCE;
            }
            case 14: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/scanner");
                return Unit.INSTANCE;
            }
            case 15: {
                int index = MainActivity.DEFAULT_INDEX;
                activity.loadAppPath("/login");
                return Unit.INSTANCE;
            }
            default: {
                int index = MainActivity.DEFAULT_INDEX;
                // Unlike every numbered case, this returns the preferences object rather than
                // Unit, opened in private mode (0).
                return activity.getSharedPreferences("sf_app", 0);
            }
        }
    }
}
