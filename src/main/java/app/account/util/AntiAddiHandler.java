/*
 * Delivers messages to a Callback on the handler's looper and holds that callback only weakly;
 * each message is forwarded only while the callback is still reachable.
 */
package app.account.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The SDK's handler: messages are handled on its looper (the main looper unless one is given) by a callback that is
 * held weakly, so a pending message never keeps a screen alive.
 */
public class AntiAddiHandler extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<Callback> callback;

    public AntiAddiHandler(Callback callback) {
        this(Looper.getMainLooper(), callback);
    }

    public AntiAddiHandler(Looper looper, Callback callback) {
        super(looper);
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the callback has been collected, messages are dropped silently, so its owner must
        // keep its own strong reference for as long as it wants them.
        Callback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
