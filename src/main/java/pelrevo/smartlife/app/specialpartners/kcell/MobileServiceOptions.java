/*
 * Fragment that shows the plans of one mobile service as a list. newInstance puts the service id
 * and title into the arguments, and onViewCreated reads them back and sets the toolbar title. It
 * then fetches the user's profile and, inside that callback, the service's plans, so the points
 * balance is known before the list is built. initAdapter hands the plans and points to
 * MobileServicesAdapter and registers this fragment as its click listener. onItemClick opens the
 * ordering screen for the tapped plan.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.MobileService;
import pelrevo.smartlife.app.model.Profile;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.model.ServicePlan;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

import rx.functions.Action1;

public class MobileServiceOptions extends Fragment implements Titleable,
        MobileServicesAdapter.OnPackegeOptionClickListener {

    private static final String SERVICE_ID = "service_id";
    public static final String SERVICE_NAME = "service_name";
    private static final String TAG = "MOBILE_PACKAGES";
    private String serviceId;
    private String serviceName;
    /**
     * Filled by ButterKnife.bind in onCreateView and cleared by the binder's unbind; initAdapter
     * relies on it being bound.
     */
    @Bind(R.id.insurance_services_list) protected RecyclerView insuranceList;
    private Profile profile;

    /**
     * Only the service id and title are kept, as strings in the arguments Bundle, which the
     * framework keeps when it re-creates the fragment.
     */
    public static MobileServiceOptions newInstance(MobileService service) {
        MobileServiceOptions fragment = new MobileServiceOptions();
        Bundle args = new Bundle();
        args.putString(SERVICE_ID, service.getId());
        args.putString(SERVICE_NAME, service.getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mobile_service_plans_list, null, true);
        // Binding here fills insuranceList before onViewCreated starts the requests whose callback
        // reaches initAdapter.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // getArguments() must be non-null, which holds when the fragment was made by newInstance.
        serviceId = getArguments().getString(SERVICE_ID);
        serviceName = getArguments().getString(SERVICE_NAME);
        updateToolbar();

        // The plan request is nested in the profile callback, so the profile field is already set
        // when the plan list is handled.
        NetworkHelper.getProfile(new RetrofitCallback() {
            @Override
            public void complete(Response res) {
                // The raw Response is assigned to a typed one without a check, and its data is
                // taken as the Profile.
                Response<Profile> response = res;
                profile = response.getData();

                NetworkHelper.getMobileServiceOptions(serviceId)
                        .subscribe(new Action1<List<ServicePlan>>() {
                            @Override
                            public void call(List<ServicePlan> packageOptions) {
                                // A null plan list leaves the RecyclerView without an adapter, so
                                // nothing is shown.
                                if (packageOptions != null) {
                                    // Points fall back to 0 when the profile or its points are
                                    // null or the value is not a number; for example "abc" logs
                                    // the format message and the list is still built with 0
                                    // points.
                                    int points = 0;
                                    try {
                                        points = Integer.valueOf(profile.getPoints());
                                    } catch (NumberFormatException e) {
                                        Log.d(TAG, "Invalid format of points");
                                    } catch (NullPointerException e) {
                                        Log.d(TAG, "Null points field in profile");
                                    }
                                    initAdapter(packageOptions, points);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) {
                    return;
                }
                // runOnUiThread shows the toast on the main thread, whatever thread the callback
                // runs on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),
                                getString(R.string.server_connection_error),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }

    /**
     * Each call builds a new adapter with a vertical LinearLayoutManager; the points value decides
     * in the adapter which plan buttons are enabled.
     */
    private void initAdapter(List<ServicePlan> packageOptions, int points) {
        MobileServicesAdapter adapter = new MobileServicesAdapter(getActivity(), packageOptions, points);
        adapter.setListener(this);
        insuranceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        insuranceList.setAdapter(adapter);
    }

    /**
     * A null serviceName gives an empty title, and custom toolbar views are turned off; the casts
     * need the host to be an ActionBarActivity.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setTitle(serviceName == null ? "" : serviceName);

        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setDisplayShowCustomEnabled(false);
    }

    /**
     * The host must be a FragmentHolderActivity; the ordering fragment receives the tapped plan
     * object itself.
     */
    @Override
    public void onItemClick(ServicePlan packageOption) {
        ((FragmentHolderActivity) getActivity()).addFragment(PacketOrderingFragment.newInstance(packageOption));
        Log.d(TAG, "Package option clicked!");
    }
}
