/*
 * Draws one bitmap at the drawable's origin and reports the bitmap's pixel size as both its
 * intrinsic and minimum size. Alpha and colour filter are applied through its Paint.
 */
package app.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class ImageDrawable extends Drawable {
    public Bitmap bitmap;
    public Paint paint;

    public ImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        // Filtering smooths the bitmap when the canvas scales it, and dithering reduces banding on
        // lower colour-depth targets.
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws at (0, 0) and ignores getBounds(), so setBounds changes neither position nor
        // scale.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, so callers do not treat this drawable as fully covering what
        // lies beneath it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }
}
