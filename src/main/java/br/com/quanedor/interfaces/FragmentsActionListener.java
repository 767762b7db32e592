/*
 * Calls that fragments make on their host activity: reading selected students and classes, post
 * action lists and the main floating button, and reporting errors, received data and closed
 * dialogs. It also lets them drive the toolbar, title, waiting view and fragment navigation.
 */
package br.com.quanedor.interfaces;

import android.support.design.widget.FloatingActionButton;

import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.services.ConversationService;

import com.android.volley.Response;

import java.util.List;
import java.util.Map;

/**
 * Classe que realiza a chamada de métodos de Acticity para os fragmentos ao receber um evento
 * de uso
 */
public interface FragmentsActionListener {

    /**
     * Selected students come back as a map of strings to strings.
     */
    Map<String, String> requestSelectedStudents();

    List<ActionType> getPostActivitiesWithFragments();

    List<ActionType> getPostActivitiesActionBar();

    void onActivitySelected(ActionType item);

    void onItemSelected(Object item);

    void onPostMessageCancel();

    void sendPost(NewsPost post);

    void onRefreshData();

    void sortStudents(Boolean isVertical);

    ClassStudent requestSelectedClassStudents();

    /**
     * The student picker sends both search failures and conversation-creation failures here.
     */
    void onErrorRequest(Exception ex);

    void onGetDataSucess(String data);

    void onCloseDialog(ActionType type);

    void closeFragment();

    FloatingActionButton requestMainFloatingActionButton();

    void setActionBarTitle(String title);

    void showToolbar(boolean show, boolean animated);

    void openActivityPostPortrayed();

    void closeWaitingView();

    void clearFilterStudents();

    void openChatFragment(Student student);

    void showWaitingView(String title);

    /**
     * The listener is typed for the list of conversations a creation request returns.
     */
    ConversationService createStudentCoversation(Student student, Response.Listener<List<Conversation>> listener);
}
