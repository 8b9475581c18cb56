/*
 * Applies system bar and keyboard insets to the activity's layout. The header's top padding
 * follows the status bar, and the footer's bottom padding is the navigation bar height plus a
 * fixed 28 dp. The view the listener is attached to gets bottom padding equal to the keyboard
 * height, and the bottom navigation is hidden while the keyboard is up.
 */
package app.forecast.ui;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final View headerView;
    public final View footerView;
    public final MainActivity activity;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int i = MainActivity.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(v, "v");
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(bars, "getInsets(...)");
        int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        View header = this.headerView;
        Intrinsics.checkNotNull(header);
        int paddingLeft = header.getPaddingLeft();
        int paddingRight = header.getPaddingRight();
        int paddingBottom = header.getPaddingBottom();
        int top = bars.top;
        header.setPadding(paddingLeft, top, paddingRight, paddingBottom);
        View footer = this.footerView;
        Intrinsics.checkNotNull(footer);
        MainActivity mainActivity = this.activity;
        // 28 dp converted to pixels and truncated: at density 2.75 this is 77 px.
        int extraBottom = (int) (28 * mainActivity.getResources().getDisplayMetrics().density);
        footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), bars.bottom + extraBottom);
        View bottomNavigationView = mainActivity.bottomNav;
        if (bottomNavigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("nav");
            throw null;
        }
        // Hide the bottom navigation while the keyboard is shown
        bottomNavigationView.setVisibility(imeBottom <= 0 ? 0 : 8);
        // Negative heights are clamped to zero, so with no keyboard the bottom padding is cleared.
        if (imeBottom <= 0) {
            imeBottom = 0;
        }
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), imeBottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    public InsetsListener(View view, View view2, MainActivity mainActivity) {
        this.headerView = view;
        this.footerView = view2;
        this.activity = mainActivity;
    }
}
