package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.ScheduleDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Schedule;
import br.com.quanedor.services.ScheduleService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe ScheduleServiceImpl - Resposnavel por recupera a lista de Schedules(itens de horario)
 */
public class ScheduleServiceImpl implements ScheduleService {

    private Context context;

    /**
     * Cria o objeto com o contexto
     * @param context Contexto da classe
     */
    public ScheduleServiceImpl(Context context){this.context = context;}

    /**
     * Recupera dados do servidor ScheduleList (itens de horarios)
     * @param result Resultado da requisição
     * @param responseError Resposta pra erros
     * @param token Token do usuario a receber dos dados
     */
    @Override
    public void retrieveSchedule(final Response.Listener<List<Schedule>> result, final ResponseError responseError, final String token){
        // Stays null if the token cannot be converted. The error is reported, but the request is
        // still queued.
        JSONObject jsonUserObject = null;
        try {
            jsonUserObject = JSONConverter.tokenToJSON(token);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        /**Recuperar lista de horarios**/
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/Turma/RecuperaHorarios", context), jsonUserObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The cache key ends with the token, so each user's schedule is stored
                            // apart, and retrieveScheduleFromCache must get the same token to find
                            // it. The listener runs before the save.
                            result.onResponse(ScheduleDAO.parseScheduleList(response));
                            //Salva dados cache
                            CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_SCHEDULEDATA","schedule_list_data"+token ,response.toString());
                            System.out.println("SCHEDULE "+response);
                        } catch (Exception e) {
                            // Any failure in this block ends here and skips the cache write,
                            // including an exception thrown by the listener.
                            responseError.onExceptionResponse(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError is kept as the cause of a plain Exception.
                responseError.onExceptionResponse(new Exception(error));
            }
        });

        // Earlier schedule requests are cancelled so that only the newest one delivers a result.
        VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_SCHEDULE");
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_SCHEDULE", Request.Priority.IMMEDIATE);
    }

    /**
     * Recupera ListSchedule (itens de horario) em cache
     * @param result Resultado da requisição
     * @param responseError Resposta pra erros
     * @param token Token de acesso do usuario
     */
    @Override
    public void retrieveScheduleFromCache(Response.Listener<List<Schedule>> result, ResponseError responseError, String token) {
        String cacheTmp = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_SCHEDULEDATA","schedule_list_data"+token);
        try {
            // When nothing is cached for this token, neither callback is called.
            if(!TextUtils.isEmpty(cacheTmp)) {
                result.onResponse(ScheduleDAO.parseScheduleList(new JSONObject(cacheTmp)));
            }

        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        } catch (CustomJSONException e) {
            responseError.onExceptionResponse(e);
        }
    }

}
