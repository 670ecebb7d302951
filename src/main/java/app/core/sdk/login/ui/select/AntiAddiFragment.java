/*
 * The type from the arguments selects both the tip text and the values reported to
 * RealNameTracker. The confirm button is the one control wired here, and it ends the activity with
 * RESULT_OK.
 */
package app.core.sdk.login.ui.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.util.ResourceHelper;
import app.login.select.BaseLoginFragment;
import app.realname.tracking.RealNameTracker;

/**
 * The play-time notice: argument type 201/202 (22:00 to 8:00 closed; real-name valid or not), 203/204 (today's time
 * used up; holiday or not), 206 (a guest's time used up). Confirming closes it.
 */
public class AntiAddiFragment extends BaseLoginFragment {

    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; if the "type" key is absent, getInt yields 0.
        type = getArguments().getInt("type");
        // Only on first creation, so a restore after rotation does not report the window again.
        if (savedInstanceState == null) {
            RealNameTracker.reportAntiAddictionWindowShow(type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View root = inflater.inflate(resources.getId("layout", "lg_anti_addi_fragment"), container, false);
        TextView tipView = root.findViewById(resources.getId("id", "lg_anti_addi_tip"));
        // The string is looked up by a name built from the type; for example, type 203 reads
        // lg_anti_addi_tip_203.
        tipView.setText(resources.getId("string", "lg_anti_addi_tip_" + type));
        root.findViewById(resources.getId("id", "lg_anti_addi_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        return root;
    }

    public void confirm() {
        // Reports before the finishing checks, so the confirm is logged even if the activity is
        // already gone.
        RealNameTracker.reportAntiAddictionConfirm(type);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
