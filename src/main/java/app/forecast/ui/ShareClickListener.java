package app.forecast.ui;

import android.view.View;

import dev.cloudyday.surfaceforecast.MainActivity;

public final class ShareClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final x0.e_2 snackbar;
    public final d1.a_2 callback;
    @Override
    public final void onClick(View view) {
        int i = MainActivity.DEFAULT_INDEX;
        e1.d_2.b(view);
        MainActivity.hapticFeedback(activity, view, 6);
        snackbar.dismiss();
        callback.a();
    }
    public ShareClickListener(MainActivity mainActivity, x0.e_2 dialog, d1.a_2 action) {
        this.activity = mainActivity;
        this.snackbar = dialog;
        this.callback = action;
    }
}
