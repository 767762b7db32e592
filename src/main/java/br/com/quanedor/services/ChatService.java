package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.Message;
import br.com.quanedor.model.MessageSend;

import com.android.volley.Response;

import java.util.List;

/**
 * Results arrive through the listener. Failures go to the ResponseError rather than being thrown
 * to the caller.
 */
public interface ChatService {
	
	/**
	 * Service to retrieve message from server.
	 */
	void retrieveMessage(Response.Listener<List<Message>> result, ResponseError responseError, String token, String idAluno);
	
	
	/**
	 * Service to post message to server.
	 */
	void postMessage(Response.Listener<String> result, ResponseError responseError, MessageSend messageSend);

}
