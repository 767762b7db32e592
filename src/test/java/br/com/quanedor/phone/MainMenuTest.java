/*
 * Exercises the main screen's overflow menu and its session handling after signing in. Menu items
 * are fired by inflating the main menu into a PopupMenu and passing the found item to the screen's
 * onMenuItemClick. The settings item is judged by its effect on a freshly built student chooser,
 * help and logoff by the next activity started, and session loss by the cached user being cleared.
 * Dialog buttons are clicked and the main looper idled so posted work runs before each assertion.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.widget.ListView;

import br.com.quanedor.R;
import br.com.quanedor.activity.ChooseStudentsActivity;
import br.com.quanedor.activity.ConfigurationsActivity;
import br.com.quanedor.activity.HelpActivity;
import br.com.quanedor.activity.LoginActivity;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.User;
import br.com.quanedor.services.impl.UserServiceImpl;

import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends PhoneTestSupport {

    /**
     * The config button is clicked so the screen reacts as to a real tap, but the returned menu
     * comes from a separate PopupMenu inflated here, used only to obtain real MenuItem objects.
     */
    private Menu openMenu() {
        phone.findViewById(R.id.action_bar_config_button).performClick();
        PopupMenu popup = new PopupMenu(phone, phone.findViewById(R.id.action_bar_config_button));
        popup.inflate(R.menu.main);
        return popup.getMenu();
    }

    private CacheManager cache() {
        return CacheManager.getInstance(phone);
    }

    @Test
    public void periodsAndFoodTypesAreKeptForThePostForms() throws Exception {
        openMainScreen("maria", "maria123");
        // The schedule list is stored under a key ending in the user's token, so the token is read
        // from the cached user first; the food types key has no such suffix.
        final String token = cache().retrieveUserFromCache().getToken();
        waitUntil(() -> cache().getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_SCHEDULEDATA", "schedule_list_data" + token) != null
                && cache().getDataFromCache("br.com.quanedor.SHARED_PREFERENCES_TYPEFOOD", "type_food_list") != null);
    }

    @Test
    public void studentOrderChosenInSettingsOrdersTheStudentLists() throws Exception {
        openMainScreen("maria", "maria123");
        phone.onMenuItemClick(openMenu().findItem(R.id.item_action_bar_config));
        ConfigurationsActivity settings = Robolectric.buildActivity(ConfigurationsActivity.class,
                shadowOf(phone).getNextStartedActivity()).setup().get();
        // Sort by activity is picked and confirmed; the dialog's positive button saves it, and
        // idling the main looper lets the resulting finish run before isFinishing is checked.
        settings.findViewById(R.id.radio_sort_by_activity).performClick();
        settings.findViewById(R.id.button_confirm_config).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, settings.isFinishing());

        // A new chooser reads the saved order: the class at position 2 is opened and its two
        // students loaded, so the first row's name depends on the order chosen above.
        final ChooseStudentsActivity chooser = Robolectric.buildActivity(ChooseStudentsActivity.class).setup().get();
        final ListView classes = (ListView) chooser.getClassFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() >= 3);
        classes.performItemClick(null, 2, 2);
        waitUntil(() -> chooser.getStudentFragment().getView() != null && chooser.getStudentFragment().getStudentList() != null
                && chooser.getStudentFragment().getStudentList().size() == 2);
        ListView students = (ListView) chooser.getStudentFragment().getView().findViewById(android.R.id.list);
        assertEquals("Davi Rocha", ((br.com.quanedor.model.Student) students.getAdapter().getItem(0)).getName());
    }

    @Test
    public void helpOpensTheHelpScreen() throws Exception {
        openMainScreen("maria", "maria123");
        phone.onMenuItemClick(openMenu().findItem(R.id.item_action_bar_help));
        Intent help = shadowOf(phone).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building the help screen from the started intent checks that it can be created and set
        // up without throwing.
        Robolectric.buildActivity(HelpActivity.class, help).setup();
    }

    @Test
    public void logoffAsksThenEndsTheSessionAndReturnsToLogin() throws Exception {
        openMainScreen("maria", "maria123");
        // The user is captured before logoff because logoff clears it from the cache, and the
        // direct request below needs it.
        User user = cache().retrieveUserFromCache();
        phone.onMenuItemClick(openMenu().findItem(R.id.item_action_bar_logoff));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        assertNull(cache().retrieveUserFromCache());

        // A second logoff with the same user, sent straight through the service after the session
        // has ended, must fail with the error code checked below; answer holds whichever callback
        // fires, so a success string would make the cast throw.
        final Object[] answer = new Object[1];
        settle(300);
        new UserServiceImpl(phone).requestLogoff(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                answer[0] = ex;
            }
        }, user);
        waitUntil(() -> answer[0] != null);
        assertEquals("999", ((CustomJSONException) answer[0]).getErrorCode());
    }

    @Test
    public void anExpiredSessionLogsOffAndReturnsToLogin() throws Exception {
        openMainScreen("maria", "maria123");
        final boolean[] done = {false};
        // Ends the session on the server side without the screen knowing; either callback marks it
        // done, since only the refresh that follows matters.
        new UserServiceImpl(phone).requestLogoff(response -> done[0] = true, ex -> done[0] = true, cache().retrieveUserFromCache());
        waitUntil(() -> done[0]);
        // The next timeline refresh meets the ended session and must send the user to login with
        // the session-expired toast and clear the cached user.
        timelineFragment().onRefresh();
        assertEquals(LoginActivity.class.getName(), nextStarted(phone).getComponent().getClassName());
        assertEquals(phone.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertNull(cache().retrieveUserFromCache());
    }

    @Test
    public void otherErrorCodesShowTheirMessages() throws Exception {
        openMainScreen("maria", "maria123");
        // Each pair maps an error code to the toast expected: known codes show their own strings,
        // a non-numeric code falls back to the generic error text, and code 5 shows the
        // exception's message.
        String[][] cases = {{"-1", phone.getString(R.string.commom_error)}, {"1", phone.getString(R.string.no_permission_error)},
                {"2", phone.getString(R.string.validation_error)}, {"Erro", phone.getString(R.string.error)}, {"5", "Conversa não encontrada."}};
        for (String[] c : cases) {
            phone.onErrorRequest(new CustomJSONException(c[0], "Conversa não encontrada."));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A plain Exception without a code also gets the generic text, and none of these errors
        // signs the user out.
        phone.onErrorRequest(new Exception("rede"));
        assertEquals(phone.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNotNull(cache().retrieveUserFromCache());
    }
}
