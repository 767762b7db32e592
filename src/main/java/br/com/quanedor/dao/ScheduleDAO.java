/*
 * Maps schedule entries into Schedule objects. parseScheduleList validates the response and then
 * feeds each "horarios" element to parseSchedule, which copies four string fields.
 */
package br.com.quanedor.dao;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.Schedule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDAO extends BasicDAO {

    /**
     * Does no validation of its own, so it can be applied to a single object taken from any
     * response.
     */
    public static Schedule parseSchedule(JSONObject json) throws JSONException {
        Schedule schedule = new Schedule();
		schedule.setIdSchedule(getString(json, "idHorario"));
		schedule.setNameSchedule(getString(json, "nome"));
        schedule.setSchedule(getString(json, "turno"));
		schedule.setDescriptionSchedule(getString(json, "descricaoTurno"));

        return schedule;
    }

    public static List<Schedule> parseScheduleList(JSONObject json) throws JSONException, CustomJSONException {
        List<Schedule> listSchedule = new ArrayList<Schedule>();

        // Validation runs before the array is read, so an error response throws getMessageError's
        // exception rather than a JSONException for a missing "horarios".
        if (!isValidJSON(json)) {
            throw getMessageError(json);
        }

        JSONArray jsonArray = json.getJSONArray("horarios");

        for (int i = 0; i < jsonArray.length(); i++) {
            Schedule item = parseSchedule(jsonArray.getJSONObject(i));
            listSchedule.add(item);
            System.out.println("Schedule Item" + item.getNameSchedule());
        }

        return listSchedule;
    }
}
