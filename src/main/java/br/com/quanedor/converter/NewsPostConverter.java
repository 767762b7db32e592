/*
 * Serializes a NewsPost and its optional sub-posts into the JSON object sent for a post.
 * newsPostToJson starts from the object tokenToJSON builds from the post's token. It then adds the
 * plain fields and one nested object per sub-post, each built by the matching static helper here.
 * Each helper returns null for a null sub-post, and org.json's put with a null value drops the
 * key, so absent sub-posts are left out of the payload. All timestamps are formatted through
 * Utils.dateToString with Utils.FORMAT_TIMESTAMP_POST.
 */
package br.com.quanedor.converter;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPostConverter extends BaseConverter {


    /**
     * Builds a one-key object that maps the given tag to the entry's formatted time;
     * newsPostToJson passes "hora" for both an arrival and a departure.
     */
    public static JSONObject entryPostTOJSON(EntryPost entryPost, String tag) throws Exception {
        JSONObject entry = new JSONObject();
        entry.put(tag, Utils.dateToString(entryPost.getDateTime(), Utils.FORMAT_TIMESTAMP_POST));
        return entry;
    }

    /**
     * Builds the full payload with names off, then writes "destinatario" again with a receiver
     * list that carries each "nome" when saveStudentsFullNames is true; put replaces the earlier
     * value, so the key appears once.
     */
    public static JSONObject newsPostToJson(final NewsPost n, final Boolean saveStudentsFullNames) throws Exception {

        JSONObject newsPost = newsPostToJson(n);
        newsPost.put("destinatario", receiverToJSON(n.getStudentList(),saveStudentsFullNames));
        return newsPost;
    }

    public static JSONObject newsPostToJson(final NewsPost n) throws Exception {

        // The object built from the token becomes the payload, and every field below is added to
        // it.
        JSONObject newsPost = tokenToJSON(n.getToken());

        newsPost.put("tipoAtividade", n.getIdActionType());
        newsPost.put("destinatario", receiverToJSON(n.getStudentList(), false));
        newsPost.put("TimestampEnvio", Utils.dateToString(n.getDateSend(), Utils.FORMAT_TIMESTAMP_POST));
        // A null summary is sent as "", so "sumario" is always present, while a null message or
        // image URL leaves its key out.
        if (n.getSumary() == null) {
            newsPost.put("sumario", "");
        } else {
            newsPost.put("sumario", n.getSumary());
        }
        newsPost.put("corpoMensagem", n.getMessage());
        newsPost.put("imagemURL", n.getImageURL());
        newsPost.put("alimento", foodPostToJSON(n.getFoodPost()));
        newsPost.put("fisiologica", physiologicPostToJSON(n.getPhysiologicPost()));
        newsPost.put("sono", sleepPostToJSON(n.getSleepPost()));
        newsPost.put("chamada", absencePostTOJSON(n.getAbsencePost()));

        // At most one of "chegada" and "saida" is written, chosen by getIsEntry; with no entry
        // post neither key appears.
        if (n.getEntryPost() != null) {
            if (n.getEntryPost().getIsEntry()) {
                newsPost.put("chegada", entryPostTOJSON(n.getEntryPost(), "hora"));
            } else {
                newsPost.put("saida", entryPostTOJSON(n.getEntryPost(), "hora"));
            }
        }

        newsPost.put("banho", bathPostToJSON(n.getBathPost()));
        newsPost.put("banhoSol", sunBathPostToJSON(n.getSunBathPost()));
        newsPost.put("postado", boolToString(n.getPosted()));

        return newsPost;
    }



    /**
     * Sends the start and end of the sun bath as "horaInicio" and "horaTermino".
     */
    public static JSONObject sunBathPostToJSON(SunBathPost sunBathPostTOJSON) throws Exception {
        JSONObject sunBathPost = null;
        if (sunBathPostTOJSON != null) {
            sunBathPost = new JSONObject();
            String data = Utils.dateToString(sunBathPostTOJSON.getSunBathBeginDate(), Utils.FORMAT_TIMESTAMP_POST);
            sunBathPost.put("horaInicio", data);
            data = Utils.dateToString(sunBathPostTOJSON.getSunBathEndDate(), Utils.FORMAT_TIMESTAMP_POST);
            sunBathPost.put("horaTermino", data);
        }
        return sunBathPost;
    }

    public static JSONObject bathPostToJSON(BathPost BathPostTOJSON) throws Exception {
        JSONObject bathPost = null;
        if (BathPostTOJSON != null) {
            bathPost = new JSONObject();
            String data = Utils.dateToString(BathPostTOJSON.getBathTime(), Utils.FORMAT_TIMESTAMP_POST);
            bathPost.put("hora", data);
        }
        return bathPost;
    }

    /**
     * Sends the feeding time, the getIdAccept value as "qtdAlimentacao" and the food id as
     * "idAlimento".
     */
    public static JSONObject foodPostToJSON(FoodPost foodPost) throws Exception {
        JSONObject newFoodPost = null;
        if (foodPost != null) {
            newFoodPost = new JSONObject();
            String data = Utils.dateToString(foodPost.getDateTime(), Utils.FORMAT_TIMESTAMP_POST);
            newFoodPost.put("dataHoraAlimentacao", data);
            newFoodPost.put("qtdAlimentacao", foodPost.getIdAccept());
            newFoodPost.put("idAlimento",foodPost.getIdFood());
        }
        return newFoodPost;
    }

    public static JSONObject physiologicPostToJSON(PhysiologicPost physiologicPostTOJSON) throws Exception {
        JSONObject physiologicPost = null;
        if (physiologicPostTOJSON != null) {
            physiologicPost = new JSONObject();
            // A missing time is sent as "" rather than left out, so "dataHoraFisiologia" is always
            // in the object.
            if (physiologicPostTOJSON.getDateTime() == null) {
                physiologicPost.put("dataHoraFisiologia", "");
            } else {
                physiologicPost.put("dataHoraFisiologia", Utils.dateToString(physiologicPostTOJSON.getDateTime(), Utils.FORMAT_TIMESTAMP_POST));
            }
            // "coco" takes getNumber2 and "xixi" takes getNumber1; keep this pairing when changing
            // either.
            physiologicPost.put("coco", boolToString(physiologicPostTOJSON.getNumber2()));
            physiologicPost.put("xixi", boolToString(physiologicPostTOJSON.getNumber1()));
            physiologicPost.put("numeroVezes", physiologicPostTOJSON.getNumberOfTimes());
            // Maps the display labels to uppercase codes, for example "Manhã" to "MANHA". The
            // match is exact and case-sensitive. A post read back from its own JSON already holds
            // the code, which is sent as it is. Anything else sends "turno" as "", and a null
            // schedule omits "turno".
            if (physiologicPostTOJSON.getSchedule() != null) {
                if (physiologicPostTOJSON.getSchedule().equals("Manhã")) {
                    physiologicPost.put("turno", "MANHA");
                } else if (physiologicPostTOJSON.getSchedule().equals("Tarde")) {
                    physiologicPost.put("turno", "TARDE");
                } else if (physiologicPostTOJSON.getSchedule().equals("Noite")) {
                    physiologicPost.put("turno", "NOITE");
                } else if (physiologicPostTOJSON.getSchedule().equals("Integral")) {
                    physiologicPost.put("turno", "INTEGRAL");
                } else if (physiologicPostTOJSON.getSchedule().matches("MANHA|TARDE|NOITE|INTEGRAL")) {
                    physiologicPost.put("turno", physiologicPostTOJSON.getSchedule());
                } else {
                    physiologicPost.put("turno", "");
                }
            }
        }
        return physiologicPost;
    }

    /**
     * Declares only JSONException because no date is formatted; a non-null post needs a non-null
     * schedule, since getIdSchedule is called on it directly.
     */
    public static JSONObject absencePostTOJSON(AbsencePost absencePostTOJSON) throws JSONException {
        JSONObject absencePost = null;
        if (absencePostTOJSON != null) {
            absencePost = new JSONObject();
            absencePost.put("idHorario", absencePostTOJSON.getSchudule().getIdSchedule());
            absencePost.put("idTurma", absencePostTOJSON.getIdClass());
        }
        return absencePost;
    }

    public static JSONObject sleepPostToJSON(SleepPost sleepPostTOJSON) throws Exception {
        JSONObject sleepPost = null;
        if (sleepPostTOJSON != null) {
            sleepPost = new JSONObject();

            // Sends a duration or a start time, never both. A duration of 45 gives
            // {"duracaoMinutos":45,"dataHoraFim":...}, while 0 sends "dataHoraInicio" from
            // getInitialTime instead. The end time is sent in both cases.
            if (sleepPostTOJSON.getDuration() != 0) {
                sleepPost.put("duracaoMinutos", sleepPostTOJSON.getDuration());
            } else {
                sleepPost.put("dataHoraInicio", Utils.dateToString(sleepPostTOJSON.getInitialTime(), Utils.FORMAT_TIMESTAMP_POST));
            }
            sleepPost.put("dataHoraFim", Utils.dateToString(sleepPostTOJSON.getEndTime(), Utils.FORMAT_TIMESTAMP_POST));

        }
        return sleepPost;
    }


    /**
     * Produces one object per student, in list order, with the student id and class id; an empty
     * list gives an empty array. The list must not be null, and "nome" is added only when saveName
     * is true.
     */
    public static JSONArray receiverToJSON(List<Student> studentsList, Boolean saveName) throws JSONException {
        JSONArray receivers = new JSONArray();
        JSONObject receiver;

        for (Student student : studentsList) {
            receiver = new JSONObject();
            receiver.put("idAluno", student.getId());
            receiver.put("idTurma", student.getIdClass());
            if(saveName){
                receiver.put("nome", student.getName());
            }
            receivers.put(receiver);
        }

        return receivers;
    }
}
