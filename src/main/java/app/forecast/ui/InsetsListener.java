package app.forecast.ui;

import M.s0_2;
import M.u0_2;

import android.view.View;

import dev.cloudyday.surfaceforecast.MainActivity;

/**
 * Pads the header and footer for the system bars, and hides the bottom nav while the keyboard is
 * up.
 */
public final class InsetsListener implements M.q_2 {
    public final View headerView;
    public final View footerView;
    public final MainActivity activity;

    @Override
    public final u0_2 d(View v, u0_2 insets) {
        int i = MainActivity.DEFAULT_INDEX;
        e1.d_2.e(v, "v");
        s0_2 impl = insets.a;
        C.c bars = impl.f(7);
        e1.d_2.d(bars, "getInsets(...)");
        int imeBottom = impl.f(8).d;
        View header = this.headerView;
        e1.d_2.b(header);
        int paddingLeft = header.getPaddingLeft();
        int paddingRight = header.getPaddingRight();
        int paddingBottom = header.getPaddingBottom();
        int top = bars.b;
        header.setPadding(paddingLeft, top, paddingRight, paddingBottom);
        View footer = this.footerView;
        e1.d_2.b(footer);
        MainActivity mainActivity = this.activity;
        // Extra footer space of 28 dp in pixels. For example, density 2.0 gives 56 px on top of
        // the bottom bar inset.
        int extraBottom = (int) (28 * mainActivity.getResources().getDisplayMetrics().density);
        footer.setPadding(footer.getPaddingLeft(), top, footer.getPaddingRight(), bars.d + extraBottom);
        View bottomNavigationView = mainActivity.bottomNav;
        if (bottomNavigationView == null) {
            e1.d_2.g("nav");
            throw null;
        }
        // Hide the bottom navigation while the keyboard is shown
        bottomNavigationView.setVisibility(imeBottom <= 0 ? 0 : 8);
        // A zero or negative keyboard height becomes 0, so the bottom padding goes away once the
        // keyboard closes.
        if (imeBottom <= 0) {
            imeBottom = 0;
        }
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), imeBottom);
        // Insets are returned unchanged, so child views still receive them.
        return insets;
    }

    public InsetsListener(View view, View view2, MainActivity mainActivity) {
        this.headerView = view;
        this.footerView = view2;
        this.activity = mainActivity;
    }
}
