/*
 * Builds the JSON bodies for sign-in, push registration, class, food, timeline and per-student
 * chat calls, each starting from the session token except sign-in. It also turns a list of
 * students into an "alunos" array with the keys StudentDAO reads back, which is how
 * ChooseStudentsActivity returns its selection.
 */
package br.com.quanedor.converter;

import br.com.quanedor.model.MessageSend;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.TimelineRequest;
import br.com.quanedor.model.User;
import br.com.quanedor.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request bodies of the sign-in, push, class, student, food, timeline and per-student chat calls, and the
 * students handed between screens (read back by StudentDAO).
 */
public class JSONConverter extends BaseConverter {

    public static JSONObject userLoginToJson(User user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("login", user.getLogin());
        // The password goes into the body exactly as it was typed, with no trimming.
        json.put("senha", user.getPassword());
        return json;
    }

    public static JSONObject userTokenToJson(User user) throws JSONException {
        return tokenToJSON(user.getToken());
    }

    /**
     * The enablePush value is passed through unchanged; LoginActivity sends "S".
     */
    public static JSONObject pushToJson(User user, String deviceRegistrationId, String enablePush) throws JSONException {
        JSONObject json = tokenToJSON(user.getToken());
        json.put("idDispositivo", deviceRegistrationId);
        json.put("habilitarPush", enablePush);
        return json;
    }

    public static JSONObject tokenClassIdToJSON(String token, String idClass) throws JSONException {
        JSONObject json = tokenToJSON(token);
        json.put("idTurma", idClass);
        return json;
    }

    public static JSONObject RequestFoodToJSON(String token) throws JSONException {
        return tokenToJSON(token);
    }

    /**
     * Null filters are left out, which means no filter.
     */
    public static JSONObject requestTimelineToJson(TimelineRequest request) throws JSONException {
        JSONObject json = tokenToJSON(request.getToken());
        json.put("type", request.getType());
        json.put("date", request.getDate());
        // listToJSON returns null for a null list, so the key is dropped; an empty list still
        // sends an empty array, which is not the same as an absent key.
        json.put("type_activity", listToJSON(request.getType_activity()));
        json.put("type_class_filter", listToJSON(request.getType_class_filter()));
        json.put("type_student_filter", listToJSON(request.getType_student_filter()));
        return json;
    }

    public static JSONObject requestChatToJson(String token, String idAluno) throws JSONException {
        JSONObject json = tokenToJSON(token);
        json.put("idAluno", idAluno);
        return json;
    }

    public static JSONObject postChatToJson(MessageSend messageSend) throws JSONException {
        // Starts from requestChatToJson, so the body carries the token and the target student's
        // "idAluno"; a null student throws NullPointerException.
        JSONObject json = requestChatToJson(messageSend.getToken(), messageSend.getStudentTo().getId());
        json.put("idTurma", messageSend.getStudentTo().getIdClass());
        json.put("mensagem", messageSend.getMessage());
        // Any failure while formatting the send date is rethrown as JSONException, so callers only
        // have to catch one exception type.
        try {
            json.put("dataEnvio", Utils.dateToString(messageSend.getDateSent(), Utils.FORMAT_TIMESTAMP_POST));
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return json;
    }

    /**
     * The students under "alunos", with the keys StudentDAO reads.
     */
    public static JSONObject studentToJSON(List<Student> students) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list yields an empty "alunos" array instead of failing.
        if (students != null) {
            for (Student s : students) {
                JSONObject item = new JSONObject();
                item.put("id", s.getId());
                item.put("nome", s.getName());
                item.put("idTurma", s.getIdClass());
                item.put("sexo", s.getGender());
                item.put("urlPublica", s.getImageUrl());
                array.put(item);
            }
        }
        JSONObject json = new JSONObject();
        json.put("alunos", array);
        return json;
    }

    private static JSONArray listToJSON(List<String> values) {
        // Wraps the list in a JSONArray, or returns null so the caller's put removes the key.
        return values == null ? null : new JSONArray(values);
    }
}
