/*
 * Draws a filled marker shaped as a rounded rectangle with a downward triangle tail centered under
 * it, filling the drawable's bounds. The body takes the bounds minus tailHeight at the bottom, and
 * the tail spans tailHeight on each side of the center and ends at the bottom edge. One Path is
 * reset and rebuilt on every draw, and alpha and color filter are set on the shared Paint, so they
 * apply to all later draws.
 */
package app.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class BubbleMarkerDrawable extends Drawable {
    public final Paint paint;
    public final Path path = new Path();
    public final float cornerRadius;
    public final float tailHeight;

    public BubbleMarkerDrawable(final float cornerRadius, final float tailHeight) {
        this.cornerRadius = cornerRadius;
        this.tailHeight = tailHeight;
        final Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        newPaint.setColor(Color.parseColor("#F0506E"));
        paint = newPaint;
    }

    @Override
    public final void draw(final Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        final Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");

        final float bottom = bounds.bottom;
        float tail = tailHeight;
        // Example: bounds 0,0 to 100,60 with tailHeight 8 give a body from y 0 to 52, a triangle
        // base from x 42 to 58 at y 51, and the tip at 50,60.
        final float bodyBottom = bottom - tail;
        final Path path = this.path;
        path.reset();
        path.addRoundRect(new RectF(bounds.left, bounds.top, bounds.right, bodyBottom), cornerRadius, cornerRadius, Path.Direction.CW);
        final float exactCenterX = bounds.exactCenterX();
        // Starting the base one pixel inside the body makes the two shapes overlap, so no gap
        // shows where they join.
        final float y = bodyBottom - 1;
        // Triangle tail pointing down from the rounded body to the bottom edge
        path.moveTo(exactCenterX - tail, y);
        path.lineTo(exactCenterX + tail, y);
        path.lineTo(exactCenterX, bounds.bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public final int getOpacity() {
        // Translucent, because the rounded corners and the tail leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(final int n) {
        paint.setAlpha(n);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
