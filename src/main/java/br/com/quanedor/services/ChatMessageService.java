/*
 * Contract for reading and sending chat messages: both calls take a ChatMessagesRequest and answer
 * through a Volley listener carrying a list of ChatMessage, or through a ResponseError.
 */
package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.conversation.ChatMessage;
import br.com.quanedor.model.conversation.ChatMessagesRequest;

import com.android.volley.Response;

import java.util.List;

public interface ChatMessageService {

    void retriveTalks(ChatMessagesRequest request, Response.Listener<List<ChatMessage>> successListener, ResponseError errorListener);

    void sendTalk(ChatMessagesRequest request, Response.Listener<List<ChatMessage>> successListener, ResponseError errorListener);

    void cancelAll();

}
