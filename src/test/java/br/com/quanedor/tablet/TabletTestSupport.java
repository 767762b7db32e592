/*
 * Shared tablet setup signs in as maria, builds the landscape main activity, and waits until at
 * least three classes and some timeline rows are loaded. The accessors look their fragment up
 * again on every call through find(), so they follow fragments that are swapped during a test.
 * While a fragment or view is missing they return null or an empty list instead of throwing, which
 * lets waits call them early. The activity built here is paused and stopped after each test.
 */
package br.com.quanedor.tablet;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.activity.MainActivityLandscape;
import br.com.quanedor.fragment.ClassStudentFragmentList;
import br.com.quanedor.fragment.FeedLandscapeFragment;
import br.com.quanedor.fragment.StudentFragmentList;
import br.com.quanedor.fragment.TimelineFragment;
import br.com.quanedor.model.News;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A tablet signed in as a teacher on the main screen, its classes loaded on the left. */
public abstract class TabletTestSupport extends AppTestSupport {

    /**
     * This is null until openMainScreen runs, and leaveMainScreen skips cleanup for tests that
     * never opened the screen.
     */
    protected ActivityController<MainActivityLandscape> controller;
    protected MainActivityLandscape tablet;

    @After
    public void leaveMainScreen() {
        if (controller != null) {
            controller.pause().stop();
        }
    }

    protected void openMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainActivityLandscape.class, signIn("maria", "maria123")).setup();
        tablet = controller.get();
        waitUntil(() -> classes() != null && classes().getAdapter() != null && classes().getAdapter().getCount() >= 3
                && !news().isEmpty());
    }

    protected <T extends Fragment> T find(Class<T> type) {
        List<Fragment> all = new ArrayList<>();
        // The null entry stands for the activity, whose children come from its own fragment
        // manager.
        all.add(null);
        // The list grows while it is walked, so the search is breadth first. For example, starting
        // from [null], index 0 appends the top-level fragments, index 1 checks the first of them
        // and appends its children, and so on.
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f != null && type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            // A fragment that is not added is neither matched nor searched for children.
            List<Fragment> children = f == null ? tablet.getSupportFragmentManager().getFragments()
                    : f.isAdded() ? f.getChildFragmentManager().getFragments() : null;
            for (int j = 0; children != null && j < children.size(); j++) {
                // Skipping fragments already listed keeps any fragment from being visited twice.
                if (children.get(j) != null && !all.contains(children.get(j))) {
                    all.add(children.get(j));
                }
            }
        }
        // The result is null when no added fragment of the requested type exists.
        return null;
    }

    protected FeedLandscapeFragment feed() {
        return find(FeedLandscapeFragment.class);
    }

    protected ListView classes() {
        ClassStudentFragmentList f = find(ClassStudentFragmentList.class);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    protected ListView students() {
        StudentFragmentList f = find(StudentFragmentList.class);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    protected List<News> news() {
        List<News> items = new ArrayList<>();
        TimelineFragment timeline = find(TimelineFragment.class);
        ListView list = timeline == null || timeline.getView() == null ? null : (ListView) timeline.getView().findViewById(android.R.id.list);
        // Rows that are not News are left out, so only posts are returned; a missing list or
        // adapter gives an empty list.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof News) {
                items.add((News) list.getAdapter().getItem(i));
            }
        }
        return items;
    }

    /** Opens a class (by its place in the list) and waits for its students. */
    protected void openClass(int position, final int students) throws Exception {
        classes().performItemClick(null, position, position);
        // students() is checked for null on every pass, since it stays null until the student
        // fragment has a view.
        waitUntil(() -> students() != null && students().getAdapter() != null && studentCount() == students);
    }

    protected int studentCount() {
        int count = 0;
        for (int i = 0; i < students().getAdapter().getCount(); i++) {
            // Null entries are skipped, so the count can be lower than getCount().
            if (students().getAdapter().getItem(i) != null) {
                count++;
            }
        }
        return count;
    }

    protected void selectStudent(String name) {
        ListView list = students();
        // Rows that are not a Student are skipped, and every row whose name matches is clicked;
        // the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object s = list.getAdapter().getItem(i);
            if (s instanceof br.com.quanedor.model.Student && ((br.com.quanedor.model.Student) s).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }
}
