package pelrevo.smartlife.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pelrevo.smartlife.app.instructions.usage_tips.BaseTipsFragment;

/**
 * Transparent full-screen cover that takes every touch while the first tips are being prepared.
 */
public class EmptyFragment extends BaseTipsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setClickable(true);
        return view;
    }
}
