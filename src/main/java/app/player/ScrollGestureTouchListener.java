/*
 * Lets a horizontal drag inside a scrolling parent keep the gesture. On DOWN it stores the touch
 * point in the shared downX and downY holders, and on MOVE it compares the offset with touchSlop
 * and with the vertical offset. Each event is also passed to gestureDetector, and its return value
 * is what onTouch returns.
 */
package app.player;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import kotlin.jvm.internal.Ref.FloatRef;

import tv.ralvidor.app.MainActivity;

public final class ScrollGestureTouchListener implements View.OnTouchListener {
    public final FloatRef downX;
    public final FloatRef downY;

    public final int touchSlop;
    public final GestureDetector gestureDetector;

    public ScrollGestureTouchListener(final FloatRef downX, final FloatRef downY, final int touchSlop, final GestureDetector gestureDetector) {
        this.downX = downX;
        this.downY = downY;
        this.touchSlop = touchSlop;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(final View parent, final MotionEvent motionEvent) {
        final int actionMasked = motionEvent.getActionMasked();
        // Every action other than DOWN and MOVE goes straight to the detector.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
            // Example with touchSlop 16 and DOWN at (100, 100): a MOVE to (120, 105) gives dx 20,
            // above 16 and above dy 5, so interception is disallowed; a MOVE to (110, 140) leaves
            // it allowed.
            final FloatRef downX = this.downX;
            // A mostly horizontal drag keeps the parent from stealing the gesture
            if ((Math.abs(motionEvent.getX() - downX.element) > touchSlop) && (Math.abs(motionEvent.getX() - downX.element) > Math.abs(motionEvent.getY() - downY.element))) {
                // parent here is the touched view, so the request goes to that view's own parent.
                final Object viewParent = parent.getParent();
                if (viewParent != null) {
                    ((ViewParent)viewParent).requestDisallowInterceptTouchEvent(true);
                }
            }
            return gestureDetector.onTouchEvent(motionEvent);
        }
        // DOWN resets the origin that later MOVE events measure from.
        downX.element = motionEvent.getX();
        downY.element = motionEvent.getY();
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
