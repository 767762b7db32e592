/*
 * Reads the "alunos" array of a response into Student objects and offers three views of it: the
 * full list, the ids alone, and an id-to-class map. Only parseStudentListInfo checks the response
 * with isValidJSON first. The other entry points go straight to the array, so an error response
 * without "alunos" surfaces as a JSONException.
 */
package br.com.quanedor.dao;

import android.text.TextUtils;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.Student;
import br.com.quanedor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDAO extends BasicDAO {

    public static List<String> parseIdStudents(JSONObject json) throws JSONException {
        List<String> idStudents = new ArrayList<String>();

        List<Student> students = parseStudentsWithoutValidation(json);
        for (Student s : students) {
            idStudents.add(s.getId());
        }

        return idStudents;
    }

    /**
     * With duplicate student ids, the later entry overwrites the earlier class id. Being a
     * HashMap, the result does not keep the array's order.
     */
    public static Map<String, String> parseMappedStudents(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();

        List<Student> students = parseStudentsWithoutValidation(json);

        for (Student s : students) {
            map.put(s.getId(), s.getIdClass());
        }

        return map;
    }

    public static List<Student> parseStudentListInfo(JSONObject json) throws JSONException, CustomJSONException {

        if (!isValidJSON(json)) {
            throw getMessageError(json);
        }

        return parseStudentsWithoutValidation(json);
    }

    public static List<Student> parseStudentsWithoutValidation(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("alunos");

        return parseStudentsWithoutValidation(jsonArray);
    }

    /**
     * This overload takes the array itself, so arrays found under keys other than "alunos" can
     * reuse the same per-element parsing.
     */
    public static List<Student> parseStudentsWithoutValidation(JSONArray jsonArray) throws JSONException {
        List<Student> listStudent = new ArrayList<Student>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            listStudent.add(parseStudent(item));
        }

        return listStudent;
    }

    public static Student parseStudent(JSONObject item) throws JSONException {
        Student student = new Student();
        student.setName(getString(item, "nome"));
		student.setId(getString(item, "id"));
		student.setIdClass(getString(item, "idTurma"));
        student.setGender(getString(item, "sexo"));
		student.setImageUrl(getString(item, "urlPublica"));

        //PREENCHE DADOS DA ULTIMA ATIVIDADE

        try {
            // The last-activity date is optional. Missing or empty text leaves it unset, and any
            // exception while reading or parsing it in day/month/four-digit-year form sets it to
            // null. A bad date therefore never stops the student from being built.
            String date = getString(item, "dataUltimaAtividade");
            if (!TextUtils.isEmpty(date)) {
                student.setLastActivityDate(Utils.stringToDate(date, "dd/MM/yyyy"));
            }

        } catch (Exception ex) {
            student.setLastActivityDate(null);
        }
        student.setLastActivityMsg(getString(item, "msgUltimaAtividade"));
        student.setLastActivityType(getString(item, "tipoicaUltimaAtividade"));

        return student;
    }


}
