package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list of items, which hands holder creation and binding to its
 * subclass.
 */
public abstract class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * Held by reference, not copied: changes to the caller's list change getItemCount at once.
     */
    protected ArrayList<T> items;
    protected LayoutInflater inflater;

    // The position of the item that a subclass builds its next holder for.
    protected int groupIndex;

    public RecyclerListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Called for every binding with the adapter position, index 0 to items.size() - 1.
     */
    public abstract void onBindItemHolder(RecyclerView.ViewHolder holder, int index);

    public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // items must not be null.
        return this.items.size();
    }
}
