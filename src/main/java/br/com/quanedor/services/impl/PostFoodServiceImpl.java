/*
 * Asks the server for the food types linked to the user with a token-built POST body, hands the
 * parsed list to the caller and stores the raw response for offline use. When the request fails,
 * the last stored response, if there is one, is parsed and delivered before the network error is
 * reported. Each call cancels any pending request under the same tag before queuing its own.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.PostFoodDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Food;
import br.com.quanedor.services.PostFoodService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFoodServiceImpl implements PostFoodService {

    private Context context;

    /**
     * Cria o objeto com o contexto
     * @param context Contexto da classe
     */
    public PostFoodServiceImpl(Context context){this.context = context; }

    /**
     * Recupera do servidor a lista de tipos de alimentacao; em caso de erro usa o cache
     * @param response Resposta do servidor
     * @param responseError Erro de resposta
     * @param token Token de acesso do usuário
     */
     @Override
    public void retrieveFood(final Response.Listener<List<Food>> response, final ResponseError responseError,String token){
        JSONObject jsonObj = null;
        try {
            jsonObj = JSONConverter.RequestFoodToJSON(token);
        } catch (JSONException ex){
            // The method carries on after reporting this, so the request is still sent with
            // whatever jsonObj holds.
            responseError.onExceptionResponse(ex);
        }

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/Turma/RecuperaTipoAlimentacaoPorUsuario",context), jsonObj
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The listener is called before the cache write; if parsing throws, neither
                    // the delivery nor the cache write happens.
                    response.onResponse(PostFoodDAO.ParseTypeFoodList(jsonObject));

                    /** Salva cache**/
                    CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_TYPEFOOD","type_food_list", jsonObject.toString());

                }catch (JSONException e){
                     responseError.onExceptionResponse(e);
                }catch (CustomJSONException e){
                    responseError.onExceptionResponse(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ex)
            {
                /** Recupera Cache**/
                String cacheTmp = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_TYPEFOOD","type_food_list");
                // The cache store and key match the write in the success branch.
                if(!TextUtils.isEmpty(cacheTmp)) {
                    try {
                        // A cached list reaches the caller through the same listener as a server
                        // result.
                        response.onResponse(PostFoodDAO.ParseTypeFoodList(new JSONObject(cacheTmp)));
                    } catch (JSONException e) {
                        responseError.onExceptionResponse(e);
                    }catch (CustomJSONException e){
                        responseError.onExceptionResponse(e);
                    }
                }
                // Reached on every failure, so when a cache exists both callbacks fire, result
                // first, and callers must not take the error to mean there is no data.
                responseError.onExceptionResponse(ex);
            }
        });

        // Cancelling pending requests under the tag first leaves only the newest call queued under
        // it.
        VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_POST_FOOD");
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_POST_FOOD", Request.Priority.IMMEDIATE);

    }
}
