/*
 * Shows the user's favourite brands in a list loaded from the server with the token from shared
 * preferences. The user can swipe a row away to remove that brand, and an add button in the action
 * bar opens brand selection. AndroidAnnotations generates the subclass that newInstance returns;
 * it reads the token in the @AfterInject method before the @AfterViews method starts the first
 * load. The load callback builds an adapter and, on the UI thread, attaches it together with a
 * swipe-dismiss listener. Each dismissed row is dropped locally and a removal request is sent,
 * whose callback only reports the outcome. updateToolbar reloads the list once brand selection has
 * been opened, and onStop hides the action bar's custom view again.
 */
package pelrevo.smartlife.app.fragments.profile_fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.SharedPrefs_;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.api.RetrofitCallback;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CheckAvailableBrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.SwipeDismissListViewTouchListener;
import pelrevo.smartlife.app.model.Brand;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.profile_favouries)
public class ProfileFavouriesFragment extends Fragment implements Titleable {
    private static final String TAG = "PROF_FAVOUR_FRAG";
    @ViewById(R.id.listView)
    protected ListView favouriesListView;

    @Pref
    public SharedPrefs_ sharedPrefs;

    private String token;
    /**
     * Set once choose brands has been opened, so the list is loaded again when the user comes
     * back and shows the brands just added.
     */
    private boolean chooseBrandsOpened;

    public static ProfileFavouriesFragment newInstance() {
        return new ProfileFavouriesFragment_();
    }


    @AfterInject
    protected void initSharedPrefs() {
        // Read once at injection, so every request from this fragment uses this value even if the
        // stored token changes later.
        token = sharedPrefs.getToken().get();
    }

    @AfterViews
    protected void initFragment() {
        NetworkHelper.getFavories(favouriesRetrofitCallback, token, false);
    }

    @Override
    public void updateToolbar() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.action_favorite));
        // The flag is never cleared in this class, so once brand selection has been opened, every
        // later updateToolbar call reloads the list.
        if (chooseBrandsOpened) {
            NetworkHelper.getFavories(favouriesRetrofitCallback, token, false);
        }

        // A fresh button view is inflated on each call and replaces any custom view set earlier.
        // It only appears once custom display is enabled at the end of this method.
        View view = getActivity().getLayoutInflater().inflate(R.layout.add_favouries_button_right_layout, null);
        RelativeLayout addButtonLayout = (RelativeLayout) view.findViewById(R.id.addFavourButtonLayout);
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentHolderActivity)getActivity()).addFragment(CheckAvailableBrandsFragment.newInstance(null));
                // Set once choose brands is shown, as the back stack reports that change too.
                getFragmentManager().executePendingTransactions();
                chooseBrandsOpened = true;
            }
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(view, layout);


        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }


    /**
     * Hides the add button in the shared action bar once this fragment stops; the next
     * updateToolbar call shows it again.
     */
    @Override
    public void onStop() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onStop();
    }


    /**
     * Used for each swiped row. Success is only logged, and a NO_FAVORITE error becomes a toast.
     * Toasts are posted through runOnUiThread, and nothing is done once the fragment has no
     * activity.
     */
    private RetrofitCallback removeFavouriteCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    Log.e("PROF_FAV", "Success");
                } else if (response.getStatus().equals("error")) {
                    switch (response.getStatus_code()) {
                        case "NO_FAVORITE":
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), getString(R.string.no_favourite_error_message), Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                }
                Log.e("PROF_FAV", "Error");
            }
        }
        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.e("PROF_FAV", "Failure");
        }
    };


    /**
     * Handles the list load. On success the response data is cast to a brand list and wrapped in a
     * new adapter off the UI thread, and the list view is updated on the UI thread. On a
     * RESULT_EMPTY error only a toast is shown, so the list view keeps whatever adapter it already
     * had.
     */
    private RetrofitCallback favouriesRetrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {
            if (getActivity() != null) {
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    List<Brand> favouriesList = (List<Brand>) response.getData();
                    final SimpleFavouriesAdapter finalFavouriesAdapter = new SimpleFavouriesAdapter(getActivity(), favouriesList);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            favouriesListView.setAdapter(finalFavouriesAdapter);


                            // Every successful load creates a new swipe listener bound to the new
                            // adapter and replaces the previous one. The same object also serves
                            // as the scroll listener.
                            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                                    favouriesListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }
                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Removing a higher position first keeps lower positions
                                    // pointing at the same brands. For example, with [5, 2], row 5
                                    // goes first and row 2 is still the second brand.
                                    for (int position : reverseSortedPositions) {
                                        Brand brand = finalFavouriesAdapter.getItem(position);
                                        finalFavouriesAdapter.remove(brand);
                                        // The row disappears before the server answers, so a
                                        // failed removal leaves it hidden until the list is loaded
                                        // again.
                                        NetworkHelper.removeBrandFromFavorites(removeFavouriteCallback, token, brand.getId());
                                        Log.e(TAG, "Swipe");
                                    }
                                    // Needed because the overridden remove only edits the backing
                                    // list and does not notify the list view itself.
                                    finalFavouriesAdapter.notifyDataSetChanged();
                                }
                            });

                            favouriesListView.setOnTouchListener(touchListener);
                            Log.e(TAG, "setOnTouchListener");
                            favouriesListView.setOnScrollListener(touchListener.makeScrollListener());
                        }
                    });
                    Log.e("PROF_FAV", "Success");
                } else if (response.getStatus().equals("error")) {
                    if (response.getStatus_code().equals("RESULT_EMPTY")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.empty_favouries_message), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    Log.e("PROF_FAV", "Error");
                }
            }
        }
        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Log.e("PROF_FAV", "Failure");
        }
    };


    /**
     * Passes 0 as the layout resource because getView inflates brand_item itself. The given list
     * is also kept as availableBrands, so getView, getItem and the item count all read the same
     * list.
     */
    public class SimpleFavouriesAdapter extends ArrayAdapter<Brand> {

        private Context context;


        private List<Brand> availableBrands;

        public SimpleFavouriesAdapter(Context context, List<Brand> brands) {
            super(context, 0, brands);
            this.context = context;
            this.availableBrands = brands;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            Brand brandItem = availableBrands.get(position);
            ViewHolder holder;
            // A new row builds a ViewHolder and stores it as the view's tag. A recycled row reuses
            // the tag instead of looking its children up again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.brand_item, null);
                holder = new ViewHolder();
                holder.brandItemIcon = (ImageView) convertView.findViewById(R.id.brandItemIcon);
                holder.brandItemTitle = (TextView) convertView.findViewById(R.id.brand_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Picasso's fit() waits until the image view is measured and scales the image to its
            // size. Loading into a recycled view replaces any earlier request for that view.
            Picasso.with(context).load(brandItem.getImg_url()).fit().into(holder.brandItemIcon);

            holder.brandItemTitle.setText(brandItem.getTitle());

            return convertView;
        }


        @Override
        public void remove(Brand brand) {
            // Removes the brand from the shared backing list only, without the notification the
            // base class would send; onDismiss calls notifyDataSetChanged after its loop.
            availableBrands.remove(brand);
        }

        public class ViewHolder {
            ImageView brandItemIcon;
            TextView brandItemTitle;
        }
    }
}
