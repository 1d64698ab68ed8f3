package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder with the position and flags that RecyclerViewUpdateDispatcher reads; RecyclerView keeps
 * its own package-private.
 */
public abstract class ItemHolder extends RecyclerView.ViewHolder {
    public int position;

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public abstract boolean isRemoved();

    public abstract boolean shouldIgnore();

    public abstract void addFlags(int flags);

    public abstract void offsetPosition(int offset, boolean applyToPreLayout);
}
