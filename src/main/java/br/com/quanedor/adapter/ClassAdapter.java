/*
 * Lists ClassStudent entries by name with an image loaded from each entry's URL, for both the
 * normal and drop-down views, and filters them by name. Two list references are kept: the shown
 * list, which getCount, getItem and getView read, and the unfiltered list that the filter
 * searches. The filter swaps the shown list and notifies. setClassStudents replaces both lists,
 * which drops any active filter.
 */
package br.com.quanedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import br.com.quanedor.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends ArrayAdapter<ClassStudent>  implements Filterable {
	
	private List<ClassStudent> mClassStudents;
	private LayoutInflater inflater;
	private Activity mActivity;

	/**
	 * The full list the filter always searches; it starts as the same reference as mClassStudents.
	 */
	private List<ClassStudent> mUnfilteredClassStudents;
	private ClassStudentFilter mClassStudentFilter;

	public ClassAdapter(Activity activity, List<ClassStudent> objects) {
		super(activity, R.layout.class_list_item, objects);
		this.mClassStudents = objects;
		mUnfilteredClassStudents = objects;
		this.mActivity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Drop-down rows reuse the normal row layout and binding, so a spinner shows the same item
	 * view.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	@Override
	public ClassStudent getItem(int pos) {
		return mClassStudents.get(pos);
	}
	
	@Override
	public int getCount() {
		return mClassStudents.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameClass = (TextView) convertView.findViewById(R.id.text_view_class_name);
			holder.imageClass = (ImageView) convertView.findViewById(R.id.image_view_class_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassStudent classStudent = getItem(position);

		if (classStudent != null && holder != null) {
			holder.nameClass.setText(classStudent.getName());
			// The default image is set first so a recycled row does not show the previous class's
			// image while Glide loads.
			holder.imageClass.setImageResource(R.drawable.turma_lista_joaninha);

			Drawable drawableTurma = null;
			// Tablets use the drawable as it is, while other devices get it tinted with the base
			// app color. Either way it serves as both placeholder and error image.
			if (Utils.isTablet(getContext()))
				drawableTurma = mActivity.getResources().getDrawable(R.drawable.turma_lista_joaninha);
			else
				drawableTurma = setColorIcon(R.drawable.turma_lista_joaninha, R.color.base_color_app);

			Glide.with(mActivity).load(classStudent.getImageURL())
					.placeholder(drawableTurma).error(drawableTurma).into(holder.imageClass);

		} else {
			convertView = null;
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (mClassStudentFilter == null)
			mClassStudentFilter = new ClassStudentFilter();

		return mClassStudentFilter;
	}

	public void setClassStudents(List<ClassStudent> classStudents) {
		this.mClassStudents = classStudents;
		this.mUnfilteredClassStudents = classStudents;
		notifyDataSetChanged();
	}

	// UTILS //

	public Drawable setColorIcon(int id, int color) {
		// Parses the color resource's string form with Color.parseColor and returns the drawable
		// tinted by Utils.setColorIcon.
		int iColor = Color.parseColor(getContext().getString(color));
		return Utils.setColorIcon(getContext().getResources()
				.getDrawable(id), iColor);
	}

	public static class ViewHolder {
		public TextView nameClass;
		public ImageView imageClass;
	}

	public class ClassStudentFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null or empty constraint restores the full list. Otherwise matching is a
			// case-insensitive substring test on the name: constraint "ma" keeps "Math 2A" because
			// "math 2a" contains "ma", but drops "Physics".
			if (constraint != null && constraint.length() != 0) {
				List<ClassStudent> filterStudents = new ArrayList<>();

				for (ClassStudent classStudents : mUnfilteredClassStudents) {

					if (classStudents.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
						filterStudents.add(classStudents);
					}

				}

				results.values = filterStudents;
				results.count = filterStudents.size();

			} else {

				results.values = mUnfilteredClassStudents;
				results.count = mUnfilteredClassStudents.size();

			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering. The shown list becomes the result, so
			// positions passed to getItem now index into the filtered list.
			mClassStudents = (List<ClassStudent>) results.values;
			notifyDataSetChanged();

		}
	}
}
