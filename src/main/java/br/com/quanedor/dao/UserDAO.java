/*
 * Checks user-related responses with isValidJSON, then either builds a User marked with status
 * true, token, name and email, or returns the "mensagemRetorno" text. parseUserInfo raises a plain
 * Exception carrying that message on failure, while the other two throw getMessageError's
 * exception.
 */
package br.com.quanedor.dao;

import br.com.quanedor.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDAO extends BasicDAO {

	public static User parseUserInfo(JSONObject json) throws Exception, JSONException {

		if (!isValidJSON(json)) {
			throw new Exception(json.getString("mensagemRetorno"));
		}

		User user = new User();
		user.setStatus(true);
		user.setToken(getString(json, "token"));
		user.setName(getString(json, "nome"));
		user.setEmail(getString(json, "email"));

		return user;
	}

	public static String parseUserRequest(JSONObject json) throws Exception, JSONException {
		if (!isValidJSON(json)) {
			throw getMessageError(json);
		}

		return json.getString("mensagemRetorno");
	}
	
	public static String parsePushRequest(JSONObject json) throws Exception, JSONException {
		if (!isValidJSON(json)) {
			throw getMessageError(json);
		}

		return json.getString("mensagemRetorno");
	}
}
