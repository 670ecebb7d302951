/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves, under the renamed names the app calls): its start. */
package b.j.a.g;

import android.content.Context;

import java.io.File;

/**
 * The SDK's start: keeps the app context and makes the work directory its editors write under.
 */
public class r {
    public static Context context;
    public static String workDir;

    public static void a(Context ctx, String dir) {
        context = ctx.getApplicationContext();
        workDir = dir;
        new File(dir).mkdirs();
    }
}
