/*
 * Shows a list of ActionType items in a RecyclerView, each row an ImageView filled from the item's
 * action-bar image resource. The adapter holds the very list object passed to the constructor, and
 * clearData and reloadData change that list, so the caller's list changes too. Taps on a row image
 * reach the optional OnItemClickListener with the row's layout position. Content changes are
 * reported with range notifications rather than a full data-set change.
 */
package br.com.quanedor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;

import java.util.List;

public class PostActivityAdapter extends RecyclerView.Adapter<PostActivityAdapter.ViewHolder > {

    private List<ActionType> mActions;
    /**
     * May be null; ViewHolder.onClick checks it before calling. Protected, so subclasses can reach
     * it.
     */
    protected PostActivityAdapter.OnItemClickListener mOnItemClickListener;

    public PostActivityAdapter(List<ActionType> actions,
                               PostActivityAdapter.OnItemClickListener clickListener) {
        mActions = actions;
        mOnItemClickListener = clickListener;
    }

    /**
     * Reads the shared list directly, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public ActionType getItem(int location) {
        return mActions.get(location);
    }

    @Override
    public PostActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_post_activity_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PostActivityAdapter.ViewHolder holder, int position) {
        ActionType item = mActions.get(position);
        holder.mActionImage.setImageResource(item.getImageActionBarRes());
    }

    @Override
    public int getItemCount() {
        return mActions.size();
    }

    /**
     * Size is read before clear(), because afterwards it is 0. With 3 items this reports
     * notifyItemRangeRemoved(0, 3).
     */
    public void clearData() {
        int size = mActions.size();
        mActions.clear();
        notifyItemRangeRemoved(0, size);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mActionImage;

        public ViewHolder(View groupView) {
            super(groupView);
            mActionImage = (ImageView) groupView.findViewById(R.id.action_image_view);
            // The listener sits on the image, not the whole row, so only taps on the image count
            // as clicks.
            mActionImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Different sizes always reload. Equal sizes reload only when some current item fails indexOf
     * (equals) in the new list, so order changes are ignored. For example, [A,B] to [B,A] returns
     * early, while [A,B] to [A,C] reloads.
     */
    public void reloadData(List<ActionType> actions) {
        if (mActions.size() == actions.size()) {
            // Same size: only reload when some current action is missing from the new list
            boolean changed = false;
            for (ActionType action : mActions) {
                if (actions.indexOf(action) < 0) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
        // Old rows are reported as removed first. The new items are then copied in and reported as
        // inserted from position 0.
        clearData();
        mActions.addAll(actions);
        notifyItemRangeInserted(0, mActions.size());
    }
}
