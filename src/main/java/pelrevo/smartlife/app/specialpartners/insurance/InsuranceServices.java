/*
 * Lists a partner's insurance services and opens the ordering form for the one tapped. newInstance
 * stores the partner id. onViewCreated fetches that partner's services, stamps each with the
 * partner id as its brand id, and builds the adapter with this fragment as click listener.
 * onItemClick then pushes an InsuranceOrderingFragment onto FragmentHolderActivity.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.model.InsuranceService;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import rx.functions.Action1;

public class InsuranceServices extends Fragment implements Titleable, InsuranceServicesAdapter.OnInsuranceServiceClickListener {

    private static final String TAG = "INSURANCE_SERVICES";

    @Bind(R.id.insurance_services_list)
    protected RecyclerView insuranceList;

    /**
     * Set only by newInstance. A fragment built any other way keeps the default 0.
     */
    private long partnerId;

    public static InsuranceServices newInstance(long partnerId) {
        InsuranceServices frag = new InsuranceServices();
        frag.partnerId = partnerId;
        return frag;
    }

    /**
     * Creates a new adapter and layout manager on each successful load, with this fragment
     * receiving item clicks.
     */
    private void initAdapter(List<InsuranceService> insuranceServiceList) {
        InsuranceServicesAdapter adapter = new InsuranceServicesAdapter(getActivity(), insuranceServiceList);
        adapter.setListener(this);
        insuranceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        insuranceList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the attach flag has no effect, and the inflated layout itself is
        // returned.
        View view = inflater.inflate(R.layout.insurance_services_list, null, true);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NetworkHelper.getInsuranceServices(partnerId)
                .subscribe(new Action1<Response<List<InsuranceService>>>() {
                    @Override
                    public void call(Response<List<InsuranceService>> insuranceServicesResponce) {

                        // The brand id is copied onto each service as a string, so partner 12
                        // becomes "12". InsuranceOrderingFragment later sends that string through
                        // getBrand_id.
                        List<InsuranceService> insuranceServiceList = insuranceServicesResponce.getData();
                        for (InsuranceService insuranceService : insuranceServiceList) {
                            insuranceService.setBrand_id(String.valueOf(partnerId));
                        }
                        initAdapter(insuranceServiceList);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error toast is skipped once the fragment is detached, since
                        // getString and the toast need an activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.server_connection_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Sets the list title and turns off the action bar's custom view.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.insurance_types));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
    }

    /**
     * Opens the ordering form for the tapped service through the host activity.
     */
    @Override
    public void onItemClick(InsuranceService insuranceService) {
        ((FragmentHolderActivity) getActivity()).addFragment(InsuranceOrderingFragment.newInstance(insuranceService));
    }
}
