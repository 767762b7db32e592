/*
 * Sends a NewsPost to the teacher-message endpoint as a JSON POST and reports the outcome through
 * callbacks. The post is converted first, and a conversion failure is reported and returns before
 * any request is made. The server reply is parsed by TimelineDAO into a string for the result
 * listener, and parse errors and network errors both go to responseError. Every send is tagged
 * POST_DATA, so cancelAll can drop all of them at once.
 */
package br.com.quanedor.tasks.impl;

import android.content.Context;
import android.util.Log;

import br.com.quanedor.converter.NewsPostConverter;
import br.com.quanedor.dao.TimelineDAO;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.tasks.PostTask;
import br.com.quanedor.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTaskImpl implements PostTask {

    /**
     * Only used to build the endpoint URL.
     */
    private Context context;

    public PostTaskImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendPost(
            final Response.Listener<String> result,
            final ResponseError responseError,
            NewsPost newsPost) {

        JSONObject jsonTimelineObject = null;

        try {
            jsonTimelineObject = NewsPostConverter.newsPostToJson(newsPost);
            // Sits inside the try, so a null result from the converter throws here and is reported
            // through the catch below.
            System.out.println("TASKPOST JSON " + jsonTimelineObject.toString());
        } catch (Exception e) {
            responseError.onExceptionResponse(e);
            // Returning here keeps a post that failed conversion from being sent with a null body.
            return;
        }

        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.POST,
                Utils.concatenateUrl("/api/Turma/EnviarMensagensProfessor", context),
                jsonTimelineObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(PostTaskImpl.class.getName(), "TASKPOST RETRIEVE " + response.toString());
                            // The parsed string is what callers such as PostTaskService receive as
                            // their success message.
                            result.onResponse(TimelineDAO.parseResponsePostTimeLine(response));
                        } catch (JSONException e) {
                            Log.i(PostTaskImpl.class.getName(), "TASKPOST PARSER ERROR  " + e.getMessage());
                            responseError.onExceptionResponse(e);
                        } catch (Exception e) {
                            Log.i(PostTaskImpl.class.getName(), "TASKPOST PARSER ERROR  " + e.getMessage());
                            responseError.onExceptionResponse(e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(PostTaskImpl.class.getName(), "TASKPOST ERROR  " + error.getMessage());

                responseError.onExceptionResponse(error);
            }
        });

        // Uses the two-argument overload with no explicit priority, under the tag that cancelAll
        // targets.
        VolleyManager.getInstance().addToRequestQueue(req, "POST_DATA");

    }

    @Override
    public void cancelAll() {
        Log.i(PostTaskImpl.class.getName(), "TASKPOST CANCEL ALL TASK");
        // The queue comes from a getInstance() accessor, so this cancels every POST_DATA request
        // in it, including ones queued by other PostTaskImpl instances.
        VolleyManager.getInstance().cancelAll("POST_DATA");
    }
}
