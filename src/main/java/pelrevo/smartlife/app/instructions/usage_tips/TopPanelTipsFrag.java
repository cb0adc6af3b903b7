/*
 * Shows a tips overlay over the top panel for five buttons: messages, map, QR, history and
 * profile. The host supplies the icon views through the setters. Fifty milliseconds after
 * onViewCreated, each icon is paired with its description view and a drawable, and the list is
 * passed to the canvas view. Any setter still uncalled by then leaves a null icon in its tip.
 * Tapping the canvas calls onInstructionRead on the registered listener, if there is one.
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

public class TopPanelTipsFrag extends BaseTipsFragment {

    @Bind(R.id.message_button_description)
    protected View messageButtonDescription;

    @Bind(R.id.map_button_description)
    protected View mapButtonDescription;

    @Bind(R.id.qr_button_description)
    protected View qrButtonDescription;

    @Bind(R.id.history_button_description)
    protected View historyButtonDescription;

    @Bind(R.id.protile_button_description)
    protected View profileButoonDescription;

    @Bind(R.id.canvas_view)
    protected InstructionCanvasView instructionCanvasView;

    private View messagesIcon,mapIcon,qrIcon,historyIcon,profileIcon,rootView;

    private InstructionListener instructionListener;

    public static String TAG = "TOP_PANEL_TIPS";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null parent means the root layout parameters from the XML are dropped; the fragment
        // framework attaches the returned view.
        rootView = inflater.inflate(R.layout.panel_top_tips_layout,null);
        ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This sets hardware acceleration on the host activity's window as a whole, and nothing
        // here clears it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        instructionCanvasView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fields are read only now, so the order of setter calls does not matter as
                // long as all happen before this runs. The tip order is fixed: messages, map, QR,
                // history, profile.
                List<ViewTip> viewTips = new ArrayList<>();
                viewTips.add(new ViewTip(messagesIcon,messageButtonDescription,R.drawable.instruction_icon_message));
                viewTips.add(new ViewTip(mapIcon,mapButtonDescription,R.drawable.instruction_icon_map));
                viewTips.add(new ViewTip(qrIcon,qrButtonDescription,R.drawable.instruction_icon_qr));
                viewTips.add(new ViewTip(historyIcon,historyButtonDescription,R.drawable.instruction_icon_history));
                viewTips.add(new ViewTip(profileIcon,profileButoonDescription,R.drawable.instruction_message_profile));
                instructionCanvasView.setViews(viewTips);
            }
        },50);

        instructionCanvasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the overlay be shown without a listener; taps are then
                // ignored.
                if (instructionListener != null) {
                    instructionListener.onInstructionRead();
                }
            }
        });
    }

    public void setMessagesIcon(View view) {
        messagesIcon = view;
    }

    public void setMapIcon(View view) {
        mapIcon = view;
    }

    public void setQrIcon(View view) {
        qrIcon = view;
    }

    public void setHistoryIcon(View view) {
        historyIcon = view;
    }

    public void setProfileIcon(View view) {
        profileIcon = view;
    }

    /**
     * The method stores a single listener, and a later call replaces it.
     */
    public void addInstructionListener(InstructionListener listener) {
        this.instructionListener = listener;
    }
}
