package pelrevo.smartlife.app.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a list with a header of type H first, then items of type T. The header
 * is shown only when set; F is the type of a footer, which nothing sets, so isFooterPosition is
 * false. Subclasses create and bind each part; positions handed to them are adapter positions, and
 * getItem maps them to the items.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    // Negative, so it never clashes with the item view types subclasses use (0, 1, 2...).
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_ITEM = 0;

    private H header;
    private List<T> items = new ArrayList<>();
    private F footer;

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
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
}
