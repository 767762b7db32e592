/*
 * Fills navigation drawer rows from a list of LeftDrawer items and reuses each row's views through
 * a holder stored in the row's tag. For each item it sets the name and icon, then colours the text
 * and icon by selection state. The selected item gets its selected icon tinted with the app base
 * colour and shows the bar view. The other items get their normal icon in the drawer colour, with
 * the bar hidden.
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
import br.com.quanedor.model.LeftDrawer;
import br.com.quanedor.utils.Utils;

import java.util.ArrayList;

public class LeftDrawerAdapter extends ArrayAdapter<LeftDrawer> {

    private LayoutInflater inflater;
    private int layoutResourceId;

    public LeftDrawerAdapter(Activity activity, int layoutResourceId, ArrayList<LeftDrawer> menuItems) {
        super(activity, layoutResourceId, menuItems);
        this.layoutResourceId = layoutResourceId;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        LeftDrawerHolder holder;
        LeftDrawer item = getItem(position);

        // A new row builds the holder once and stores it in the tag, and a reused row reads it
        // back, so findViewById runs only when a row is inflated.
        if (row == null) {
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new LeftDrawerHolder();
            holder.itemText = (TextView) row.findViewById(R.id.left_drawer_item_text);
            holder.itemImage = (ImageView) row.findViewById(R.id.left_drawer_item_icon);
            holder.itemSel = row.findViewById(R.id.left_drawer_item_bar);

            row.setTag(holder);
        } else {
            holder = (LeftDrawerHolder) row.getTag();
        }


        holder.itemImage.setImageResource(item.getIcon());
        holder.itemText.setText(item.getName());

        if (item.getIsSelected()) {
            holder.itemText.setTextColor(this.getContext().getResources().getColor(R.color.base_color_app));
            holder.itemImage.setImageDrawable(setColorIcon(item.getIconSelected(), R.color.base_color_app));
            holder.itemSel.setVisibility(View.VISIBLE);
        } else {
            holder.itemText.setTextColor(this.getContext().getResources().getColor(R.color.left_drawer_item));
            holder.itemImage.setImageDrawable(setColorIcon(item.getIcon(), R.color.left_drawer_item));
            // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift
            // when the selection changes.
            holder.itemSel.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    /**
     * color is a colour resource id that is read as text, so it must resolve to a string
     * Color.parseColor accepts; the parsed value then tints the drawable through
     * Utils.setColorIcon.
     */
    public Drawable setColorIcon(int id, int color) {
        int iColor = Color.parseColor(getContext().getString(color));
        return Utils.setColorIcon(this.getContext().getResources().getDrawable(id), iColor);
    }

    static class LeftDrawerHolder {
        ImageView itemImage;
        TextView itemText;
        View itemSel;
    }
}
