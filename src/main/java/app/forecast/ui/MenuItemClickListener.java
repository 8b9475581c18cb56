/*
 * Click handler for one row of a bottom-sheet menu. On a tap it gives haptic feedback on the
 * tapped view through MainActivity, closes the sheet, then runs the row's stored action, all on
 * the clicking thread.
 */
package app.forecast.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MenuItemClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BottomSheetDialog sheet;
    public final Function0 callback;
    @Override
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_INDEX;
        // A null view throws NullPointerException here, before any feedback, dismissal or action.
        Intrinsics.checkNotNull(view);
        MainActivity.hapticFeedback(activity, view, 6);
        sheet.dismiss();
        // The action runs only after dismiss, so anything it opens comes after the sheet is gone.
        callback.invoke();
    }
    public MenuItemClickListener(MainActivity mainActivity, BottomSheetDialog dialog, Function0 action) {
        this.activity = mainActivity;
        this.sheet = dialog;
        this.callback = action;
    }
}
