/*
 * Stand-in for the Google Maps MapFragment (play-services-maps is not served to this build). A
 * framework fragment whose view is a scrolling vertical list of text rows showing what its
 * GoogleMap holds: the my-location row, the camera and each marker's title.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        map.setRowsView(rows);
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        map.setRowsView(null);
        super.onDestroyView();
    }
}
