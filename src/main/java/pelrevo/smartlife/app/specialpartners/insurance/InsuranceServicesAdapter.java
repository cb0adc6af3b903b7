/*
 * Shows a list of insurance services, one inflated row per item with a title and a Glide-loaded
 * icon. Each row runs a slide-up animation when bound. Taps are passed on to an optional click
 * listener. The inner ViewHolder reads the adapter's context and listener. So a context taken from
 * the parent in onCreateViewHolder is already there when bind loads the icon.
 */
package pelrevo.smartlife.app.specialpartners.insurance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.model.InsuranceService;

/**
 * Адаптер для {@link RecyclerView} со списком страховых услуг.
 */
public class InsuranceServicesAdapter extends RecyclerView.Adapter<InsuranceServicesAdapter.ViewHolder> {

    /**
     * Stays null with the one-argument constructor until the first onCreateViewHolder call fills
     * it from the parent.
     */
    private Context context;
    /**
     * Holds the caller's list itself rather than a copy, so item count and positions follow
     * whatever that list holds.
     */
    private List<InsuranceService> insuranceServices;
    /**
     * Null until setListener is called; taps before that are ignored.
     */
    private OnInsuranceServiceClickListener listener;


    public InsuranceServicesAdapter(List<InsuranceService> insuranceServices) {
        this.insuranceServices = insuranceServices;
    }

    public InsuranceServicesAdapter(Context context, List<InsuranceService> insuranceServices) {
        this.context = context;
        this.insuranceServices = insuranceServices;
    }

    @Override
    public InsuranceServicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // адаптер, созданный без контекста, берёт его у родителя
        if (context == null) {
            context = parent.getContext();
        }
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        return new InsuranceServicesAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.insurace_type_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(InsuranceServicesAdapter.ViewHolder holder, int position) {
        holder.bind(insuranceServices.get(position));
        // Runs on every bind, so rows recycled while scrolling slide in again too.
        runEnterAnimation(holder.itemView);
    }

    private void runEnterAnimation(View view) {
        // Each row starts 480 px below its place and slides up to 0 over 700 ms. The decelerate
        // factor of 3 makes most of the move happen early, then it eases slowly into place.
        view.setTranslationY(480);
        view.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(700)
                .start();
    }

    @Override
    public int getItemCount() {
        return insuranceServices.size();
    }

    public void setListener(OnInsuranceServiceClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so bind and onClick can reach the adapter's context and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.insurance_type_title)
        protected TextView insuranceTypeTitle;
        @Bind(R.id.insurance_type_icon)
        protected ImageView insuranceTypeIcon;

        /**
         * Remembers the last bound item, so a tap reports the item now shown in this recycled row.
         */
        private InsuranceService insuranceService;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(InsuranceService serviceItem) {

            insuranceService = serviceItem;
            insuranceTypeTitle.setText(serviceItem.getTitle());

            // Uses the adapter's context, which onCreateViewHolder has set before any holder is
            // bound.
            Glide.with(context)
                    .load(serviceItem.getImg_url())
                    .centerCrop()
                    .into(insuranceTypeIcon);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onItemClick(insuranceService);
            }
        }
    }

    /**
     * Интерфейс для обработки нажатий.
     * Позволяет операначть с данными из Activity
     */
    public interface OnInsuranceServiceClickListener {
        void onItemClick(InsuranceService insuranceService);
    }
}
