/*
 * Shows the signed-in user's linked cards in a list and puts an add-card button in the action bar.
 * The auth token is read from shared preferences after injection. Once the views exist, the cards
 * are fetched. One shared callback either fills the list or shows a toast when the result is empty
 * or the request fails. updateToolbar wires the button that opens AddUserCardFragment, and after
 * that button has been used it fetches the cards again on every toolbar refresh. UserCardsAdapter
 * draws each Card with a spaced card number and a reformatted activation time.
 */
package pelrevo.smartlife.app.fragments.cards_fragment;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import pelrevo.smartlife.app.fragments.profile_fragment.AddUserCardFragment;
import pelrevo.smartlife.app.model.Card;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.connected_cards_list)
public class ConnectedCardsListFragment extends Fragment implements Titleable {
    public static final String TAG = "CONNECTED_CARDS";
    @Pref
    public SharedPrefs_ prefs;
    @ViewById(R.id.connectedCardsListView)
    protected ListView connectedCardsList;
    private String token;
    /**
     * Set once the add-card screen has been opened, so the list is loaded again when the user
     * comes back and shows a card just added.
     */
    private boolean addCardOpened;



    public static ConnectedCardsListFragment newInstance() {
        return new ConnectedCardsListFragment_();
    }

    @AfterInject
    protected void getToken(){
        token=prefs.getToken().get();

    }

    @AfterViews
    protected void initFragment() {
        NetworkHelper.getUserCards(connectedCartdsretrofitCallback, token);
    }

    /**
     * Shared by the first load and by every reload from updateToolbar. It may run off the main
     * thread, so each view or toast change is posted with runOnUiThread. Every branch first checks
     * getActivity(), so a result that arrives after the fragment is detached changes nothing.
     */
    private RetrofitCallback connectedCartdsretrofitCallback = new RetrofitCallback() {
        @Override
        public void complete(Response response) {

            if (getActivity()!=null){
                // On a valid response the data is taken as the card list. Otherwise, only an error
                // status whose code is RESULT_EMPTY shows the empty-list toast; any other invalid
                // response is just logged.
                if (((FragmentHolderActivity)getActivity()).validateResponse(response)) {
                    ArrayList<Card> connectedCardsCollection = (ArrayList<Card>) response.getData();

                    // A fresh adapter replaces the old one on each load, so a reload shows exactly
                    // the latest list from the server.
                    final UserCardsAdapter userCardsAdapter = new UserCardsAdapter(getActivity(), 0, connectedCardsCollection);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectedCardsList.setAdapter(userCardsAdapter);
                        }
                    });
                    Log.e(TAG, connectedCardsCollection.size() + "");
                } else if (response.getStatus().equals("error")) {
                    if (response.getStatus_code().equals("RESULT_EMPTY")){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.empty_card_list), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Log.e(TAG, "Error");
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity()!=null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            Log.e(TAG, "Failure");
        }
    };


    /**
     * Turns the custom action bar view off again so the add button set in updateToolbar does not
     * stay on the next screen.
     */
    @Override
    public void onDestroyView() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onDestroyView();
    }

    /**
     * Sets the title and a right-aligned custom action bar view. Tapping it pushes
     * AddUserCardFragment; back from there, the cards are loaded again.
     */
    @Override
    public void updateToolbar(){
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.connected_cards_title));
        if (addCardOpened) {
            NetworkHelper.getUserCards(connectedCartdsretrofitCallback, token);
        }

        // A new custom view is inflated on each call and replaces the previous one through
        // setCustomView, so repeated calls do not stack buttons.
        View customNav =  getActivity().getLayoutInflater().inflate(R.layout.add_favouries_button_right_layout, null);

        RelativeLayout addButtonLayout= (RelativeLayout)customNav.findViewById(R.id.addFavourButtonLayout);

        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((FragmentHolderActivity)getActivity()).addFragment(AddUserCardFragment.newInstance());
               // Set once the add screen is shown: the back stack reports that change while this
               // list is still on top, which must not load the cards again.
               getFragmentManager().executePendingTransactions();
               addCardOpened = true;
            }
        });

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity)getActivity()).getSupportActionBar().setCustomView(customNav, layout);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
    }



    /**
     * Binds Card objects to card_item rows and serves getItem and getCount from its own reference
     * to the list. getView inflates each row itself, so the resource id handed to super is never
     * used for inflation.
     */
    public class UserCardsAdapter extends ArrayAdapter<Card> {

        private List<Card> userCards;

        private Context context;
        /**
         * Server timestamps are parsed with the first pattern and shown with the second. kk is the
         * 1–24 hour, so both sides write midnight as hour 24.
         */
        private SimpleDateFormat serverSideFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        private SimpleDateFormat clientSideFormat = new SimpleDateFormat("dd MMMM yyyy kk:mm");


        public UserCardsAdapter(Context context, int resource, List<Card> cardsList) {

            super(context, 0, cardsList);
            userCards = cardsList;
            this.context = context;


        }

        /**
         * Stored as the row's tag so a recycled row reuses its four TextViews without calling
         * findViewById again.
         */
        public class ViewHolder {
            private TextView cardNumberTextView;
            private TextView brandNameTextView;
            private TextView createdByTextView;
            private TextView activatedAtTextView;

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Card userCard = userCards.get(position);
            UserCardsAdapter.ViewHolder holder;

            // convertView is null only when the ListView has no recycled row to offer. That branch
            // inflates the row and builds the holder; the else branch reads the holder back from
            // the tag.
            if(convertView == null){

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.card_item, null);
                holder = new ViewHolder();

                holder.cardNumberTextView = (TextView) convertView.findViewById(R.id.cardNumberTextView);
                holder.brandNameTextView = (TextView) convertView.findViewById(R.id.brandNameTextView);
                holder.createdByTextView = (TextView) convertView.findViewById(R.id.activatedByTextView);
                holder.activatedAtTextView = (TextView) convertView.findViewById(R.id.activationDateTextView);

                convertView.setTag(holder);

        }else holder=(ViewHolder) convertView.getTag();

          // Spaces go in after every four digits, and each index counts the spaces already
          // inserted: 1234567812345678 becomes 1234 5678 1234 5678. The number needs at least 12
          // characters, or the insert at index 14 throws StringIndexOutOfBoundsException.
          StringBuilder stringBuilder = new StringBuilder(userCard.getCard_number());
            stringBuilder.insert(4, " ");
            stringBuilder.insert(9, " ");
            stringBuilder.insert(14, " ");
            // The raw server text is the fallback: if parsing fails, the stack trace is printed
            // and the row shows the string as received.
            String formatedDate = userCard.getActivated_at();
            try {
                formatedDate = clientSideFormat.format(serverSideFormat.parse(userCard.getActivated_at()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.cardNumberTextView.setText(stringBuilder.toString());
            holder.createdByTextView.setText(userCard.getCreated_by());
            holder.brandNameTextView.setText(userCard.getBrandTitle());
            holder.activatedAtTextView.setText(formatedDate);

            return convertView;
        }

        @Override
        public Card getItem(int position) {
            return userCards.get(position);
        }

        @Override
        public int getCount() {
            return userCards.size();
        }

    }

}
