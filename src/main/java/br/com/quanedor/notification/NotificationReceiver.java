/*
 * Copies the push's extras, turns the tipoMensagem value from text into an int, and starts
 * GcmIntentService with the adjusted extras under a wake lock. It then reports the broadcast as
 * handled.
 */
package br.com.quanedor.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import br.com.quanedor.services.GcmIntentService;

/**
 * Receives a push from GCM and hands it to GcmIntentService, holding a wake lock until the service is done.
 * GCM delivers the values of a data message as text: the message type goes on as the number the service reads.
 */
public class NotificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Works on a copy, so changing the extras never changes the incoming intent; missing
        // extras become an empty Bundle.
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        Object type = extras.get("tipoMensagem");
        if (type instanceof String) {
            try {
                // The trim lets a value such as " 3 " parse as 3.
                extras.putInt("tipoMensagem", Integer.parseInt(((String) type).trim()));
            } catch (NumberFormatException e) {
                // A value that doesn't parse is dropped rather than passed on as a String, so the
                // service never finds text under this key.
                extras.remove("tipoMensagem");
            }
        }
        // The copy keeps the push's action and data but is pointed at the service.
        Intent service = new Intent(intent).setComponent(new ComponentName(context, GcmIntentService.class));
        service.replaceExtras(extras);
        // Takes the wake lock; the service has to release it through completeWakefulIntent when
        // its work ends.
        startWakefulService(context, service);
        setResultCode(android.app.Activity.RESULT_OK);
    }
}
