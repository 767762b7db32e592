/*
 * Shows a timeline of News items in a list adapter backed by mNews, which supplies the count and
 * the items. getView picks a tablet or portrait layout and resets the row's texts and
 * visibilities. It then applies status icons, the formatted send date, the text fields and the
 * action type's image and colours. Chat entries with a positive student id show a button, and its
 * click passes that id to the ChatButtonClickListener. filterAndAddData appends or prepends new
 * items and uses a map of news ids already seen to drop repeats; clear empties both the map and
 * the list.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.News;
import br.com.quanedor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends ArrayAdapter<News> implements View.OnClickListener {

    /**
     * Holds the views of one inflated row; they are found once and kept in the row's tag.
     */
    public static class ViewHolder {
        public TextView event_name;
        public TextView student_name;
        public TextView sender;
        public TextView date;
        public ImageView image_activity;
        public ImageView backgroundImage;
        public TextView details;
        public ImageView detailImage;
        public TextView date_send;
        public TextView sumario;
        public TextView subject;
        public RelativeLayout basicLogTimeline;
        public ImageView checkStatusMessage;
        public RelativeLayout expandLayout;
        public ImageView imageExpand;
        public Button goToChat;

    }

    /**
     * Source of getCount and getItem. It starts as the list given to the constructor, which the
     * base ArrayAdapter also holds.
     */
    private List<News> mNews;

    /**
     * Ids of the news items accepted by filterAndAddData, used to skip repeats; items without an
     * id never enter it.
     */
    private Map<String, News> mNewsFeedIdMap;

    private Activity activity;
    private LayoutInflater inflater;

    public List<News> getNews() {
        return mNews;
    }

    /**
     * Replaces the list used for counting and binding without notifying the view and without
     * changing mNewsFeedIdMap.
     */
    public void setNews(List<News> mNews) {
        this.mNews = mNews;
    }

    private ChatButtonClickListener mChatClickListener;

    /**
     * Receives the student id stored in the chat button's tag.
     */
    public interface ChatButtonClickListener {
        public void onItemClick(String idStudent);
    }

    public NewsAdapter(Activity activity, List<News> news, ChatButtonClickListener chatButtonClickListener) {
        // The base class receives fragment_timeline, but getView inflates its own layout.
        super(activity, R.layout.fragment_timeline, news);
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNews = news;

        mNewsFeedIdMap = new HashMap<>();


        mChatClickListener = chatButtonClickListener;

    }

    @Override
    public void clear() {
        // Clearing the id map lets news that was skipped as a repeat be added again later.
        mNewsFeedIdMap.clear();
        // setNews may have put another list in mNews than the one the base adapter holds.
        mNews.clear();
        super.clear();
    }

    @Override
    public News getItem(int position) {
        // Reads mNews rather than the base adapter's storage, so items added by filterAndAddData
        // or setNews are the ones shown.
        return mNews.get(position);
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            // Tablets inflate fragment_timeline and other devices fragment_timeline_portrayed. The
            // choice is made only at inflation, and both layouts must contain every id looked up
            // below.
            if (Utils.isTablet(activity)) {
                convertView = inflater.inflate(R.layout.fragment_timeline, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.fragment_timeline_portrayed, parent, false);
            }
            holder = new ViewHolder();
            holder.event_name = (TextView) convertView.findViewById(R.id.text_view_event_name);
            holder.sender = (TextView) convertView.findViewById(R.id.text_view_sender_timeline);
            holder.subject = (TextView) convertView.findViewById(R.id.subject_timeline_to_expand);
            holder.date = (TextView) convertView.findViewById(R.id.text_view_date_send_timeline);
            holder.student_name = (TextView) convertView.findViewById(R.id.text_view_student_name_timeline);
            holder.image_activity = (ImageView) convertView.findViewById(R.id.image_activity_timeline);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.background_image_activity_timeline);
            holder.details = (TextView) convertView.findViewById(R.id.details_timeline_to_expand);
            holder.detailImage = (ImageView) convertView.findViewById(R.id.image_timeline_to_expand);
            holder.sumario = (TextView) convertView.findViewById(R.id.text_view_log);
            holder.basicLogTimeline = (RelativeLayout) convertView.findViewById(R.id.basic_log_timeline);
            holder.expandLayout = (RelativeLayout) convertView.findViewById(R.id.relative_timeline_expand);
            holder.checkStatusMessage = (ImageView) convertView.findViewById(R.id.check_status);
            holder.imageExpand = (ImageView) convertView.findViewById(R.id.background_image_expand_timeline);
            holder.goToChat = (Button) convertView.findViewById(R.id.go_to_chat_btn);

            // The adapter itself handles chat button clicks; the student id travels in the
            // button's tag.
            holder.goToChat.setOnClickListener(this);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = getItem(position);
        // Texts and visibilities go back to their defaults first, so the branches below start from
        // the same state whatever item this reused row showed before.
        holder.event_name.setText("");
        holder.student_name.setText("");
        holder.sender.setText("");
        holder.date.setText("");
        holder.sumario.setText("");
        holder.subject.setText("");
        holder.details.setText("");
        holder.event_name.setVisibility(RelativeLayout.GONE);
        holder.student_name.setVisibility(RelativeLayout.VISIBLE);
        holder.sender.setVisibility(RelativeLayout.VISIBLE);
        holder.date.setVisibility(RelativeLayout.VISIBLE);
        holder.sumario.setVisibility(RelativeLayout.VISIBLE);
        holder.subject.setVisibility(RelativeLayout.GONE);
        holder.details.setVisibility(RelativeLayout.VISIBLE);
        holder.expandLayout.setVisibility(RelativeLayout.GONE);
        holder.checkStatusMessage.setVisibility(RelativeLayout.VISIBLE);
        holder.goToChat.setVisibility(RelativeLayout.GONE);

        holder.checkStatusMessage.bringToFront();
        // A recycled row may still hold a pending post's icon.
        holder.checkStatusMessage.setImageDrawable(null);
        holder.detailImage.setImageResource(R.color.background);

        // The status is matched with contains, so one value can match several checks, and later
        // checks override earlier ones. For example, "13" matches both "3" and "1" and ends with
        // the sent icon. Codes 1 to 3 set the icon as a background; 5, 6 and 7 colour the row with
        // the type's pending or pending-error colour and draw the waiting icon.
        if (news.getStatusMessage().contains("3")) {
            holder.checkStatusMessage.setBackgroundResource(R.drawable.ic_post_cancelled);
            holder.basicLogTimeline.setBackgroundResource(R.color.transparent);
        }

        if (news.getStatusMessage().contains("2")) {
            holder.checkStatusMessage.setBackgroundResource(R.drawable.ic_waiting_for_approval);
            holder.basicLogTimeline.setBackgroundResource(R.color.transparent);
        }

        if (news.getStatusMessage().contains("1")) {
            holder.checkStatusMessage.setBackgroundResource(R.drawable.ic_sent);
            holder.basicLogTimeline.setBackgroundResource(R.color.transparent);
        }

        if (news.getStatusMessage().contains("5") || news.getStatusMessage().contains("6")) {
            // When getTypeActivity returns null, the row background is not set here.
            ActionType type = ActionType.getTypeActivity(news.getActionType());
            if (type != null) {
                holder.basicLogTimeline.setBackgroundResource(type.getColorPendentRes());
            }
            holder.checkStatusMessage.setImageResource(R.drawable.ic_waiting_send_posts);
        }

        if (news.getStatusMessage().contains("7")) {
            ActionType type = ActionType.getTypeActivity(news.getActionType());
            if (type != null) {
                holder.basicLogTimeline.setBackgroundResource(type.getColorPendentErrorRes());
            }
            holder.checkStatusMessage.setImageResource(R.drawable.ic_waiting_send_posts);
        }


        try {
            // Any exception while parsing or formatting the send date leaves the date empty.
            holder.date.setText(Utils.dateToString(Utils.stringToDate(news.getDateSend(), Utils.FORMAT_TIMESTAMP_POST), Utils.FORMAT_SMALL_DATE_TIMELINE));
        } catch (Exception e) {
            holder.date.setText("");
        }

        // Names are trimmed, and an empty or null name leaves the field blank.
        if (!TextUtils.isEmpty(news.getStudentName())) {
            holder.student_name.setText(news.getStudentName().trim());
        } else {
            holder.student_name.setText("");
        }

        holder.student_name.setText(holder.student_name.getText());

        holder.sender.setText(news.getSender());
        holder.details.setText(news.getDetails());
        // A subject that is empty, the literal text "null" or null falls back to the details for
        // the summary line; the constant-first equals calls cannot throw on null.
        if (("").equals(news.getSubject()) || ("null").equals(news.getSubject()) || news.getSubject() == null) {
            holder.sumario.setText(news.getDetails());
        } else {
            holder.sumario.setText(news.getSubject());
        }

        // For these action types the subject moves to the event name line and the student name and
        // summary are hidden; for other types the event name stays hidden, as reset above.
        if (news.getActionType() == ActionType.ACT_ID_EVENTO || news.getActionType() == ActionType.ACT_ID_COMUNICADO || news.getActionType() == ActionType.ACT_ID_LEMBRETE || news.getActionType() == ActionType.ACT_ID_EVENTO_ALTERADO || news.getActionType() == ActionType.ACT_ID_EVENTO_EXCLUIDO || news.getActionType() == ActionType.ACT_ID_OCORRENCIA || news.getActionType() == ActionType.ACT_ID_PORTFOLIO) {
            holder.student_name.setVisibility(RelativeLayout.GONE);
            holder.sumario.setText("");
            holder.sumario.setVisibility(RelativeLayout.GONE);
            holder.event_name.setVisibility(RelativeLayout.VISIBLE);
            holder.event_name.setText(news.getSubject());
        }

        // A known type sets the activity icon and the log and expand background colours; with a
        // null type these views are not set.
        ActionType type = ActionType.getTypeActivity(news.getActionType());

        if (type != null) {

            holder.image_activity.setImageResource(type.getImageLogRes());
            holder.backgroundImage.setBackgroundResource(type.getColorLogRes());
            holder.imageExpand.setBackgroundResource(type.getColorLogRes());
        }

        if (type != null && type.getId() == ActionType.ACT_ID_CHAT) {
            // parseInt throws for a non-numeric id. Only an id above zero shows the button: "42"
            // shows it, "0" does not.
            if (!TextUtils.isEmpty(news.getIdStudent()) && Integer.parseInt(news.getIdStudent()) > 0) {

                holder.goToChat.setVisibility(RelativeLayout.VISIBLE);

                holder.goToChat.setTag(news.getIdStudent());
            }
        }

        // Stores the holder for the next reuse of this view; a newly inflated row gets its tag
        // only here.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Add a list of news to the existing news list.
     * If the added list contains any news with a given news feed id contained in the
     * adapter list, it will not be appended to the adapter list. This leads to no duplicated
     * items on the list
     *
     * @param newsToFilter
     * @param addOnBeginningOfList  defines if new list will be added in the end or in the beggining of the list
     */
    public void filterAndAddData(List<News> newsToFilter, Boolean addOnBeginningOfList) {

        // Example: with id "a" already in the map, the input [a, b, b, item without id] adds the
        // first b and the item without an id. The second b is dropped because the map is updated
        // inside the loop. Accepted items keep their input order, and with addOnBeginningOfList
        // they go before all current items.
        List<News> tmpList = new ArrayList<News>();

        for (News n : newsToFilter) {
            if (TextUtils.isEmpty(n.getIdNews())) {
                // Always add messages that doesn't have an id.
                tmpList.add(n);
            } else if (!mNewsFeedIdMap.containsKey(n.getIdNews())) {
                mNewsFeedIdMap.put(n.getIdNews(), n);
                tmpList.add(n);
            }
        }

        if (addOnBeginningOfList) {
            mNews.addAll(0, tmpList);
        } else {
            mNews.addAll(tmpList);
        }

        // The view is refreshed only when at least one item was added.
        if (tmpList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the student id that getView set when it made this button visible.
        mChatClickListener.onItemClick((String) v.getTag());

    }
}
