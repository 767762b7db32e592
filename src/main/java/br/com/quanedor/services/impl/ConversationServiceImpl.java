/*
 * Calls the conversation endpoints to list, create and rename conversations, search students and
 * users, and read, add or remove participants. Requests that return conversations go through
 * sendRequest. Its success path, parseAndSaveConversations, writes them to the local conversation
 * table under the user's email, deletes that user's inactive rows, and then delivers the list.
 * Only retrieveConversations sends the cached last-update timestamp and saves the new one from the
 * reply. Student and participant requests parse and forward without storing anything. Each request
 * is tagged with its endpoint path, and the cancel methods drop requests by those tags.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.quanedor.config.Constants;
import br.com.quanedor.converter.BaseConverter;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.services.ConversationService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationServiceImpl implements ConversationService {
	private Context mContext = null;
	/**
	 * Taken once in the constructor and used only to read and write the conversation last-update
	 * timestamp.
	 */
	private CacheManager mCacheManager = null;

	public ConversationServiceImpl(Context context) {
		this.mContext = context;
		this.mCacheManager = CacheManager.getInstance(context);
	}
	
	/**
	 * The order is parse conversations, optionally save the timestamp, store, delete inactive
	 * rows, then deliver. A failure in any parse step reports the error before anything is
	 * written. mustSaveTimestamp is a boxed Boolean, so callers pass a literal true or false.
	 */
	private void parseAndSaveConversations(Boolean mustSaveTimestamp, User user, JSONObject response, Response.Listener<List<Conversation>> result, final ResponseError responseError){
		try {
			// Logs the whole reply at info level on every conversation response.
			Log.i(ConversationServiceImpl.class.getName(), response.toString());
			List<Conversation> conversations = ConversationDAO.parseConversations(response);

			if (mustSaveTimestamp) {
				this.saveTimestampConversation(ConversationDAO.parseLastUpdateDate(response));
			}

			// Store the received conversations, then drop the inactive ones of this user
			this.mContext.getContentResolver().bulkInsert(ConversationContract.CONVERSATION_TABLE_CONTENTURI, ConversationContract.conversationsToContentValue(conversations, user.getEmail()));
			// This runs after the insert, so every row for this email with ativo 0 is removed,
			// including rows just written. The list passed to result is not filtered, so it can
			// still contain inactive conversations.
			this.mContext.getContentResolver().delete(ConversationContract.CONVERSATION_TABLE_CONTENTURI, "ativo = ?  AND email_user = ? ", new String[]{"0",  user.getEmail()});

			result.onResponse(conversations);
		} catch (JSONException e) {
			responseError.onExceptionResponse(e );
		} catch (ParseException e) {
			responseError.onExceptionResponse(e );
		} catch (CustomJSONException e) {
			responseError.onExceptionResponse(e );
		}
	}

	/**
	 * The relative url is both resolved into the full address and used unchanged as the queue tag,
	 * which is why the cancel methods pass the same path strings.
	 */
	private void sendRequest(String url, JSONObject json, final Boolean mustSaveTimestamp, final User user, final Response.Listener<List<Conversation>> result, final ResponseError responseError){
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl(url,mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				parseAndSaveConversations(mustSaveTimestamp, user, response, result, responseError);
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error );
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, url);
	}
	
    /**
     * The timestamp sent is whatever parseAndSaveConversations last saved. Because this call
     * passes true, each successful reply replaces it with the reply's last-update date.
     */
    public void retrieveConversations(User user, final Response.Listener<List<Conversation>> result, final ResponseError responseError){
    	JSONObject json = null;

    	try {
    		String timestamp = this.retrieveTimestampConversation();
			json = BaseConverter.tokenAndTimestampToJSON(user.getToken(), timestamp);
		} catch (Exception e) {
			responseError.onExceptionResponse(e );
			return;
		}
		this.sendRequest("/api/conversa/recuperar-conversas/v1", json, true, user, result, responseError);
    }

	/**
	 * Student search results are parsed and passed on but not stored. No cancel method in this
	 * class covers this endpoint tag.
	 */
	public void searchConversationStudents(User user, String studentName, final Response.Listener<List<Student>> result, final ResponseError responseError){
		JSONObject json;

		try {

			json = ConversationConverter.requestConversationStudents(user, studentName);

		} catch (JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}

		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/recuperar-meus-alunos/v1", mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					result.onResponse(ConversationDAO.parseConversationStudents(response));
				} catch (JSONException e) {
					responseError.onExceptionResponse(e );
				} catch (CustomJSONException e) {
					responseError .onExceptionResponse(e );
				}
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error );
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/recuperar-meus-alunos/v1");
	}
	
	
	/**
	 * Passes false, so the saved timestamp is left alone. The reply is still parsed as a
	 * conversation list and stored in the table the same way as a full listing.
	 */
	public void renameConversation(User user, Conversation conversation, Response.Listener<List<Conversation>> result,  final ResponseError responseError){
		JSONObject json = null;
		
		try {
			json = ConversationConverter.renameConversationJSON(user, conversation);
		} catch (JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}
		
		this.sendRequest("/api/conversa/renomear-conversa/v1", json, false, user, result, responseError);
	}
	
	/**
	 * Stored in the same way as rename. cancelCreateConversation, and cancelAll through it, can
	 * drop this request by its tag.
	 */
	public void createConversation(User user, Conversation conversation, Response.Listener<List<Conversation>> result,  final ResponseError responseError){
		JSONObject json = null;
		
		try {
			json = ConversationConverter.createConversationJSON(user, conversation);
		} catch (JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}
		
		this.sendRequest("/api/conversa/criar-conversa/v1", json, false, user, result, responseError);
	}

	/**
	 * Parsed with parseConversationMembers, whereas the participant read, add and remove methods
	 * use parseConversationOnlyMembers. Cancellable through cancelMemberSearch.
	 */
	@Override
	public void searchConversationMembers(User user, String memberName, final Response.Listener<List<User>> result, final ResponseError responseError) {
		JSONObject json = null;
		
		try {
			json = ConversationConverter.searchUserJSON(user, memberName);
		} catch(JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}
		
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/pesquisar-usuarios/v1", mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(ConversationService.class.getName(),response.toString());  
					result.onResponse(ConversationDAO.parseConversationMembers(response));
				} catch (JSONException e) {
					responseError .onExceptionResponse(e );
				} catch (CustomJSONException e) {
					responseError .onExceptionResponse(e);
				} 
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error );
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/pesquisar-usuarios/v1");
	}

	/**
	 * Looks up the participants of one conversation by id. Nothing is cached, and
	 * cancelMemberRequest drops a pending request.
	 */
	@Override
	public void retrieveConversationMembers(User user, Integer idConversation, final Response.Listener<List<User>> result, final ResponseError responseError) {
		
		JSONObject json = null;
		
		try {
			json = ConversationConverter.retrieveUserJSON(user, idConversation);
		} catch(JSONException e) {
			responseError.onExceptionResponse(e);
			return;
		}
		
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/recuperar-participantes/v1", mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(ConversationService.class.getName(),response.toString());  
					result.onResponse(ConversationDAO.parseConversationOnlyMembers(response));
				} catch (JSONException e) {
					responseError .onExceptionResponse(e);
				} catch (CustomJSONException e) {
					responseError .onExceptionResponse(e );
				} 
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error);
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/recuperar-participantes/v1");
		
	}

	/**
	 * The reply is parsed the same way as retrieveConversationMembers. No cancel method covers
	 * this endpoint tag.
	 */
	@Override
	public void removeConversationMember(User user, Conversation conversation, User userToRemove, final Response.Listener<List<User>> result, final ResponseError responseError) {
		JSONObject json = null;
		
		try {
			json = ConversationConverter.deleteUserJSON(user, conversation, userToRemove);
		} catch (JSONException e) {
			responseError .onExceptionResponse(e );
			return;
		}
		
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/remover-participante/v1", mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(ConversationService.class.getName(),response.toString());  
					result.onResponse(ConversationDAO.parseConversationOnlyMembers(response));
				} catch (JSONException e) {
					responseError .onExceptionResponse(e);
				} catch (CustomJSONException e) {
					responseError .onExceptionResponse(e );
				} 
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error );
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/remover-participante/v1");
	}

	/**
	 * Mirrors removeConversationMember with its own endpoint, including the same reply parsing. No
	 * cancel method covers this tag either.
	 */
	@Override
	public void addConversationMember(User user, Conversation conversation, User userToAdd, final Response.Listener<List<User>> result, final ResponseError responseError) {
		JSONObject json = null;
		
		try {
			json = ConversationConverter.addUserJSON(user, conversation, userToAdd);
		} catch (JSONException e) {
			responseError .onExceptionResponse(e );
			return;
		}
		
		CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/adicionar-participante/v1", mContext), json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(ConversationService.class.getName(),response.toString());  
					result.onResponse(ConversationDAO.parseConversationOnlyMembers(response));
				} catch (JSONException e) {
					responseError .onExceptionResponse(e);
				} catch (CustomJSONException e) {
					responseError .onExceptionResponse(e);
				} 
			}
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				responseError.onExceptionResponse(error);
			}

		});

		VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/adicionar-participante/v1");
	}


	/**
	 * Reads the value written by saveTimestampConversation under the shared conversation
	 * preference and key constants.
	 */
	@Override
	public String retrieveTimestampConversation() {
		return mCacheManager.getDataFromCache(Constants.SHARED_CONVERSATION_DATA, Constants.SHARED_CONVERSATION_LAST_UPDATE);
	}

	@Override
	public void saveTimestampConversation(String value) {
		mCacheManager.saveDataInCache(Constants.SHARED_CONVERSATION_DATA, Constants.SHARED_CONVERSATION_LAST_UPDATE, value);
	}

	/**
	 * Covers the listing, create, user-search and participant-read tags. Requests for rename,
	 * student search and adding or removing participants are not cancelled here.
	 */
	@Override
	public void cancelAll() {
		VolleyManager.getInstance().cancelAll("/api/conversa/recuperar-conversas/v1");
		this.cancelCreateConversation();
		this.cancelMemberSearch();
		this.cancelMemberRequest();
	}

	@Override
	public void cancelCreateConversation() {
		VolleyManager.getInstance().cancelAll("/api/conversa/criar-conversa/v1");
	}

	@Override
	public void cancelMemberSearch() {
		VolleyManager.getInstance().cancelAll("/api/conversa/pesquisar-usuarios/v1");
	}

	@Override
	public void cancelMemberRequest() {
		VolleyManager.getInstance().cancelAll("/api/conversa/recuperar-participantes/v1");
	}
}
