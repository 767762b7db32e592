/*
 * Base for the phone tests: openMainScreen signs in and builds the main activity, and the helpers
 * drive it as a teacher would. openForm walks the post flow from the floating button through
 * class, students and post type, and send confirms a form and chains its result back through the
 * chooser to the main screen. phone, timeline, chooser and chooserIntent are shared state set by
 * these calls, so openMainScreen (run by openForm when needed) must come before news, reloaded,
 * send or timelineFragment. Every screen built through controller or open is paused and stopped
 * after each test.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.R;
import br.com.quanedor.activity.ChoosePostTypeActivity;
import br.com.quanedor.activity.MainActivityPortrayed;
import br.com.quanedor.activity.PostActivity;
import br.com.quanedor.fragment.ActionFragmentList;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Student;
import br.com.quanedor.fragment.TimelineFragment;
import br.com.quanedor.model.News;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A phone signed in as a teacher, on the main screen with its first timeline page loaded. */
public abstract class PhoneTestSupport extends AppTestSupport {

    /**
     * Null until openMainScreen runs, which leaveMainScreen checks before stopping it.
     */
    protected ActivityController<MainActivityPortrayed> controller;
    protected MainActivityPortrayed phone;
    /**
     * The list read by news and reloaded; its adapter object is replaced when the timeline
     * reloads, which reloaded relies on.
     */
    protected ListView timeline;

    /** The screens leave as a person leaves them, which stops their timers, polling and loaders. */
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Stops the main screen first, then the opened screens; activities built directly with
     * Robolectric.buildActivity, as openForm does for the chooser and the form, are not in opened
     * and are not stopped here.
     */
    @After
    public void leaveMainScreen() {
        if (controller != null) {
            controller.pause().stop();
        }
        for (ActivityController<?> screen : opened) {
            screen.pause().stop();
        }
    }

    /** Opens a screen the app has started, as the host does; it is left when the test ends. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    protected void openMainScreen(String login, String password) throws Exception {
        // signIn supplies the intent the main activity starts with; the wait ends when the
        // timeline has at least one news item or its empty-state view is shown, so tests begin
        // from a loaded first page either way.
        controller = Robolectric.buildActivity(MainActivityPortrayed.class, signIn(login, password)).setup();
        phone = controller.get();
        timeline = (ListView) phone.findViewById(android.R.id.list);
        waitUntil(() -> !news().isEmpty() || phone.findViewById(br.com.quanedor.R.id.no_data_timeline).isShown());
    }

    /**
     * Set by openForm and used by send and by tests that read the chooser afterwards; they hold
     * only the most recent post flow.
     */
    protected Intent chooserIntent;
    protected ChoosePostTypeActivity chooser;

    /** From the timeline's floating button (signed in as maria if no screen is open yet): class 1 (Berçário A), its students, done, then the post type. */
    protected Activity openForm(int typeId, String... names) throws Exception {
        if (phone == null) {
            openMainScreen("maria", "maria123");
        }
        phone.findViewById(R.id.fab_post_portrayed).performClick();
        chooserIntent = nextStarted(phone);
        assertEquals(ChoosePostTypeActivity.class.getName(), chooserIntent.getComponent().getClassName());
        chooser = Robolectric.buildActivity(ChoosePostTypeActivity.class, chooserIntent).setup().get();
        // Classes load asynchronously: once at least three are listed, position 1 is clicked and
        // its student list must reach exactly two before names are matched.
        final ListView classes = (ListView) chooser.getClassFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() >= 3);
        classes.performItemClick(null, 1, 1);
        waitUntil(() -> chooser.getStudentFragment().getView() != null && chooser.getStudentFragment().getStudentList() != null
                && chooser.getStudentFragment().getStudentList().size() == 2);
        ListView students = (ListView) chooser.getStudentFragment().getView().findViewById(android.R.id.list);
        // Each requested name is compared with the Student items and clicked with a row view built
        // by getView; names that match no student are skipped without error.
        for (String name : names) {
            for (int i = 0; i < students.getAdapter().getCount(); i++) {
                Object s = students.getAdapter().getItem(i);
                if (s instanceof Student && ((Student) s).getName().equals(name)) {
                    students.performItemClick(students.getAdapter().getView(i, null, students), i, i);
                }
            }
        }
        // Done moves on to the post type list; idling the looper lets that fragment commit before
        // the fragments are searched.
        chooser.findViewById(R.id.action_bar_done_student_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView types = null;
        // The last ActionFragmentList found supplies the type list; if none is attached, types
        // stays null and the loop below throws.
        for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionFragmentList) {
                types = (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        // Only a row whose ActionType id equals typeId is clicked, so an unknown id clicks
        // nothing.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((ActionType) types.getAdapter().getItem(i)).getId() == typeId) {
                types.performItemClick(null, i, i);
            }
        }
        Intent form = shadowOf(chooser).getNextStartedActivity();
        // When no activity was started, null is returned and no form is built.
        if (form == null) {
            return null;
        }
        // Any started intent is built as a PostActivity.
        return Robolectric.buildActivity(PostActivity.class, form).setup().get();
    }

    /** Confirms the form and hands its result back as the screens do, then waits for the timeline to show it. */
    protected News send(Activity form, final int typeId) throws Exception {
        // news() must be non-empty here: on an empty timeline get(0) throws before the form is
        // touched.
        final News before = news().get(0);
        form.findViewById(R.id.button_confirm).performClick();
        assertTrue(form.isFinishing());
        // Results are chained by hand with request code 3 and result code 1, form to chooser and
        // then chooser to main screen, each only after the sender is shown to be finishing.
        chooser.onActivityResult(3, 1, shadowOf(form).getResultIntent());
        assertTrue(chooser.isFinishing());
        phone.onActivityResult(3, 1, shadowOf(chooser).getResultIntent());
        // The new top item must be a different object with the posted type, and if it has an id,
        // that id must differ from the old top's, so a re-fetched copy of the previous post does
        // not end the wait while a local item without an id does.
        waitUntil(() -> news().get(0) != before && news().get(0).getActionType() == typeId
                && (news().get(0).getIdNews() == null || !news().get(0).getIdNews().equals(before.getIdNews())));
        return news().get(0);
    }

    /**
     * Keeps only News items, skipping other adapter rows, and returns an empty list while no
     * adapter is set.
     */
    protected List<News> news() {
        List<News> items = new ArrayList<>();
        for (int i = 0; timeline.getAdapter() != null && i < timeline.getAdapter().getCount(); i++) {
            if (timeline.getAdapter().getItem(i) instanceof News) {
                items.add((News) timeline.getAdapter().getItem(i));
            }
        }
        return items;
    }

    /** Waits for the timeline to be asked again (its request waits a second) and answered. */
    protected void reloaded() throws Exception {
        // Compared by identity: the wait ends only once a different adapter object is set, so a
        // reload that reused the same adapter would never end it.
        final Object before = timeline.getAdapter();
        waitUntil(() -> timeline.getAdapter() != before);
    }

    /**
     * Null when no TimelineFragment is attached to the main screen.
     */
    protected TimelineFragment timelineFragment() {
        for (Fragment f : phone.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                return (TimelineFragment) f;
            }
        }
        return null;
    }
}
