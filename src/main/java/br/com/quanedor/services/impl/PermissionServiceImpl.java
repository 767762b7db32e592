/*
 * Fetches the user's permission set from the server with a token-based POST, parses it into a
 * Permission and keeps the raw JSON in the shared cache so it can be read back later in a
 * background task. Network requests share one queue tag, so cancelAll drops any that are still
 * pending. The cache read and write use the same two Constants keys, which ties
 * retrivePermissionFromCache to what savePermissionInCache stored.
 */
package br.com.quanedor.services.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.quanedor.config.Constants;
import br.com.quanedor.converter.BaseConverter;
import br.com.quanedor.dao.PermissionDAO;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.services.PermissionService;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomJsonObjectRequest;
import br.com.quanedor.utils.genericTask.ExecutorGenericTask;
import br.com.quanedor.utils.genericTask.GenericAsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionServiceImpl implements PermissionService {

    private Context mContext;
    private CacheManager mCache;

    public PermissionServiceImpl(Context context) {
        mContext = context;
        // The cache manager is looked up once here and reused by both the background read and the
        // save.
        mCache = CacheManager.getInstance(context);
    }

    @Override
    public void retrievePermission(String token, final Response.Listener<Permission> result, final ResponseError responseError) {
        JSONObject json = null;

        try {
            json = BaseConverter.tokenToJSON(token);

        }
        catch (JSONException e) {

            // The conversion failure is reported but the method does not return, so the request
            // below is still built and queued with whatever json holds.
            responseError.onExceptionResponse(e);
        }

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, Utils.concatenateUrl("/api/conversa/recuperar-permissoes/v1", mContext),
                                                                               json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.i(PermissionServiceImpl.class.getName(), response.toString());

                    // Parsing runs before the cache write, so a payload that PermissionDAO rejects
                    // is neither stored nor delivered; the exception goes to responseError
                    // instead.
                    Permission p = PermissionDAO.parsePermission(response);

                    // savePermissionInCache applies its own isValidJSON check, so a response can
                    // parse and still be left out of the cache.
                    savePermissionInCache(response);

                    result.onResponse(p);
                }

                catch (JSONException e) {

                    responseError.onExceptionResponse(e);

                }
                catch (CustomJSONException e) {

                    responseError.onExceptionResponse(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                responseError.onExceptionResponse(error);
            }
        });

        // The endpoint path doubles as the queue tag, which is what cancelAll matches on.
        VolleyManager.getInstance().addToRequestQueue(request, "/api/conversa/recuperar-permissoes/v1");
    }

    @Override
    public void retrivePermissionFromCache(final Response.Listener<Permission> result) {

        ExecutorGenericTask task = new ExecutorGenericTask() {
            @Override
            public Object onExecute() {

                Permission permission = null;
                // Reads the same store and key that savePermissionInCache writes.
                String data = mCache.getDataFromCache(Constants.SHARED_PERMISSION_DATA, Constants.SHARED_PERMISSION_KEY);

                try {

                    // An empty or missing entry skips parsing and leaves permission null; a parse
                    // failure is swallowed with the same null result.
                    if (!TextUtils.isEmpty(data)) {
                        permission = PermissionDAO.parsePermission(new JSONObject(data));
                    }

                } catch (JSONException | CustomJSONException e) {

                }

                return permission;
            }

            @Override
            public void onResponse(Object response) {
                // The listener can therefore receive null, meaning there is no usable cached
                // permission.
                result.onResponse((Permission)response);
            }
        };
        GenericAsyncTask asyncTask = new GenericAsyncTask();
        asyncTask.execute(task);
    }

    @Override
    public void savePermissionInCache(JSONObject json) {

        try {

            // Only non-null objects that PermissionDAO accepts overwrite the cached copy; anything
            // else keeps the previous entry.
            if (json != null && PermissionDAO.isValidJSON(json)) {

                mCache.saveDataInCache(Constants.SHARED_PERMISSION_DATA, Constants.SHARED_PERMISSION_KEY, json.toString());

            }

        } catch (JSONException e) {

            // A JSONException from the validity check is only printed, so callers never learn that
            // the save was skipped.
            e.printStackTrace();
        }

    }

    @Override
    public void cancelAll() {

        // Cancels only the requests queued under this service's tag.
        VolleyManager.getInstance().cancelAll("/api/conversa/recuperar-permissoes/v1");
    }

}
