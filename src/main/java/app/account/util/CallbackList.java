package app.account.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener list that may be changed while it is being walked.
 */
public class CallbackList<T> extends CopyOnWriteArrayList<T> {
}
