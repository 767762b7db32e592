/*
 * Shows a post-composition dialog fragment, chosen by an action type id, with student lists and
 * permissions read from the launch intent's extras. The composed post goes back to the caller as
 * JSON. onCreate decodes the extras, builds the fragment with getPostToShow and sets a toolbar
 * back button titled with the action's name. sendPost returns result code 1 with "RESULT_POST" and
 * finishes, while onCloseDialog finishes without a result.
 */
package br.com.quanedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.quanedor.R;
import br.com.quanedor.converter.NewsPostConverter;
import br.com.quanedor.dao.StudentDAO;
import br.com.quanedor.fragment.BasePostDialog;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.permissions.PostPermissions;
import br.com.quanedor.model.post.NewsPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends BaseActivity {

    public static final String SELECTED_STUDENTS = "SELECTED_STUDENTS";
    public static final String ID_TYPE_ACTIVITY = "ID_TYPE_ACTIVITY";
    public static final String STUDENTS = "STUDENTS";
    public static final String PERMISSIONS = "PERMISSIONS";

    private BasePostDialog mBasePostDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_activity);

        // Without extras, no fragment is opened and the screen stays empty.
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            // A missing type id becomes -1 before being looked up with ActionType.getTypeActivity.
            int id = b.getInt(ID_TYPE_ACTIVITY, -1);
            ActionType actionType = ActionType.getTypeActivity(id);

            List<Student> selectedStudents = retrieveStudents(b.getString(SELECTED_STUDENTS, null));
            List<Student> students = retrieveStudents(b.getString(STUDENTS, null));
            // This is null when the PERMISSIONS extra is absent.
            PostPermissions permission = (PostPermissions) b.getSerializable(PERMISSIONS);
            mBasePostDialog = (BasePostDialog) getPostToShow(actionType, students,
                    selectedStudents, permission);

            openFragment(mBasePostDialog, R.id.main_activity_fragment_container);
            configureToolbarBackButton(getResources().getString(actionType.getNameRes()));
        }
    }

    /**
     * Returns an empty list, not an error, for null, empty or malformed JSON, so both student
     * arguments are handled the same way.
     */
    private List<Student> retrieveStudents(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                return StudentDAO.parseStudentsWithoutValidation(new JSONObject(data));
            } catch (JSONException e) {}
        }

        return new ArrayList<>();
    }

    @Override
    public void onCloseDialog(ActionType action) {
        finish();
    }

    @Override
    public void sendPost(NewsPost newsPost) {
        Intent intent = new Intent();

        try {
            intent.putExtra("RESULT_POST", NewsPostConverter.newsPostToJson(newsPost, true).toString());
            // Result code 1 is the code MainActivityPortrayed.onActivityResult requires. If
            // serializing the post fails, the error is logged, no result is set and the screen
            // stays open.
            setResult(1, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
