/* Stand-in for the VE editing SDK (an outside video-editing SDK no registry serves, under the renamed names the app calls). */
package b.j.a.g;

/**
 * The editor's info callback: type f_2.INFO_COMPLETED when playback reaches the end, f_2.INFO_FIRST_FRAME when it
 * starts showing the MV.
 */
public interface d_2 {
    void a(int type, int ext, float value, String msg);
}
