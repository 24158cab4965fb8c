/*
 * Runs one of two jobs, chosen by action. Action 0 decodes a LinkItem's bytes into a downsampled
 * bitmap and posts it to the MainActivity through an ActivityPostTask, or posts null if decoding
 * fails. Any other action walks a set of ListenerEntry objects and invokes the ListenerEvent on
 * each entry that is not released.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import events.ListenerEntry;
import events.ListenerEvent;

import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Result.Failure;

import tv.ralvidor.app.MainActivity;

import ui.ActivityPostTask;

public final class ImageLoadTask implements Runnable {
    public final int action;
    public final Object subject;
    public final int value;
    public final Object target;

    public ImageLoadTask(Object subject, int value, Object target, int action) {
        this.action = action;
        this.subject = subject;
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        Object target = this.target;
        int value = this.value;
        Object subject = this.subject;
        switch (this.action) {
            case 0:
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode reads only the image's size, so outWidth is known before the
                // sample size is chosen.
                options.inJustDecodeBounds = true;
                LinkItem linkItem = (LinkItem) subject;
                byte[] bytes = linkItem.data;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // Largest power-of-two sample size that keeps the width at or above the requested one.
                int sampleSize = 1;
                while (true) {
                    int outWidth = options.outWidth;
                    int doubled = sampleSize * 2;
                    // For outWidth 1000 and value 300: 1000/2 = 500 is at least 300, so the size
                    // becomes 2. Then 1000/4 = 250 is below 300, which stops the loop, and the
                    // decode uses 2.
                    if (outWidth / doubled >= value) {
                        sampleSize = doubled;
                    } else {
                        try {
                            byte[] data = linkItem.data;
                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inSampleSize = sampleSize;
                            // RGB_565 stores two bytes per pixel and has no alpha channel.
                            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            result = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                        } catch (Throwable error) {
                            result = new Failure(error);
                        }
                        MainActivity mainActivity = (MainActivity) target;
                        // Failure marks a decode that threw. It is turned into null, so the posted
                        // task receives either a bitmap or null.
                        mainActivity.mainHandler.post(new ActivityPostTask(mainActivity, result instanceof Failure ? null : (Bitmap) result, 9));
                        return;
                    }
                }
            default:
                // Iteration runs over a snapshot of the set, so entries added or removed during
                // invoke do not disturb the loop.
                for (ListenerEntry entry : (CopyOnWriteArraySet<ListenerEntry>) subject) {
                    if (!entry.released) {
                        // A value of -1 adds no flag, but the entry is still marked notified and
                        // invoked.
                        if (value != -1) {
                            entry.flags.add(value);
                        }
                        entry.notified = true;
                        ((ListenerEvent) target).invoke(entry.listener);
                    }
                }
                return;
        }
    }
}
