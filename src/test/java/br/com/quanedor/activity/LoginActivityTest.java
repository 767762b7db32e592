/*
 * Exercises LoginActivity against the SchoolServer data through signIn. A default phone
 * configuration leads to MainActivityPortrayed and starts PeriodicalSyncService, while an xlarge
 * landscape configuration leads to MainActivityLandscape. Refused sign-ins show the server's
 * message in an alert, and password recovery still reaches the school typed into the form after
 * the cached school is removed.
 */
package br.com.quanedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.R;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.services.impl.PeriodicalSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    @Test
    public void signInOnAPhoneOpensThePhoneMainScreenAndRegistersForPush() throws Exception {
        Intent main = signIn("maria", "maria123");
        assertEquals(MainActivityPortrayed.class.getName(), main.getComponent().getClassName());
        // The periodic sync must be the first service started after sign-in; getNextStartedService
        // takes it off the queue.
        Intent sync = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PeriodicalSyncService.class.getName(), sync.getComponent().getClassName());
        Activity phone = Robolectric.buildActivity(MainActivityPortrayed.class, main).setup().pause().stop().get();
        // The main screen built from the sign-in intent must show exactly two tabs.
        assertEquals(2, ((android.support.design.widget.TabLayout) phone.findViewById(R.id.main_sliding_tabs)).getTabCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void signInOnATabletOpensTheTabletMainScreen() throws Exception {
        Intent main = signIn("maria@escolateste.example", "maria123");
        assertEquals(MainActivityLandscape.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivityLandscape.class, main).setup().pause().stop();
    }

    @Test
    public void refusedSignInShowsTheServersMessage() throws Exception {
        signIn("maria", "errada");
        assertEquals("Login ou senha inválidos.", latestDialogMessage());
        // Clears the first alert, so latestDialogMessage waits for the next one instead of reading
        // the old message at once.
        ShadowAlertDialog.reset();
        // An empty password must get its own message, different from the one for a wrong password.
        signIn("maria", "");
        assertEquals("Informe o login e a senha.", latestDialogMessage());
    }

    @Test
    public void passwordRecoveryOnAFreshInstallGoesToTheSchoolTypedAndShowsTheAnswer() throws Exception {
        // Removing the cached school reproduces a fresh install, so recovery can only use the
        // school typed into the login form.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).removeDataFromCache("br.com.quanedor.SHARED_DOMAIN_URL", "SHARED_KEY_DOMAIN_URL");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_school)).setText(SCHOOL);
        login.findViewById(R.id.login_recover_password).performClick();
        Intent recover = shadowOf(login).getNextStartedActivity();
        RecoverPasswordActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class, recover).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text_email)).setText("joao");
        screen.OnClickSendRequest(null);
        // The answer shown must contain the address the server holds for the user typed in.
        assertTrue(latestDialogMessage().contains("joao@escolateste.example"));
    }
}
