/*
 * Turns gestures on the slide area into navigation. A horizontal fling moves slideIndex by one,
 * and a tap opens the current slide's url with a VIEW intent.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;

import tv.ralvidor.app.MainActivity;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public SwipeGestureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent event) {
        // Returning true accepts the gesture. GestureDetector reports a fling or a tap-up only for
        // a gesture whose down event was accepted.
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start != null) {
            // A fling counts only if it travels at least 40 dp horizontally and is at least as
            // fast horizontally as vertically. A leftward fling passes slideIndex + 1 and a
            // rightward fling passes slideIndex - 1.
            if (Math.abs(end.getX() - start.getX()) >= this.activity.dp(40) && Math.abs(velocityX) >= Math.abs(velocityY)) {
                this.activity.showSlide(this.activity.slideIndex + (end.getX() < start.getX() ? 1 : -1));
                return true;
            }
        }
        return false;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent event) {
        MainActivity mainActivity = this.activity;
        Object slides = mainActivity.slides;
        int index = mainActivity.slideIndex;
        // An index outside the list yields no item, so the tap is consumed without opening
        // anything.
        LinkItem linkItem = (index < 0 || index >= ((List) slides).size()) ? null : (LinkItem) ((List) slides).get(index);
        if (linkItem != null) {
            String url = linkItem.url;
            if (url != null) {
                try {
                    // Failures such as a malformed url or no app to handle the intent are
                    // swallowed.
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Throwable ignored) {
                }
            }
        }
        return true;
    }
}
