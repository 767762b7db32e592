/*
 * Backs a filterable list of Student rows, each with a photo, a placeholder picked by gender, a
 * selection mark and the name. On tablets a wider layout also shows the last activity message. Two
 * list references are kept: mUnfilteredStudents is the full set and mStudents is what is shown.
 * StudentFilter searches the full set by name and publishes its result into mStudents. When
 * headers are on, the first student bound for each class id shows that class's name from
 * mClassStudentMap as a section header. Which student that is lives in mHeaderStudentIDMap, which
 * is cleared on every data, filter or header-mode change so headers are reassigned.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentAdapter extends ArrayAdapter<Student> implements Filterable {

    private LayoutInflater mInflater;
    /**
     * getItem and getCount read this list, not ArrayAdapter's internal one.
     */
    private List<Student> mStudents;
    private StudentFilter mStudentFilter;
    /**
     * The source StudentFilter searches. Only the constructor and setStudents replace it.
     */
    private List<Student> mUnfilteredStudents;
    private Map<String, ClassStudent> mClassStudentMap;
    private Activity mActivity;
    private boolean mShowHeader;

    private Map<String, String> mHeaderStudentIDMap;

    public StudentAdapter(Activity activity, List<Student> objects) {
        super(activity, R.layout.student_list_item, objects);
        mStudents = objects;
        mUnfilteredStudents = objects;
        mClassStudentMap = new HashMap<>();
        mHeaderStudentIDMap = new HashMap<>();
        this.mActivity = activity;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Student getItem(int position) {
        return mStudents.get(position);
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the tablet layout has the feed view. On phones holder.feed stays null and is
            // touched only when isTablet is true again at bind time.
            if (Utils.isTablet(getContext())) {
                convertView = this.mInflater.inflate(R.layout.student_list_item, parent, false);
                holder.feed = (TextView) convertView.findViewById(R.id.text_view_last_feed);
            } else {
                convertView = this.mInflater.inflate(R.layout.student_list_item_portrayed, parent, false);
            }
            holder.nameStudent = (TextView) convertView
                    .findViewById(R.id.text_view_student_name);
            holder.imageStudent = (ImageView) convertView
                    .findViewById(R.id.image_view_student);
            holder.imageSelectedStudent = (ImageView) convertView
                    .findViewById(R.id.image_view_student_selected);
            holder.sectionHeader = (TextView) convertView.findViewById(R.id.separator);
            holder.sectionBar = convertView.findViewById(R.id.section_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Student student = this.getItem(position);
        if (student != null && holder != null) {


            // Resets the recycled image view before the new load, so it does not start out showing
            // the previous row's picture.
            holder.imageStudent.setImageResource(R.color.white);

            int imageRes;
            // getGender must be non-null. "F" in any case picks one placeholder, and any other
            // value picks the other.
            if (student.getGender().equalsIgnoreCase("F"))
                imageRes = R.drawable.menina;
            else
                imageRes = R.drawable.menino;

            Glide.with(mActivity)
                    .load(student.getImageUrl())
                    .placeholder(imageRes)
                    .error(imageRes)
                    .into(holder.imageStudent);

            // Both branches set the mark and the background, because a recycled view may still
            // carry another student's selection state.
            if (student.isSelected()) {
                holder.imageSelectedStudent.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.color_background_selected);
            } else {
                holder.imageSelectedStudent.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.color.white);
            }

            holder.nameStudent.setText(student.getName());
            if (Utils.isTablet(getContext())) {
                holder.feed.setText(student.getLastActivityMsg());
            }

            // Header views are hidden on every bind, because a recycled row may have shown a
            // header before.
            holder.sectionHeader.setText("");
            holder.sectionBar.setVisibility(View.GONE);
            holder.sectionHeader.setVisibility(View.GONE);
            // Maps class id to the id of the first student bound while headers were on. Only that
            // student's row shows the header. setShowHeader, setStudents and filtering clear the map.
            String headerStudentId = mHeaderStudentIDMap.get(student.getIdClass());
            // Example with students s1 and s2 in class c and headers on: binding s1 first stores
            // c→s1 and shows the header, and s2 then finds c→s1 and gets none. Rebinding s1 later
            // shows the header again. If c is missing from mClassStudentMap, the id is still
            // recorded but no header appears.
            if (mShowHeader && (TextUtils.isEmpty(headerStudentId) ||
                    headerStudentId.equals(student.getId()))) {
                if(TextUtils.isEmpty(headerStudentId))
                    mHeaderStudentIDMap.put(student.getIdClass(), student.getId());
                ClassStudent classStudent = mClassStudentMap.get(student.getIdClass());
                if (classStudent != null) {
                    holder.sectionHeader.setText(classStudent.getName());
                    holder.sectionBar.setVisibility(View.VISIBLE);
                    holder.sectionHeader.setVisibility(View.VISIBLE);
                }
            }
            holder.sectionHeader.setBackgroundResource(R.color.white);
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Swaps the reference without notifying, so rows pick up new class names only when they are
     * next bound.
     */
    public void setClassStudentMap(Map<String, ClassStudent> classStudentMap) {
        this.mClassStudentMap = classStudentMap;
    }

    /**
     * Does not call notifyDataSetChanged, so visible rows keep their header state until they are
     * rebound.
     */
    public void setShowHeader(boolean showHeader){
        this.mShowHeader = showHeader;
        if(mHeaderStudentIDMap != null)
            mHeaderStudentIDMap.clear();
    }

    /**
     * Both lists are reset, so any active filter result is dropped until the filter runs again.
     */
    public void setStudents(List<Student> students) {
        this.mStudents = students;
        this.mUnfilteredStudents = students;
        mHeaderStudentIDMap.clear();
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView imageStudent;
        public ImageView imageSelectedStudent;
        public TextView nameStudent;
        public TextView feed;
        public TextView sectionHeader;
        public View sectionBar;
    }

    public Drawable setColorIcon(int id, int color) {
        int iColor = Color.parseColor(this.getContext().getString(color));
        Drawable iconDrawable = this.getContext().getResources().getDrawable(id);
        return Utils.setColorIcon(iconDrawable, iColor);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every getFilter call returns the same Filter.
        if (mStudentFilter == null) {
            mStudentFilter = new StudentFilter();
        }
        return mStudentFilter;
    }

    public class StudentFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Case-insensitive substring match on the name, for example "an" matches "Ana" and
            // "Joana". A null or empty constraint publishes the unfiltered list itself, not a
            // copy.
            if (constraint != null && constraint.length() != 0) {
                List<Student> filterStudents = new ArrayList<>();
                // Under the Filter contract performFiltering runs on a worker thread, while
                // publishResults runs on the UI thread.
                for (Student s : mUnfilteredStudents) {
                    if (s.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterStudents.add(s);
                    }
                }

                results.values = filterStudents;
                results.count = filterStudents.size();
            } else {
                results.values = mUnfilteredStudents;
                results.count = mUnfilteredStudents.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values always holds the List<Student> built in performFiltering. Clearing
            // the header map lets headers be reassigned to the new rows.
            mStudents = (List<Student>) results.values;
            mHeaderStudentIDMap.clear();
            notifyDataSetChanged();
        }
    }
}
