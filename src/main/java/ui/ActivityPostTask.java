package ui;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.LinkItem;

import java.util.List;

import tv.ralvidor.app.MainActivity;

/**
 * Runs on the main thread with a decoded slide. Action 9 shows it in the carousel, as tall as the
 * slide's width and height make it at the screen's width. A failed decode (null) leaves the
 * carousel as it was.
 */
public final class ActivityPostTask implements Runnable {
    public final MainActivity activity;
    public final Bitmap bitmap;
    public final int action;

    public ActivityPostTask(MainActivity activity, Bitmap bitmap, int action) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        List slides = (List) mainActivity.slides;
        if (bitmap == null || mainActivity.slideIndex >= slides.size()) {
            return;
        }
        LinkItem item = (LinkItem) slides.get(mainActivity.slideIndex);
        ImageView carousel = (ImageView) mainActivity.carouselView;
        ViewGroup.LayoutParams params = carousel.getLayoutParams();
        params.height = mainActivity.getResources().getDisplayMetrics().widthPixels * item.height / item.width;
        carousel.setLayoutParams(params);
        carousel.setImageBitmap(bitmap);
    }
}
