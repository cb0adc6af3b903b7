package pelrevo.smartlife.app.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Wraps the framework DatePickerDialog and passes the chosen date to DataSeted.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private DataSeted dataSeted;

    public static final DatePickerFragment newInstance(DataSeted dataSeted) {
        DatePickerFragment f = new DatePickerFragment();
        f.dataSeted = dataSeted;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The picker opens on a fixed default date, 1 January 1990
        return new DatePickerDialog(getActivity(), this, 1990, Calendar.JANUARY, 1);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Converts the 0-based month to 1-based, so choosing January reports 1. A picker the
        // system recreated (after a rotation) has no listener: its dialog went with the old
        // screen, so the date has no one to go to.
        if (dataSeted != null)
            dataSeted.onSet(year, month + 1, day);
    }

    public interface DataSeted {
        void onSet(int year, int month, int day);
    }
}
