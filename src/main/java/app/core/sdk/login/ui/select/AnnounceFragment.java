/*
 * The list and the start index are read from the arguments once, in onCreate, and show() then
 * renders the item at position. Each button tap increments position and calls show() again, so
 * position is the only state driving the page. The views must exist before show() runs, which is
 * why its first call is in onViewCreated.
 */
package app.core.sdk.login.ui.select;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.account.LifecycleFragment;
import app.account.util.ResourceHelper;

import com.ss.union.login.sdk.model.AnnounceInfo;

/**
 * The announcements page: one announcement at a time from the given position; its button shows the next one, and
 * after the last closes the page with RESULT_OK.
 */
public class AnnounceFragment extends LifecycleFragment {

    public static final String KEY_ANNOUNCES = "announces";
    public static final String KEY_POSITION = "position";

    public ArrayList<AnnounceInfo> announces;
    public int position;
    public TextView titleView;
    public TextView contentView;
    public TextView button;

    public static AnnounceFragment newInstance(ArrayList<AnnounceInfo> announces, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_ANNOUNCES, announces);
        args.putInt(KEY_POSITION, position);
        AnnounceFragment fragment = new AnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        announces = requireArguments().getParcelableArrayList(KEY_ANNOUNCES);
        // A missing list becomes empty, so the first show() finishes the activity at once instead
        // of failing.
        if (announces == null) {
            announces = new ArrayList<>();
        }
        // A start index at or past the list size also finishes the activity on the first show().
        position = requireArguments().getInt(KEY_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getResId("layout", "lg_announce_layout"), container, false);
        titleView = view.findViewById(res.getResId("id", "title"));
        contentView = view.findViewById(res.getResId("id", "announce_content"));
        button = view.findViewById(res.getResId("id", "announce_btn"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances before showing, so a tap on the last item makes position equal the list
                // size and show() closes the page.
                position++;
                show();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        show();
    }

    public final void show() {
        Activity activity = getActivity();
        // Example: with 3 items, taps move position 0→1→2→3, and at 3 the result is set and the
        // activity finished.
        if (position >= announces.size()) {
            // Skips the result when the fragment is detached or the activity is already closing,
            // so it is never finished twice.
            if (activity != null && !activity.isFinishing()) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return;
        }
        AnnounceInfo info = announces.get(position);
        titleView.setText(info.title);
        contentView.setText(info.content);
        // Only the last item's button reads close; with 3 items that is position 2.
        boolean last = position == announces.size() - 1;
        button.setText(ResourceHelper.getInstance().getResId("string", last ? "lg_announce_close" : "lg_announce_next"));
    }
}
