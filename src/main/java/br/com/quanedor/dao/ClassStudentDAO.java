/*
 * Parses a class list response into ClassStudent objects, each holding the class data and the
 * kinds of post it accepts. parseClassStudentListInfo validates the status, then hands each
 * element of "turmas" to parseClassStudent in order.
 */
package br.com.quanedor.dao;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.permissions.PostPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassStudentDAO extends BasicDAO {
    public static ClassStudent parseClassStudent(JSONObject json) throws JSONException {

        ClassStudent classStudent = new ClassStudent();

        // The class id is kept as a string read through getString, so a missing id gives null
        // rather than 0.
        classStudent.setId(getString(json, "id"));
        classStudent.setName(getString(json, "nome"));
        classStudent.setGrade(getString(json, "serie"));
        classStudent.setImageURL(getString(json,"imagemUrl"));

        // Each of the sixteen flags goes through getPermission, so a flag missing from the
        // response reads as false, and a value such as "S" or "1" reads as true.
        PostPermissions postPermissions = new PostPermissions();

        postPermissions.setCanPostCommunication( getPermission(json, "aceitaComunicacao"));
        postPermissions.setCanPostWc( getPermission(json, "aceitaWC"));
        postPermissions.setCanPostFood(  getPermission(json, "aceitaAlimentacao"));
        postPermissions.setCanPostSleep( getPermission(json, "aceitaSono"));
        postPermissions.setCanPostPhoto(  getPermission(json, "aceitaFoto"));
        postPermissions.setCanPostChat( getPermission(json, "aceitaChat"));
        postPermissions.setCanPostMedication( getPermission(json, "aceitaEnfermaria"));
        postPermissions.setCanPostPresence(getPermission(json, "aceitaPresenca"));
        postPermissions.setCanPostAbsence( getPermission(json, "aceitaAusencia"));
        postPermissions.setCanPostBath( getPermission(json, "aceitaBanho"));
        postPermissions.setCanPostSunBath( getPermission(json, "aceitaBanhoSol"));
        postPermissions.setCanPostArrival( getPermission(json, "aceitaChegada"));
        postPermissions.setCanPostDeparture( getPermission(json, "aceitaSaida"));
        postPermissions.setCanPostPortfolio( getPermission(json, "aceitaPortfolio"));
        postPermissions.setCanPostOccurrence( getPermission(json, "aceitaOcorrencia"));
        postPermissions.setCanPostNews( getPermission(json, "aceitaNoticia"));

        classStudent.setPostPermissions(postPermissions);

        return classStudent;
    }
    public static List<ClassStudent> parseClassStudentListInfo(JSONObject json) throws JSONException, CustomJSONException {

        List<ClassStudent> listClassStudent = new ArrayList<>();


        // An error status throws before "turmas" is read; a valid response without that array
        // throws JSONException.
        if (!isValidJSON(json)) throw getMessageError(json);

        JSONArray jsonArray = json.getJSONArray("turmas");
        ClassStudent item;

        for (int i = 0; i < jsonArray.length(); i++) {
            item = parseClassStudent(jsonArray.getJSONObject(i));

            listClassStudent.add(item);
        }

        return listClassStudent;
    }
}
