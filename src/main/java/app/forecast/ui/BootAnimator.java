/*
 * Runs the two steps of the boot screen's exit on the UI thread. Step 0 schedules a flash in the
 * boot effect view and starts a 450 ms fade and zoom of the boot container. The animation's end
 * action posts a new instance with step 1, which removes the container from layout and stops the
 * effect's animation. Both steps need the activity's boot views to be set, or they throw.
 */
package app.forecast.ui;

import android.view.View;

import dev.cloudyday.surfaceforecast.BootView;
import dev.cloudyday.surfaceforecast.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class BootAnimator implements Runnable {
    public final int step;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (this.step) {
            case 0:
                MainActivity mainActivity = this.activity;
                BootView bootView = mainActivity.bootView;
                if (bootView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bootFx");
                    throw null;
                }
                // startNanos is in nanoseconds, so dividing by 1,000,000 gives elapsed
                // milliseconds; adding 90 puts the next flash 90 ms from now, e.g. 1,200 ms in
                // gives 1,290.
                bootView.nextFlashAt = ((System.nanoTime() - bootView.startNanos) / ((long) 1000000)) + 90;
                bootView.invalidate();
                View view = mainActivity.bootContainer;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("boot");
                    throw null;
                }
                view.animate().alpha(0.0f).scaleX(1.06f).scaleY(1.06f).setDuration(450).withEndAction(new BootAnimator(mainActivity, 1)).start();
                return;
            default:
                MainActivity hostActivity = this.activity;
                View container = hostActivity.bootContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("boot");
                    throw null;
                }
                container.setVisibility(8);
                BootView effectView = hostActivity.bootView;
                if (effectView != null) {
                    effectView.setAnimate(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bootFx");
                    throw null;
                }
        }
    }

    public BootAnimator(MainActivity mainActivity, int i) {
        this.step = i;
        this.activity = mainActivity;
    }
}
