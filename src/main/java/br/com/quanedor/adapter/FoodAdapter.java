/*
 * Feeds Food items to a spinner through the platform's simple spinner layouts; the shown text is
 * Food.toString, which is the name.
 */
package br.com.quanedor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import br.com.quanedor.model.Food;

import java.util.List;

/**
 * The food types of the food post's spinner, shown by name.
 */
public class FoodAdapter extends ArrayAdapter<Food> {

    public FoodAdapter(Context context, List<Food> foods) {
        super(context, android.R.layout.simple_spinner_item, foods);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Replaces every current entry with the given foods instead of appending, so calling it twice
     * does not double the list.
     */
    public void setListTypeFood(List<Food> foods) {
        clear();
        addAll(foods);
    }
}
