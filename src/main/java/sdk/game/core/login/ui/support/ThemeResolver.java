/*
 * resolve returns resId unchanged for either value of dark.
 */
package sdk.game.core.login.ui.support;

/**
 * The resource of the login pages' theme. The SDK ships one set of resources, so dark and light resolve alike.
 */
public class ThemeResolver {

    public static int resolve(int resId, boolean dark) {
        return resId;
    }
}
