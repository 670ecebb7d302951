package app.ui.drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDrawableTest {

    @Test
    public void sizeIsTheBitmapsPixelSize() {
        ImageDrawable drawable = new ImageDrawable(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        drawable.setAlpha(128);
        drawable.setColorFilter(null);
        drawable.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(128, drawable.paint.getAlpha());
        assertEquals(PixelFormat.TRANSLUCENT, drawable.getOpacity());
        assertEquals(3, drawable.getIntrinsicWidth());
        assertEquals(2, drawable.getIntrinsicHeight());
        assertEquals(3, drawable.getMinimumWidth());
        assertEquals(2, drawable.getMinimumHeight());
    }
}
