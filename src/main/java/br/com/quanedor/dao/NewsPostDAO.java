/*
 * Turns a server payload of posts into NewsPost objects, each with one sub-post per activity kind.
 * parseNewsPostJson walks the "postagens" array and hands each item to parseNewsPostFromJSON. That
 * method reads plain fields directly. Each activity section arrives as a string field holding
 * nested JSON text, so newJSONObject parses it before the matching section parser runs. Every
 * section parser returns null for a null object, so a section that is absent passes null to its
 * setter. Date parse failures are printed and swallowed, leaving that date unset, while JSON
 * errors propagate to the caller.
 */
package br.com.quanedor.dao;

import android.text.TextUtils;

import br.com.quanedor.model.Schedule;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.post.AbsencePost;
import br.com.quanedor.model.post.BathPost;
import br.com.quanedor.model.post.EntryPost;
import br.com.quanedor.model.post.FoodPost;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.model.post.PhysiologicPost;
import br.com.quanedor.model.post.SleepPost;
import br.com.quanedor.model.post.SunBathPost;
import br.com.quanedor.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPostDAO extends BasicDAO {

    public static NewsPost parseNewsPostFromJSON(JSONObject json) throws JSONException {

        NewsPost newsPost = new NewsPost();

        newsPost.setIdActionType(getInteger(json, "tipoAtividade"));

        // The receivers field holds a JSON array encoded as text, so it is parsed a second time
        // here; text that is not a valid array throws JSONException out of the whole method.
        newsPost.setStudentList(parseReceivers(new JSONArray(getString(json, "destinatario"))));
        // A malformed send timestamp only prints a stack trace; the post is still built without a
        // send date.
        try {
            newsPost.setDateSend(Utils.stringToDate(getString(json, "TimestampEnvio"), Utils.FORMAT_TIMESTAMP_POST));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newsPost.setFoodPost(parseFoodPost(newJSONObject(json, "alimento")));
        newsPost.setPhysiologicPost(parsePhysiologicPost(newJSONObject(json, "fisiologica")));
        newsPost.setSleepPost(parseSleepPost(newJSONObject(json, "sono")));
        newsPost.setAbsencePost(parseAbsencePost(newJSONObject(json, "chamada")));
        // parseEntryPost lets ParseException escape, so it is caught here; a bad entry time means
        // setEntryPost is never called for this post.
        try {


            // Arrival and departure share one EntryPost slot, and the first present field wins:
            // when "chegada" is present, "saida" is never read. The boolean records which one was
            // used, and both read their time from "hora". If neither is present, no entry post is
            // set.
            if ((getString(json, "chegada")) != null) {

                newsPost.setEntryPost(parseEntryPost(newJSONObject(json, "chegada"), true, "hora"));
            } else if (getString(json, "saida") != null) {

                newsPost.setEntryPost(parseEntryPost(newJSONObject(json, "saida"), false, "hora"));
            }
        } catch (ParseException e) {
			e.printStackTrace();
        }
        newsPost.setBathPost(parseBathPost(newJSONObject(json, "banho")));
        newsPost.setSunBathPost(parseSunBathPost(newJSONObject(json, "banhoSol")));

        newsPost.setStatus(getString(json, "status"));
        newsPost.setMessage(getString(json, "corpoMensagem"));

        newsPost.setSumary(getString(json, "sumario"));
        newsPost.setImageURL(getString(json, "imagemURL"));
        newsPost.setToken(getString(json, "token"));
        newsPost.setPosted(getBoolean(json, "postado"));

        return newsPost;
    }

    /**
     * One malformed element aborts the whole list, because the JSONException from that item
     * escapes the loop. A response without "postagens" also throws.
     */
    public static List<NewsPost> parseNewsPostJson(JSONObject json) throws JSONException {
        List<NewsPost> listPost = new ArrayList<NewsPost>();
        JSONArray jsonArray = json.getJSONArray("postagens");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            listPost.add(parseNewsPostFromJSON(item));
        }
        return listPost;
    }


    /**
     * TextUtils.isEmpty is true for both null and "", so a missing or blank field yields null,
     * which the section parsers treat as "no section". Non-empty text that is not a JSON object
     * throws JSONException.
     */
    public static JSONObject newJSONObject(JSONObject json, String fieldName) throws JSONException {
        String tmp = getString(json, fieldName);
        return TextUtils.isEmpty(tmp) ? null : new JSONObject(tmp);
    }

    public static SunBathPost parseSunBathPost(JSONObject json) throws JSONException {
        SunBathPost post = null;
        if (json != null) {
            post = new SunBathPost();
            Date startTimeSunBath = null;
            Date endTimeSunBath = null;

            // Both times share one try block: if the start time fails, the end time is never
            // attempted and both stay null. If only the end time fails, the start time is kept.
            try {
                startTimeSunBath = Utils.stringToDate(getString(json, "horaInicio"), Utils.FORMAT_TIMESTAMP_POST);
                endTimeSunBath = Utils.stringToDate(getString(json, "horaTermino"), Utils.FORMAT_TIMESTAMP_POST);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            post.setSunBathBeginDate(startTimeSunBath);
            post.setSunBathEndDate(endTimeSunBath);
        }
        return post;
    }

    /**
     * Returns null for a null object; an unparseable "hora" still yields a BathPost, just with a
     * null time.
     */
    public static BathPost parseBathPost(JSONObject json) throws JSONException {
        BathPost post = null;
        if (json != null) {
            post = new BathPost();
            Date bathTime = null;
            try {
                bathTime = Utils.stringToDate(getString(json, "hora"), Utils.FORMAT_TIMESTAMP_POST);
            } catch (ParseException e) {
                e.printStackTrace();
            }
			post.setBathTime(bathTime);
        }
        return post;
    }

    public static FoodPost parseFoodPost(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;

        FoodPost foodPost = new FoodPost();

        foodPost.setIdFood(getString(jsonObject, "idAlimento"));
        foodPost.setIdAccept(getString(jsonObject, "qtdAlimentacao"));
        // The ids are kept even if the timestamp below fails to parse.
        try {
            foodPost.setDateTime(Utils.stringToDate(getString(jsonObject, "dataHoraAlimentacao"), Utils.FORMAT_TIMESTAMP_POST));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return foodPost;
    }

    /**
     * Unlike the other section parsers, this one lets ParseException escape so the caller decides
     * how to react. fieldName names the key that holds the timestamp.
     */
    public static EntryPost parseEntryPost(JSONObject json, Boolean isArrival, String fieldName) throws JSONException, ParseException {
        EntryPost entryPost = null;
        if (json != null) {

            entryPost = new EntryPost();
            entryPost.setIsEntry(isArrival);
            entryPost.setDateTime(Utils.stringToDate(getString(json, fieldName), Utils.FORMAT_TIMESTAMP_POST));
        }

        return entryPost;
    }

    public static PhysiologicPost parsePhysiologicPost(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;

        PhysiologicPost physiologicPost = new PhysiologicPost();

        physiologicPost.setNumber1(getBoolean(jsonObject, "xixi"));
        physiologicPost.setNumber2(getBoolean(jsonObject, "coco"));
        physiologicPost.setNumberOfTimes(getInteger(jsonObject, "numeroVezes"));
        physiologicPost.setSchedule(getString(jsonObject, "turno"));

        // A timestamp is read only when the count is below 2. For a count of 1 (or 0) the single
        // event time is stored; for 2 or more no date is set.
        if (physiologicPost.getNumberOfTimes() < 2) {
            try {
                physiologicPost.setDateTime(
                        Utils.stringToDate(getString(jsonObject, "dataHoraFisiologia"), Utils.FORMAT_TIMESTAMP_POST));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }




        return physiologicPost;
    }

    public static AbsencePost parseAbsencePost(JSONObject json) throws JSONException {
        AbsencePost absence = null;

        if (json != null) {
            absence = new AbsencePost();
            // Only the schedule id is known here, so it is wrapped in a new Schedule whose other
            // fields keep their defaults.
            absence.setSchudule(new Schedule());
            absence.getSchudule().setIdSchedule(getString(json, "idHorario"));
			absence.setIdClass(getString(json, "idTurma"));
        }

        return absence;
    }

    public static SleepPost parseSleepPost(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;

        SleepPost sleepPost = new SleepPost();
        // Start and end are parsed in separate try blocks, so one bad timestamp does not drop the
        // other. The duration is read from its own field rather than computed from them.
        try {
            sleepPost.setInitialTime(
					Utils.stringToDate(getString(jsonObject, "dataHoraInicio"), Utils.FORMAT_TIMESTAMP_POST));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
			sleepPost.setEndTime(Utils.stringToDate(getString(jsonObject, "dataHoraFim"), Utils.FORMAT_TIMESTAMP_POST));
        } catch (ParseException e) {
            e.printStackTrace();
        }
		sleepPost.setDuration(getInteger(jsonObject, "duracaoMinutos"));

        return sleepPost;
    }

    /**
     * Each array element must be an object. Receivers carry their id under "idAluno", not "id" as
     * in StudentDAO.parseStudent.
     */
    public static List<Student> parseReceivers(JSONArray jsonArray) throws JSONException {

        List<Student> students = new ArrayList<Student>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            Student student = new Student();
			student.setId(getString(json, "idAluno"));
			student.setIdClass(getString(json, "idTurma"));
            student.setName(getString(json, "nome"));

            students.add(student);
        }

        return students;
    }
}
