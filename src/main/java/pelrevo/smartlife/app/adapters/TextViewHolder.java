/*
 * Shows one block of body text, cut to four lines until the user taps the toggle below it, which
 * switches between the full text and the short form. The isCollapsed flag records the current
 * state, so each tap calls the opposite method. bindData resets to collapsed before it sets new
 * text, then applies the font and turns web addresses, emails and phone numbers into links.
 */
package pelrevo.smartlife.app.adapters;

import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import pelrevo.smartlife.app.R;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TextViewHolder extends BlockViewHolder {

    @Bind(R.id.expand_collapse_tv)
    protected TextView expandCollapseView;

    @Bind(R.id.textview)
    protected TextView textView;
    private boolean isCollapsed = true;
    private int[] initialHeight;

    public TextViewHolder(View itemView) {
        super(itemView);
        // The listener is set in the constructor and outlives any number of bindData calls; it
        // only reads isCollapsed, so each tap flips the state.
        expandCollapseView.setOnClickListener(v -> {

                    if (isCollapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                }
        );

    }

    private void expand() {
        isCollapsed = false;
        // 1000 lines works as "no limit" for body text; the toggle label then offers fewer
        // details.
        textView.setMaxLines(1000);
        expandCollapseView.setText(expandCollapseView.getContext().getString(R.string.less_details));
    }

    private void collapse() {
        isCollapsed = true;
        textView.setMaxLines(4);
        expandCollapseView.setText(expandCollapseView.getContext().getString(R.string.more_details));
    }

    @Override
    public void bindData(String blockData) {
        // Collapsing first means a holder bound again with new text never keeps the expanded state
        // left from its previous block.
        collapse();
        textView.setText(blockData);
        textView.setTypeface(TypefaceUtils.load(itemView.getContext().getAssets(), "fonts/Roboto-Light.ttf"));
        // Runs after setText because Linkify scans the text the view holds at that moment.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

    }
}
