/*
 * Asks for screen-capture permission as soon as the fragment is first created and then ends its
 * host activity. Both the system's answer and the activity's result pass through one path:
 * onActivityResult checks the answer, starts ProjectionHolder only on a grant, and
 * finishWithResult reports success or failure through extras.
 */
package app.effect.loader.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import app.account.LifecycleFragment;
import app.effect.loader.ProjectionHolder;
import app.share.error.ScreenRecordErrorMessages;

/**
 * 录屏授权
 * Asks the user to let the app capture the screen (MobileActivity flow 15, on a transparent window); when granted,
 * ProjectionHolder records. The activity finishes with RESULT_OK and error_code 0, or a ScreenRecordErrorMessages
 * code with its text in error_msg: -2010 when the user refuses.
 */
public class ScreenCaptureFragment extends LifecycleFragment {
    /**
     * Request code that ties the system's capture answer back to this fragment; onActivityResult
     * ignores answers with any other code.
     */
    public static final int REQUEST_CAPTURE = 1015;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made only on a fresh start, so a fragment rebuilt from saved state does
        // not ask again; the pending answer still reaches onActivityResult.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A refusal, or a grant that carries no intent, is reported the same way, because
        // ProjectionHolder needs that intent to start.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishWithResult(-2010);
            return;
        }
        // The capture starts before the activity finishes, so the result code 0 is sent only after
        // ProjectionHolder has been handed the grant.
        ProjectionHolder.start(requireContext(), resultCode, data);
        finishWithResult(0);
    }

    /**
     * The activity result itself is always RESULT_OK; success or failure is read from error_code,
     * for example 0 on a grant and -2010 on a refusal.
     */
    public final void finishWithResult(int code) {
        Activity activity = getActivity();
        // A detached fragment, or an activity already finishing, gets no result, so a second call
        // cannot overwrite the first result.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("error_code", code);
            if (code != 0) {
                ScreenRecordErrorMessages messages = new ScreenRecordErrorMessages();
                messages.setCode(code);
                intent.putExtra("error_msg", messages.getMessage());
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
