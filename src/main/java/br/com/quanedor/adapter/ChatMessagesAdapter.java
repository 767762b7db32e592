package br.com.quanedor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.dao.ChatMessagesDAO;
import br.com.quanedor.model.conversation.ChatMessage;
import br.com.quanedor.utils.DateUtils;
import br.com.quanedor.utils.components.CursorRecyclerAdapter;

import java.util.Date;

/**
 * Adapter responsible for the list of messages of a conversation
 */
public class ChatMessagesAdapter extends
		CursorRecyclerAdapter<ChatMessagesAdapter.ViewHolder> {

	private Context mContext;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Constructor for the Adapter. The cursor starts empty.
	 */
	public ChatMessagesAdapter(Context context,
			OnItemClickListener onItemClickListener, Boolean useFooter) {
		// No cursor is given at construction, so the list has no items until one is supplied.
		super(null, useFooter);
		this.mContext = context;
		this.mOnItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.chat_messages_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	/**
	 * Configures the side and the background used on the message depending
	 * on the side it is on
	 */
	private RelativeLayout.LayoutParams applyLayout(View v, int rule,
			int background) {
		// Fresh params are built on every bind. If a recycled bubble reused its old params, it
		// could keep the rule for the other side.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(rule);

		// The 30-pixel margin goes on the side away from the aligned edge. Any other rule gets no
		// margin.
		switch (rule) {
		case RelativeLayout.ALIGN_PARENT_LEFT:
			lp.setMargins(0, 0, 30, 0);
			break;
		case RelativeLayout.ALIGN_PARENT_RIGHT:
			lp.setMargins(30, 0, 0, 0);
			break;
		default:
			break;
		}

		v.setBackgroundResource(background);
		v.setLayoutParams(lp);

		return lp;
	}

	/**
	 * View binder holder of the adapter
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
		onBindTalk(holder, cursor);
		// The holder may have been a footer before, so the footer is hidden here explicitly.
		holder.mFooter.setVisibility(View.GONE);
	}

	/**
	 * View binder footer of the adapter
	 */
	@Override
	public void onBindFooterView(ViewHolder holder, Cursor cursor) {
		onBindTalk(holder, cursor);
		holder.mFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * Common binder of an item to the talk holder
	 */
	protected void onBindTalk(ViewHolder holder, Cursor cursor) {
		// Reads the row the cursor currently points at.
		final ChatMessage t = ChatMessagesDAO.parseTalk(cursor);

		// Visibility is reset first because a recycled holder may still show the system-message
		// state. System messages hide the bubble entirely.
		holder.mParent.setVisibility(View.VISIBLE);
		holder.mSystemMessage.setVisibility(View.GONE);

		if (t.getIsSystemMessage()) {
			// it's a notification
			holder.mParent.setVisibility(View.GONE);
			holder.mSystemMessage.setVisibility(View.VISIBLE);
			holder.mSystemMessage.setText(t.getMessage());

		} else if (t.getSendByTrustedUser()) {
			// it's a message sent by the user
			applyLayout(holder.mParent, RelativeLayout.ALIGN_PARENT_RIGHT,
					R.drawable.balao_direita);
			holder.mSender.setTextColor(mContext.getResources().getColor(
					R.color.message_color_sender_me));

		} else {
			// it's a message sent by someone else
			applyLayout(holder.mParent, RelativeLayout.ALIGN_PARENT_LEFT,
					R.drawable.balao_esquerda);
			holder.mSender.setTextColor(mContext.getResources().getColor(
					R.color.message_color_sender_other));
		}

		// set message and updt status
		holder.mMessage.setText(t.getMessage());

		// Zero or fewer unread hides the badge. Exactly one uses the singular string. More uses a
		// format string that takes the count.
		if (t.getUnreadMessages() > 0) {
			holder.mUnread.setVisibility(View.VISIBLE);

			if (t.getUnreadMessages() == 1) {
				holder.mUnreadNumber.setText(mContext.getResources().getString(
						R.string.talk_item_unread_message));
			} else {
				String unread = mContext.getResources().getString(
						R.string.talk_item_unread_messages);
				holder.mUnreadNumber.setText(String.format(unread,
						t.getUnreadMessages()));
			}
		} else {
			holder.mUnread.setVisibility(View.GONE);
		}

		// set the message sender name
		try {
			// A failure anywhere in this block falls back to the full sender name, including a bad
			// date or a null name. For example, "First Last" becomes "First", then the "sent at"
			// string, then a date such as "05/03 14:20".
			Date date = DateUtils.stringToDate(t.getDate(),
					"yyyy-MM-dd'T'HH:mm:ss");

			String firstName;
			if (t.getSenderName().contains(" "))
				firstName = t.getSenderName().substring(0,
						t.getSenderName().indexOf(" "));
			else
				firstName = t.getSenderName();

			holder.mSender.setText(firstName
					+ mContext.getResources()
							.getString(R.string.chat_sended_at)
					+ DateUtils.dateToString(date, "dd/MM HH:mm"));

		} catch (Exception e) {
			holder.mSender.setText(t.getSenderName());
		}
	}

	/**
	 * Return item based on position
	 * 
	 * @param position - the place that the component is
	 * @return ChatMessage - the position message object.
	 */
	public ChatMessage getItem(int position) {
		// Returns null when the position is outside the cursor. This moves the shared cursor.
		return mCursor.moveToPosition(position) ? ChatMessagesDAO
				.parseTalk(mCursor) : null;
	}

	/**
	 * Holder of the messages list
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		public TextView mMessage;
		public TextView mSender;
		public TextView mSystemMessage;
		public RelativeLayout mParent;
		public View mFooter;
		public View mUnread;
		public TextView mUnreadNumber;

		/**
		 * Constructor of the view holder
		 */
		public ViewHolder(final View v) {
			super(v);

			mMessage = (TextView) v.findViewById(R.id.talk_item_message);
			mSender = (TextView) v.findViewById(R.id.talk_item_sender);
			mSystemMessage = (TextView) v
					.findViewById(R.id.talk_item_system_message);
			mParent = (RelativeLayout) v.findViewById(R.id.talk_item_cell);
			mFooter = v.findViewById(R.id.talks_fragment_update_data);
			mUnread = v.findViewById(R.id.talk_item_badge_rl);
			mUnreadNumber = (TextView) v.findViewById(R.id.talk_item_badge);

			// Both typefaces are loaded from assets each time a holder is created.
			Typeface tfLight = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/Roboto-Light.ttf");

			Typeface tfDefault = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/Roboto-Regular.ttf");

			mMessage.setTypeface(tfDefault);
			mSender.setTypeface(tfLight);
            mSystemMessage.setTypeface(tfLight);

			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				// The layout position can be RecyclerView.NO_POSITION while the item is not laid
				// out.
				mOnItemClickListener.onItemClick(v, getLayoutPosition());
			}
		}
	}

	/**
	 * Listener of clicks on the messages
	 */
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
