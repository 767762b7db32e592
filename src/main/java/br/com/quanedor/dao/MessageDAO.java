/*
 * Turns server JSON responses into chat data: a list of Message objects from the "mensagens"
 * array, or the return text of a posted message. Both methods first check the response with the
 * inherited validation. When that check fails, they throw a JSONException carrying its error
 * message.
 */
package br.com.quanedor.dao;

import br.com.quanedor.model.Message;
import br.com.quanedor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDAO extends BasicDAO {

	public static List<Message> ParseMessageInfo(JSONObject json) throws JSONException {

		List<Message> listMessage = new ArrayList<Message>();

		if (!isValidJSON(json))
			throw new JSONException(getMessageError(json));

		JSONArray jsonArray = json.getJSONArray("mensagens");
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject item = jsonArray.getJSONObject(i);

			Message message = new Message();

			message.setSender(getString(item, "remetente"));
			message.setIdMessage(getString(item, "idMensagem"));

			try {

				// Any exception while parsing the timestamp leaves that message with a null time
				// instead of failing the whole list.
				message.setTimeStamp(Utils.stringToDate(getString(item, "timestamp"), "yyyy-MM-dd'T'HH:mm:ss"));

			} catch (Exception e) {

				message.setTimeStamp(null);

			}

			message.setMessage(getString(item, "mensagem"));
			message.setType(getString(item, "tipo"));

			listMessage.add(message);

		}

		return listMessage;

	}

	public static String ParsePostChatMessage(JSONObject json) throws JSONException {

		if (!isValidJSON(json)) {

			throw new JSONException(getMessageError(json));

		}

		return json.getString("mensagemRetorno");

	}
}
