package br.com.quanedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.quanedor.model.Schedule;

import java.util.List;

/**
 * The school's periods in a spinner, shown by name.
 */
public class ScheduleAdapter extends ArrayAdapter<Schedule> {

    public ScheduleAdapter(Context context, List<Schedule> schedules) {
        super(context, android.R.layout.simple_spinner_item, schedules);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setListSchedule(List<Schedule> schedules) {
        clear();
        addAll(schedules);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return named(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named(super.getDropDownView(position, convertView, parent), position);
    }

    private View named(View view, int position) {
        ((TextView) view).setText(getItem(position).getNameSchedule());
        return view;
    }
}
