/*
 * Lists shops from a JSON array in a checkable dialog over the map screen and puts the chosen ones
 * on the map. The array fills a multiple-mode adapter. The positive button passes the checked
 * entries with the array to the map view and refuses an empty selection. The neutral button hands
 * over the whole array and moves to the user's location. Cancelling the dialog finishes the map
 * screen.
 */
package pelrevo.smartlife.app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pelrevo.smartlife.app.MapView;
import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.adapters.AdapterMultipleMode;

import parser.QueryMaster;

public class PlacesPicker extends AlertDialog.Builder {
    private JSONArray shopsJsonArray;
    private MapView mapView;
    private AdapterMultipleMode adapterMultipleMode;

    /**
     * The map view serves both as the context for the dialog and as the target of the selection.
     */
    public PlacesPicker(MapView mapView, JSONArray shopsJsonArray) {
        super(mapView);
        this.mapView = mapView;
        this.shopsJsonArray = shopsJsonArray;
        adapterMultipleMode = new AdapterMultipleMode(this.mapView);
    }

    @Override
    public AlertDialog show() {
        LayoutInflater inflater =
                (LayoutInflater) mapView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView) inflater.inflate(R.layout.simple_list_view, null);
        listView.setAdapter(adapterMultipleMode);
        try {
            // If the array cannot be read, no dialog is built and the method returns at once.
            adapterMultipleMode.add(shopsJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // A separate builder is used, so no settings made on this object reach the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mapView);
        alertDialogBuilder.setView(listView);
        alertDialogBuilder.setPositiveButton("Показать", null);
        alertDialogBuilder.setNeutralButton("Показать все", null);
        // Cancelling, for example with the back key, closes the map screen; dismissals from the
        // buttons do not trigger this.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mapView instanceof MapView) {
                    mapView.finish();
                }
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mapView instanceof MapView) {
                            ArrayList<Integer> list = adapterMultipleMode.getChecked();
                            // With nothing checked, a toast asks for a selection and the dialog
                            // stays open.
                            if (list.size() == 0) {
                                QueryMaster.toast(mapView,
                                        mapView.getString(R.string.select_one_more_item));
                            } else {
                                try {
                                    mapView.addMarkers(shopsJsonArray, list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("PlacePicker", e.toString());
                                }
                                // The dialog is dismissed even when adding markers throws, so a
                                // parse error shows only in the log.
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mapView instanceof MapView) {
                            try {
                                // All entries are added before moving to the user's location; if
                                // addMarker throws, goMyLocation is skipped, the error is logged
                                // and the dialog still closes.
                                mapView.addMarker(shopsJsonArray);
                                mapView.goMyLocation();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("PlacePicker", e.toString());
                            }
                            alertDialog.dismiss();
                        }
                    }
                });
        return null;
    }
}
