/*
 * Shows one purchase from the history: a header with date, brand icon, card number, store address,
 * amount, bonus rows and return status, plus a list of purchased items. After injection it
 * requests the event through NetworkHelper. The callback stores the returned HistoryEvent and a
 * HistoryPurchaseAdapter in fields and binds them on the UI thread when a view exists, while
 * showLoadedData binds whatever is already stored each time the view is built. fillEventHeader,
 * setDate and setIcon read the historyEvent field and look their views up through getView(), so
 * they need a live view. updateToolbar titles the action bar with the brand.
 */
package pelrevo.smartlife.app.fragments.history_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import pelrevo.smartlife.app.model.Purchase;
import pelrevo.smartlife.app.model.Response;
import pelrevo.smartlife.app.utils.NetworkHelper;

import retrofit.RetrofitError;

/**
 * Opened either with a full HistoryEvent, so the header fills as soon as views exist, or with just
 * its id, so the header waits for the server response. Both paths request the purchase list; the id
 * is kept in the arguments, so a fragment the system recreates asks for the same event.
 */
@EFragment(R.layout.purchase_preview_layout)
public class PurchasePreviewFragment extends Fragment implements Titleable
{
	/**
	 * Refreshed on each view build in showLoadedData.
	 */
	protected View rootView;
	/**
	 * Set by the event factory, then replaced by the server's copy; the header and the toolbar
	 * read it.
	 */
	private HistoryEvent historyEvent;
	private String historyEventId;
	@Pref
	public SharedPrefs_ sharedPrefs;
	/**
	 * Auth token from shared preferences, sent with the history request.
	 */
	private String token;
	private static final String TAG = "PURCHASE_FRAGMENT";
	private static final String EMPTY = "";
	private static final String HISTORY_EVENT_ID = "history_event_id";
	
	/**
	 * Pattern for the server's created_at: year-month-day, then hour as 1–24 (kk), minute and
	 * second. Parsing uses the device's default time zone.
	 */
	private SimpleDateFormat serverSideFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	/**
	 * Display pattern: two-digit day, full month name in the default locale, year and 1–24 hour
	 * with minutes.
	 */
	private SimpleDateFormat clientSideFormat = new SimpleDateFormat("dd MMMM yyyy kk:mm");
	
	@ViewById(R.id.purchase_list)
	protected ListView purchaseList;
	
	@ViewById(R.id.purchase_header_view)
	protected LinearLayout purchaseHeaderLayout;
	
	/**
	 * Null until the response arrives; the callback fills it and showLoadedData binds it.
	 */
	private HistoryPurchaseAdapter purchaseAdapter;
	
	public static PurchasePreviewFragment newInstance(HistoryEvent event)
	{
		PurchasePreviewFragment fragment = new PurchasePreviewFragment_();
		fragment.historyEvent = event;
		Bundle args = new Bundle();
		// The id goes into the arguments as well, so a fragment the system recreates can fetch the
		// event again.
		args.putString(HISTORY_EVENT_ID, event.getId());
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static PurchasePreviewFragment newInstance(String eventId)
	{
		PurchasePreviewFragment fragment = new PurchasePreviewFragment_();
		Bundle args = new Bundle();
		args.putString(HISTORY_EVENT_ID, eventId);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Also runs when the view is rebuilt, e.g. on coming back from the back stack, and then shows
	 * again the event and purchases that arrived meanwhile.
	 */
	@AfterViews
	public void showLoadedData()
	{
		rootView = getView();
		if (historyEvent != null)
		{
			fillEventHeader();
		}
		if (purchaseAdapter != null)
		{
			purchaseList.setAdapter(purchaseAdapter);
		}
	}
	
	private void fillEventHeader()
	{
		// The header becomes visible only once an event is available.
		purchaseHeaderLayout.setVisibility(View.VISIBLE);
		setDate(historyEvent);
		setIcon(historyEvent);
		
		TextView userCardNumber = (TextView) getView().findViewById(R.id.history_card_number);
		
		// A null or empty card number hides the field with INVISIBLE, which keeps its space in the
		// layout.
		if (historyEvent.getCard_number() != null)
		{
			if (!historyEvent.getCard_number().isEmpty())
				userCardNumber.setText(historyEvent.getCard_number());
			
			else
				userCardNumber.setVisibility(View.INVISIBLE);
		}
		else
			userCardNumber.setVisibility(View.INVISIBLE);
		
		TextView brandAddress = (TextView) getView().findViewById(R.id.history_brand_address);
		TextView brandName = (TextView) getView().findViewById(R.id.history_brand_name);
		
		// Without a store the address is blanked, and the brand name is left unset; without a brand
		// the name is blank.
		if (historyEvent.getStore() != null)
		{
			if (historyEvent.getStore().getAddress() != null)
			{
				// The brand name is written only when the store and its address are non-null; a
				// null brand gives an empty name.
				brandName.setText(historyEvent.getBrand() != null ? historyEvent.getBrand().getTitle() : EMPTY);
				if (!historyEvent.getStore().getAddress().isEmpty())
				{
					// Brings back an address view that is GONE before filling it with the new
					// text.
					if (brandAddress.getVisibility() == View.GONE)
					{
						brandAddress.setVisibility(View.VISIBLE);
					}
					
					brandAddress.setText(historyEvent.getStore().getAddress());
				}
				else
					brandAddress.setVisibility(View.INVISIBLE);
			}
			else
				brandAddress.setVisibility(View.INVISIBLE);
		}
		else
		{
			brandAddress.setText(EMPTY);
		}
			
		
		TextView paymentAmount = (TextView) getView().findViewById(R.id.history_payment_amount);
		
		// An empty but non-null amount leaves whatever text the view already had.
		if (historyEvent.getCash_spent() != null)
		{
			if (!historyEvent.getCash_spent().isEmpty())
				paymentAmount.setText(historyEvent.getCash_spent());
		}
		else
			paymentAmount.setText("");
		
		TextView bonusesGained = (TextView) getView().findViewById(R.id.history_bonuses_gained);
		TextView bonusesSpent = (TextView) getView().findViewById(R.id.history_bonuses_spent);
		
		TableRow bonusesGainedRow = (TableRow) getView().findViewById(R.id.history_bon_gained_row);
		TableRow bonusesSpentRow = (TableRow) getView().findViewById(R.id.history_bon_spent_row);
		
		// A null points object hides both bonus rows. An empty gained value hides the gained row,
		// but a null one leaves it as it is. A non-null spent value is always written to its text,
		// even when empty.
		if (historyEvent.getPoints() != null)
		{
			if (historyEvent.getPoints().getGained_immediate() != null)
			{
				if (!historyEvent.getPoints().getGained_immediate().isEmpty())
				{
					if (bonusesGainedRow.getVisibility() == View.GONE)
					{
						bonusesGainedRow.setVisibility(View.VISIBLE);
					}
					
					bonusesGained.setText(historyEvent.getPoints().getGained_immediate());
				}
				else
					bonusesGainedRow.setVisibility(View.GONE);
			}
			
			if (historyEvent.getPoints().getSpent() != null)
			{
				if (!historyEvent.getPoints().getSpent().isEmpty() && bonusesSpentRow.getVisibility() == View.GONE)
				{
					bonusesSpentRow.setVisibility(View.VISIBLE);
				}
				
				bonusesSpent.setText(historyEvent.getPoints().getSpent());
			}
			else
				bonusesSpentRow.setVisibility(View.GONE);
		}
		else
		{
			bonusesSpentRow.setVisibility(View.GONE);
			bonusesGainedRow.setVisibility(View.GONE);
		}
		
		TextView historyEventType = (TextView) getView().findViewById(R.id.history_event_type);	
		TextView bonusesGainingStatus = (TextView) getView().findViewById(R.id.bonuses_gaining_text_view);
		
		// The value "0" marks a plain payment and hides the bonus status. Any other value marks a
		// returnable payment.
		if (historyEvent.getReturnable().equals("0"))
		{
			historyEventType.setText(getResources().getString(R.string.type_payment));
			bonusesGainingStatus.setVisibility(View.GONE);
		}
		else
		{
			historyEventType.setText(getResources().getString(R.string.type_returnable_payment));
			if (historyEvent.getPoints() != null && historyEvent.getPoints().getDelay_days() != null && !historyEvent.getPoints().getDelay_days().isEmpty())
			{
				bonusesGainingStatus.setVisibility(View.VISIBLE);
				// A delay of "0" means the bonuses are already credited. Otherwise the text is
				// joined from parts: a delay of "14" with gained_delay "50" reads
				// bonuses_will_be_gained, 14, days, 50.
				if (historyEvent.getPoints().getDelay_days().equals("0"))
				{
					bonusesGainingStatus.setText(getString(R.string.boneses_gained));
				}
				else
				{
					bonusesGainingStatus.setText(getString(R.string.bonuses_will_be_gained) + historyEvent.getPoints().getDelay_days() + getString(R.string.days) + historyEvent.getPoints().getGained_delay());
				}
			}
			
			// Checked after the delay text, so a completed return replaces that message.
			if (historyEvent.getReturned().equals("1"))
			{
				bonusesGainingStatus.setText(getString(R.string.return_happened));
			}
		}
	}
	
	/**
	 * If parsing fails, the raw server string is shown. An empty non-null value leaves the view's
	 * previous text.
	 */
	private void setDate(HistoryEvent historyEvent)
	{
		TextView eventDate = (TextView) getView().findViewById(R.id.history_date);
		
		if (historyEvent.getCreated_at() != null)
		{
			if (!historyEvent.getCreated_at().isEmpty())
			{
				String formatedDate = historyEvent.getCreated_at();
				
				try
				{
					Date date = serverSideFormat.parse(historyEvent.getCreated_at());
					
					formatedDate = clientSideFormat.format(date);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				eventDate.setText(formatedDate);
			}
		}
		else
			eventDate.setText("");
	}
	
	private void setIcon(HistoryEvent historyEvent)
	{
		ImageView brandIcon = (ImageView) getView().findViewById(R.id.history_brand_icon);
		
		if (historyEvent.getBrand() != null && historyEvent.getBrand().getImg_url() != null)
		{
			// Picasso loads the icon asynchronously and resizes it to 40 by 40 pixels. An empty
			// URL clears the icon; a null brand or URL leaves it unchanged.
			if (!historyEvent.getBrand().getImg_url().isEmpty())
				Picasso.with(getActivity())
					.load(historyEvent.getBrand().getImg_url())
					.resize(40, 40)
					.into(brandIcon);
			else
				brandIcon.setImageBitmap(null);
		}
	}
	
	/**
	 * Runs before views are bound, so the request starts early. The callback then fills
	 * purchaseList and the header if the view exists, else showLoadedData does when it is built.
	 */
	@AfterInject
	protected void initSharedPrefs()
	{
		// The @Pref field is injected before this method runs, so the token can be read here.
		token = sharedPrefs.getToken().get();
		// Both factories put the id into the arguments, so it is available even after the system
		// recreates the fragment.
		historyEventId = getArguments().getString(HISTORY_EVENT_ID);
		
		if (historyEvent != null)
		{
			init(historyEvent.getId());
		}
		else
		{
			init(historyEventId);
		}
	}
		
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	protected void init(String purchaseId)
	{
		// Asynchronous: the result arrives in historyInfoCallback, not as a return value.
		NetworkHelper.getHistoryInfo(historyInfoCallback, token, purchaseId);
	}
	
	private RetrofitCallback historyInfoCallback = new RetrofitCallback()
	{
		@Override
		public void failure(RetrofitError retrofitError)
		{
			// A null activity means the fragment is detached; the toast is then skipped, but the
			// failure is still logged.
			if (PurchasePreviewFragment.this.getActivity() != null)
			{
				PurchasePreviewFragment.this.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(PurchasePreviewFragment.this.getActivity(), getString(R.string.server_connection_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
			Log.e(TAG, "Get history info failure");
		}
		
		@Override
		public void complete(Response response)
		{
			if (PurchasePreviewFragment.this.getActivity() != null)
			{
				// When the activity rejects the response, nothing is stored and the header stays
				// hidden.
				if (((FragmentHolderActivity) PurchasePreviewFragment.this.getActivity()).validateResponse(response))
				{
					final HistoryEvent historyEvent = ((HistoryEvent) response.getData());
					
					PurchasePreviewFragment.this.historyEvent = historyEvent;
					// The adapter is built and stored before posting to the UI thread, so
					// showLoadedData can bind it later even if no view exists yet.
					final HistoryPurchaseAdapter adapter = new HistoryPurchaseAdapter(getActivity(), historyEvent.getPurchases());
					purchaseAdapter = adapter;
					PurchasePreviewFragment.this.getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Without a view (the screen is under another one on the back stack),
							// showLoadedData shows both once the view is rebuilt.
							if (getView() != null)
							{
								purchaseList.setAdapter(adapter);
								fillEventHeader();
							}
						}
					});
					Log.e(TAG, "Get history info success!");
				}
			}
			
		}
	};
	
	/**
	 * Needs historyEvent; with the id factory, or after the system recreated the fragment, it is set
	 * only once the response has arrived.
	 */
	@Override
	public void updateToolbar()
	{
		if (historyEvent.getBrand() != null)
		{
			((ActionBarActivity) this.getActivity()).getSupportActionBar().setTitle(historyEvent.getBrand().getTitle());
		}
	}
	
	/**
	 * List adapter for the event's purchases; each row shows cost, category title, amount and item
	 * title.
	 */
	private class HistoryPurchaseAdapter extends ArrayAdapter<Purchase>
	{
		private Context context;
		private ArrayList<Purchase> historyPurchases;
		
		public HistoryPurchaseAdapter(Context context, ArrayList<Purchase> historyPurchases)
		{
			// Passes 0 as the layout resource because getView inflates history_purchase_item
			// itself.
			super(context, 0, historyPurchases);
			this.historyPurchases = historyPurchases;
			this.context = context;
		}
		
		/**
		 * A null list counts as empty here and in getCount.
		 */
		@Override
		public boolean isEmpty()
		{
			return historyPurchases == null || historyPurchases.isEmpty();
		}
		
		@Override
		public int getCount()
		{
			return historyPurchases != null ? historyPurchases.size() : 0;
		}

		@Override
		public long getItemId(int position)
		{
			// Purchase ids must be decimal strings within int range, otherwise parseInt throws
			// NumberFormatException.
			return  Integer.parseInt(historyPurchases.get(position).getId());
		}

		@Override
		public Purchase getItem(int position)
		{
			return historyPurchases.get(position);
		}

		@Override
		public void clear()
		{
			super.clear();
			this.historyPurchases.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
    {
      ViewHolder holder = null;
      View rowView = view;

      if (rowView == null)
      {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      // Inflating with a null parent means the root layout params from the XML are not applied
	      // to the row.
	      rowView = inflater.inflate(R.layout.history_purchase_item, null);

        holder = new ViewHolder();
        holder.costTxtView = (TextView) rowView.findViewById(R.id.purchase_cost_tv);
        holder.typeTxtView = (TextView) rowView.findViewById(R.id.purchase_type_tv);
        holder.amountTxtView = (TextView) rowView.findViewById(R.id.purchase_amount_tv);
        holder.nameTxtView = (TextView) rowView.findViewById(R.id.purchase_title_tv);
        
        // keep the holder with the row so recycled rows skip the lookups
        rowView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) rowView.getTag();
      }

      Purchase purchase = historyPurchases.get(position);
      // initialise item views
	    holder.costTxtView.setText(purchase.getCash());
      // Each purchase must have a non-null category, since its title is read directly.
      holder.typeTxtView.setText(purchase.getCategory().getTitle());
      holder.amountTxtView.setText(purchase.getCount());
      holder.nameTxtView.setText(purchase.getTitle());

      return rowView;
    }
    
    public class ViewHolder
    {
      public TextView costTxtView;
      public TextView typeTxtView;
      public TextView amountTxtView;
      public TextView nameTxtView;
    }
	}
}
