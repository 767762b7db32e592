package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.User;

import com.android.volley.Response;

/**
 * Listeners come first and the User last; requestChangePassWord takes only the login or e-mail and
 * no User.
 */
public interface UserService {

    /**
     * Realiza a solicitacao de login no servidor
     *
     * @param user
     * @param successListener
     * @param errorListener
     */
    void retrieveLogin(Response.Listener<User> successListener, ResponseError errorListener, User user);

    /**
     * Sends the device registration id and push flag along with the user; the answer is a plain
     * String.
     */
    void retrievePush(Response.Listener<String> successListener, ResponseError errorListener, User user, String deviceRegistrationId, String enablePush);

    /**
     * Requests the logoff processing on the server side
     *
     * @param user
     * @param successListener
     * @param errorListener
     */
    void requestLogoff(Response.Listener<String> successListener, ResponseError errorListener, User user);

    /**
     * Requests the password exchange on the server side
     *
     * @param loginOrEmail
     * @param successListener
     * @param errorListener
     */
    void requestChangePassWord(Response.Listener<String> successListener, ResponseError errorListener, String loginOrEmail);
}
