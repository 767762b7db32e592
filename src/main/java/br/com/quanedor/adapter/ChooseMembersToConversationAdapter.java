/*
 * Shows a list of User entries for picking conversation members in a RecyclerView, one row per
 * user with name, email, a circular avatar and a check or remove mark. The list mode given at
 * construction decides which mark icon each ViewHolder gets and whether selected rows get a
 * highlight background. Binding reads each user's selected flag on every pass, so callers change
 * selection on the User objects and then call setMembers or a notify method. Row taps are passed
 * to the listener with the row's layout position.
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
import br.com.quanedor.model.User;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChooseMembersToConversationAdapter
		extends
			RecyclerView.Adapter<ChooseMembersToConversationAdapter.ViewHolder> {

	private List<User> mMembers;
	private Activity mActivity;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * One of LIST_DELETE_MODE, LIST_EDIT_MODE or LIST_SEE_MODE. It is set only in the constructor
	 * and read when holders are created and bound.
	 */
	private int mListMode;

	// List remove mode
    public static final int LIST_DELETE_MODE = 0;

	// List edit mode
    public static final int LIST_EDIT_MODE = 1;

	// List for only see results
    public static final int LIST_SEE_MODE = 2;

	/**
	 * Constructor of this adapter
	 *
	 * @param listMode
	 *            - actual mode of the list
	 * @param contacts
	 *            - contacts to use on the list
	 */
	public ChooseMembersToConversationAdapter(int listMode,
			List<User> contacts, Activity activity, OnItemClickListener onItemClickListener) {
		this.mListMode = listMode;
		this.mMembers = contacts;
		this.mActivity = activity;
        this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Set the contacts of this adapter
	 */
	public void setMembers(final List<User> contacts) {
		// Replaces the whole list and redraws every row. A null list shows nothing, as
		// getItemCount then returns 0.
		this.mMembers = contacts;
		notifyDataSetChanged();
	}

	@Override
	public ChooseMembersToConversationAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View v = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.choose_members_to_conversation_item, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		User user = getItem(position);

		holder.mTitle.setText(user.getName());
		holder.mEmail.setText(user.getEmail());

		// mutate gives this row its own drawable state, so setting the color below does not
		// recolor the shared roundedbutton drawable used by other rows.
		final Drawable background = ContextCompat.getDrawable(mActivity,
				R.drawable.roundedbutton).mutate();

		final GradientDrawable gradientDrawable = (GradientDrawable) background;

		// The fill color comes from the user's name via Utils.getColorString, whose result must be
		// a string Color.parseColor accepts.
		gradientDrawable.setColor(Color.parseColor(Utils.getColorString(user
				.getName())));

		// Glide loads the avatar URL cropped to a circle. While it loads, or if it fails, the
		// name-colored circle is shown instead.
		Glide.with(mActivity).load(user.getImageUrl())
				.transform(new GlideCircleTransform(mActivity))
					.placeholder(gradientDrawable).error(gradientDrawable)
							.into(holder.mIcon);

		// The initial is drawn over the circle only when there is no image URL; an empty name
		// has none.
		if (user.getImageUrl() != null && !user.getImageUrl().isEmpty()) {
			holder.mIconText.setVisibility(View.GONE);
		} else {
			holder.mIconText.setText(user.getName().isEmpty() ? "" : String.valueOf(user.getName().charAt(0)));
			holder.mIconText.setVisibility(View.VISIBLE);
		}

		// The highlight is applied only in edit mode. Unselected rows are reset to white because a
		// recycled holder may still carry a previous row's highlight.
		if (user.isSelected()) {
			if (mListMode == LIST_EDIT_MODE)
				holder.mMainRl.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.color_background_selected));
			holder.mCheckIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mMainRl.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
			holder.mCheckIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Get an item of the list
	 *
	 * @param position
	 *            - position of the item
	 * @return The user
	 */
	public User getItem(int position) {
		// Has no bounds or null check, so it is valid only for positions below getItemCount.
		return mMembers.get(position);
	}

	@Override
	public int getItemCount() {
		return mMembers != null ? mMembers.size() : 0;
	}

	/**
	 * Holder of the Members List
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		public TextView mTitle;
		public TextView mEmail;
		public TextView mIconText;
		public ImageView mIcon;
		public ImageView mCheckIcon;
		public View mMainRl;

		/**
		 * Constructor of the view holder
		 */
		public ViewHolder(View v) {
			super(v);

			mTitle = (TextView) v.findViewById(R.id.choose_members_to_conversation_title);
			mEmail = (TextView) v.findViewById(R.id.choose_members_to_conversation_email);
			mIcon = (ImageView) v.findViewById(R.id.choose_members_to_conversation_icon);
			mMainRl = v.findViewById(R.id.choose_members_to_conversation_rl);
			mCheckIcon = (ImageView) v
					.findViewById(R.id.choose_members_to_conversation_right_arrow);
			mIconText = (TextView) v.findViewById(R.id.choose_members_to_conversation_icon_text);

			int color = mActivity.getResources().getColor(R.color.base_color_app);

			// The mark icon is chosen once per holder from the list mode, and both icons are
			// tinted with the base app color. In see mode the mark is hidden here instead.
			if (mListMode == LIST_EDIT_MODE) {
				Drawable checkIcon = Utils.setColorIcon(
						mActivity.getResources().getDrawable(R.drawable.ic_done_white_24dp), color);
				mCheckIcon.setImageDrawable(checkIcon);

			} else if (mListMode == LIST_DELETE_MODE) {
				Drawable checkIcon = Utils.setColorIcon(
						mActivity.getResources().getDrawable(R.drawable.ic_remove_white_24dp), color);
				mCheckIcon.setImageDrawable(checkIcon);

			} else {
				mCheckIcon.setVisibility(View.GONE);
			}

			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// getLayoutPosition gives the position as currently laid out, which the listener
				// can pass to getItem.
				mOnItemClickListener.onItemClick(v, getLayoutPosition());
			}
		}
	}

	/**
	 * Listener of clicks on the Users
	 */
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
