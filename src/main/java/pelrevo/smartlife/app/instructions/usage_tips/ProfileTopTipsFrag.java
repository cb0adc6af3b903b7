/*
 * Shows profile-screen tips for three anchors the host passes in: the id, pin and cards text
 * views, plus the scroll view that holds them. Fifty milliseconds after onViewCreated, a runnable
 * keeps only the anchors that ViewUtils reports on screen inside the scroll parent and whose
 * SharedPreferencesHelper flag is unset. For each one it makes the description visible, sets the
 * flag, and adds a tip. The runnable then hands the list to the canvas. A tap on the canvas
 * notifies the registered InstructionListener.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import pelrevo.smartlife.app.utils.SharedPreferencesHelper;
import pelrevo.smartlife.app.utils.ViewUtils;

public class ProfileTopTipsFrag extends BaseTipsFragment {

    @Bind(R.id.id_description)
    protected TextView idDescription;

    @Bind(R.id.cards_description)
    protected TextView cardsDescription;

    @Bind(R.id.pin_description)
    protected TextView pinDescription;


    @Bind(R.id.canvas_view)
    protected InstructionCanvasView instructionCanvasView;

    private InstructionListener instructionListener;

    private View idTextView,pinTextView,cardsTextView, rootView,scrollViewParent;

    public static String TAG = "PROFILE_TOP_TIPS";

    /**
     * All four setters must run before the posted runnable fires, since it passes these fields
     * straight to ViewUtils.
     */
    public void setIdTextView(View view) {
        idTextView = view;
    }

    public void setpinTextView(View view) {
        pinTextView = view;
    }

    public void setcardsTextView(View view) {
        cardsTextView = view;
    }

    public void setScrollViewParent(View view) {
        scrollViewParent = view;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_tips_layout, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        instructionCanvasView.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ViewTip> viewTips = new ArrayList<>();

                // Both checks must pass. An anchor that is off screen is skipped without touching
                // its flag, so its tip can still appear on a later run.
                if (ViewUtils.isViewOnScreen(scrollViewParent,idTextView)) {
                    if (!SharedPreferencesHelper.isInstructionProfileIdShowed(getActivity())) {
                        idDescription.setVisibility(View.VISIBLE);
                        viewTips.add(new ViewTip(idTextView, idDescription));
                        // The flag is written as soon as the tip is queued, before the user has
                        // tapped the canvas.
                        SharedPreferencesHelper.setInstructionProfileIdShowed(getActivity());

                    }
                }

                if (ViewUtils.isViewOnScreen(scrollViewParent,pinTextView)) {
                    if (!SharedPreferencesHelper.isInstructionChangePinShowed(getActivity())) {
                        pinDescription.setVisibility(View.VISIBLE);
                        viewTips.add(new ViewTip(pinTextView, pinDescription));
                        SharedPreferencesHelper.setInstructionChangePinShowed(getActivity());
                    }
                }

                if (ViewUtils.isViewOnScreen(scrollViewParent,cardsTextView)) {
                    if (!SharedPreferencesHelper.isInstructionMyCardsShowed(getActivity())) {
                        cardsDescription.setVisibility(View.VISIBLE);
                        viewTips.add(new ViewTip(cardsTextView, cardsDescription));
                        SharedPreferencesHelper.setInstructionMyCardsShowed(getActivity());
                    }
                }

                // The list may be empty and is passed anyway. Example: with only the pin row on
                // screen and no flags set, it holds one tip and only the change-pin flag is
                // written; the id and cards flags stay unset.
                instructionCanvasView.setViews(viewTips);
            }
        },50);

        instructionCanvasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instructionListener != null) {
                    instructionListener.onInstructionRead();
                }
            }
        });
    }

    /**
     * There is one listener slot; a later call replaces the earlier listener.
     */
    public void addInstructionListener(InstructionListener listener) {
        this.instructionListener = listener;
    }
}
