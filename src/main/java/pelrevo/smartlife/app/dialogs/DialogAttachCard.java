/*
 * Shows a dialog that asks for a card number and PIN and hands them to a listener. The number
 * field is grouped into fours by the watcher class. The last entered values are kept in static
 * fields, so the next dialog from any instance starts with them filled in. OK accepts only a
 * 19-character number with a 4-character PIN. Cancel clears the stored values and reports two
 * empty strings, and autoClear also clears them after a successful OK.
 */
package pelrevo.smartlife.app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daimajia.androidanimations.library.attention.ShakeAnimator;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.utils.TextUtils;

import parser.QueryMaster;

public class DialogAttachCard {
    public interface ObtainResultListener {
        public void obtainResult(String cardNumber, String cardPin);
    }

    private final Context context;
    private final boolean autoClear;
    private ObtainResultListener obtainResultListener;
    /**
     * Static, so these are shared by all instances and survive for the life of the process.
     */
    private static String prevCardNumber = "";
    private static String prevCardPin = "";

    public DialogAttachCard(Context context) {
        this.context = context;
        autoClear = false;
    }

    public DialogAttachCard(Context context, boolean autoClear) {
        this.context = context;
        this.autoClear = autoClear;
    }

    /**
     * Inserts a space before the fifth, tenth and fifteenth character while typing, which gives 16
     * digits a 19-character form such as 1234 5678 9012 3456.
     */
    public static class CreditCardTextWatcher implements TextWatcher {
        private EditText editable;
        private boolean textISAppearing;

        public CreditCardTextWatcher(EditText editable) {
            this.editable = editable;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The after argument counts inserted characters, so typing or pasting sets this true
            // and pure deletion sets it false, which keeps deleting from re-adding a space.
            textISAppearing = after >= 1;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            // Typing a fifth digit after 1234 gives length 5, which is rewritten as 1234 5 with
            // the cursor at 6, its end; setText runs this watcher again, but 6, 11 or 16 match no
            // case, so it stops.
            if ((textISAppearing && (len == 5 || len == 10 || len == 15))) {
                editable.setText(s.subSequence(0, len - 1) + " " + s.subSequence(len - 1, len));
                editable.setSelection(len + 1);
            }
        }
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_attach_card, null);

        final EditText ETnumber = (EditText) dialogView.findViewById(
                R.id.dialogAttachCardNumber);
        final EditText ETpin = (EditText) dialogView.findViewById(
                R.id.dialogAttachCardPinCode);

        ETnumber.addTextChangedListener(new CreditCardTextWatcher(ETnumber));
        // The watcher is attached first, but a restored 19-character number matches no insertion
        // length and is set unchanged.
        ETnumber.setText(prevCardNumber);
        ETpin.setText(prevCardPin);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(dialogView);
        // Null listeners plus handlers replaced after show keep the dialog open on invalid input;
        // getButton yields the buttons only once the dialog is shown.
        alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.empty(ETnumber, ETpin)) {
                            // Values are stored before the length check, so even an invalid entry
                            // is offered again next time.
                            prevCardNumber = TextUtils.get(ETnumber);
                            prevCardPin = TextUtils.get(ETpin);
                            if (prevCardNumber.length() == 19 && prevCardPin.length() == 4) {
                                if (obtainResultListener != null) {
                                    obtainResultListener.obtainResult(prevCardNumber, prevCardPin);
                                }
                                if (autoClear) {
                                    prevCardNumber = prevCardPin = "";
                                }
                                alertDialog.dismiss();
                            } else {
                                QueryMaster.alert(context, context.getString(R.string.card_data_invalid));
                            }
                        } else {
                            // Empty fields shake the whole content view instead of raising an
                            // alert.
                            new ShakeAnimator().animate(alertDialog.getWindow().getDecorView().
                                    findViewById(android.R.id.content));
                        }
                    }
                });
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel still calls the listener, with two empty strings, so callers can
                        // tell a cancel from a result by emptiness.
                        prevCardNumber = prevCardPin = "";
                        if (obtainResultListener != null) {
                            obtainResultListener.obtainResult(prevCardNumber, prevCardPin);
                        }
                        alertDialog.dismiss();
                    }
                });
    }

    public void setObtainResultListener(ObtainResultListener obtainResultListener) {
        this.obtainResultListener = obtainResultListener;
    }
}
