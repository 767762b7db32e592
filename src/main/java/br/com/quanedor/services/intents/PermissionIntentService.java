/*
 * Fetches permissions for a token taken from the start intent and broadcasts locally "0" on
 * success or "-1" on failure under STATUS_REQUEST. Unlike the conversation refresh, it does not
 * check for a cached user first.
 */
package br.com.quanedor.services.intents;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.services.PermissionService;
import br.com.quanedor.services.impl.PermissionServiceImpl;

import com.android.volley.Response;

public class PermissionIntentService extends IntentService {

    /**
     * Callers must put the token string under this extra key in the start intent.
     */
    public static final String TOKEN = "PermissionIntentService.TOKEN";
    public static final String BROADCAST_ACTION = "PermissionIntentService.BROADCAST_ACTION";
    public static final String STATUS_REQUEST = "PermissionIntentService.STATUS_REQUEST";

    public PermissionIntentService(String name) {
        super(name);
    }

    public PermissionIntentService() {
        super(PermissionIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PermissionService permissionService = new PermissionServiceImpl(this);

        // getStringExtra returns null when the extra is absent, and that null is passed on to
        // retrievePermission as is.
        String token = intent.getStringExtra(TOKEN);

        permissionService.retrievePermission(token, new Response.Listener<Permission>() {

            @Override
            public void onResponse(Permission response) {
                // The Permission result is dropped; receivers only learn that the call succeeded.
                sendBroadcastIntent("0");
            }
        }, new ResponseError() {

            @Override
            public void onExceptionResponse(Exception ex) {
                sendBroadcastIntent("-1");
            }
        });

    }

    private void sendBroadcastIntent(String status) {
        Intent localIntent = new Intent(BROADCAST_ACTION).putExtra(STATUS_REQUEST, status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
