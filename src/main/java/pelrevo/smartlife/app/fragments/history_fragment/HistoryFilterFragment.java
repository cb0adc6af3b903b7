/*
 * Lets the user pick history filter criteria and applies them to a history list adapter. The event
 * type comes from a segmented radio group, the date range from two date pickers, and brand ids
 * from a brand-picker fragment that calls back into setCollectedBrandIds. The choices are kept in
 * fields, so init can restore the labels and the brand row each time the view is rebuilt, for
 * example on returning from the brand picker. applyFilter builds a HistoryFilterCriteries, hands
 * it to the adapter given to newInstance, re-runs that adapter's filter and pops this screen off
 * the back stack.
 */
package pelrevo.smartlife.app.fragments.history_fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.fragments.Titleable;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CheckAvailableBrandsFragment;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CollectBrandIdCallback;
import pelrevo.smartlife.app.model.HistoryFilterCriteries;

@EFragment(R.layout.history_filter_fragment)
public class HistoryFilterFragment extends Fragment implements View.OnClickListener, CollectBrandIdCallback, Titleable 
{
	/**
	 * Both date pickers are shown under this same fragment-manager tag; it is also used as the log
	 * tag.
	 */
	private static final String DATE_PICKER_DIALOG = "FILTER_DATE_PICKER";
	
	/**
	 * Stays null until the brand picker reports a selection; applyFilter joins it into the
	 * criteria.
	 */
	private String[] brandIdArray;
	/**
	 * 0 means no lower bound; the picker stores local midnight of the chosen day.
	 */
	private long dateFromTimestamp;
	/**
	 * 0 means no upper bound; the picker stores the last millisecond of the chosen day.
	 */
	private long dateToTimestamp;
	
	/**
	 * Set only by newInstance and not kept in arguments, so a fragment the system recreates has it
	 * null; applyFilter checks for that.
	 */
	private HistoryFragment.HistoryAdapter adapter;
	
	/**
	 * Renders the date labels as two-digit day, full month name in the device's default locale,
	 * and four-digit year.
	 */
	SimpleDateFormat clientSide = new SimpleDateFormat("dd MMMM yyyy");
	
	/**
	 * Instantiates the HistoryFilterFragment_ subclass that AndroidAnnotations generates, which
	 * does the view binding and click wiring. The annotations here only take effect through that
	 * subclass, so callers must use this factory.
	 */
	public static HistoryFilterFragment newInstance(HistoryFragment.HistoryAdapter adapter)
	{
		HistoryFilterFragment fragment = new HistoryFilterFragment_();
		fragment.adapter = adapter;
		
		return fragment;
	}
	
	@ViewById(R.id.type_segmented_view)
	protected SegmentedGroup typeSegmentedGroup;
	
	@ViewById(R.id.history_type_all)
	protected RadioButton typeAll;
	
	@ViewById(R.id.history_type_purchase)
	protected RadioButton typePurchase;
	
	@ViewById(R.id.history_type_present)
	protected RadioButton typePresent;
	
	@ViewById(R.id.history_type_correction)
	protected RadioButton typeCorrection;
	
	@ViewById(R.id.selectBrandLayout)
	protected LinearLayout brandSelectionLayout;
	
	@ViewById(R.id.selectBrandLayoutButton)
	protected RelativeLayout selectBrandLayoutButton;
	
	@ViewById(R.id.selectedBrandTextView)
	protected TextView selectedBrandTextView;
	
	@ViewById(R.id.textViewDateFrom)
	protected TextView textViewDateFrom;
	
	@ViewById(R.id.textViewDateTo)
	protected TextView textViewDateTo;
	
	/**
	 * Runs after every view inflation, so state picked before the view was destroyed is redrawn
	 * from the fields.
	 */
	@AfterViews
	protected void init()
	{
		typeAll.setOnClickListener(this);
		typePurchase.setOnClickListener(this);
		typePresent.setOnClickListener(this);
		typeCorrection.setOnClickListener(this);
		
		if (brandIdArray != null )
		{
			// Shows the brand count; for example, three brand ids give the label followed by 3.
			selectedBrandTextView.setText(getResources().getString(R.string.brand_selected) + brandIdArray.length);
		}
		
		if (dateFromTimestamp > 0)
		{
			textViewDateFrom.setText("От: " + clientSide.format(dateFromTimestamp));
		}
		
		if (dateToTimestamp > 0)
		{
			textViewDateTo.setText("До: " + clientSide.format(dateToTimestamp));
		}
		
		// onClick fires only on user taps, so a rebuilt view needs the brand row re-shown here
		// when Purchase was chosen.
		if (purchaseSelected)
		{
			brandSelectionLayout.setVisibility(View.VISIBLE);
		}
		
		// A result of -1 means no button is checked, so the first show defaults to All; an
		// existing selection is left as it is.
		if (typeSegmentedGroup.getCheckedRadioButtonId() == -1)
		{
			typeSegmentedGroup.check(typeAll.getId());
		}
	}
	
	
	@Click(R.id.textViewDateFrom)
	protected void onPickDateFromClick()
	{
		// The picker opens on the stored date, or on today when no lower bound is set.
		Calendar calendar = Calendar.getInstance();
		
		if (dateFromTimestamp != 0)
			calendar.setTimeInMillis(dateFromTimestamp);
		
		// The stored timestamp is the start of the chosen day (the "to" picker below stores its
		// last millisecond), so every event of that day passes; month is zero-based, as Calendar
		// expects.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
		{	
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, 0, 0, 0);
				// Calendar.set with six fields leaves the milliseconds of the current time in
				// place, so they are cleared here.
				calendar.set(Calendar.MILLISECOND, 0);
				
				dateFromTimestamp = calendar.getTime().getTime();
				textViewDateFrom.setText("От: " + clientSide.format(dateFromTimestamp));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) 
		);
		
		datePickerDialog.setVibrate(false);
		datePickerDialog.show(getActivity().getSupportFragmentManager(), DATE_PICKER_DIALOG);
		
		Log.e(DATE_PICKER_DIALOG, "textViewDateFrom Date parse exception ");
	}
	
	@Click(R.id.textViewDateTo)
	protected void onPickDateToClick()
	{
		Calendar calendar = Calendar.getInstance();
		
		if (dateToTimestamp != 0)
			calendar.setTimeInMillis(dateToTimestamp);
		
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
		{	
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
			{
				Calendar calendar = Calendar.getInstance();
				// Ends the range at 23:59:59.999 local time, so events late on the chosen day
				// still fall inside it.
				calendar.set(year, month, day, 23, 59, 59);
				calendar.set(Calendar.MILLISECOND, 999);
				
				dateToTimestamp = calendar.getTime().getTime();
				textViewDateTo.setText("До: " + clientSide.format(dateToTimestamp));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) 
		);
		
		datePickerDialog.setVibrate(false);
		datePickerDialog.show(getActivity().getSupportFragmentManager(), DATE_PICKER_DIALOG);
		
		Log.e(DATE_PICKER_DIALOG, "textViewDateTo Date parse exception ");
	}
	
	/**
	 * Passes this fragment as the callback, so the brand picker reports back through
	 * setCollectedBrandIds.
	 */
	@Click(R.id.selectBrandLayout)
	protected void onSelectBrandsClick()
	{
		((FragmentHolderActivity) getActivity()).addFragment(CheckAvailableBrandsFragment.newInstance(this));
	}
	
	@Click(R.id.apply_history_filter_button)
	protected void applyFilter()
	{
		HistoryFilterCriteries filterCreteries = new HistoryFilterCriteries();
		
		// If no button matches, the type is left unset on the criteria.
		switch (typeSegmentedGroup.getCheckedRadioButtonId())
		{
			case R.id.history_type_all:
				// An empty type stands for all event types.
				filterCreteries.setType("");
				break;
				
			case R.id.history_type_purchase:
				filterCreteries.setType("purchase");
				break;

			case R.id.history_type_present:
				filterCreteries.setType("present");
				break;
				
			case R.id.history_type_correction:
				filterCreteries.setType("correction");
				break;
		}
		
		filterCreteries.setDate_from(dateFromTimestamp);
		filterCreteries.setDate_to(dateToTimestamp);
		filterCreteries.setBrandIds(HistoryFilterCriteries.joinStringArray(brandIdArray));

		// The criteria must be stored before filter("") runs, since the empty query only triggers
		// a re-filter that reads them. Without a loaded list (e.g. an empty history) there is no
		// adapter and nothing to filter.
		if (adapter != null)
		{
			adapter.setHistoryFilterCriteries(filterCreteries);
			adapter.getFilter().filter("");
		}
		
		// Returns to the history list, which now shows the re-filtered data.
		getFragmentManager().popBackStack();
	}
	
	/**
	 * Mirrors whether Purchase is checked; init reads it to restore the brand row after a rebuild.
	 */
	private boolean purchaseSelected = false;
	
	/**
	 * Handles the four type radio buttons wired in init. Only Purchase shows the brand selection
	 * row; the other three hide it with GONE.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.history_type_all:
				brandSelectionLayout.setVisibility(View.GONE);
				purchaseSelected = false;
				break;
				
			case R.id.history_type_purchase:
				brandSelectionLayout.setVisibility(View.VISIBLE);
				purchaseSelected = true;
				break;

			case R.id.history_type_present:
				brandSelectionLayout.setVisibility(View.GONE);
				purchaseSelected = false;
				break;
				
			case R.id.history_type_correction:
				brandSelectionLayout.setVisibility(View.GONE);
				purchaseSelected = false;
				break;
		}
	}

	@Override
	public void setCollectedBrandIds(String[] brandIdArray)
	{
		this.brandIdArray = brandIdArray;
		
		selectedBrandTextView.setText(getString(R.string.selected_brands) + " " + this.brandIdArray.length);
	}

	@Override
	public void updateToolbar()
	{
		((ActionBarActivity) this.getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(false);
	}
}
