/*
 * Robolectric tests cover push handling: the push id reaching the server after sign-in, and what
 * an incoming data message does when the app is hidden or visible. push() sends a receive
 * broadcast and idles the main looper so receivers react. It then runs GcmIntentService once with
 * the intent that was started for it. Each test sets VisibilityManager before pushing and checks
 * that only one outcome happens: either a notification, or an in-app broadcast with no
 * notification.
 */
package br.com.quanedor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.activity.MainActivityPortrayed;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VisibilityManager;
import br.com.quanedor.services.GcmIntentService;
import br.com.quanedor.services.impl.PeriodicalSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    /** A data message as Google Play services delivers it: every value is text. */
    private void push(String type, String title, String text) {
        // The app package is added as the category, and idAluno is fixed to 345, the key that the
        // visible-app test later finds in the cache.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("br.com.quanedor")
                .putExtra("tipoMensagem", type).putExtra("idAluno", "345").putExtra("mensagemCapa", title).putExtra("mensagem", text);
        RuntimeEnvironment.getApplication().sendBroadcast(gcm);
        // Idling the main looper lets the broadcast reach its receivers before the service is
        // built from the intent recorded as started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Flags 0 and start id 1 deliver the message to the service once.
        Robolectric.buildService(GcmIntentService.class, startedService(GcmIntentService.class)).create().startCommand(0, 1);
    }

    @Test
    public void afterSignInTheRegistrationIdReachesTheServer() throws Exception {
        signIn("maria", "maria123");
        // After one run of the sync service, the server must hold an id for maria equal to the one
        // cached under REG_ID.
        Robolectric.buildService(PeriodicalSyncService.class, startedService(PeriodicalSyncService.class)).create().startCommand(0, 1);
        waitUntil(() -> server.pushIdOf("maria") != null);
        assertEquals(CacheManager.getInstance(RuntimeEnvironment.getApplication()).getDataFromCache("br.com.quanedor.REG_ID", "REG_ID"),
                server.pushIdOf("maria"));
    }

    @Test
    public void aPushInTheBackgroundShowsANotificationThatOpensTheMainScreen() throws Exception {
        signIn("maria", "maria123");
        // With the app marked hidden, the push must become exactly one system notification
        // carrying the message title and text.
        VisibilityManager.setIsVisible(false);
        push("5", "Comunicado", "Reunião de pais na sexta.");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals("Comunicado", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Reunião de pais na sexta.", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's pending intent must open the portrait main activity.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivityPortrayed.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aPushWithTheAppVisibleSendsTheInAppBroadcast() throws Exception {
        signIn("maria", "maria123");
        // With the app marked visible, the push must end with an ACTION_PUSH broadcast, post no
        // notification, and leave an entry cached under student id 345.
        VisibilityManager.setIsVisible(true);
        push("6", "Chat", "Nova mensagem");
        final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        waitUntil(() -> broadcasts.get(broadcasts.size() - 1).getAction().equals("ACTION_PUSH"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertNotNull(CacheManager.getInstance(RuntimeEnvironment.getApplication()).getDataFromCache("br.com.quanedor.SHARED_DOMAIN_URL", "345"));
    }
}
