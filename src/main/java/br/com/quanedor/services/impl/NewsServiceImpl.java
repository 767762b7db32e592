/*
 * Requests the latest news for a timeline and delivers them as News objects parsed by TimelineDAO.
 * The body comes from JSONConverter and is posted with Volley's standard JsonObjectRequest rather
 * than the CustomJsonObjectRequest used by the other services. The request body and the reply are
 * both logged. Any pending timeline request is cancelled before the new one is queued, so only the
 * latest survives.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.TimelineDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.News;
import br.com.quanedor.model.TimelineRequest;
import br.com.quanedor.services.NewsService;
import br.com.quanedor.utils.Utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsServiceImpl implements NewsService{
	
	private Context context;
	
	public NewsServiceImpl (Context context) {
		this.context = context;
	}

	/**
	 * The body is logged before the request is built. JSON and CustomJSONException parse failures
	 * both reach responseError; only the JSON failure is also logged.
	 */
	@Override
	public void retrieveTimeline(final Response.Listener<List<News>> result, final ResponseError responseError, TimelineRequest timelinerequest) {
		
		JSONObject jsonTimelineObject = null;
		
		try {
			jsonTimelineObject = JSONConverter.requestTimelineToJson(timelinerequest);
			Log.i("Timeline Request" , jsonTimelineObject.toString());
		} catch (JSONException e1) {
			responseError.onExceptionResponse(e1);
		}

		JsonObjectRequest json =  new JsonObjectRequest(Request.Method.POST,
												 Utils.concatenateUrl("/api/Turma/VerUltimasNoticias",context), 
												 jsonTimelineObject, 
												new Response.Listener<JSONObject>() {
													@Override
													public void onResponse(JSONObject response){
														try {
															// Logs the full reply at info level before parsing
															// it.
															Log.i("Timeline Response" , response.toString());
															result.onResponse(TimelineDAO.parseNewsInfo(response));
														} catch (JSONException e) {
															Log.i("Timeline Response" , e.toString());
															responseError.onExceptionResponse(e);
														} catch (CustomJSONException e) {
															responseError .onExceptionResponse(e);
														}
													}
												}, 
												new Response.ErrorListener() {
													@Override
													public void onErrorResponse(VolleyError error){
														// Network and HTTP failures are passed to the caller
														// as the raw VolleyError.
														responseError.onExceptionResponse(error);
													}
												});
		
		// Only the latest timeline request is kept in the queue
		VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_TIMELINE");
		// The tag matches the cancelAll call above, and Priority.IMMEDIATE asks the queue to serve
		// this request before lower-priority ones.
		VolleyManager.getInstance().addToRequestQueue(json, "REQUEST_TIMELINE", Request.Priority.IMMEDIATE);
	}
}
