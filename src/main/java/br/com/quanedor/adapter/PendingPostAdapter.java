/*
 * Lists pending NewsPost items, and each row shows the students' names and the action type's icon
 * on its log colour. Count and items come from the list passed to the constructor, and each row
 * keeps a holder in its tag so its views are looked up once.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.post.NewsPost;

import java.util.List;

public class PendingPostAdapter extends ArrayAdapter<NewsPost> {

    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * The same list the base ArrayAdapter receives; getCount and getItem read it directly.
     */
    private List<NewsPost> mNewsPost;
    private int mResource;

    public static class ViewHolder {
        public TextView subject;
        public ImageView imageActivity;
    }

    public PendingPostAdapter(Activity activity, List<NewsPost> addPostObjects) {
        super(activity, R.layout.fragment_pending_post_item, addPostObjects);
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = R.layout.fragment_pending_post_item;
        mNewsPost = addPostObjects;

    }

    @Override
    public int getCount() {
        return mNewsPost.size();
    }

    @Override
    public NewsPost getItem(int position) {
        return mNewsPost.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated without attaching to the parent and get a holder in their tag;
        // reused rows read that holder back.
        if (convertView == null) {

            convertView = mInflater.inflate(mResource, parent, false);

            holder = new ViewHolder();

            holder.subject = (TextView) convertView.findViewById(R.id.text_view_student_name_timeline);
            holder.imageActivity = (ImageView) convertView.findViewById(R.id.image_activity_timeline);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewsPost item = getItem(position);

        holder.subject.setText(item.getStudentsNames());

        // The icon and its background colour come from the ActionType looked up by id. A null
        // result for an unknown id skips both, so neither is set for that row.
        ActionType type = ActionType.getTypeActivity(item.getIdActionType());

        if (type != null) {
            holder.imageActivity.setImageResource(type.getImageLogRes());
            holder.imageActivity.setBackgroundResource(type.getColorLogRes());
        }

        return convertView;
    }
}
