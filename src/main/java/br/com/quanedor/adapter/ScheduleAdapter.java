/*
 * Feeds Schedule items to a spinner through the platform's simple spinner row and dropdown
 * layouts.
 */
package br.com.quanedor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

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

    /**
     * Clears the current entries and then adds the new ones, so an empty list leaves the spinner
     * with no choices.
     */
    public void setListSchedule(List<Schedule> schedules) {
        clear();
        addAll(schedules);
    }
}
