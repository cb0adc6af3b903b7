/*
 * Shows a tips overlay: it inflates a layout, binds the description texts and an
 * InstructionCanvasView, then hands the canvas a list of ViewTip entries pairing on-screen views
 * with their descriptions. The target views come from outside through the setters, except the
 * toolbar's navigation icon, which getToolbarNavigationIcon finds in the host activity's toolbar.
 * The host must be a FragmentHolderActivity because onViewCreated casts to it. A tap anywhere on
 * the canvas is passed to the listener given to addInstructionListener.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;

public class TopPromoTipsFrag extends BaseTipsFragment {
    public static String TAG = "TOP_PROMO_TIPS";

    @Bind(R.id.top_description)
    protected TextView homeIconDescription;

    @Bind(R.id.favourite_side_description)
    protected TextView viewsDescription;

    @Bind(R.id.partners_description)
    protected TextView likesDescription;

    @Bind(R.id.help_description)
    protected TextView purchasesDescription;

    @Bind(R.id.favouries_description)
    protected TextView bonusesDescription;

    @Bind(R.id.new_partner_description)
    protected TextView newPartnerDescription;

    @Bind(R.id.canvas_view)
    protected InstructionCanvasView instructionCanvasView;

    /**
     * These icon fields are read when the delayed task in onViewCreated runs, not when the view is
     * created; any still unset at that point go into the tip list as null.
     */
    private View viewsIcon;

    private View likesIcon;

    private View purchasesIcon;

    private View percentIcon;

    private View newPartnerIcon;

    private View rootView;

    private InstructionListener instructionListener;

    public void setViewsIcon(View viewsIcon) {
        this.viewsIcon = viewsIcon;
    }

    public void setLikesIcon(View likesIcon) {
        this.likesIcon = likesIcon;
    }

    public void setPurchasesIcon(View purchasesIcon) {
        this.purchasesIcon = purchasesIcon;
    }

    public void setPercentIcon(View percentIcon) {
        this.percentIcon = percentIcon;
    }

    public void setNewPartnerIcon(View newPartnerIcon) {
        this.newPartnerIcon = newPartnerIcon;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.promo_top_tips_layout, null);
        // Binding must follow inflation; the annotated fields stay null until this call.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is set on the whole host window, not only on this fragment's views, and nothing
        // here clears it afterwards.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The home icon is looked up once, now; the delayed task captures this reference.
        final View homeIcon = getToolbarNavigationIcon(((FragmentHolderActivity) getActivity()).getToolbar());
        // The tip list is built 50 ms later on the canvas's message queue, so it reads the icon
        // fields as they stand at that moment; tips keep the order they are added in.
        instructionCanvasView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ViewTip> viewTips = new ArrayList<>();
                // The home tip is the only one given an alternate icon resource.
                viewTips.add(new ViewTip(homeIcon, homeIconDescription, R.drawable.instruction_icon_home));
                viewTips.add(new ViewTip(viewsIcon, viewsDescription));
                viewTips.add(new ViewTip(likesIcon, likesDescription));
                viewTips.add(new ViewTip(purchasesIcon, purchasesDescription));
                // The bonuses tip is the only one given its own arrow color, passed as a hex color
                // string.
                viewTips.add(new ViewTip(percentIcon, bonusesDescription, "#2effc0"));
                viewTips.add(new ViewTip(newPartnerIcon, newPartnerDescription));

                instructionCanvasView.setViews(viewTips);
            }
        }, 50);

        instructionCanvasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (instructionListener != null)
                    instructionListener.onInstructionRead();
            }
        });
    }

    /**
     * return the navigation icon from Toolbar
     */
    public static View getToolbarNavigationIcon(
            Toolbar toolbar
    ){
        //check if contentDescription previously was set
        boolean hadContentDescription = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        // hadContentDescription is true when the toolbar had no description; in that case a
        // placeholder text is set so that the icon can be found by it.
        String contentDescription = !hadContentDescription ? (String) toolbar.getNavigationContentDescription() : " navigationIcon ";
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        //find the view based on it's content description, set programatically or with android:contentDescription
        toolbar.findViewsWithText(potentialViews,contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        //Nav icon is always instantiated at this point because calling setNavigationContentDescription ensures its existence
        View navIcon = null;
        // When several views share the text, the first one found is used; when none match, null is
        // returned.
        if(potentialViews.size() > 0){
            navIcon = potentialViews.get(0);
        }
        //Clear content description if not previously present
        if(hadContentDescription)
            toolbar.setNavigationContentDescription(null);
        // A placeholder set here has already been removed at this point, so the toolbar keeps its
        // earlier state.
        return navIcon;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addInstructionListener(InstructionListener instructionListener) {
        this.instructionListener = instructionListener;
    }
}
