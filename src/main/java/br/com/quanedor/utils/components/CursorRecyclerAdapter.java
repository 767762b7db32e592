/*
 * Binds a Cursor's rows to RecyclerView items, moving the cursor to each position before handing
 * it to the subclass. The footer adds no row of its own: it reuses the cursor's last row, so the
 * footer bind receives that row's data.
 */
package br.com.quanedor.utils.components;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: one item a row. With the footer on, the last row is bound as the
 * footer.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Cursor mCursor;
    private Boolean mUseFooter;

    public CursorRecyclerAdapter(Cursor cursor) {
        this(cursor, false);
    }

    public CursorRecyclerAdapter(Cursor cursor, Boolean useFooter) {
        mCursor = cursor;
        mUseFooter = useFooter;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    public abstract void onBindFooterView(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The move must come before either bind call, since both read the cursor at its current
        // row.
        mCursor.moveToPosition(position);
        // With the footer on, the last position binds as the footer: with 5 rows, that is position
        // 4.
        if (mUseFooter && position == getItemCount() - 1) {
            onBindFooterView(holder, mCursor);
        } else {
            onBindViewHolder(holder, mCursor);
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty list instead of failing.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Shows the new cursor (null for none) and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        // The old cursor is closed only after notifying the view. Passing the same cursor again
        // keeps it open.
        if (old != null && old != cursor) {
            old.close();
        }
    }

    public Boolean getUseFooter() {
        return mUseFooter;
    }

    public void setUseFooter(Boolean useFooter) {
        mUseFooter = useFooter;
        notifyDataSetChanged();
    }
}
