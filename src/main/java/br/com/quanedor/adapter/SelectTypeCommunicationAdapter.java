/*
 * Supplies ActionType entries to an AdapterView such as a Spinner, each row showing the type's
 * name, log image and color image. getDropDownView returns getView, so the closed view and the
 * dropdown use the same custom layout. Rows are recycled through a ViewHolder stored in each
 * view's tag. setColorIcon tints a drawable with a color read from a string resource.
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
import android.widget.CheckedTextView;
import android.widget.ImageView;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.utils.Utils;

import java.util.List;

public class SelectTypeCommunicationAdapter extends ArrayAdapter<ActionType> {

    private List<ActionType> mTypeActivities;
    private LayoutInflater mInflater;

    public SelectTypeCommunicationAdapter(Activity activity, List<ActionType> objects) {
        super(activity, R.layout.type_communication_item, objects);
        mTypeActivities = objects;
        this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return mTypeActivities == null ? 0 : mTypeActivities.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so equal ActionType objects get the same
        // id.
        return mTypeActivities.get(position).hashCode();
    }

    @Override
    public ActionType getItem(int position) {
        return mTypeActivities.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse the main row layout and binding, so both look the same.
        return this.getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's params are not resolved against
            // the parent here.
            convertView = this.mInflater.inflate(R.layout.type_communication_item, null);
            holder = new ViewHolder();
            holder.textViewTypeCommunication = (CheckedTextView) convertView
                    .findViewById(R.id.text_view_type_communication_item);
            holder.imageViewTypeCommunication = (ImageView) convertView
                    .findViewById(R.id.image_view_type_communication_item);
            holder.imageViewTypeCommunicationColor = (ImageView) convertView
                    .findViewById(R.id.image_view_type_communication_item_color);
            // The holder is kept in the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActionType activity = this.getItem(position);
        // getNameRes, getImageLogRes and getColorLogRes are used as resource ids, not as literal
        // text or colors.
        holder.textViewTypeCommunication.setText(activity.getNameRes());
        holder.imageViewTypeCommunication.setImageResource(activity.getImageLogRes());
        holder.imageViewTypeCommunicationColor.setImageResource(activity.getColorLogRes());
        return convertView;
    }

    public static class ViewHolder {
        public CheckedTextView textViewTypeCommunication;
        public ImageView imageViewTypeCommunication;
        public ImageView imageViewTypeCommunicationColor;
    }

    /**
     * id is a drawable resource and color is a string resource holding a color such as "#RRGGBB".
     * A string that parseColor cannot read throws IllegalArgumentException.
     */
    public Drawable setColorIcon(int id, int color) {
        int iColor = Color.parseColor(this.getContext().getString(color));
        Drawable iconDrawable = this.getContext().getResources().getDrawable(id);
        return Utils.setColorIcon(iconDrawable, iColor);
    }
}
