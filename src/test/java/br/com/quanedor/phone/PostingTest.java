/*
 * Covers each post type's form from the floating button to the posted news item. openForm picks
 * the type id and students, the test fills that type's fields, and send returns the new top item
 * of the timeline, whose details, subject, student name or image address are compared with the
 * text the form should produce. Forms lacking required input are checked by clicking confirm and
 * finding the missing-information dialog fragment by its tag. A cancelled form is checked by
 * finishing without a result, and a type that opens another screen by the intent it starts.
 */
package br.com.quanedor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import br.com.quanedor.R;
import br.com.quanedor.activity.PostActivity;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.fragment.alert.dialog.PostAlertDialogMissingInformation;
import br.com.quanedor.model.News;

import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PostingTest extends PhoneTestSupport {

    /**
     * Idling the main looper lets the dialog fragment commit so it can be found by tag; the form
     * stays open so fields can be filled and sent afterwards.
     */
    private static void assertConfirmShowsTheMissingInformationDialog(Activity form) {
        form.findViewById(R.id.button_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(((PostActivity) form).getSupportFragmentManager().findFragmentByTag("PostAlertDialogMissingInformation"));
    }

    @Test
    public void foodPostCarriesTheFoodAndAcceptance() throws Exception {
        Activity form = openForm(1, "Ana Souza");
        // The spinner is filled asynchronously; the send waits until it has its three entries.
        waitUntil(() -> ((android.widget.Spinner) form.findViewById(R.id.spinner_type_post_food)).getCount() == 3);
        News posted = send(form, 1);
        assertEquals("Ana Souza", posted.getStudentName());
        // No acceptance is set here, so the value 1 in the details comes from the form's initial
        // state.
        assertTrue(posted.getDetails().contains("(aceitação 1)"));
    }

    @Test
    public void toiletPostNeedsPeeOrPooThenSendsThem() throws Exception {
        Activity form = openForm(2, "Bruno Lima");
        // Confirm with neither checkbox ticked must raise the dialog; ticking one then lets send
        // succeed.
        assertConfirmShowsTheMissingInformationDialog(form);
        ((CheckBox) form.findViewById(R.id.checkbox_xixi)).setChecked(true);
        assertTrue(send(form, 2).getDetails().startsWith("Xixi"));
    }

    @Test
    public void toiletPostCountedSeveralTimesSendsThePeriodPicked() throws Exception {
        Activity form = openForm(2, "Ana Souza");
        ((CheckBox) form.findViewById(R.id.checkbox_xixi)).setChecked(true);
        ((android.widget.SeekBar) form.findViewById(R.id.seekbar_wc)).setProgress(3);
        final android.widget.Spinner period = (android.widget.Spinner) form.findViewById(R.id.spinner_schedule_wc);
        // The period spinner is filled asynchronously, so its options are searched by label only
        // after all three are present; idling lets the selection take effect before send, and the
        // details carry the period in upper case.
        waitUntil(() -> period.getCount() == 3);
        for (int i = 0; i < period.getCount(); i++) {
            if ("Tarde".equals(period.getItemAtPosition(i).toString())) {
                period.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Xixi 3 vezes no turno TARDE", send(form, 2).getDetails());
    }

    @Test
    public void napPostSendsItsDuration() throws Exception {
        // Two students are posted at once; the first item shows the 30-minute duration the form
        // starts with, since none is set, and the second item must also have type 4.
        Activity form = openForm(4, "Ana Souza", "Bruno Lima");
        News posted = send(form, 4);
        assertEquals("Dormiu 30 minutos", posted.getDetails());
        assertEquals(4, news().get(1).getActionType());
    }

    @Test
    public void napPostSendsStartAndEndWhenTheSettingAsksForThem() throws Exception {
        // Stored before the form is opened, so the nap form reads it on creation and shows start
        // and end pickers.
        br.com.quanedor.managers.CacheManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .saveDataInCache("br.com.quanedor.SHARED_CONFIGURATIONS", "SHARED_KEY_CONFIGURATIONS_TYPE_POST_SLEEP", true);
        Activity form = openForm(4, "Ana Souza");
        ((android.widget.TimePicker) form.findViewById(R.id.start_time_picker)).setCurrentHour(13);
        ((android.widget.TimePicker) form.findViewById(R.id.start_time_picker)).setCurrentMinute(0);
        ((android.widget.TimePicker) form.findViewById(R.id.end_time_picker)).setCurrentHour(14);
        ((android.widget.TimePicker) form.findViewById(R.id.end_time_picker)).setCurrentMinute(30);
        // 13:00 to 14:30 appears as two times with two-digit minutes.
        assertEquals("Dormiu das 13:00 às 14:30", send(form, 4).getDetails());
    }

    @Test
    public void communicationPostNeedsATitleThenSendsTitleAndMessage() throws Exception {
        Activity form = openForm(5, "Ana Souza");
        // An empty title must fail the check; both fields are then filled and come back as subject
        // and details.
        assertConfirmShowsTheMissingInformationDialog(form);
        ((EditText) form.findViewById(R.id.edit_text_title_communication)).setText("Reunião");
        ((EditText) form.findViewById(R.id.edit_text_message_communication)).setText("Reunião de pais na sexta.");
        News posted = send(form, 5);
        assertEquals("Reunião", posted.getSubject());
        assertEquals("Reunião de pais na sexta.", posted.getDetails());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPostUploadsTheImageAndSendsItsAddress() throws Exception {
        // Set before the form exists; the last assertion looks for the uploaded file under
        // AmazonS3Client.root().
        System.setProperty("s3.stub.dir", new File("target/s3").getAbsolutePath());
        Activity form = openForm(3, "Ana Souza");
        // A real 40x30 PNG is written to the form's cache directory and handed to the photo
        // fragment as a successful picker result with request code 7.
        File image = new File(form.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Fragment photo = ((PostActivity) form).getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        photo.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((EditText) form.findViewById(R.id.edit_text_message_photo)).setText("Pintura");
        News posted = send(form, 3);
        assertTrue(posted.getImageUrl().startsWith("https://s3.amazonaws.com/eemteste/escolateste.schoolhub.example/fotos/"));
        // The key is the image address with its fixed bucket prefix removed, so the uploaded file
        // must exist with content at that bucket and key under the stub root.
        String key = posted.getImageUrl().substring("https://s3.amazonaws.com/eemteste/".length());
        assertTrue(new File(AmazonS3Client.root(), "eemteste/" + key).length() > 0);
    }

    @Test
    public void absencePostListsTheOthersAsPresentAndSendsThePeriod() throws Exception {
        Activity form = openForm(12, "Bruno Lima");
        // Marking one of the class's two students absent lists the other as present; the period
        // spinner must load its three entries first, and the details carry the period it starts on
        // since none is picked.
        waitUntil(() -> ((android.widget.Spinner) form.findViewById(R.id.spinner_type_select_schedule)).getCount() == 3);
        ListView present = (ListView) form.findViewById(R.id.list_view_students_presence);
        assertEquals(1, present.getAdapter().getCount());
        assertEquals("Ana Souza", present.getAdapter().getItem(0));
        News posted = send(form, 12);
        assertEquals("Bruno Lima", posted.getStudentName());
        assertEquals("Ausente no período Integral", posted.getDetails());
    }

    @Test
    public void departurePostSendsItsTime() throws Exception {
        Activity form = openForm(22, "Ana Souza");
        ((android.widget.TimePicker) form.findViewById(R.id.entry_time_picker)).setCurrentHour(17);
        ((android.widget.TimePicker) form.findViewById(R.id.entry_time_picker)).setCurrentMinute(5);
        // 17:05 keeps the zero-padded minute.
        assertEquals("Às 17:05", send(form, 22).getDetails());
    }

    @Test
    public void sunBathEndingBeforeItStartsIsRefused() throws Exception {
        // With the end hour before the start hour confirm must be refused; moving the end to 12
        // lets it through, and only the start hour is checked because the minutes stay as the
        // pickers had them.
        Activity form = openForm(24, "Ana Souza");
        ((android.widget.TimePicker) form.findViewById(R.id.sun_bath_start_time_picker)).setCurrentHour(11);
        ((android.widget.TimePicker) form.findViewById(R.id.sun_bath_end_time_picker)).setCurrentHour(10);
        assertConfirmShowsTheMissingInformationDialog(form);
        ((android.widget.TimePicker) form.findViewById(R.id.sun_bath_end_time_picker)).setCurrentHour(12);
        assertTrue(send(form, 24).getDetails().startsWith("Das 11:"));
    }

    @Test
    public void cancellingAFormAsksThenLeavesWithoutSending() throws Exception {
        Activity form = openForm(23, "Ana Souza");
        // Cancel raises a confirmation dialog fragment tagged PostAlertDialogNo; its yes button
        // finishes the form with no result intent, so nothing reaches the chooser.
        form.findViewById(R.id.button_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                ((PostActivity) form).getSupportFragmentManager().findFragmentByTag("PostAlertDialogNo");
        confirm.getDialog().findViewById(R.id.button_yes_alert_dialog).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        assertEquals(null, shadowOf(form).getResultIntent());
    }

    @Test
    public void chatAsAPostTypeOpensTheStudentsConversation() throws Exception {
        // openForm finds no started form for type id 6 and returns null; nextStarted on the
        // chooser must then give the chat screen, with the chosen student's name inside its
        // CONVERSATION extra.
        assertEquals(null, openForm(6, "Bruno Lima"));
        Intent chat = nextStarted(chooser);
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("CONVERSATION").contains("Bruno Lima"));
    }
}
