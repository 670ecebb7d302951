/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves): an export's encoder settings. */
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public int usage;
    public boolean hardwareEncode;
    public int width;
    public int height;

    /** Builder: usage, hardware encoding, size, then a() builds. */
    public static class c_2 {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public c_2(int usage) {
            settings.usage = usage;
        }

        public c_2 a(boolean hardwareEncode) {
            settings.hardwareEncode = hardwareEncode;
            return this;
        }

        public c_2 a(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        public VEVideoEncodeSettings a() {
            return settings;
        }
    }
}
