/*
 * Fetches the class list for a user token and keeps the raw JSON reply in the cache so it can be
 * shown again without the network. The online method posts the token, parses the reply, delivers
 * it and then caches the reply string. The cache key is a fixed prefix followed by the token. The
 * cache method reads that same key and parses it the same way, so it only has data after a
 * successful online fetch for that token.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.ClassStudentDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.services.ClassStudentService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassStudentServiceImpl implements ClassStudentService {

	
	private Context context;
	
	public ClassStudentServiceImpl(Context context) {
		this.context = context;
	}
	
	public void retrieveClassStudent(final Response.Listener<List<ClassStudent>> result, final ResponseError responseError, final String token) {
    	
		JSONObject jsonUserObject = null;
		
		try {
			// If the token cannot be turned into JSON, the error is reported and the return stops
			// the request from being built.
			jsonUserObject = JSONConverter.tokenToJSON(token) ;
		} catch (JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}
   
    	CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, 
    													Utils.concatenateUrl("/api/Turma/RecuperarTurmasPorUsuario",context), 
    													jsonUserObject, 
    													new Response.Listener<JSONObject>() {
 
				@Override
				public void onResponse(JSONObject response) {
					try {
						// The listener is called before the cache write. A parse failure, or an
						// exception thrown by the listener itself, skips the write and is reported
						// through the broad catch.
						result.onResponse(ClassStudentDAO.parseClassStudentListInfo(response));
						CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_CLASS_STUDENTDATA", "class_student_list_data" + token, response.toString());
					} catch (Exception e) {
						responseError.onExceptionResponse(e);
					}
					
				}
		
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				// The VolleyError is wrapped in a plain Exception here, while the other services
				// pass it through unchanged.
				responseError.onExceptionResponse(new Exception(error));
			}
    	
    	});
		
		// Only the latest class list request is kept in the queue
		VolleyManager.getInstance().getRequestQueue().cancelAll("REQUEST_CLASS_STUDENT");
	    // The tag lets the cancelAll call above drop a pending class request, and
	    // Priority.IMMEDIATE asks the queue to serve this one ahead of lower priorities.
	    VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_CLASS_STUDENT", Request.Priority.IMMEDIATE);
	    
    }
	
    public void retrieveClassStudentFromCache(final Response.Listener<List<ClassStudent>> result, final ResponseError responseError, final String token) {
    	// The preference name and key must match the ones used in retrieveClassStudent exactly,
    	// including the token suffix, or this read finds nothing.
    	String cacheTmp = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_CLASS_STUDENTDATA", "class_student_list_data" + token);
    	try {
    		// When nothing is cached, neither callback is invoked, so the caller gets no response
    		// at all.
    		if(!TextUtils.isEmpty(cacheTmp))
    			result.onResponse(ClassStudentDAO.parseClassStudentListInfo(new JSONObject(cacheTmp)));
    	} catch (JSONException e) {
    		responseError.onExceptionResponse(e);
    	} catch(CustomJSONException e) {
    		responseError.onExceptionResponse(e);
    	} 
    }

}
