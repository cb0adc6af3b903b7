/*
 * Stand-in for the Google Maps GoogleMap (play-services-maps is not served to this build). It keeps
 * its markers and camera and shows them as text rows in the view its MapFragment gives it; with
 * my-location enabled the first row stands for the my-location button.
 */
package com.google.android.gms.maps;

import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private LinearLayout rowsView;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        refresh();
    }

    /**
     * Moves the camera at once; the callback, if any, hears that the move finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update;
        refresh();
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        refresh();
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    void setRowsView(LinearLayout rowsView) {
        this.rowsView = rowsView;
        refresh();
    }

    private void refresh() {
        if (rowsView == null) {
            return;
        }
        rowsView.removeAllViews();
        if (myLocationEnabled) {
            TextView myLocationRow = addRow("Моё местоположение");
            myLocationRow.setOnClickListener(v -> {
                if (onMyLocationButtonClickListener != null) {
                    onMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            });
        }
        if (camera != null) {
            addRow(String.format(Locale.US, "Центр карты: %.5f, %.5f, масштаб %.0f",
                    camera.getTarget().latitude, camera.getTarget().longitude, camera.getZoom()));
        }
        for (MarkerOptions marker : markers) {
            addRow(marker.getTitle());
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(rowsView.getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                rowsView.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        rowsView.addView(row);
        return row;
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
