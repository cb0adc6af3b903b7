package pelrevo.smartlife.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a list with a header of type H first, then items of type T, then a
 * footer of type F. Header and footer are shown only when set. Subclasses create and bind each
 * part; positions handed to them are adapter positions, and getItem maps them to the items.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    // Negative, so they never clash with the item view types subclasses use (0, 1, 2...).
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_FOOTER = -2;
    protected static final int TYPE_ITEM = 0;

    private H header;
    private List<T> items = new ArrayList<>();
    private F footer;

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    /**
     * A subclass that sets a footer must override this and onBindFooterViewHolder.
     */
    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getSimpleName() + " has a footer but creates no footer view");
    }

    protected void onBindFooterViewHolder(VH holder, int position) {
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return (header != null ? 1 : 0) + items.size() + (footer != null ? 1 : 0);
    }

    public boolean isHeaderPosition(int position) {
        return header != null && position == 0;
    }

    public boolean isFooterPosition(int position) {
        return footer != null && position == getItemCount() - 1;
    }

    /**
     * Takes an adapter position, so the header row is skipped.
     */
    public T getItem(int position) {
        return items.get(header != null ? position - 1 : position);
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
        notifyDataSetChanged();
    }

    /**
     * A null list shows no items.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setFooter(F footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }
}
