/*
 * loadLocalPreview lists the template folders on a worker thread, and unpack copies each folder's
 * files to storage. The full list, or a message, is then posted back through a Handler on the main
 * looper. The loader holds only the application context, so it does not keep the activity alive.
 */
package app.effect.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The MV templates the app ships (assets/mv/<name>/), unpacked under PathUtils.getEffectsDir once; each one is an
 * Effect whose e() is its directory. Listeners are called on the main thread.
 */
public class EffectLoader {
    public static final String ASSET_DIR = "mv";

    public Context context;

    public static EffectLoader create(Activity activity) {
        EffectLoader loader = new EffectLoader();
        loader.context = activity.getApplicationContext();
        return loader;
    }

    public void loadLocalPreview(final EffectListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final List<Effect> effects = new ArrayList<>();
                String error = null;
                try {
                    // One template per directory; an entry may come as "<name>/<file>".
                    Set<String> names = new LinkedHashSet<>();
                    for (String entry : context.getAssets().list(ASSET_DIR)) {
                        // split keeps the part before the first slash, and the LinkedHashSet drops
                        // repeats while keeping asset order; for example, "a/x", "a/y" and "b"
                        // give a, b.
                        names.add(entry.split("/")[0]);
                    }
                    for (String name : names) {
                        // One failing template aborts the rest, and the templates unpacked before
                        // it are discarded because an error takes precedence below.
                        effects.add(unpack(name));
                    }
                } catch (Exception e) {
                    // valueOf turns a null message into the text "null", so message stays non-null
                    // and onError still fires.
                    error = String.valueOf(e.getMessage());
                }
                // Three outcomes: an error gives its text, no templates and no error gives a fixed
                // message, and otherwise null means success.
                final String message = effects.isEmpty() && error == null ? "no MV template" : error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            // The success flag is always true here; failures go only through
                            // onError, with code -1.
                            listener.onEffectsLoaded(effects, true);
                        } else {
                            listener.onError(-1, message);
                        }
                    }
                });
            }
        }.start();
    }

    public final Effect unpack(String name) throws Exception {
        String effectsDir = PathUtils.getEffectsDir(context);
        // An empty directory path is refused; the exception reaches the catch in loadLocalPreview
        // and so goes to onError.
        if (effectsDir.isEmpty()) {
            throw new IllegalStateException("effects directory not made");
        }
        File dir = new File(effectsDir, name);
        dir.mkdirs();
        String[] files = context.getAssets().list(ASSET_DIR + "/" + name);
        for (String file : files == null ? new String[0] : files) {
            File target = new File(dir, file);
            // Files already present are kept, so a second load copies nothing and an updated asset
            // with the same name is not rewritten.
            if (!target.isFile()) {
                try (InputStream in = context.getAssets().open(ASSET_DIR + "/" + name + "/" + file);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns no bytes; try-with-resources closes
                    // both streams even on failure.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        Effect effect = new Effect();
        effect.effectId = name;
        effect.unzipPath = dir.getAbsolutePath();
        return effect;
    }

    public interface EffectListener {
        void onEffectsLoaded(List<Effect> effects, boolean success);

        void onError(int code, String msg);
    }
}
