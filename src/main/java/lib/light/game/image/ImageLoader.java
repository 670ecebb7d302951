/*
 * Each into call starts its own thread, which decodes the source with decode and posts the bitmap
 * back through a main-looper Handler. Only that posted step touches the view again, and the
 * fragment is checked when the result arrives, not when loading starts.
 */
package lib.light.game.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import game.net.http.client.HttpClientManager;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image (an http(s) URL or a file path) off the main thread into a view of a page:
 * with(page).load(url).apply(options).into(view). The view shows the placeholder until then, and keeps it when the
 * image can't be had; nothing is set once the page is gone.
 */
public class ImageLoader {
    public final Fragment fragment;
    public String url;
    /**
     * Defaults: centre-crop scaling and no placeholder.
     */
    public RequestOptions options = new RequestOptions();

    public ImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(fragment);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        // These calls touch the view directly, so into runs on the main thread.
        view.setScaleType(options.scaleType);
        if (options.placeholder != null) {
            view.setImageDrawable(options.placeholder);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap leaves the placeholder, or whatever the view showed, in
                        // place; isAdded is checked on the main thread at delivery.
                        if (bitmap != null && fragment.isAdded()) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    public static Bitmap decode(String url) {
        if (url == null) {
            return null;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // try-with-resources closes the response, and with it the body stream, after
                // decoding.
                try (Response response = HttpClientManager.getInstance().getClient()
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    return response.isSuccessful() && response.body() != null
                            ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                }
            }
            return BitmapFactory.decodeFile(url);
        } catch (Exception e) {
            return null;
        }
    }

    /** How the image is shown: its scale type, and what the view shows until it is there. */
    public static class RequestOptions {
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        public Drawable placeholder;
    }
}
