/* Stand-in for the Toutiao login SDK (a sign-in service no registry serves; its names are the renamed ones the app uses). */
package b.c.g.a.a.a;

/**
 * The SDK's start config: the client key the sign-in goes out under.
 */
public class c_2 {
    public final String clientKey;

    public c_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
