/*
 * Fragment where the user orders one service plan with bonus points. newInstance stores the plan
 * in a field, and onCreateView shows its banner and text and prepares the phone field.
 * onViewCreated loads the profile, whose callback fills in the cost, bonus balance and phone
 * fields. submitOrder checks the fields with validateInput, disables the button and sends the
 * purchase request. The reply's status code picks the dialog message, and confirming the dialog
 * goes back.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.activity.RegisterActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.PackageOrderResponse;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.ServicePlan;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

import rx.functions.Action1;

public class PacketOrderingFragment extends Fragment implements Titleable {

    /**
     * Needs a plus, one digit, three digits in parentheses, three digits, then two dash-separated
     * pairs of digits; String.matches requires the whole text to fit.
     */
    private static final String PHONE_PATTERN = "\\+\\d{1}\\(\\d{3}\\)\\d{3}\\-\\d{2}\\-\\d{2}";
    private static final String TAG = "REQUIREMENTS_FRAG";
    @Bind(R.id.insurance_type_bunner) protected ImageView insuranceTypeBanner;
    @Bind(R.id.insurance_requirements) protected TextView insuranceRequirements;
    @Bind(R.id.user_phone) protected EditText userPhone;
    @Bind(R.id.package_cost) protected EditText packageCost;
    @Bind(R.id.bonuses_spend) protected EditText bonusesSpend;
    @Bind(R.id.submit_ordering) protected Button submitButton;
    private ServicePlan packageOption;

    /**
     * Fills the form from the profile; the views it writes must already be bound, which
     * onViewCreated guarantees by starting the request there.
     */
    private RetrofitCallback responseCallbackProfile = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            // Fields are filled only while the fragment is attached and the host accepts the
            // response; the host must be a FragmentHolderActivity.
            if (getActivity() != null && ((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                final Profile profile = (Profile) response.getData();
                // Each setText is posted to its view so it runs on the main thread.
                packageCost.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cost comes from the plan, not the profile; validateInput later
                        // compares it with the balance written below.
                        packageCost.setText(packageOption.getCost());
                    }
                });
                bonusesSpend.post(new Runnable() {
                    @Override
                    public void run() {
                        bonusesSpend.setText(profile.getPoints());
                    }
                });
                userPhone.post(new Runnable() {
                    @Override
                    public void run() {
                        userPhone.setText(profile.getPhone());
                    }
                });
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
        }
    };

    public static PacketOrderingFragment newInstance(ServicePlan packageOption) {
        PacketOrderingFragment f = new PacketOrderingFragment();
        // The plan is kept only in this field; the arguments Bundle is not used, and the view
        // methods read the field directly.
        f.packageOption = packageOption;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mobile_ordering_layout, container, false);
        ButterKnife.bind(this, v);

        Glide.with(this)
                .load(packageOption.getImg_url())
                .centerCrop()
                .into(insuranceTypeBanner);
        insuranceRequirements.setText(packageOption.getText());

        // With suggestions off, the field is prefilled with the prefix and the cursor is put at
        // its end so typing continues after it; only then does the input type switch to phone.
        userPhone.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        userPhone.setText("+7(");
        userPhone.setSelection(userPhone.getText().length());
        userPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        userPhone.addTextChangedListener(new RegisterActivity.PhoneValidator(userPhone));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile load starts only once the views are bound, because its callback writes into
        // them.
        NetworkHelper.getProfile(responseCallbackProfile);
    }

    @OnClick(R.id.submit_ordering)
    public void submitOrder() {
        if (validateInput()) {
            // Disabling blocks a second order while the first is pending; only the error path
            // turns the button back on, while a reply leads to a dialog that leaves the screen.
            submitButton.setEnabled(false);
            NetworkHelper.purchaseKCellServicePlan(packageOption.getId(), userPhone.getText().toString())
                    .subscribe(new Action1<PackageOrderResponse>() {
                        @Override
                        public void call(PackageOrderResponse successResponse) {
                            // The answer is dropped once the user has left the screen.
                            if (getActivity() == null) {
                                return;
                            }
                            // ALL_FINE shows the success message, ALREADY_ACTIVE shows the plan
                            // title and diff, and any other code shows the error message; the
                            // status code must be non-null for equals to be called on it.
                            String statusCode = successResponse.getStatus_code();
                            if (statusCode.equals("ALL_FINE")) {
                                showConfirmationDialog(getString(R.string.mobile_ordering_success));
                            } else if (statusCode.equals("ALREADY_ACTIVE")) {
                                int diff = successResponse.getDiff();
                                showConfirmationDialog(getString(R.string.mobile_ordering_diff,
                                        packageOption.getTitle(), diff));
                            } else {
                                showConfirmationDialog(getString(R.string.mobile_ordering_error));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "Ошибка при отправке заявки", Toast.LENGTH_SHORT).show();
                            // The button is turned back on so the order can be sent again.
                            submitButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * The OK button calls onBackPressed on the host, which leaves this screen.
     */
    private void showConfirmationDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().onBackPressed();
                    }
                })
                .create()
                .show();
    }

    /**
     * Payment is checked before the phone, so at most one toast appears. An empty cost fails, and
     * so does a cost or balance that is not a whole number. For example, cost "500" with balance
     * "300" fails, and "300" with "300" passes.
     */
    private boolean validateInput() {
        boolean isPaymentValid;
        try {
            isPaymentValid = !packageCost.getText().toString().isEmpty()
                    && Integer.parseInt(packageCost.getText().toString()) <=
                    Integer.parseInt(bonusesSpend.getText().toString());
        } catch (NumberFormatException e) {
            isPaymentValid = false;
        }
        if (!isPaymentValid) {
            Toast.makeText(getActivity(), "Недостаточно бонусов", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Reached only when the payment check passes; the prefilled "+7(" alone does not match
            // the pattern and shows the format toast.
            boolean isPhoneValid = userPhone.getText().toString().matches(PHONE_PATTERN);
            if (!isPhoneValid) {
                Toast.makeText(getActivity(), "Неверный формат телефона", Toast.LENGTH_SHORT).show();
            } else return true;
        }
        return false;
    }

    /**
     * The title comes from a string resource; the cast needs the host to be an ActionBarActivity.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.package_activation));
    }
}
