/*
 * Checks the asynchronous post path. Before each test the async-post setting is stored as true, so
 * a sent form is queued and shown on the timeline rather than posted at once. Each test builds the
 * queue's PostTaskService by hand from the intent the app started, then follows the timeline's
 * status values and discards failed rows by tapping the row and its status icon. Network loss
 * comes either from offline(...) or from replacing the shadowed active network info and
 * broadcasting the connectivity change.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import br.com.quanedor.R;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.News;
import br.com.quanedor.tasks.impl.PostTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PostQueueTest extends PhoneTestSupport {

    /**
     * Runs before each test body, so the setting is already cached when the main screen and the
     * forms read it.
     */
    @Before
    public void sendThroughTheQueue() {
        CacheManager.getInstance(RuntimeEnvironment.getApplication())
                .saveDataInCache("br.com.quanedor.SHARED_CONFIGURATIONS", "SHARED_KEY_CONFIGURATIONS_ASYNC_POST", true);
    }

    /**
     * Form for type id 2 with one student and one checkbox ticked, which is enough for confirm to
     * accept it.
     */
    private Activity toiletForm() throws Exception {
        Activity form = openForm(2, "Ana Souza");
        ((CheckBox) form.findViewById(R.id.checkbox_coco)).setChecked(true);
        return form;
    }

    /** Taps the failed post at this place of the timeline (1 is the top) and its status icon, as a teacher discards it. */
    private void discardTheFailedRow(int position) throws Exception {
        // before counts News items only; the wait ends once exactly one has gone.
        int before = news().size();
        layout(timeline);
        // The row view built here is passed to the item click listener and then its own status
        // icon is clicked; laying out first keeps the list's row positions current.
        View row = timeline.getAdapter().getView(position, null, timeline);
        timeline.getOnItemClickListener().onItemClick(timeline, row, position, position);
        row.findViewById(R.id.check_status).performClick();
        waitUntil(() -> news().size() == before - 1);
    }

    @Test
    public void aQueuedPostShowsAsPendingUntilTheServiceSendsIt() throws Exception {
        News pending = send(toiletForm(), 2);
        // Right after send the top post carries status "5", which this test expects until the
        // service has run.
        assertEquals("5", pending.getStatusMessage());
        // The view is kept so it can be passed back below as the recycled view for the same row.
        View row = timeline.getAdapter().getView(1, null, timeline);
        // The service is built from the intent the app started and given start id 1 with no flags.
        Robolectric.buildService(PostTaskService.class, startedService(PostTaskService.class)).create().startCommand(0, 1);
        // The wait ends when the top post reaches status "1" with the same type, after the service
        // has sent it.
        waitUntil(() -> "1".equals(news().get(0).getStatusMessage()) && news().get(0).getActionType() == 2);
        assertTrue(news().get(0).getDetails().startsWith("Cocô "));
        // The pending row's view, reused for the sent post, loses the pending icon.
        row = timeline.getAdapter().getView(1, row, timeline);
        assertEquals(null, ((android.widget.ImageView) row.findViewById(R.id.check_status)).getDrawable());
    }

    /** The queue's service runs while the server can't be reached; the refreshed timeline shows the post as failed. */
    private void failOffline() throws Exception {
        offline(() -> {
            final PostTaskService service = Robolectric.buildService(PostTaskService.class, startedService(PostTaskService.class)).create()
                    .startCommand(0, 1).get();
            // Ends once the service has called stopSelf, still inside the offline block.
            waitUntil(() -> shadowOf(service).isStoppedBySelf());
            return null;
        });
        // The refresh runs after the network returns; the reloaded top item must then carry status
        // "7".
        timelineFragment().onRefresh();
        waitUntil(() -> "7".equals(news().get(0).getStatusMessage()));
    }

    @Test
    public void aPostThatFailsShowsAsFailedAndCanBeDiscarded() throws Exception {
        send(toiletForm(), 2);
        failOffline();
        // The failed post is the top row; after the discard the timeline is either empty or its
        // top item is no longer "7".
        discardTheFailedRow(1);
        assertTrue(news().isEmpty() || !"7".equals(news().get(0).getStatusMessage()));
    }

    @Test
    public void aFailedPostBelowANewerPendingOneIsDiscarded() throws Exception {
        send(toiletForm(), 2);
        failOffline();
        settle(1000);
        // The second queued post goes above the failed one, so the failed row moves to position 2
        // and the top keeps status "5".
        send(toiletForm(), 2);
        discardTheFailedRow(2);
        assertEquals("5", news().get(0).getStatusMessage());
    }

    @Test
    public void aFailedPostShownWhileTheServerIsUnreachableIsDiscarded() throws Exception {
        send(toiletForm(), 2);
        final boolean[] timelineFailed = {false};
        // Every finished request tagged REQUEST_TIMELINE sets the flag, failed ones included,
        // which is how the waits below tell that an offline timeline load is over.
        VolleyManager.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> timelineFailed[0] |= "REQUEST_TIMELINE".equals(request.getTag()));
        offline(() -> {
            final PostTaskService service = Robolectric.buildService(PostTaskService.class, startedService(PostTaskService.class)).create()
                    .startCommand(0, 1).get();
            // The failure reloads the feed once; the filter then loads it anew.
            waitUntil(() -> shadowOf(service).isStoppedBySelf() && timelineFailed[0]);
            // The flag is cleared, then the bathroom filter toggle triggers a fresh load that must
            // also finish offline before the row is checked and discarded.
            timelineFailed[0] = false;
            phone.findViewById(R.id.togglebuttonBathroom).performClick();
            waitUntil(() -> timelineFailed[0]);
            assertEquals("7", news().get(0).getStatusMessage());
            discardTheFailedRow(1);
            return null;
        });
    }

    @Test
    public void theQueueIsSentWhenTheNetworkReturns() throws Exception {
        Activity form = toiletForm();
        ConnectivityManager connectivity = (ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network reported disconnected, sending still queues the post but must
        // start no service; the first startedService result is ignored and only the next call must
        // find none.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        send(form, 2);
        startedService(PostTaskService.class);
        assertEquals(null, startedService(PostTaskService.class));
        // Reporting a connected network, broadcasting CONNECTIVITY_ACTION and idling the looper so
        // the receiver runs must start the queue's service.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        phone.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(startedService(PostTaskService.class) != null);
    }
}
