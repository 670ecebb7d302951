/*
 * Writes each effect as UTF-8 fastjson text into its own file under dir/key, the file named by the
 * effect's b().
 */
package util.hash;

import com.alibaba.fastjson.JSON;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Caches effects as JSON, one file per effect id in the folder dir/key, so lists saved one after
 * the other under the same key all stay.
 */
public class CacheWriter {

    public static void saveEffects(String dir, String key, List<Effect> effects) {
        File folder = new File(dir, key);
        // The mkdirs result is not checked; if the folder can't be made, each write fails and is
        // logged like any other.
        folder.mkdirs();
        for (Effect effect : effects) {
            // An existing file of the same name is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(folder, effect.b()))) {
                out.write(JSON.toJSONString(effect).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A failed write leaves that effect uncached; the others are still written.
                e.printStackTrace();
            }
        }
    }
}
