/*
 * Lists every store's address with its phone numbers below it, and a tap on a number places a
 * call. The store list is read back from the arguments in onCreate, and the rows are rebuilt from
 * it each time the view is created. A tap either calls at once or first asks for CALL_PHONE. The
 * tapped number waits in selectedPhone until the permission result arrives, and makeCall dials
 * whatever it holds.
 */
package pelrevo.smartlife.app.fragments.contacts_fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.Store;

public class PhonesFragment extends Fragment {

    private View rootView;
    private LinearLayout containerShopsInfo;
    private String selectedPhone;
    /**
     * Request code that onRequestPermissionsResult checks to recognise this fragment's call
     * permission request.
     */
    private static final int CALL_PERMISSIONS_REQUEST = 132;
    private static final String STORES = "stores";


    private List<Store> storeList;

    /**
     * The store list is kept in the arguments, so a fragment the system recreates has it too.
     */
    public static PhonesFragment getInstance(List<Store> stores) {
        PhonesFragment phonesFragment = new PhonesFragment();
        Bundle args = new Bundle();
        // The list is cast to Serializable, so the List implementation passed in must be
        // serializable, as ArrayList is.
        args.putSerializable(STORES, (Serializable) stores);
        phonesFragment.setArguments(args);

        return phonesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeList = (List<Store>) getArguments().getSerializable(STORES);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the life of this fragment instance. When the view is
        // created again on the same instance, the same layout is reused instead of inflating
        // another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.phones_page_layout, container, false);
            containerShopsInfo = (LinearLayout) rootView.findViewById(R.id.contactsContainerLinear);
        }
        fillPhones(storeList);
        return rootView;
    }

    protected void fillPhones(List<Store> storeList) {
        // Clearing first stops a repeat call from adding every store and phone a second time below
        // the first set. An empty list leaves the container empty.
        containerShopsInfo.removeAllViews();

        if (storeList.size() != 0) {
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (Store s : storeList) {
                TextView textViewStore = (TextView) inflator.inflate(R.layout.textview_store, null);
                textViewStore.setText(s.getAddress());
                containerShopsInfo.addView(textViewStore);
                List<String> phones = s.getPhones();
                // Each phone gets its own listener that captures that number, so a tap knows which
                // one to call.
                for (final String phone : phones) {

                    View textViewPhoneContainer = inflator.inflate(R.layout.textview_phone_container, null);
                    TextView textViewPhone = (TextView) textViewPhoneContainer.findViewById(R.id.textview_phone);
                    textViewPhone.setText(phone);
                    textViewPhoneContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remember the number so the call can be made once permission is granted
                            selectedPhone = phone;
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                // Using the fragment's own requestPermissions sends the answer
                                // back to this fragment's onRequestPermissionsResult.
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                        CALL_PERMISSIONS_REQUEST);
                            } else {
                                makeCall();
                            }
                        }
                    });

                    containerShopsInfo.addView(textViewPhoneContainer);
                }

            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_PERMISSIONS_REQUEST) {
            // An empty grantResults means the request was cancelled. A cancelled or denied request
            // places no call and shows nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall();
            }
        }

    }

    private void makeCall() {
        // ACTION_CALL dials at once, with no dialer step, which is why CALL_PHONE is checked
        // first; the number is sent as a tel: URI.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + selectedPhone));
        startActivity(callIntent);
    }
}
