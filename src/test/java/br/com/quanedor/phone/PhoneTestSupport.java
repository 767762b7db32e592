package br.com.quanedor.phone;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import br.com.quanedor.AppTestSupport;
import br.com.quanedor.activity.MainActivityPortrayed;
import br.com.quanedor.fragment.TimelineFragment;
import br.com.quanedor.model.News;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A phone signed in as a teacher, on the main screen with its first timeline page loaded. */
public abstract class PhoneTestSupport extends AppTestSupport {

    protected ActivityController<MainActivityPortrayed> controller;
    protected MainActivityPortrayed phone;
    protected ListView timeline;

    protected void openMainScreen(String login, String password) throws Exception {
        controller = Robolectric.buildActivity(MainActivityPortrayed.class, signIn(login, password)).setup();
        phone = controller.get();
        timeline = (ListView) phone.findViewById(android.R.id.list);
        waitUntil(() -> !news().isEmpty() || phone.findViewById(br.com.quanedor.R.id.no_data_timeline).isShown());
    }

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
        final Object before = timeline.getAdapter();
        waitUntil(() -> timeline.getAdapter() != before);
    }

    protected TimelineFragment timelineFragment() {
        for (Fragment f : phone.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimelineFragment) {
                return (TimelineFragment) f;
            }
        }
        return null;
    }
}
