/*
 * Binds a list of ActionType entries into list rows, each showing the entry's icon tinted with the
 * app base color and its name string resource. Rows are recycled through a ViewHolder kept in the
 * view tag. Count, items and ids are read from the same list handed to the base ArrayAdapter.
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
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.utils.Utils;

import java.util.List;

public class ActivitiesAdapter extends ArrayAdapter<ActionType> {

	/**
	 * Same list reference passed to super, so getCount, getItem and getItemId stay in step with
	 * the base class's view of the data.
	 */
	private List<ActionType> activities;
	private LayoutInflater mInflater;

	public ActivitiesAdapter(Activity activity, List<ActionType> objects) {
		super(activity, R.layout.fragment_activities_list, objects);
		this.activities = objects;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public ActionType getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The stable id comes from the ActionType itself rather than from the row position.
		return activities.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A null convertView means there is no recycled row to reuse, so a row is inflated and its
		// child views are cached in a ViewHolder tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.fragment_activities_item, parent, false);

			holder = new ViewHolder();

			holder.imageViewActivity = (ImageView) convertView
					.findViewById(R.id.image_view_activity);
			holder.textViewActivityName = (TextView) convertView
					.findViewById(R.id.text_view_acitivity_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageViewActivity.setImageDrawable(setColorIcon(activities.get(
						position).getImageRes(), R.color.base_color_app));
		holder.textViewActivityName.setText(activities.get(position)
				.getNameRes());

		return convertView;
	}

	public Drawable setColorIcon(int id, int color) {
		// The color resource is read as a string and parsed, so it must be in a form
		// Color.parseColor accepts, such as a #RRGGBB value. An icon id of 0 yields null, which
		// clears the image.
		int iColor = Color.parseColor(getContext().getString(color));
		return id != 0 ? Utils.setColorIcon(getContext().getResources()
				.getDrawable(id), iColor) : null;
	}

	public static class ViewHolder {
		public ImageView imageViewActivity;
		public TextView textViewActivityName;
	}
}
