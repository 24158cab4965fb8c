// Stand-in for the media engine's control animations: play and pause animators and the auto-hide.
package controls;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {
    public static final long TIMEOUT_MS = 5000L;

    public final ObjectAnimator playAnimator;
    public final ObjectAnimator pauseAnimator;
    private final View controls;
    private final Runnable hide;

    public AnimationHelper(View controls) {
        this.controls = controls;
        playAnimator = ObjectAnimator.ofFloat(controls, View.ALPHA, 0f, 1f);
        pauseAnimator = ObjectAnimator.ofFloat(controls, View.ALPHA, 1f, 0.5f);
        hide = () -> controls.setVisibility(View.GONE);
    }

    /** Hides the controls TIMEOUT_MS after the last call. */
    public void resetTimeout() {
        controls.removeCallbacks(hide);
        controls.postDelayed(hide, TIMEOUT_MS);
    }
}
