/*
 * Lists students in a RecyclerView, each row with the student's name and a round avatar that Glide
 * loads from the image URL through GlideCircleTransform. While loading, or if the load fails, a
 * round shape colored from the name via Utils.getColorString is shown instead. When there is no
 * URL, the name's first letter is shown as icon text. A tap anywhere on a row is passed to the
 * optional OnItemClickListener with the layout position.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.Student;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.List;

public class SelectStudentToConversationAdapter
        extends RecyclerView.Adapter<SelectStudentToConversationAdapter.ViewHolder> {

    private List<Student> mDataSet;

    /**
     * Returns the list the adapter binds from, not a copy, so changes made through it show up on
     * the next bind.
     */
    public List<Student> getmDataSet() {
        return mDataSet;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter before the RecyclerView redraws
     * with the new data.
     */
    public void setmDataSet(List<Student> mDataSet) {
        this.mDataSet = mDataSet;
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Used both as the context for loading the drawable and as the Glide request owner.
     */
    private Activity mActivity;

    public SelectStudentToConversationAdapter(List<Student> mStudentList, Activity activity,
                                              OnItemClickListener onItemClickListener) {
        this.mDataSet = mStudentList;
        this.mOnItemClickListener = onItemClickListener;
        this.mActivity = activity;
    }

    @Override
    public SelectStudentToConversationAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_student_to_conversation_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Student s = mDataSet.get(position);
        holder.mTitle.setText(s.getName());

        // mutate() gives this row its own drawable state, so setting the color below does not tint
        // every other use of roundedbutton. The cast on the next line requires the resource to be
        // a shape drawable.
        Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.roundedbutton).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) background;
        // The name must be non-null here. Color.parseColor throws IllegalArgumentException for a
        // string it cannot read.
        gradientDrawable.setColor(Color.parseColor(Utils.getColorString(s.getName())));
        // One drawable serves as both placeholder and error image, so a failed load leaves the
        // colored circle in place.
        Glide.with(mActivity)
                .load(s.getImageUrl())
                .transform(new GlideCircleTransform(mActivity))
                .placeholder(gradientDrawable)
                .error(gradientDrawable)
                .into(holder.mIcon);

        // The letter is hidden whenever a URL exists, even if that load later fails. An empty name
        // has no letter.
        if (s.getImageUrl() != null && !s.getImageUrl().isEmpty()) {
            holder.mIconText.setVisibility(View.GONE);
        } else {
            holder.mIconText.setText(s.getName().isEmpty() ? "" : String.valueOf(s.getName().charAt(0)));
            holder.mIconText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTitle;
        public ImageView mIcon;
        public View mMainView;
        public TextView mIconText;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.select_student_to_conversation_title);
            mIcon = (ImageView) v.findViewById(R.id.select_student_to_conversation_icon);
            mMainView = v.findViewById(R.id.select_student_to_conversation_rl_main_view);
            mIconText = (TextView) v.findViewById(R.id.select_student_to_conversation_icon_text);
            // The listener is on the whole row view, unlike PostActivityAdapter, so a tap anywhere
            // in the row counts.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
