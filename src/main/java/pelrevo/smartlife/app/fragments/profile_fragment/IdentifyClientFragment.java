/*
 * Lets the user identify a client card either by scanning a QR code with the camera or by typing
 * into the card field, then returns the number through the callback given to newInstance and pops
 * back to the previous screen. The camera runs while the fragment is resumed and stops while the
 * card field has focus. A scan is accepted only if its whole text parses as a long and is 16
 * characters long. Any other scan shows an error toast and restarts the camera. On continue, the
 * field text is handed back only if it has exactly 16 characters, otherwise null.
 */
package pelrevo.smartlife.app.fragments.profile_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.fragments.Titleable;

public class IdentifyClientFragment extends Fragment implements ZXingScannerView.ResultHandler, View.OnClickListener, View.OnFocusChangeListener, Titleable {

    private static final String TAG = "IDENT_FRAG";
    private TextView cardET;

    private ZXingScannerView zxingScanner;

    private String scannedCardNumber;

    /**
     * Set only by newInstance and called only when the continue button is pressed.
     */
    private QrResultCallback qrResultCallback;

    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree. The listeners
     * and scanner handler are still bound again on every call.
     */
    private View rootView;

    private static final String SEPARATOR = "_";

    public static IdentifyClientFragment newInstance(QrResultCallback qrResultCallback) {
        IdentifyClientFragment identifyClientFragment = new IdentifyClientFragment();
        identifyClientFragment.qrResultCallback = qrResultCallback;
        return identifyClientFragment;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.identify_gr_nonscale, container, false);
        }

        cardET = (TextView) rootView.findViewById(R.id.cardET);
        cardET.setOnFocusChangeListener(this);

        Button continueButton = (Button) rootView.findViewById(R.id.authClient);
        continueButton.setOnClickListener(this);

        Button clearButton = (Button) rootView.findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(this);

        zxingScanner = (ZXingScannerView) rootView.findViewById(R.id.qrCamPreview);
        zxingScanner.setResultHandler(this);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        zxingScanner.startCamera();
    }

    @Override
    public void onPause() {
        Log.e(TAG,"onPause");
        zxingScanner.stopCamera();
        super.onPause();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The scanner drops its handler before handing over a result; it is set again here, so
        // every later restart of the camera scans for this screen.
        zxingScanner.setResultHandler(this);
        String scannedString = rawResult.getText();
        Log.e("SCANNER","scannedString " + scannedString);
        String[] splitedCode = scannedString.split(SEPARATOR);
        if(scannedString.length() - scannedString.replace(SEPARATOR,"").length() >= 3) {
            //incorrect qr code
        }

        try{
            // Parsing rejects letters and also digit strings too large for a long. For example,
            // "1234567890123456" parses, while "1234abcd" or a 20-digit number throws and goes to
            // the error toast.
            Long.parseLong(scannedString);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Неверный формат QR-кода", Toast.LENGTH_SHORT).show();
            // Restarting the camera lets the user try another code straight away.
            zxingScanner.startCamera();
            return;
        }

        // On success the camera is not restarted, so scanning stays stopped until Clear is pressed
        // or the card field loses focus.
        if (scannedString.length() == 16) {
            Toast.makeText(getActivity(), "Успешно идентифицировано", Toast.LENGTH_SHORT).show();
            cardET.setText(scannedString);
            scannedCardNumber = scannedString;
        } else {
            Toast.makeText(getActivity(), "Неверный формат QR-кода", Toast.LENGTH_SHORT).show();
            zxingScanner.startCamera();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonClear:
                // Puts the placeholder text back and resumes scanning for a new code.
                cardET.setText(getString(R.string.qr_card_number));
                zxingScanner.startCamera();
                break;
            case R.id.authClient:
                zxingScanner.stopCamera();
                String cardNumber = cardET.getText().toString();
                // Only the length is checked here, so typed text of 16 characters is passed on
                // whether or not it is all digits.
                qrResultCallback.setCardNumber(cardNumber.length() == 16 ? cardNumber : null);
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The camera is stopped while the user types a number by hand and started again when focus
        // leaves the field.
        if(hasFocus) {
            zxingScanner.stopCamera();
        } else {
            zxingScanner.startCamera();
        }
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.scan_qr_title));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }


    /**
     * Implemented by the screen that opens this fragment, which receives a 16-character card
     * number or null.
     */
    public interface QrResultCallback {
        public void setCardNumber(String cardNumber);
    }
}
