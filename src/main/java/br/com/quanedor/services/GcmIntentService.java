/*
 * Turns an incoming push message into either a system notification or an in-app broadcast.
 * onHandleIntent, running on the IntentService worker thread, checks for extras and a cached user,
 * then hands the extras to generateNotification, and in every case releases the wake lock of the
 * receiver that started it. generateNotification keeps a per-student counter in the cache, then
 * posts a notification when the app is not visible or broadcasts ACTION_PUSH when it is. The
 * static fields countPush and mIsInForeground are rewritten on every message.
 */
package br.com.quanedor.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import br.com.quanedor.R;
import br.com.quanedor.activity.MainActivityLandscape;
import br.com.quanedor.activity.MainActivityPortrayed;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.User;
import br.com.quanedor.notification.NotificationReceiver;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.bitmaps.BitmapUtils;

import java.nio.charset.Charset;

public class GcmIntentService extends IntentService  {

    public static final int NOTIFICATION_ID = 1;
    private static Boolean mIsInForeground;

    public static final String ACTION_PUSH = "ACTION_PUSH";

    /**
     * Reset to 0 at the start of each message, so its value only has meaning within one call.
     */
    private static int countPush = 0;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private static void generateNotification(Context context, Bundle extras) {
        countPush = 0;

        User user = CacheManager.getInstance(context).retrieveUserFromCache();

        if (user != null) {

            // A missing "tipoMensagem" yields -1, and any negative type ends the call with no
            // count change, notification or broadcast.
            int tpMessage = extras.getInt("tipoMensagem", -1);

            if (tpMessage >= 0) {

                mIsInForeground = VisibilityManager.isVisible();

                // The counter is stored as a String keyed by the "idAluno" extra; Integer.valueOf
                // throws if the stored text is not a number. Example: a cached "3" becomes
                // countPush 4.
                String auxCount = CacheManager.getInstance(context).getDataFromCache("br.com.quanedor.SHARED_DOMAIN_URL", extras.getString("idAluno"));
                if (auxCount != null) {
                    countPush = Integer.valueOf(auxCount);
                }

                countPush++;

                // Only a chat push saves the new count; other types read it but leave the cache
                // unchanged.
                if (ActionType.ACT_ID_CHAT == tpMessage) {
                    CacheManager.getInstance(context).saveDataInCache("br.com.quanedor.SHARED_DOMAIN_URL", extras.getString("idAluno"), String.valueOf(countPush));
                }

                if(!mIsInForeground) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                    Intent notificationIntent;

                    // Tablets open the landscape activity and other devices the portrait one;
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance by clearing the
                    // activities above it.
                    if (Utils.isTablet(context)) {
                        notificationIntent = new Intent(context, MainActivityLandscape.class);
                    } else {
                        notificationIntent = new Intent(context, MainActivityPortrayed.class);
                    }

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (extras.getInt("tipoMensagem", -1) == ActionType.ACT_ID_CHAT) {
                    }

                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                    mBuilder.setContentIntent(contentIntent);

                    mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/push_song"));
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    mBuilder.setSmallIcon(R.drawable.ic_notificacao);
                    mBuilder.setColor(ContextCompat.getColor(context, R.color.base_color_app));
                    mBuilder.setLargeIcon(BitmapUtils.DrawableToBitmap(context.getResources(), R.drawable.ic_launcher));
                    // Both texts are encoded with the platform default charset and decoded as
                    // UTF-8; a missing "mensagemCapa" or "mensagem" extra throws
                    // NullPointerException here.
                    mBuilder.setContentTitle(new String(extras.getString("mensagemCapa").getBytes(), Charset.forName("UTF-8")));
                    mBuilder.setContentText(new String(extras.getString("mensagem").getBytes(), Charset.forName("UTF-8")));

                    Notification androidNotification = mBuilder.build();
                    // Auto-cancel removes the notification once tapped; it is posted under id 0,
                    // so each new push replaces the previous one instead of stacking.
                    androidNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, androidNotification);

                } else {
                    // With the app visible, the ACTION_PUSH broadcast lets a registered receiver
                    // react without a status-bar entry.
                    Intent intent = new Intent(ACTION_PUSH);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            //Existe ação, recuperamos o usuário.
            User mUser = CacheManager.getInstance(this).retrieveUserFromCache();

            if (mUser != null) {
                Log.d("NOTIFICATION", "Existe usuário");
                generateNotification(getApplicationContext(), intent.getExtras());
            } else {
                Log.d("NOTIFICATION", "Não existe usuário");
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        NotificationReceiver.completeWakefulIntent(intent);
    }
}
