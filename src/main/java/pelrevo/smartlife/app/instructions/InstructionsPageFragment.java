/*
 * Shows one instruction page: an optional image, a title and a body text. newInstance stores the
 * page's text, image resource id and title in the fragment arguments. onCreateView inflates the
 * layout, binds the views, and fills them from those arguments. Arguments are used so the values
 * survive when the framework recreates the fragment.
 */
package pelrevo.smartlife.app.instructions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pelrevo.smartlife.app.R;

public class InstructionsPageFragment extends Fragment {
	private static final String TEXT = "text";
    private static final String IMAGE_RES_ID = "image_res_id";
	private static final String TITLE = "title";

    @Bind(R.id.instructions_page_image)
    protected ImageView pageImage;
    @Bind(R.id.instructions_page_text)
    protected TextView pageText;
    @Bind(R.id.instruction_page_title)
    protected TextView pageTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the root view's own layout parameters from XML are not
        // applied here.
        View view = inflater.inflate(R.layout.instructions_page_layout, null);
        ButterKnife.bind(this, view);

        // Non-null only when the fragment was created through newInstance; otherwise the next line
        // throws.
        Bundle bundle = getArguments();

        // A resource id of 0 means no image. For example, the blank last page passes 0, so its
        // image view is hidden but still takes up space.
        if(bundle.getInt(IMAGE_RES_ID) > 0){
            pageImage.setVisibility(View.VISIBLE);
            pageImage.setImageResource(bundle.getInt(IMAGE_RES_ID));
        } else
        {
            pageImage.setVisibility(View.INVISIBLE);
        }

        pageText.setText(bundle.getString(TEXT));
        pageTitle.setText(bundle.getString(TITLE));

        return view;
    }

	/**
	 * Every created fragment must come from here, because onCreateView reads all three keys back
	 * from this bundle.
	 */
	public static InstructionsPageFragment newInstance(InstructionPageData instructionPageData) {
		InstructionsPageFragment fragment = new InstructionsPageFragment();
		Bundle bundle = new Bundle();
        bundle.putString(TEXT, instructionPageData.getText());
        bundle.putInt(IMAGE_RES_ID, instructionPageData.getImageResId());
		bundle.putString(TITLE, instructionPageData.getTitle());

		fragment.setArguments(bundle);

		return fragment;
	}

}
