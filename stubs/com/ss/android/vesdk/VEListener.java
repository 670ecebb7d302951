/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves): its listeners. */
package com.ss.android.vesdk;

public class VEListener {

    /** The MV is ready: its first frame is shown. */
    public interface g_2 {
        void a();
    }

    /** An export: done, failed (code, ext, value, message), progress from 0 to 1. */
    public interface b_2 {
        void a();

        void a(int code, int ext, float value, String msg);

        void a(float progress);
    }
}
