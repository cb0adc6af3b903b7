/*
 * Holds one RecyclerView row and has ButterKnife bind the annotated view fields of this holder, or
 * a subclass, inside that row.
 */
package pelrevo.smartlife.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class BlockViewHolder extends RecyclerView.ViewHolder {

    //<editor-fold desc="Constructors">
    public BlockViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    //</editor-fold>

    public void bindData(String blockData) {
    }

}
