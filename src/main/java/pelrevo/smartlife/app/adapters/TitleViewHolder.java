/*
 * Shows a block's string as a title; bindData puts the text in as given, with none of
 * TextViewHolder's font, links or line limit.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import pelrevo.smartlife.app.R;

public class TitleViewHolder extends BlockViewHolder {

    @Bind(R.id.textview)
    protected TextView titleTextView;

    public TitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(String blockData) {
        titleTextView.setText(blockData);
    }
}
