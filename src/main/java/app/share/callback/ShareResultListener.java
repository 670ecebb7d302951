/*
 * Callback for a share outcome: success carries video paths, while error and cancel each carry an
 * error-message table.
 */
package app.share.callback;

import app.share.error.DouyinErrorMessages;

import java.util.ArrayList;

public interface ShareResultListener {
    void onSuccess(ArrayList<String> videoPaths);

    void onError(DouyinErrorMessages errorMsg);

    void onCancel(DouyinErrorMessages errorMsg);
}
