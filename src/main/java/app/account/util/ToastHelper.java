/*
 * Shows short toasts; showMessage is the same call. Toast.makeText throws when called on a thread
 * without a looper.
 */
package app.account.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }
}
