/*
 * Inflates a screen with one run row and makes the fragment its click listener; the view is built
 * fresh on each onCreateView and no state is kept between calls.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fenratra.emoticon.com.emoticon.R;

public class OtherFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes in the XML are not turned into
        // layout parameters here.
        View view = inflater.inflate(R.layout.fragment_other, null);
        RelativeLayout other_rl_run = view.findViewById(R.id.other_rl_run);
        other_rl_run.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
