/*
 * Sends chat requests for a student to the server over Volley and passes the outcome back through
 * callbacks. Each method converts its input to a JSON body with JSONConverter and posts it with
 * CustomJsonObjectRequest to an endpoint under Constants.DOMAIN_URL. It then parses the JSON reply
 * with MessageDAO and hands the result to the success listener. Conversion, parsing and network
 * failures go to the ResponseError callback instead. Requests are queued on the shared
 * VolleyManager queue, so the response callbacks run after the method returns.
 */
package br.com.quanedor.services.impl;

import android.content.Context;

import br.com.quanedor.utils.components.CustomJsonObjectRequest;
import br.com.quanedor.config.Constants;
import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.MessageDAO;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Message;
import br.com.quanedor.model.MessageSend;
import br.com.quanedor.services.ChatService;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the implementation of the Message Service that handles the data from the
 * API and sends to helper classes to do the logic for the Object
 */
public class MessageServiceImpl implements ChatService {

    private Context mContext;

    /**
     * This is the basic Constructor for the Message Service
     *
     * @param activityContext the activity context
     */
    public MessageServiceImpl(Context activityContext) {
        this.mContext = activityContext;
    }

    @Override
    public void retrieveMessage(final Response.Listener<List<Message>> result,
                                final ResponseError responseError, String token, String idAluno) {

        JSONObject jsonObject = null;

        try {
            jsonObject = JSONConverter.requestChatToJson(token, idAluno);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(Method.POST,
                Constants.DOMAIN_URL + "/api/Aluno/BuscarChatAlunoPorProfessor", jsonObject,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {

                        try {

                            // Parse errors from MessageDAO are reported through responseError
                            // rather than thrown out of the Volley callback.
                            result.onResponse(MessageDAO
                                    .ParseMessageInfo(response));

                        } catch (JSONException e) {

                            responseError.onExceptionResponse(e);
                        }
                    }

                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                // Volley failures, such as timeouts or error statuses, arrive here and are passed
                // on unchanged.
                responseError.onExceptionResponse(error);
            }
        }
        );

        // Chat retrievals share one tag, and cancelling that tag before queuing keeps an older
        // retrieval from delivering its result after a newer one is requested.
        VolleyManager.getInstance().cancelAll(
                "REQUEST_CHAT");

        VolleyManager.getInstance().addToRequestQueue(req,
                "REQUEST_CHAT");
    }

    @Override
    public void postMessage(final Response.Listener<String> result, ResponseError responseError,
                            MessageSend messageSend) {

        JSONObject jsonObject = null;

        try {
            jsonObject = JSONConverter.postChatToJson(messageSend);
            System.out.println(" POST MESSAGE " + jsonObject);

        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest req = new CustomJsonObjectRequest(Method.POST,
                Constants.DOMAIN_URL + "/api/Aluno/EnviarChatAlunoPorProfessor", jsonObject,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {

                        try {

                            // ParsePostChatMessage turns the reply into the String given to the
                            // listener. Any exception it throws, not only JSONException, is sent
                            // to responseError.
                            result.onResponse(MessageDAO
                                    .ParsePostChatMessage(response));

                        } catch (JSONException e) {

                            responseError.onExceptionResponse(e);

                        } catch (Exception e) {

                            responseError.onExceptionResponse(e);
                        }
                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {

                responseError.onExceptionResponse(error);
            }
        }
        );

        // Unlike retrieveMessage, this cancels nothing by tag first, so several sends can be
        // queued at once.
        VolleyManager.getInstance().addToRequestQueue(req,
                "POST_CHAT_MESSAGE");
    }
}
