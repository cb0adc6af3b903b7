/*
 * Shows the user's event history in a list and lets the user filter it. When the views are bound,
 * the fragment either requests the history with the stored token or reattaches an adapter it
 * already holds. The network callback builds a HistoryAdapter from the response and binds it on
 * the UI thread. The adapter draws each row by event type into a recycled ViewHolder, and its
 * Filter narrows the rows using criteria set on it beforehand. updateToolbar adds a custom action
 * bar filter button that hands the adapter to a filter screen, onStop hides that button again, and
 * tapping a purchase row opens its detail screen.
 */
package pelrevo.smartlife.app.fragments.history_fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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
import pelrevo.smartlife.app.model.HistoryEvent;
import pelrevo.smartlife.app.model.HistoryFilterCriteries;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.Constant;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

@EFragment(R.layout.user_history_layout)
public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener, Titleable {

    /**
     * Blank text used to clear row views and as the token value until the preferences are read.
     */
    public static final String EMPTY = "";
    private static final String TAG = "HISTORY_FRAG";


    @Pref
    public SharedPrefs_ sharedPrefs;
    /**
     * Session token sent with the history request; it is read from the shared preferences in
     * initSharedPrefs.
     */
    private String token = EMPTY;

    /**
     * Bound only after the layout is inflated, so it is null before init runs.
     */
    @ViewById(R.id.historyList)
    protected ListView list;
    /**
     * Null until the first successful response. Because it outlives the fragment's view, init can
     * reattach it when the view is built again instead of requesting the history a second time.
     */
    private HistoryAdapter historyAdapter;
    /**
     * Event list taken from the last valid response; the adapter starts out showing this same
     * list.
     */
    private ArrayList<HistoryEvent> historyEvents;

    private HistoryFilterCriteries historyFilterCriteries;


    /**
     * Returns the generated subclass, which performs the injection and view binding that the
     * annotations declare.
     */
    public static HistoryFragment newInstance() {
        return new HistoryFragment_();
    }

    /**
     * Runs after the preferences are injected and before the views are bound, so the token is
     * already set when init sends the request.
     */
    @AfterInject
    protected void initSharedPrefs(){
        token = sharedPrefs.getToken().get();
    }

    /**
     * The first time the view is built, the adapter is null and the history is fetched; the
     * callback then attaches the adapter. On later builds for the same instance, the existing
     * adapter and click listener are put back on the new list view.
     */
    @AfterViews
    protected void init() {
        if (historyAdapter == null){
            NetworkHelper.getUserHistory(retrofitCallbackHistory, token);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(historyAdapter);
                    list.setOnItemClickListener(HistoryFragment.this);
                }
            });
        }
    }


    /**
     * Hides the custom filter button that updateToolbar put in the shared action bar, so it does
     * not stay on screen for the next fragment.
     */
    @Override
    public void onStop() {
        ((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(TAG, "OnItemClick");
        // The item comes from the list's adapter, which is the HistoryAdapter, so the position
        // refers to the rows currently displayed, including after filtering.
        HistoryEvent histoy = (HistoryEvent) parent.getAdapter().getItem(position);
        // Only purchases (type 0) open a detail screen; other types ignore the click, as does a
        // null or empty type, which getView also draws.
        int type = histoy.getType() == null || histoy.getType().isEmpty() ? -1 : Integer.parseInt(histoy.getType());

        switch (type){
            case Constant.TYPE_PURCHASE :
                ((FragmentHolderActivity) getActivity()).addFragment(PurchasePreviewFragment.newInstance((HistoryEvent) parent.getAdapter().getItem(position)));
                break;
        }

    }

    /**
     * Handles the history request. Every branch first checks that the fragment is still attached,
     * because getActivity returns null after detaching and the callback may arrive after the user
     * has left.
     */
    private RetrofitCallback retrofitCallbackHistory = new RetrofitCallback() {
        @Override
        public void complete(Response response) {

            if (getActivity() != null) {

                // The activity decides whether the response counts as a success; only then is its
                // data treated as a list of history events.
                if (((FragmentHolderActivity) getActivity()).validateResponse(response)) {
                    Response<ArrayList<HistoryEvent>> historyResponce = (Response<ArrayList<HistoryEvent>>) response;
                    historyEvents = historyResponce.getData();
                    historyAdapter = new HistoryAdapter(getActivity(), historyEvents);
                    // A final copy is needed so the anonymous Runnable can capture the adapter.
                    final HistoryAdapter finalHistoryAdapter = historyAdapter;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            list.setAdapter(finalHistoryAdapter);
                            list.setOnItemClickListener(HistoryFragment.this);
                        }
                    });
                    Log.e(TAG, "Success");
                }else if (response.getStatus().equals("error")) {

                    // Only the RESULT_EMPTY error code produces a message, telling the user the
                    // history is empty; any other error code is only logged, and a status that is
                    // neither valid nor "error" does nothing.
                    if (response.getStatus_code().equals("RESULT_EMPTY")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), getString(R.string.empty_history_message), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    Log.e(TAG, "Error");
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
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
            Log.e(TAG, "Failure");


        }
    };

    /**
     * Sets the screen title and places a filter button at the right end of the action bar through
     * a custom view.
     */
    @Override
    public void updateToolbar() {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.history));
        View view = getActivity().getLayoutInflater().inflate(R.layout.filter_button_right_layout, null);
        RelativeLayout filterButtonLayout = (RelativeLayout) view.findViewById(R.id.filterButtonLayout);
        // historyAdapter is read when the button is clicked, not when it is created, so the filter
        // screen receives null if the history has not loaded yet.
        filterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentHolderActivity)getActivity()).addFragment(HistoryFilterFragment.newInstance(historyAdapter));
            }
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.RIGHT;
        ((ActionBarActivity) getActivity()).getSupportActionBar().setCustomView(view, layout);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

    }


    /**
     * Adapter that keeps its own displayed list apart from the list held by the superclass.
     * getCount, getItem and getItemId all read displayedEvents, which the filter replaces with a
     * new filtered list.
     */
    public class HistoryAdapter extends ArrayAdapter<HistoryEvent> implements Filterable {

        private Context context;
        /**
         * Rows currently shown. It starts as the list passed to the constructor and is swapped for
         * each filtered result in publishResults.
         */
        private ArrayList<HistoryEvent> displayedEvents;
        /**
         * Full, unfiltered copy used as the filter's source. It shadows the fragment field of the
         * same name and stays null until the first filtering run fills it.
         */
        private ArrayList<HistoryEvent> historyEvents;
        /**
         * Criteria read by the filter; it must be set through setHistoryFilterCriteries before
         * filtering, since performFiltering switches on its type.
         */
        private HistoryFilterCriteries historyFilterCriteries;
        /**
         * Parses the server's created_at text; kk is the hour of day from 1 to 24.
         */
        private SimpleDateFormat serverSideFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        /**
         * Builds the displayed date as day, full month name in the default locale, year and
         * 24-hour time. Seconds are dropped.
         */
        private SimpleDateFormat clientSideFormat = new SimpleDateFormat("dd MMMM yyyy kk:mm");


        public HistoryAdapter(Context context, ArrayList<HistoryEvent> historyEvents) {
            super(context, 0, historyEvents);
            this.displayedEvents = historyEvents;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is counted as empty rather than throwing.
            return displayedEvents != null ? displayedEvents.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the event id parsed as an int; an id that is not a number throws
            // NumberFormatException.
            return Integer.parseInt(displayedEvents.get(position).getId());
        }

        @Override
        public HistoryEvent getItem(int position) {
            return displayedEvents.get(position);
        }

        /**
         * Empties both the superclass's contents and the displayed list, then redraws, so the list
         * is blank whether or not a filter has replaced displayedEvents.
         */
        public void clear() {
            super.clear();
            displayedEvents.clear();
            notifyDataSetChanged();
        }


        /**
         * Inflates a row only when there is no recycled view and caches its child views in a
         * ViewHolder stored as the tag. Because rows are reused, each fill method sets visibility
         * as well as text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            HistoryEvent historyEvent = displayedEvents.get(position);

            if (convertView == null) {

                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_history_item, null);
                holder = new ViewHolder();

                holder.brandIcon = (ImageView) convertView.findViewById(R.id.history_brand_icon);
                holder.eventDate = (TextView) convertView.findViewById(R.id.history_date);
                holder.userCardNumber = (TextView) convertView.findViewById(R.id.history_card_number);
                holder.brandName = (TextView) convertView.findViewById(R.id.history_brand_name);
                holder.brandAddress = (TextView) convertView.findViewById(R.id.history_brand_address);
                holder.paymentAmount = (TextView) convertView.findViewById(R.id.history_payment_amount);
                holder.bonusesGained = (TextView) convertView.findViewById(R.id.history_bonuses_gained);
                holder.bonusesSpent = (TextView) convertView.findViewById(R.id.history_bonuses_spent);
                holder.historyEventType = (TextView) convertView.findViewById(R.id.history_event_type);
                holder.paymentRow = (TableRow) convertView.findViewById(R.id.history_payment_row);
                holder.bonusesGainedRow = (TableRow) convertView.findViewById(R.id.history_bon_gained_row);
                holder.bonusesSpentRow = (TableRow) convertView.findViewById(R.id.history_bon_spent_row);
                holder.messageTable = (TableLayout) convertView.findViewById(R.id.messageTable);
                holder.purchaseLayout = (LinearLayout) convertView.findViewById(R.id.purchaseLayout);
                holder.bonusesGainingStatus = (TextView) convertView.findViewById(R.id.bonuses_gaining_text_view);
                holder.transferCorrectionLayout = (LinearLayout) convertView.findViewById(R.id.correctionTransferLayout);
                holder.correctionTransferAmount = (TextView) convertView.findViewById(R.id.historyTRansCorAmount);
                holder.correctionTransferReceiver = (TextView) convertView.findViewById(R.id.historyTransCorTo);
                holder.historyTransCorMessage = (TextView) convertView.findViewById(R.id.historyTransCorMessage);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A numeric type selects one of the four fill methods. Any other number leaves the
            // recycled views as the previous row set them, an empty type changes nothing, and a
            // null type only clears the type label. A type that is not a number throws
            // NumberFormatException.
            if (historyEvent.getType() != null) {

                if (!historyEvent.getType().isEmpty()) {
                    switch (Integer.parseInt(historyEvent.getType())) {
                        case Constant.TYPE_PURCHASE:
                            fillHolderAsPurchase(holder, historyEvent);
                            break;
                        case Constant.TYPE_TRANSFER:
                            fillHolderAsTransfer(holder, historyEvent);
                            break;
                        case Constant.TYPE_CORRECTION:
                            fillHolderAsCorrection(holder, historyEvent);
                            break;
                        case Constant.TYPE_MOBILE:
                            fillHolderAsMobile(holder, historyEvent);
                            break;

                    }
                }
            }else {
                holder.historyEventType.setText("");
            }

                // Icon and date are set for every row, whatever its type.
                setIcon(holder, historyEvent);
                setDate(holder, historyEvent);

                return convertView;
            }

            /**
             * A null date clears the field, and an empty one leaves the recycled text unchanged.
             * If parsing fails, the raw server text is shown as it is.
             */
            private void setDate (ViewHolder holder, HistoryEvent historyEvent){

                if (historyEvent.getCreated_at() != null) {
                    if (!historyEvent.getCreated_at().isEmpty()) {
                        /* Parse created_at from server format into device format */
                        String formatedDate = historyEvent.getCreated_at();
                        try {
                            Date date = serverSideFormat.parse(historyEvent.getCreated_at());
                            formatedDate = clientSideFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        holder.eventDate.setText(formatedDate);
                    }
                } else {
                    holder.eventDate.setText(EMPTY);
                }
            }

            /**
             * A brand with a non-empty image URL loads that image, and an event with no brand
             * loads the app's logo drawable. A brand without a URL leaves the recycled icon
             * unchanged. Images are resized to 40 by 40 pixels.
             */
            private void setIcon (ViewHolder holder, HistoryEvent historyEvent){
                if (historyEvent.getBrand() != null) {
                    if (historyEvent.getBrand().getImg_url() != null) {
                        if (!historyEvent.getBrand().getImg_url().isEmpty()){
                            Picasso.with(context).load(historyEvent.getBrand().getImg_url()).resize(40, 40).into(holder.brandIcon);
                        }
                    }
                } else {
                    Picasso.with(context).load(R.drawable.logo_for_mail).resize(40, 40).into(holder.brandIcon);
                }

            }

            /**
             * Draws a correction in the transfer/correction layout with the message table shown.
             * getFrom, getTo and getPoints must not return null here.
             */
            private void fillHolderAsCorrection (ViewHolder holder, HistoryEvent historyEvent) {
                holder.purchaseLayout.setVisibility(View.GONE);
                holder.transferCorrectionLayout.setVisibility(View.VISIBLE);
                holder.messageTable.setVisibility(View.VISIBLE);
                holder.correctionTransferAmount.setVisibility(View.VISIBLE);
                holder.correctionTransferReceiver.setVisibility(View.VISIBLE);
                if (historyEvent.getCard_number() != null) {
                    if (!historyEvent.getCard_number().isEmpty()) {
                        // The card number text is written here, but the view is hidden again
                        // further down when it is visible.
                        if (holder.userCardNumber.getVisibility() == View.GONE) {
                            holder.userCardNumber.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.userCardNumber.setText(historyEvent.getCard_number());
                } else {
                    holder.userCardNumber.setText(EMPTY);
                }
                // The address is reset to hidden and blank, then filled from the store when one
                // exists; further down it is made visible in every case, so it shows blank text
                // when there is no address.
                holder.brandAddress.setVisibility(View.GONE);
                holder.brandAddress.setText(EMPTY);
                if (historyEvent.getStore() != null) {
                    if (historyEvent.getStore().getAddress() != null) {
                        if (!historyEvent.getStore().getAddress().isEmpty()) {
                            holder.brandAddress.setVisibility(View.VISIBLE);
                            holder.brandAddress.setText(historyEvent.getStore().getAddress());
                        }
                    }
                }
                holder.historyEventType.setText(getResources().getString(R.string.type_correction));
                if (holder.userCardNumber.getVisibility() == View.VISIBLE){
                    holder.userCardNumber.setVisibility(View.GONE);
                }
                if (holder.brandAddress.getVisibility() == View.GONE){
                    holder.brandAddress.setVisibility(View.VISIBLE);
                }
                // The sender's first name goes after a fixed prefix. The amount shows the
                // immediately gained points, and the receiver shows the recipient's phone.
                holder.brandName.setText("От: " + historyEvent.getFrom().getFirst_name());
                holder.historyTransCorMessage.setText(historyEvent.getMessage());
                holder.correctionTransferAmount.setText(historyEvent.getPoints().getGained_immediate());
                holder.correctionTransferReceiver.setText(historyEvent.getTo().getPhone());

            }

            /**
             * Draws a transfer in the same layout as a correction, but the card number stays
             * visible when it is not empty and the address is always hidden. getFrom, getTo and
             * getPoints must not return null.
             */
            private void fillHolderAsTransfer (ViewHolder holder, HistoryEvent historyEvent) {
                holder.purchaseLayout.setVisibility(View.GONE);
                holder.transferCorrectionLayout.setVisibility(View.VISIBLE);
                holder.messageTable.setVisibility(View.VISIBLE);
                holder.correctionTransferAmount.setVisibility(View.VISIBLE);
                holder.correctionTransferReceiver.setVisibility(View.VISIBLE);
                if (historyEvent.getCard_number() != null) {
                    if (!historyEvent.getCard_number().isEmpty()) {
                        if (holder.userCardNumber.getVisibility() == View.GONE) {
                            holder.userCardNumber.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.userCardNumber.setText(historyEvent.getCard_number());
                } else {
                    holder.userCardNumber.setText(EMPTY);
                }

                holder.historyEventType.setText(getResources().getString(R.string.type_transfer));
                holder.brandAddress.setVisibility(View.GONE);
                holder.historyTransCorMessage.setText(historyEvent.getMessage());
                holder.correctionTransferAmount.setText(historyEvent.getPoints().getGained_immediate());
                holder.brandName.setText("От: " + historyEvent.getFrom().getFirst_name());
                holder.correctionTransferReceiver.setText(historyEvent.getTo().getPhone());
            }

            /**
             * Draws a mobile packet order. It shows both layouts but hides the message table, card
             * number, transfer amount, receiver and both bonus rows. The payment amount shows the
             * spent points, and getBrand and getPoints must not return null. The gaining status is
             * made INVISIBLE, so it still keeps its space in the row.
             */
            private void fillHolderAsMobile(ViewHolder holder, HistoryEvent historyEvent){
                holder.purchaseLayout.setVisibility(View.VISIBLE);
                holder.transferCorrectionLayout.setVisibility(View.VISIBLE);
                holder.messageTable.setVisibility(View.GONE);
                holder.userCardNumber.setVisibility(View.GONE);
                holder.historyEventType.setText(getResources().getString(R.string.type_packet_ordering));
                holder.historyTransCorMessage.setText(historyEvent.getMessage());
                holder.correctionTransferAmount.setVisibility(View.GONE);
                holder.brandName.setVisibility(View.VISIBLE);
                holder.brandName.setText(historyEvent.getBrand().getTitle());
                holder.brandAddress.setVisibility(View.GONE);
                holder.paymentAmount.setText(historyEvent.getPoints().getSpent());
                holder.correctionTransferReceiver.setVisibility(View.GONE);
                holder.bonusesGainedRow.setVisibility(View.GONE);
                holder.bonusesSpentRow.setVisibility(View.GONE);
                holder.bonusesGainingStatus.setVisibility(View.INVISIBLE);
            }



        /**
         * Draws a purchase in the purchase layout, hiding the transfer/correction layout. A card
         * number that is present but empty is written as blank without changing whether the view
         * is shown.
         */
        private void fillHolderAsPurchase (ViewHolder holder, HistoryEvent historyEvent){

            holder.transferCorrectionLayout.setVisibility(View.GONE);
            holder.purchaseLayout.setVisibility(View.VISIBLE);

            if (historyEvent.getCard_number() != null) {
                if (!historyEvent.getCard_number().isEmpty()) {
                    if (holder.userCardNumber.getVisibility() == View.GONE) {
                        holder.userCardNumber.setVisibility(View.VISIBLE);
                    }
                }
                holder.userCardNumber.setText(historyEvent.getCard_number());
            } else {
                holder.userCardNumber.setText(EMPTY);
            }


            // The brand title is written only when the store and its address are present; an event
            // without a brand clears it.
            if (historyEvent.getStore() != null) {
                if (historyEvent.getStore().getAddress() != null) {
                    holder.brandName.setText(historyEvent.getBrand() != null ? historyEvent.getBrand().getTitle() : EMPTY);
                    if (!historyEvent.getStore().getAddress().isEmpty()) {
                        if (holder.brandAddress.getVisibility() == View.GONE){
                            holder.brandAddress.setVisibility(View.VISIBLE);
                        }
                        holder.brandAddress.setText(historyEvent.getStore().getAddress());
                    }
                }
            } else {
                // Without a store, only the address text is cleared; the brand name and address
                // visibility keep their recycled state.
                holder.brandAddress.setText(EMPTY);
            }

            // An empty cash amount leaves the recycled text, while a null one clears it.
            if (historyEvent.getCash_spent() != null) {
                if (!historyEvent.getCash_spent().isEmpty()) {
                    holder.paymentAmount.setText(historyEvent.getCash_spent());
                }
            } else {
                holder.paymentAmount.setText(EMPTY);
            }

            // Each bonus row is shown only when its value is present. A null gained value leaves
            // its row as it was. An empty spent value is written as blank without hiding its row,
            // and missing points hide both rows.
            if (historyEvent.getPoints() != null) {
                if (historyEvent.getPoints().getGained_immediate() != null){
                    if (!historyEvent.getPoints().getGained_immediate().isEmpty()){
                        if (holder.bonusesGainedRow.getVisibility() == View.GONE){
                            holder.bonusesGainedRow.setVisibility(View.VISIBLE);
                        }
                        holder.bonusesGained.setText(historyEvent.getPoints().getGained_immediate());
                    } else {
                        holder.bonusesGainedRow.setVisibility(View.GONE);
                    }
                }

                if (historyEvent.getPoints().getSpent() != null) {
                    if (!historyEvent.getPoints().getSpent().isEmpty()) {
                        if (holder.bonusesSpentRow.getVisibility() == View.GONE) {
                            holder.bonusesSpentRow.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.bonusesSpent.setText(historyEvent.getPoints().getSpent());
                }else {
                    holder.bonusesSpentRow.setVisibility(View.GONE);
                }
            } else {
                holder.bonusesSpentRow.setVisibility(View.GONE);
                holder.bonusesGainedRow.setVisibility(View.GONE);
            }

            // getReturnable() must be non-null here. "0" marks a plain payment, which never shows
            // the bonus status line. Any other value marks a returnable payment; without points or
            // delay days its status line is left as it is.
            if (historyEvent.getReturnable().equals("0")) {
                holder.historyEventType.setText(getResources().getString(R.string.type_payment));
                holder.bonusesGainingStatus.setVisibility(View.GONE);
            } else {
                holder.historyEventType.setText(getResources().getString(R.string.type_returnable_payment));
                if (historyEvent.getPoints() != null && historyEvent.getPoints().getDelay_days() != null && !historyEvent.getPoints().getDelay_days().isEmpty()){
                    holder.bonusesGainingStatus.setVisibility(View.VISIBLE);
                    // A delay of "0" means the bonuses are already credited. Otherwise the text is
                    // joined as the pending message, the delay days, the days label and the
                    // delayed points.
                    if (historyEvent.getPoints().getDelay_days().equals("0")){
                        holder.bonusesGainingStatus.setText(getString((R.string.boneses_gained)));
                    } else {
                        holder.bonusesGainingStatus.setText(getString(R.string.bonuses_will_be_gained) + historyEvent.getPoints().getDelay_days() + getString(R.string.days) + historyEvent.getPoints().getGained_delay());
                    }
                }
                // getReturned must not be null. A value of "1" replaces only the status text; its
                // visibility stays as it was set above or by an earlier bind.
                if(historyEvent.getReturned().equals("1")){
                    holder.bonusesGainingStatus.setText(getString(R.string.return_happened));
                }
            }

        }

            /**
             * A new Filter is made on each call, and the constraint text is ignored: all criteria
             * come from historyFilterCriteries. The platform runs performFiltering on a worker
             * thread and publishResults on the UI thread.
             */
            @Override
            public Filter getFilter() {
                return new Filter() {

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {

                        FilterResults filterResults = new FilterResults();
                        ArrayList<HistoryEvent> filteredCollection = new ArrayList<HistoryEvent>();
                        // Taken on the first run, while displayedEvents still holds every event.
                        // Later runs filter this full copy, so loosening the criteria brings rows
                        // back.
                        if (historyEvents == null){
                            historyEvents = new ArrayList<HistoryEvent>(displayedEvents);
                        }

                        // "purchase", "present" and "correction" keep only events of that kind.
                        // Any other type string keeps every event, whatever its kind, that passes
                        // the date check.
                        switch (historyFilterCriteries.getType()) {
                            case "purchase":
                                for (HistoryEvent historyEvent : historyEvents) {
                                    if (historyEvent.isPurchase()) {
                                        if (filterPurchase(historyEvent, historyFilterCriteries)){
                                            filteredCollection.add(historyEvent);
                                        }
                                    }
                                }
                                break;
                            case "present":
                                for (HistoryEvent historyEvent : historyEvents) {
                                    if (historyEvent.isTrasfer()) {
                                        if (filterPresent(historyEvent, historyFilterCriteries)){
                                            filteredCollection.add(historyEvent);
                                        }
                                    }
                                }
                                break;
                            case "correction":
                                for (HistoryEvent historyEvent : historyEvents) {
                                    if (historyEvent.isCorrection()) {
                                        if (filterCorrection(historyEvent, historyFilterCriteries)){
                                            filteredCollection.add(historyEvent);
                                        }
                                    }
                                }
                                break;
                            default:
                                for (HistoryEvent historyEvent : historyEvents) {
                                    if (filterAll(historyEvent, historyFilterCriteries)){
                                        filteredCollection.add(historyEvent);
                                    }
                                }

                        }
                        filterResults.count = filteredCollection.size();
                        filterResults.values = filteredCollection;

                        return filterResults;
                    }

                        // Both checks are evaluated, and an event passes only if it is within the
                        // dates and matches a chosen brand.
                        private boolean filterPurchase (HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            boolean datesMatch = filterByDates(historyEvent, filterCriteries);
                            boolean brandMatch = filterByBrand (historyEvent, filterCriteries);

                            return datesMatch && brandMatch;
                        }

                        private boolean filterPresent(HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            return filterByDates(historyEvent, filterCriteries);
                        }

                        private boolean filterCorrection(HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            return filterByDates(historyEvent, filterCriteries);
                        }

                        private boolean filterAll (HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            return filterByDates(historyEvent, filterCriteries);
                        }

                        // With no brand ids set, every event passes. Otherwise the event passes
                        // only if its brand id equals one of the ids; for example, ids "3" and "7"
                        // keep an event whose brand id is "7". An event without a brand, or
                        // without a brand id, is dropped.
                        private boolean filterByBrand(HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            boolean result = true;
                            filterCriteries.getBrandIds();
                            if (filterCriteries.getBrandIds() != null) {
                                if (!filterCriteries.getBrandIds().isEmpty()) {
                                    String[] brandIdArr = HistoryFilterCriteries.splitStringArray(filterCriteries.getBrandIds());
                                    /*In this loop we will traverse all brands id*/
                                    for (String brandId : brandIdArr){

                                        boolean matches = (historyEvent.getBrand() != null && historyEvent.getBrand().getId() != null && historyEvent.getBrand().getId().equals(brandId));
                                        if (matches){// If we found the right brand - surely we should keep it
                                            return result;
                                        }
                                    }
                                    /*No brand from the filter criteries matches the history event brand*/
                                    return false;
                                }
                            }
                            return result;
                        }

                        // A bound of 0 means that bound is unset and is not checked. The lower
                        // bound is inclusive and the upper bound exclusive; with only the lower
                        // bound set, every later event passes.
                        private boolean filterByDates(HistoryEvent historyEvent, HistoryFilterCriteries filterCriteries){
                            boolean fromDateIsSet = filterCriteries.getDate_from() != 0;
                            boolean tillDateIsSet = filterCriteries.getDate_to() != 0;
                            // The event timestamp is in seconds and the criteria bounds are in
                            // milliseconds, so it is scaled by 1000L. The long literal keeps the
                            // product from overflowing int. For example, 1500000000 s becomes
                            // 1500000000000 ms. The bounds are the start of the first day and the
                            // last millisecond of the last day, so events of both days pass.
                            boolean passedDateFromFilter = historyEvent.getCreated_at_timestamp() * 1000L >= filterCriteries.getDate_from();
                            boolean passedDateTillFilter = historyEvent.getCreated_at_timestamp() * 1000L < filterCriteries.getDate_to();

                            // An event passes when it meets each bound that is set; with neither
                            // bound set, every event passes.
                            return (fromDateIsSet ?passedDateFromFilter : true) && (tillDateIsSet ? passedDateTillFilter : true);
                        }

                    // Swaps in the filtered list and redraws. The full list in historyEvents is
                    // kept, so the next filter starts again from all events.
                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        displayedEvents = (ArrayList<HistoryEvent>) results.values;
                        notifyDataSetChanged();
                    }
                };
            }

            public HistoryFilterCriteries getHistoryFilterCriteries() {
                return historyFilterCriteries;
            }

            /**
             * Must be called before filtering starts; the filter screen is given this adapter,
             * which gives it access to this setter.
             */
            public void setHistoryFilterCriteries(HistoryFilterCriteries historyFilterCriteries) {
                this.historyFilterCriteries = historyFilterCriteries;
            }

            /**
             * Caches a row's child views after a single findViewById pass, so recycled rows skip
             * the lookups.
             */
            private class ViewHolder {
                ImageView brandIcon;
                TextView eventDate;
                TextView userCardNumber;
                TextView brandName;
                TextView brandAddress;
                TextView paymentAmount;
                TextView bonusesGained;
                TextView bonusesSpent;
                TextView historyEventType;
                TextView bonusesGainingStatus;
                TableRow paymentRow;
                TableRow bonusesGainedRow;
                TableRow bonusesSpentRow;
                TableLayout messageTable;
                LinearLayout purchaseLayout;
                LinearLayout transferCorrectionLayout;
                TextView correctionTransferAmount;
                TextView correctionTransferReceiver;
                TextView historyTransCorMessage;
            }

        }
    }
