/*
 * Shows the side-menu usage tips as an overlay. The host hands over the real menu icons through
 * the four setters and may register one InstructionListener. After the layout is inflated and
 * bound, drawVisibleInstructions waits 50 ms, checks which of those icons have a non-zero size,
 * shows the matching description views, and passes one ViewTip per shown pair to the
 * InstructionCanvasView, which draws the connecting arrows. A tap anywhere on the canvas reports
 * onInstructionRead to the listener.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import pelrevo.smartlife.app.R;

public class DrawerInstructionsFrag extends BaseTipsFragment {
    /**
     * Hides BaseTipsFragment.TAG, so DrawerInstructionsFrag.TAG resolves to this value rather than
     * the base one.
     */
    public static String TAG  = "DRAWER_TIPS";
    /**
     * Filled by ButterKnife.bind in onCreateView; these fields are protected because the binder
     * assigns them directly.
     */
    @Bind(R.id.canvas_view) protected InstructionCanvasView instructionCanvasView;
    @Bind(R.id.top_description) protected View topButtonDescription;
    @Bind(R.id.favourite_side_description) protected View favouriteSideButtonDescription;
    @Bind(R.id.partners_description) protected View partnersButtonDescription;
    @Bind(R.id.help_description) protected View helpButtonDescription;

    private View rootView;
    /**
     * The icon fields point at views owned by the host's menu, not this layout; each stays null
     * until its setter is called.
     */
    private View topIcon;
    private View favouriteSideIcon;
    private View partnersIcon;
    private View helpButtonView;
    private InstructionListener instructionListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.drawer_tips_layout, null);
        // Must run before onViewCreated, which dereferences instructionCanvasView.
        ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        drawVisibleInstructions();
        // Clicks that arrive before addInstructionListener is called are ignored because of the
        // null check.
        instructionCanvasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(instructionListener!=null)
                    instructionListener.onInstructionRead();
            }
        });
    }

    /**
     * Each call posts a new runnable, so calling it again later rebuilds the tip list from the
     * icons' current sizes. The 50 ms delay means visibility is judged from the sizes at that
     * moment, not at the time of the call.
     */
    public void drawVisibleInstructions(){
        instructionCanvasView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ViewTip> viewTips = new ArrayList<ViewTip>();
                // The four blocks follow one rule: an icon that was set and has a size gets its
                // description shown and a ViewTip with its tip drawable; otherwise the description
                // is made INVISIBLE, keeping its space in the layout, and no arrow is drawn for
                // it.
                if(topIcon!=null && isViewVisiable(topIcon)){
                    topButtonDescription.setVisibility(View.VISIBLE);
                    viewTips.add(new ViewTip(topIcon, topButtonDescription, R.drawable.sidemenu_news_tip));
                }else {
                    topButtonDescription.setVisibility(View.INVISIBLE);
                }

                if(favouriteSideIcon!=null && isViewVisiable(favouriteSideIcon)){
                    favouriteSideButtonDescription.setVisibility(View.VISIBLE);
                    viewTips.add(new ViewTip(favouriteSideIcon, favouriteSideButtonDescription, R.drawable.sidemenu_favorite_tip));
                }else {
                    favouriteSideButtonDescription.setVisibility(View.INVISIBLE);
                }

                if(partnersIcon!=null && isViewVisiable(partnersIcon)){
                    partnersButtonDescription.setVisibility(View.VISIBLE);
                    viewTips.add(new ViewTip(partnersIcon, partnersButtonDescription, R.drawable.sidemenu_partners_tip));
                }else {
                    partnersButtonDescription.setVisibility(View.INVISIBLE);
                }

                if(helpButtonView!=null && isViewVisiable(helpButtonView)){
                    helpButtonDescription.setVisibility(View.VISIBLE);
                    viewTips.add(new ViewTip(helpButtonView, helpButtonDescription, R.drawable.sidemenu_mail_tip));
                }else {
                    helpButtonDescription.setVisibility(View.INVISIBLE);
                }

                // Replaces whatever tip list the canvas held before; an empty list leaves the
                // canvas drawing nothing.
                instructionCanvasView.setViews(viewTips);
            }
        }, 50);
    }

    /**
     * True when the view has any measured extent. For example, 0 x 0 gives false, while 48 x 0
     * gives true because the sum is 48.
     */
    private boolean isViewVisiable(View view) {
       return  view.getWidth() + view.getHeight() >0;
    }


    /**
     * The setters only store references. They must be called before the delayed runnable runs for
     * that icon to be included.
     */
    public void setTopIcon(View topIcon) {
        this.topIcon = topIcon;
    }

    public void setFavouriteSideIcon(View favouriteSideIcon) {
        this.favouriteSideIcon = favouriteSideIcon;
    }

    public void setPartnersIcon(View partnersIcon) {
        this.partnersIcon = partnersIcon;
    }

    public void setHelpButtonView(View helpButtonView) {
        this.helpButtonView = helpButtonView;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addInstructionListener(InstructionListener instructionListener) {
        this.instructionListener = instructionListener;
    }
}
