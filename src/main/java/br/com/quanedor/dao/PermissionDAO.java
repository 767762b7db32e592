/*
 * Builds a Permission from a server response after checking it with isValidJSON; an invalid
 * response is thrown as the exception from getMessageError instead. The three flags are read
 * through public key constants.
 */
package br.com.quanedor.dao;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.permissions.Permission;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDAO extends BasicDAO {

	public final static String PERMISSION_CAN_CREATE_USER_CHAT = "permitidoCriarConversaUsuario";
	public final static String PERMISSION_CAN_CREATE_STUDENT_CHAT = "permitidoCriarConversaAluno";
	public final static String PERMISSION_HAS_CHAT = "permitidoConversa";

	public static Permission parsePermission(JSONObject json) throws JSONException, CustomJSONException {
		Permission p = new Permission();
		if (!isValidJSON(json)) {
			throw getMessageError(json);
		}
		p.setHasChat(getBooleanValue(json, PERMISSION_HAS_CHAT));
		p.setCanCreateStudentChat(getBooleanValue(json, PERMISSION_CAN_CREATE_STUDENT_CHAT));
		p.setCanCreateUserChat(getBooleanValue(json, PERMISSION_CAN_CREATE_USER_CHAT));

		return p;
	}
}
