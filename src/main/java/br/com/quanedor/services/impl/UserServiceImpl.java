/*
 * Sends user-account requests (login, logoff, password reset, push registration) to the server as
 * JSON POST bodies through the shared Volley queue. Each method builds a JSON body, wraps it in a
 * CustomJsonObjectRequest aimed at a path passed through Utils.concatenateUrl, and enqueues it
 * under a tag and priority. Parsed replies go to the caller's listener, and any conversion,
 * parsing or network failure goes to the caller's ResponseError. Results arrive later through
 * these callbacks, not as return values. Only the login reply is written to the cache.
 */
package br.com.quanedor.services.impl;

import android.content.Context;

import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.dao.UserDAO;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.User;
import br.com.quanedor.services.UserService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceImpl implements UserService {

    /**
     * Used to resolve the server URL and to reach the CacheManager singleton.
     */
    private Context mContext;

    public UserServiceImpl(Context context) {
        mContext = context;
    }

    @Override
    public void retrieveLogin(final Response.Listener<User> result, final ResponseError responseError, User user) {
        JSONObject jsonUserObject = null;

        try {
            jsonUserObject = JSONConverter.userLoginToJson(user);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/login", mContext), jsonUserObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The listener is called before the cache write, so if parseUserInfo
                            // throws, nothing is cached and the exception goes to responseError
                            // instead.
                            result.onResponse(UserDAO.parseUserInfo(response));
                            // The raw login JSON is stored as a string under the user-data
                            // preferences name and the "user_data_list" key, replacing whatever
                            // was stored there.
                            CacheManager.getInstance(mContext)
                                    .saveDataInCache("br.com.quanedor.SHARED_PREFERENCES_USERDATA", "user_data_list", response.toString());
                        } catch (Exception e) {
                            responseError.onExceptionResponse(e);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is printed to standard output and then forwarded unchanged.
                System.out.println(error.toString());
                responseError.onExceptionResponse(error);
            }
        });

        // The REQUEST_LOGIN tag is shared with requestChangePassWord, which cancels everything
        // under this tag before it enqueues.
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_LOGIN", Request.Priority.HIGH);

    }

    @Override
    public void requestLogoff(final Response.Listener<String> result, final ResponseError responseError, User user) {
        JSONObject jsonRequest = null;

        try {
            // The logoff body comes from JSONConverter.userTokenToJson rather than from the login
            // fields.
            jsonRequest = JSONConverter.userTokenToJson(user);
        } catch (Exception e) {
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/Logoff", mContext), jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // parseUserRequest turns the reply into a plain message string, the same
                    // parser requestChangePassWord uses.
                    result.onResponse(UserDAO.parseUserRequest(response));
                } catch (Exception e) {
                    responseError.onExceptionResponse(e);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ex) {
                responseError.onExceptionResponse(ex);
            }
        });

        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_LOGOFF", Request.Priority.IMMEDIATE);
    }

    @Override
    public void requestChangePassWord(final Response.Listener<String> result, final ResponseError responseError, String email) {
        JSONObject json = new JSONObject();
        try {
            // The server reads the login-or-email value under the key "loginOuEmail".
            json.put("loginOuEmail", email);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/AcessoMovel/SolicitarNovaSenha", mContext), json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            result.onResponse(UserDAO.parseUserRequest(json));
                        } catch (JSONException e) {
                            responseError.onExceptionResponse(e);
                        } catch (Exception e) {
                            responseError.onExceptionResponse(e);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                responseError.onExceptionResponse(volleyError);
            }
        });

        // Cancelling REQUEST_LOGIN drops any queued login and any earlier reset request, so a
        // login still in flight when a reset is asked for never reaches its callbacks.
        VolleyManager.getInstance().cancelAll("REQUEST_LOGIN");
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_LOGIN", Request.Priority.IMMEDIATE);
    }

    @Override
    public void retrievePush(final Response.Listener<String> result, final ResponseError responseError, User user, String deviceRegistrationId, String enablePush) {
        JSONObject jsonUserObject = null;

        try {
            // The body combines the user, the device registration id and the enablePush flag
            // string.
            jsonUserObject = JSONConverter.pushToJson(user, deviceRegistrationId, enablePush);
        } catch (JSONException e) {
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/Push/AtualizarDados", mContext), jsonUserObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            result.onResponse(UserDAO.parsePushRequest(response));
                        } catch (Exception e) {
                            responseError.onExceptionResponse(e);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                responseError.onExceptionResponse(error);
            }
        });
        // Queued at NORMAL priority under its own REQUEST_PUSH tag, so the login-tag cancellation
        // never touches it.
        VolleyManager.getInstance().addToRequestQueue(request, "REQUEST_PUSH", Request.Priority.NORMAL);
    }
}
