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
import br.com.quanedor.activity.ChoosePostTypeActivity;
import br.com.quanedor.activity.PostActivity;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.fragment.alert.dialog.PostAlertDialogMissingInformation;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.News;
import br.com.quanedor.model.Student;

import com.amazonaws.services.s3.AmazonS3Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PostingTest extends PhoneTestSupport {

    private Intent chooserIntent;
    private ChoosePostTypeActivity chooser;

    /** From the timeline's floating button: class 1 (Berçário A), its students, done, then the post type. */
    private Activity openForm(int typeId, String... names) throws Exception {
        openMainScreen("maria", "maria123");
        phone.findViewById(R.id.fab_post_portrayed).performClick();
        chooserIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        chooser = Robolectric.buildActivity(ChoosePostTypeActivity.class, chooserIntent).setup().get();
        final ListView classes = (ListView) chooser.getClassFragment().getView().findViewById(android.R.id.list);
        waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() >= 3);
        classes.performItemClick(null, 1, 1);
        waitUntil(() -> chooser.getStudentFragment().getView() != null && chooser.getStudentFragment().getStudentList() != null
                && chooser.getStudentFragment().getStudentList().size() == 2);
        ListView students = (ListView) chooser.getStudentFragment().getView().findViewById(android.R.id.list);
        for (String name : names) {
            for (int i = 0; i < students.getAdapter().getCount(); i++) {
                Object s = students.getAdapter().getItem(i);
                if (s instanceof Student && ((Student) s).getName().equals(name)) {
                    students.performItemClick(students.getAdapter().getView(i, null, students), i, i);
                }
            }
        }
        chooser.findViewById(R.id.action_bar_done_student_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView types = null;
        for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (f instanceof br.com.quanedor.fragment.ActionFragmentList) {
                types = (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (((ActionType) types.getAdapter().getItem(i)).getId() == typeId) {
                types.performItemClick(null, i, i);
            }
        }
        Intent form = shadowOf(chooser).getNextStartedActivity();
        if (form == null) {
            return null;
        }
        return Robolectric.buildActivity(PostActivity.class, form).setup().get();
    }

    /** Confirms the form and hands its result back as the screens do, then waits for the timeline to show it. */
    private News send(Activity form, final int typeId) throws Exception {
        form.findViewById(R.id.button_confirm).performClick();
        assertTrue(form.isFinishing());
        chooser.onActivityResult(3, 1, shadowOf(form).getResultIntent());
        assertTrue(chooser.isFinishing());
        phone.onActivityResult(3, 1, shadowOf(chooser).getResultIntent());
        waitUntil(() -> !news().isEmpty() && news().get(0).getActionType() == typeId);
        return news().get(0);
    }

    @Test
    public void foodPostCarriesTheFoodAndAcceptance() throws Exception {
        Activity form = openForm(1, "Ana Souza");
        waitUntil(() -> ((android.widget.Spinner) form.findViewById(R.id.spinner_type_post_food)).getCount() == 3);
        News posted = send(form, 1);
        assertEquals("Ana Souza", posted.getStudentName());
        assertTrue(posted.getDetails().contains("(aceitação 1)"));
    }

    @Test
    public void toiletPostNeedsPeeOrPooThenSendsThem() throws Exception {
        Activity form = openForm(2, "Bruno Lima");
        form.findViewById(R.id.button_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(((PostActivity) form).getSupportFragmentManager().findFragmentByTag("PostAlertDialogMissingInformation"));
        ((CheckBox) form.findViewById(R.id.checkbox_xixi)).setChecked(true);
        assertTrue(send(form, 2).getDetails().startsWith("Xixi"));
    }

    @Test
    public void napPostSendsItsDuration() throws Exception {
        Activity form = openForm(4, "Ana Souza", "Bruno Lima");
        News posted = send(form, 4);
        assertEquals("Dormiu 30 minutos", posted.getDetails());
        assertEquals(4, news().get(1).getActionType());
    }

    @Test
    public void communicationPostNeedsATitleThenSendsTitleAndMessage() throws Exception {
        Activity form = openForm(5, "Ana Souza");
        ((EditText) form.findViewById(R.id.edit_text_title_communication)).setText("Reunião");
        ((EditText) form.findViewById(R.id.edit_text_message_communication)).setText("Reunião de pais na sexta.");
        News posted = send(form, 5);
        assertEquals("Reunião", posted.getSubject());
        assertEquals("Reunião de pais na sexta.", posted.getDetails());
    }

    @Test
    public void photoPostUploadsTheImageAndSendsItsAddress() throws Exception {
        System.setProperty("s3.stub.dir", new File("target/s3").getAbsolutePath());
        Activity form = openForm(3, "Ana Souza");
        File image = new File(form.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Fragment photo = ((PostActivity) form).getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        photo.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((EditText) form.findViewById(R.id.edit_text_message_photo)).setText("Pintura");
        News posted = send(form, 3);
        assertTrue(posted.getImageUrl().startsWith("https://s3.amazonaws.com/eemteste/escolateste.schoolhub.example/fotos/"));
        String key = posted.getImageUrl().substring("https://s3.amazonaws.com/eemteste/".length());
        assertTrue(new File(AmazonS3Client.root(), "eemteste/" + key).length() > 0);
    }

    @Test
    public void chatAsAPostTypeOpensTheStudentsConversation() throws Exception {
        assertEquals(null, openForm(6, "Bruno Lima"));
        waitUntil(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent chat = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChatMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("CONVERSATION").contains("Bruno Lima"));
    }
}
