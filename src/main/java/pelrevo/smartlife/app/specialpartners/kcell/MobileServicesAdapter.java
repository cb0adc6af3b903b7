/*
 * RecyclerView adapter that shows service plans, one package_option_layout row each, and reports
 * row taps through OnPackegeOptionClickListener. Each row shows the plan title and enables its
 * button only when the plan cost is below the available points. Rows slide up into place each time
 * they are bound.
 */
package pelrevo.smartlife.app.specialpartners.kcell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.ServicePlan;

public class MobileServicesAdapter extends RecyclerView.Adapter<MobileServicesAdapter.ViewHolder> {

    private List<ServicePlan> packageOptions;
    private OnPackegeOptionClickListener listener;
    /**
     * Balance the plan costs are compared against; it stays 0 when the two-argument constructor is
     * used.
     */
    private int availablePoints;
    private Context context;

    public MobileServicesAdapter(Context context, List<ServicePlan> packageOptions, int availablePoints) {
        this.packageOptions = packageOptions;
        this.availablePoints = availablePoints;
        this.context = context;
    }

    public MobileServicesAdapter(Context context, List<ServicePlan> packageOptions) {
        this.context = context;
        this.packageOptions = packageOptions;
    }

    public void setListener(OnPackegeOptionClickListener listener) {
        this.listener = listener;
    }

    public interface OnPackegeOptionClickListener {
        public void onItemClick(ServicePlan packageOption);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.package_option_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(packageOptions.get(position));
        // The animation runs on every bind, including when recycled rows are bound again while
        // scrolling.
        runEnterAnimation(holder.itemView);
    }

    private void runEnterAnimation(View view) {
        // The row starts 480 px below its place and moves up over 700 ms; the interpolator factor
        // 3 makes it slow down sharply near the end.
        view.setTranslationY(480);
        view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(3.f)).setDuration(700).start();
    }

    @Override
    public int getItemCount() {
        // packageOptions must be non-null; neither constructor checks it.
        return packageOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.insurance_type_title) protected TextView packageOptionTitle;
        @Bind(R.id.insurance_type_icon) protected ImageView packageOptionIcon;
        @Bind(R.id.button_layout) protected RelativeLayout buttonLayout;
        /**
         * The plan currently shown by this holder, replaced on each bind so a click reports the
         * plan of the row as it is now.
         */
        private ServicePlan packageOption;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // The whole row view takes the click, not only buttonLayout.
            v.setOnClickListener(this);
        }

        public void bind(ServicePlan packageOption) {
            this.packageOption = packageOption;
            packageOptionTitle.setText(packageOption.getTitle());
            // Cost must parse as an int, and the comparison is strict: cost 300 with 300 points
            // disables the button, and 299 enables it.
            buttonLayout.setEnabled(Integer.parseInt(packageOption.getCost()) < availablePoints);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setListener is called are ignored.
            if (listener != null) {
                listener.onItemClick(packageOption);
            }
        }
    }
}
