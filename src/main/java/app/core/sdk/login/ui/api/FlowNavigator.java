/*
 * Builder collects one Intent step by step and launches it, and start picks the launch method from
 * the kind of context the builder was made with. finishActivity is the matching way to close a
 * screen. Because the Intent is shared across calls, each putExtra adds to it, and a later call
 * with the same key replaces the earlier value.
 */
package app.core.sdk.login.ui.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import app.account.util.ResourceHelper;

/**
 * Starts an SDK activity: from an Activity for its result (when a request code is given), from another context in
 * a new task.
 */
public class FlowNavigator {

    /**
     * Finishes the activity; animate slides it out the way a page goes back.
     */
    public static void finishActivity(Activity activity, boolean finish, boolean animate) {
        // Lets callers pass their own finish flag and call this unconditionally; false does
        // nothing, not even the animation.
        if (!finish) {
            return;
        }
        activity.finish();
        if (animate) {
            // The transition is set right after finish() so that it applies to this closing; the
            // animations are looked up by name through ResourceHelper.
            activity.overridePendingTransition(ResourceHelper.getInstance().getResId("anim", "slide_in_left"),
                    ResourceHelper.getInstance().getResId("anim", "slide_out_right"));
        }
    }

    public static class Builder {
        private final Context context;
        private final Intent intent = new Intent();
        /**
         * -1 means no request code: startActivityForResult with a negative code starts the
         * activity without returning a result.
         */
        private int requestCode = -1;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder from(Activity activity) {
            return new Builder(activity);
        }

        public static Builder from(Context context) {
            return new Builder(context);
        }

        public Builder target(Class<?> activityClass) {
            intent.setClass(context, activityClass);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String[] value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        /**
         * A null bundle adds nothing.
         */
        public Builder putExtras(Bundle extras) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            // Only an Activity context launches for a result with requestCode; any other context
            // ignores requestCode.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
