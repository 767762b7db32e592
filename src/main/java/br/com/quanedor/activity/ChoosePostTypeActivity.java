/*
 * Lets the user pick an action type for the students chosen in the inherited student-selection
 * screen. The done button hides itself and pushes an ActionFragmentList, and
 * getPostActivitiesWithFragments supplies the actions permitted for the current selection. Picking
 * an action either opens a chat with the first selected student or starts PostActivity with the
 * selection, the full list and the permissions. A result code of 1 with data from PostActivity is
 * passed back to this screen's caller, and the screen finishes.
 */
package br.com.quanedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import br.com.quanedor.R;
import br.com.quanedor.activity.conversation.ChatMessagesActivity;
import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.fragment.ActionFragmentList;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.conversation.Conversation;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;

public class ChoosePostTypeActivity extends ChooseStudentsActivity {

    /**
     * Created on first use and then reused, so repeated done taps push the same instance, which
     * pushFragment skips once it is added.
     */
    private ActionFragmentList mActionFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the choose-student button's image with the icone_topo_check drawable.
        getChooseStudent().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icone_topo_check));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back_home_button:
                onBackPressed();
                break;
            case R.id.action_bar_done_student_button:
                showPostActivityFragment();
                break;
        }
    }
    private void showPostActivityFragment() {
        // Hidden while the action list is shown, and nothing in this class makes it visible again.
        getChooseStudent().setVisibility(View.GONE);

        if (mActionFragmentList == null) {
            mActionFragmentList = new ActionFragmentList();
        }
        pushFragment(mActionFragmentList, "PostActivity", R.id.main_activity_fragment_container);
    }

    @Override
    public List<ActionType> getPostActivitiesWithFragments() {
        // The current selection is handed to the class fragment before its final permissions are
        // read.
        getClassFragment().setStudentSelectedList(getStudents());
        return getClassFragment().getPostPermissionFinal().getActivitiesWithPermission();
    }

    /**
     * Recebe a seleção de uma atividade onde passa o id e a visualização e cria uma intent para navegar para a activity de configuração da atividade escolhida
     * @param activity
     */
    @Override
    public void onActivitySelected(ActionType activity) {
        // The chat opens with the first selected student instead of PostActivity, so at least
        // one student must be selected. Only the first returned conversation is opened, and
        // conversion failures are shown as an error.
        if(activity.getId()==ActionType.ACT_ID_CHAT)
        {
            createStudentCoversation(getStudents().get(0), new Response.Listener<List<Conversation>>() {
                @Override
                public void onResponse(List<Conversation> response) {
                    try {
                        Intent i = new Intent(ChoosePostTypeActivity.this, ChatMessagesActivity.class);
                        i.putExtra("CONVERSATION", ConversationConverter.conversationToJSON(response.get(0)).toString());
                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorMessage(e);
                    }
                }
            });
        }
        else
        {
            try {
                Intent intent = new Intent(this, PostActivity.class);
                // The extras carry the action id, the selected and full student lists as JSON
                // strings, and the permissions object, and request code 3 matches onActivityResult
                // below. A JSON failure is only printed, and PostActivity is not started.
                intent.putExtra("ID_TYPE_ACTIVITY", activity.getId());
                intent.putExtra("SELECTED_STUDENTS", JSONConverter.studentToJSON(getStudents()).toString());
                intent.putExtra("STUDENTS", JSONConverter.studentToJSON(getStudentFragment().getStudentList()).toString());
                getClassFragment().setStudentSelectedList(getStudents());
                intent.putExtra("PERMISSIONS", getClassFragment().getPostPermissionFinal());
                startActivityForResult(intent, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data for request 3 is forwarded: the same intent becomes this
        // screen's result with code 1 and the screen finishes, while any other result leaves it
        // open.
        if (data != null && resultCode == 1) {
            switch (requestCode) {
                case 3:
                    setResult(1, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
