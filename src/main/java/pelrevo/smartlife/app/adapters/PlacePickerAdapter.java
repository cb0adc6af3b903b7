/*
 * Adds nothing to AdapterMultipleMode beyond a constructor that passes the context on.
 */
package pelrevo.smartlife.app.adapters;

import android.content.Context;

public class PlacePickerAdapter extends AdapterMultipleMode {

    public PlacePickerAdapter(Context context) {
        super(context);
    }
}
