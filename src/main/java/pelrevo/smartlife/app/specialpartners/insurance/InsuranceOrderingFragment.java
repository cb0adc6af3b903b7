/*
 * Form for ordering one insurance service. newInstance supplies the service, and onCreateView
 * binds views, loads the service's banner with Glide, shows its requirements and primes the phone
 * field with a "+7(" prefix. onViewCreated requests the user's profile to prefill name and phone.
 * Tapping submit runs validateInput; if all checks pass, the request is sent and success opens a
 * dialog that leaves the screen.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.InsuranceService;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

import rx.functions.Action1;

public class InsuranceOrderingFragment extends Fragment implements Titleable {

    private static final String TAG = "REQUIREMENTS_FRAG";

    @Bind(R.id.insurance_type_bunner)
    protected ImageView insuranceTypeBanner;

    @Bind(R.id.insurance_requirements)
    protected TextView insuranceRequirements;

    @Bind(R.id.user_phone)
    protected EditText userPhone;

    @Bind(R.id.user_fist_name)
    protected EditText userFirstName;

    @Bind(R.id.user_last_name)
    protected EditText userLastName;

    /**
     * Matches only a fully formatted number such as "+7(912)345-67-89": one country digit, three
     * digits in parentheses, then groups of 3, 2 and 2 digits separated by hyphens. Spaces or a
     * missing parenthesis make it fail.
     */
    private static final String PHONE_PATTERN = "\\+\\d{1}\\(\\d{3}\\)\\d{3}\\-\\d{2}\\-\\d{2}";

    /**
     * Set only by newInstance and read from onCreateView onward, so it must be non-null before the
     * view is created.
     */
    private InsuranceService serviceItem;

    public static InsuranceOrderingFragment newInstance(InsuranceService serviceItem) {
        InsuranceOrderingFragment frag = new InsuranceOrderingFragment();
        frag.serviceItem = serviceItem;
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.insurance_ordering_layout, container, false);
        ButterKnife.bind(this, view);
        Glide.with(this).load(serviceItem.getBanner_url()).centerCrop().into(insuranceTypeBanner);
        insuranceRequirements.setText(serviceItem.getDoc());

        userPhone.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The prefix is written and the cursor placed after it so typing continues the pattern,
        // then the field switches to a phone keypad.
        userPhone.setText("+7(");
        userPhone.setSelection(userPhone.getText().length());
        userPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        userPhone.addTextChangedListener(new RegisterActivity.PhoneValidator(userPhone));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile request starts only after ButterKnife has bound the fields that its callback
        // fills.
        NetworkHelper.getProfile(responseCallbackProfile);
    }

    @OnClick(R.id.submit_ordering)
    public void submitOrder() {
        // validateInput shows its own toast on failure, so nothing more is done here when it
        // returns false.
        if (validateInput()) {
            NetworkHelper.submitInsuranceRequest(serviceItem.getId(),
                    serviceItem.getBrand_id(),
                    userPhone.getText().toString(),
                    userFirstName.getText().toString(),
                    userLastName.getText().toString(),
                    true)
                    .subscribe(new Action1<Response<HashMap<String, Integer>>>() {
                        @Override
                        public void call(Response<HashMap<String, Integer>> s) {
                            // The answer is dropped once the user has left the screen.
                            if (getActivity() == null) {
                                return;
                            }
                            // The response body is not inspected; any success emission shows the
                            // confirmation.
                            showConfirmationDialog();
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "Ошибка при отправке заявки", Toast.LENGTH_SHORT).show();
                        }

                    });
        }
    }

    /**
     * Pressing OK calls onBackPressed on the host activity, popping this form.
     */
    private void showConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.insurance_ordering_success))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().onBackPressed();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Checks fields in a fixed order (first name, then last name, then phone) and stops at the
     * first failure, so only one toast appears. For example, with a first name and an empty last
     * name, only the last-name toast shows and the phone is never matched. Names are only tested
     * for emptiness, so whitespace passes.
     */
    private boolean validateInput() {
        boolean result = true;
        boolean valid = !(userFirstName.getText().toString().isEmpty());
        if (!valid) {
            result = false;
            Toast.makeText(getActivity(), "Введите имя", Toast.LENGTH_SHORT).show();
        } else {
            valid = !(userLastName.getText().toString().isEmpty());

            if (!valid) {
                result = false;
                Toast.makeText(getActivity(), "Введите фамилию", Toast.LENGTH_SHORT).show();
            } else {
                valid = userPhone.getText().toString().matches(PHONE_PATTERN);
                if (!valid) {
                    result = false;
                    Toast.makeText(getActivity(), "Неверный формат телефона", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return result;
    }

    /**
     * On failure the callback does nothing, leaving whatever the user has typed.
     */
    private RetrofitCallback responseCallbackProfile = new RetrofitCallback() {
        @Override
        public void failure(RetrofitError error) {

        }

        @Override
        public void complete(Response response) {
            if (getActivity() == null) {
                return;
            }

            // Stops when the host activity's validateResponse rejects the response.
            if (!(((FragmentHolderActivity) getActivity()).validateResponse(response))) {
                return;
            }

            // The response data is assumed to be a Profile.
            final Profile profile = (Profile) response.getData();
            // View.post runs each setText on the UI thread, whichever thread delivers the
            // callback. The phone write replaces the "+7(" prefix with the stored number.
            userFirstName.post(new Runnable() {
                @Override
                public void run() {
                    userFirstName.setText(profile.getFirst_name());
                }
            });
            userFirstName.post(new Runnable() {
                @Override
                public void run() {
                    userLastName.setText(profile.getLast_name());
                }
            });
            userPhone.post(new Runnable() {
                @Override
                public void run() {
                    userPhone.setText(profile.getPhone());
                }
            });
        }
    };

    /**
     * Titles the action bar with the selected service's title.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(serviceItem.getTitle());

    }
}
