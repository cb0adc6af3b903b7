/*
 * Shows a tips overlay over the partner panel. The host hands in five icon views through the
 * setters. Fifty milliseconds after onViewCreated, each icon is paired with its bound description
 * view and a drawable, and the list goes to the canvas view. The setters must therefore run before
 * that runnable fires, or the tips get null icons. A tap anywhere on the canvas is reported to the
 * single registered InstructionListener.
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

public class PartnerPanelTipsFrag extends BaseTipsFragment {

    @Bind(R.id.top_description)
    protected View contactsButtonDescription;

    @Bind(R.id.help_description)
    protected View mapButtonDescription;

    @Bind(R.id.partners_description)
    protected View likeButtonDescription;

    @Bind(R.id.favourite_side_description)
    protected View commentsButtonDescription;

    @Bind(R.id.favouries_description)
    protected View favouriteButtonDescription;

    @Bind(R.id.canvas_view)
    protected InstructionCanvasView instructionCanvasView;

    private View contactsIcon, mapIcon, likeIcon, commentsIcon, favouriteIcon, rootView;

    private InstructionListener instructionListener;

    public static String TAG = "PARTNER_PANEL_TIPS";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout parameters declared on the root of the XML are not
        // applied; the returned view is added to the container by the fragment framework.
        rootView = inflater.inflate(R.layout.panel_partner_tips_layout,null);
        ButterKnife.bind(this,rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag goes on the whole activity window, not only this fragment, and stays set after
        // the fragment is removed.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The delay means the icon fields are read when the runnable runs, not when the view is
        // created, so icons set during those 50 ms are still picked up.
        instructionCanvasView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ViewTip> viewTips = new ArrayList<>();
                // Tips are added in a fixed order: contacts, map, like, comments, favourite.
                viewTips.add(new ViewTip(contactsIcon,contactsButtonDescription,R.drawable.instruction_icon_contacts));
                viewTips.add(new ViewTip(mapIcon,mapButtonDescription,R.drawable.instruction_icon_map));
                viewTips.add(new ViewTip(likeIcon,likeButtonDescription,R.drawable.instruction_icon_like));
                viewTips.add(new ViewTip(commentsIcon,commentsButtonDescription,R.drawable.instruction_icon_comments));
                viewTips.add(new ViewTip(favouriteIcon,favouriteButtonDescription,R.drawable.instruction_icon_favourite));
                instructionCanvasView.setViews(viewTips);
            }
        },50);

        instructionCanvasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener a tap on the canvas does nothing.
                if (instructionListener != null) {
                    instructionListener.onInstructionRead();
                }
            }
        });
    }

    public void setContactsIcon(View view) {
        contactsIcon = view;
    }

    public void setMapIcon(View view) {
        mapIcon = view;
    }

    public void setLikeIcon(View view) {
        likeIcon = view;
    }

    public void setCommentsIcon(View view) {
        commentsIcon = view;
    }

    public void setFavouriteIcon(View view) {
        favouriteIcon = view;
    }

    /**
     * There is one listener slot; a second call replaces the first, and passing null turns tap
     * reporting off.
     */
    public void addInstructionListener(InstructionListener listener) {
        this.instructionListener = listener;
    }
}
