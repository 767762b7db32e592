package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.StudentDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Student;
import br.com.quanedor.services.StudentService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe StudentServiceImpl - responsavel por recuperar e salvar dados referentes aos estudantes
 */
public class StudentServiceImpl implements StudentService {

    private Context context;

    /**
     * Cria o objeto com seu contexto
     * @param context Contexto da classe
     */
    public StudentServiceImpl(Context context){this.context = context;}

    /**
     * Recupera lista de estudantes do servidor
     * @param result Resposta do servidor
     * @param responseError Erro de requisição
     * @param token Token de acesso do usuário
     * @param idClass Id da turma a ter seus estudantes
     */
    @Override
    public void retrieveStudent(final Response.Listener<List<Student>> result, final ResponseError responseError, final String token, final String idClass) {
        // Stays null if the token or class id cannot be converted. The error is reported, but the
        // request is still queued.
        JSONObject jsonObj = null;
        try {
            jsonObj = JSONConverter.tokenClassIdToJSON(token,idClass);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        /**Recuperar dados referentes aos estudantes**/
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/Turma/BuscaAlunosMinhasTurmas", context), jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // The list is delivered before caching, so a parse failure keeps the previous
                    // entry. The cache key depends only on idClass, not on the token.
                    result.onResponse(StudentDAO.parseStudentListInfo(response));
                    Log.i("student response",response.toString());
                    //Salva dados no cache
                    CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_STUDENTDATA", "student_list_data"+idClass,response.toString());
                } catch (JSONException e) {
                    responseError.onExceptionResponse(e);
                } catch (CustomJSONException e) {
                    responseError.onExceptionResponse(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the message text is passed on. The VolleyError itself is not attached, and
                // the message may be null.
                responseError.onExceptionResponse(new Exception(error.getMessage()));
            }
        });

        // Earlier student requests are cancelled so that only the latest class's result arrives.
        VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_STUDENT");
        // Queued at NORMAL priority, unlike the schedule and food requests, which use IMMEDIATE.
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_STUDENT", Request.Priority.NORMAL);
    }

    /**
     * Recuperar dados em cache referentes aos estudantes
     * @param result Resultado lido do cache
     * @param responseError Erro de leitura
     * @param idClass Id da turma a ter seus estudantes
     */
    @Override
    public void retrieveStudentFromCache(final Response.Listener<List<Student>> result, final ResponseError responseError, String idClass) {
        // Must use the same "student_list_data" plus idClass key that retrieveStudent writes.
        String cacheTmp = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_STUDENTDATA","student_list_data"+idClass);
        try {
            // When nothing is cached for this class, neither callback is called.
            if(!TextUtils.isEmpty(cacheTmp)) {
                result.onResponse(StudentDAO.parseStudentListInfo(new JSONObject(cacheTmp)));
            }
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        } catch (CustomJSONException e) {
            responseError.onExceptionResponse(e);
        }
    }
}
