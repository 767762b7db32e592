/*
 * Binds rows of a conversation cursor to RecyclerView list items. For each row, onBindViewHolder
 * parses the cursor row into a Conversation through ConversationDAO and then runs five helpers in
 * turn. They set the title and subtitle, the unread badge, the selection colours, the avatar and
 * the last activity date. Each helper sets the views it handles in both of its branches, so a
 * reused holder shows only the current row. Two typefaces are loaded once in the constructor and
 * shared by all holders, and clicks are reported with the holder's layout position, which getItem
 * maps back to a Conversation through the same cursor.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.utils.DateUtils;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.GlideCircleTransform;
import br.com.quanedor.utils.components.CursorRecyclerAdapter;

import com.bumptech.glide.Glide;

import java.text.ParseException;

public class ConversationAdapter extends CursorRecyclerAdapter<ConversationAdapter.ViewHolder> {

    /**
     * Loaded once from the app assets and shared by every holder: the medium face marks emphasis
     * (title, badge, and the date of a selected row), and the light face is used for secondary
     * text.
     */
    private Typeface mTfLight;
    private Typeface mTfMedium;
    private Activity mActivity;

    private OnItemClickListener mOnItemClickListener;

    /**
     * The base adapter starts with a null cursor. The font files are read here once per adapter
     * rather than once per row.
     */
    public ConversationAdapter(Activity activity, OnItemClickListener onItemClickListener) {
        super(null);
        mOnItemClickListener = onItemClickListener;
        mActivity = activity;
        mTfLight = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Light.ttf");
        mTfMedium = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Medium.ttf");

    }

    /**
     * Receives the clicked item view and its layout position, which getItem turns back into a
     * Conversation.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public void onBindFooterView(ViewHolder holder, Cursor cursor) {

    }

    /**
     * Inflates with the parent so layout params are resolved, but with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conversation_item, parent, false);
        // create ViewHolder
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {

        // Parses the row the cursor currently points at; the same Conversation object feeds all
        // five helpers below.
        Conversation c = ConversationDAO.parseConversation(cursor);

        setConversationInfo(c, holder);

        showBadge(c, holder);

        showConversationSelected(c, holder);

        showConversationAvatar(c, holder);

        showConversationDate(c, holder);
    }


    /**
     * Example: a non-student conversation with an empty description and members "A, B" shows "A,
     * B"; with both empty, the subtitle is cleared so a reused row does not keep text from another
     * conversation.
     */
    private void setConversationInfo(Conversation c, ViewHolder holder) {

        holder.mTitle.setText(c.getName());

        // A student's conversation always shows the complementary description, even when it is
        // empty. Member names are never used for that type.
        if (!TextUtils.isEmpty(c.getComplementaryDescription()) || c.getType() == Conversation.STUDENT) {
            holder.mLastMessage.setText(c.getComplementaryDescription());

        // If the conversation doesn't have any complementary description, lets display
        // member names on the last message text.
        } else if (!TextUtils.isEmpty(c.getNameMembers())) {
            holder.mLastMessage.setText(c.getNameMembers());

        // If the conversation doesn't have any last message or member names let's clear the textview.
        } else {
            holder.mLastMessage.setText("");
        }
    }

    /**
     * Manages the badge visibility and number being displayed depending number of
     * unread messages on the conversation
     *
     * @param c
     * @param holder
     */
    private void showBadge(Conversation c, ViewHolder holder) {

        // Any count above zero shows the badge with the number and hides the see-more arrow, and
        // zero or less does the reverse, so the two are never shown together. For 3 unread
        // messages the badge reads "3".
        if (c.getTotalMessagesUnread() > 0) {

            holder.mBadge.setVisibility(View.VISIBLE);
            holder.mSeeMore.setVisibility(View.GONE);
            holder.mBadgeNumber.setText(Integer.toString(c.getTotalMessagesUnread()));

        } else {

            holder.mBadge.setVisibility(View.GONE);
            holder.mSeeMore.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each branch sets the same five properties, so switching a reused holder between selected and
     * unselected rows leaves no colour or typeface from before.
     */
    private void showConversationSelected(Conversation c, ViewHolder holder) {

        if (c.getIsSelected()) {
            holder.mTitle.setTextColor(mActivity.getResources().getColor(R.color.base_color_app));
            holder.mLastMessage.setTextColor(mActivity.getResources().getColor(R.color.base_color_app));
            holder.mLastUpdateDate.setTextColor(mActivity.getResources().getColor(R.color.base_color_app));
            holder.mLastUpdateDate.setTypeface(mTfMedium);
            holder.mSeeMore.setColorFilter(mActivity.getResources().getColor(R.color.base_color_app));
        } else {
            holder.mTitle.setTextColor(mActivity.getResources().getColor(R.color.color_conversation_title));
            holder.mLastMessage.setTextColor(mActivity.getResources().getColor(R.color.dialog_color_message));
            holder.mLastUpdateDate.setTextColor(mActivity.getResources().getColor(R.color.dialog_color_message));
            holder.mLastUpdateDate.setTypeface(mTfLight);
            // A transparent filter leaves the arrow drawn in its own colours.
            holder.mSeeMore.setColorFilter(mActivity.getResources().getColor(R.color.transparent));
        }
    }


    private void showConversationAvatar(Conversation c, ViewHolder holder) {

        // mutate() gives this row its own drawable state, so setting the colour does not recolour
        // other users of the shared roundedbutton drawable.
        Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.roundedbutton).mutate();
        GradientDrawable draw = (GradientDrawable) background;
        // The colour is derived from the conversation name and must be text Color.parseColor
        // accepts, or parseColor throws.
        draw.setColor(Color.parseColor(Utils.getColorString(c.getName())));

        // The coloured drawable serves as both placeholder and error image, so an empty or failing
        // photo URL still leaves the coloured background in the icon.
        Glide.with(mActivity).load(c.getUrlRepresentativePhoto())
                .transform(new GlideCircleTransform(mActivity))
                .placeholder(draw).error(draw).into(holder.mIcon);

        // The first letter of the name is drawn over the icon only when there is no photo URL and
        // the name is not empty, which also keeps charAt(0) from failing. Example: name "Turma A"
        // without a photo shows "T".
        if (TextUtils.isEmpty(c.getUrlRepresentativePhoto()) && !TextUtils.isEmpty(c.getName())) {

            holder.mIconText.setText(String.valueOf(c.getName().charAt(0)));
            holder.mIconText.setVisibility(View.VISIBLE);

        } else {
            // hide text view
            holder.mIconText.setVisibility(View.GONE);
        }

    }

    private void showConversationDate(Conversation c, ViewHolder holder) {

        // Reparses the timestamp from the pattern yyyy-MM-dd'T'HH:mm:ss into day/month and time as
        // dd/MM HH:mm. An empty value, a parse error or any other exception leaves the date blank.
        if (!TextUtils.isEmpty(c.getDateLastActivity())) {

            try {
                String sDate = DateUtils.dateToString(DateUtils.stringToDate(c.getDateLastActivity(), "yyyy-MM-dd'T'HH:mm:ss"), "dd/MM HH:mm");
                holder.mLastUpdateDate.setText(sDate);
            } catch (ParseException e) {
                holder.mLastUpdateDate.setText("");
            } catch (Exception e) {
                holder.mLastUpdateDate.setText("");
            }

        } else {
            holder.mLastUpdateDate.setText("");
        }
    }

    /**
     * Moves the shared cursor to the position and parses that row. It returns null when the move
     * fails, for example for a position past the last row.
     */
    public Conversation getItem(int position) {
        if (mCursor.moveToPosition(position))
            return ConversationDAO.parseConversation(mCursor);
        else
            return null;
    }

    /**
     * Non-static so it can read the adapter's typefaces and click listener. Views are looked up
     * once per inflated row. The fonts set here stay in place, except the date's, which
     * showConversationSelected sets again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mSeeMore;
        public TextView mTitle;
        public TextView mBadgeNumber;
        public TextView mLastMessage;
        public TextView mLastUpdateDate;
        public ImageView mIcon;
        public View mBadge;
        public View mMainView;
        public TextView mIconText;

        public ViewHolder(View v) {

            super(v);

            mTitle = (TextView) v.findViewById(R.id.conversation_title);
            mIcon = (ImageView) v.findViewById(R.id.conversation_icon);
            mLastMessage = (TextView) v.findViewById(R.id.conversation_last_message);
            mBadgeNumber = (TextView) v.findViewById(R.id.conversation_badge);
            mBadge = v.findViewById(R.id.conversation_badge_rl);
            mSeeMore = (ImageView) v.findViewById(R.id.conversation_see_more);
            mMainView = v.findViewById(R.id.conversation_rl_main_view);
            mIconText = (TextView) v.findViewById(R.id.conversation_icon_text);
            mLastUpdateDate = (TextView) v.findViewById(R.id.conversation_last_update_date);

            v.setOnClickListener(this);

            mBadgeNumber.setTypeface(mTfMedium);
            mTitle.setTypeface(mTfMedium);
            mLastMessage.setTypeface(mTfLight);
            mLastUpdateDate.setTypeface(mTfLight);

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // A null listener means the click is ignored.
                mOnItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
