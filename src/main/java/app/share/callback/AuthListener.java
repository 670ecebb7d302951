/*
 * Callback for an authorization outcome: plain success, or failure with a code and message.
 */
package app.share.callback;

public interface AuthListener {
    void onSuccess();
    void onAuthFail(int code, String errorMsg);
}
