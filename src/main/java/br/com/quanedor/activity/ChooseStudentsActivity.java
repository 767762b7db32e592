/*
 * Runs the phone's two-step student chooser inside one fragment container, starting with the class
 * list. Picking a class hands that class to the student list and pushes it over the class list.
 * The done button turns the student list's selected students into a JSON string and returns it
 * with result code 1. Back and closeFragment step back through the fragment back stack.
 */
package br.com.quanedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import br.com.quanedor.R;
import br.com.quanedor.converter.JSONConverter;
import br.com.quanedor.fragment.ClassStudentFragmentList;
import br.com.quanedor.fragment.StudentFragmentList;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;

import org.json.JSONException;

import java.util.List;

/**
 * The phone's student chooser: the classes, then the students of the chosen class (or of all). Done returns
 * the chosen students as RESULT_STUDENTS_SELECTED.
 */
public class ChooseStudentsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Back stack tags for the two steps, one per pushed fragment.
     */
    private static final String TAG_CLASSES = "CLASSES";
    private static final String TAG_STUDENTS = "STUDENTS";

    /**
     * Both fragments are created once in onCreate and reused, so the student list and its
     * selection live as long as the activity.
     */
    private ClassStudentFragmentList mClassFragment;
    private StudentFragmentList mStudentFragment;
    private ImageButton mChooseStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_students);
        configureToolbarBackButton(getString(R.string.actionbar_class_student));
        mChooseStudent = (ImageButton) findViewById(R.id.action_bar_done_student_button);
        mChooseStudent.setOnClickListener(this);
        mClassFragment = ClassStudentFragmentList.newInstance(false);
        mStudentFragment = StudentFragmentList.newInstance();
        // Only the class list is shown at first; the student list is pushed later, from
        // onItemSelected.
        pushFragment(mClassFragment, TAG_CLASSES, R.id.main_activity_fragment_container);
    }

    /**
     * Each step (classes, students, post types) names itself in the toolbar.
     */
    @Override
    public void setActionBarTitle(String title) {
        mActionbarTitle.setText(title);
    }

    /**
     * "Atualizar" loads the classes again, e.g. after they failed to load offline.
     */
    @Override
    public void onRefreshData() {
        mClassFragment.getClassStudentListData();
    }

    @Override
    public void onItemSelected(Object item) {
        // Other selected item types are ignored, so only a class moves the screen forward.
        if (item instanceof ClassStudent) {
            // The class comes from the class fragment's own selection, not from the item argument,
            // so the fragment must have recorded it before calling here.
            mStudentFragment.setClassStudent(mClassFragment.getmClassSelected());
            pushFragment(mStudentFragment, TAG_STUDENTS, R.id.main_activity_fragment_container);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_done_student_button) {
            try {
                Intent data = new Intent();
                // The list is serialized with studentToJSON, so an empty selection still returns
                // an "alunos" key holding an empty array.
                data.putExtra("RESULT_STUDENTS_SELECTED", JSONConverter.studentToJSON(getStudents()).toString());
                // The result code is 1 rather than Activity.RESULT_OK (-1), so the caller must
                // compare against 1 to read the students.
                setResult(1, data);
                finish();
            } catch (JSONException e) {
                showErrorMessage(e);
            }
        }
    }

    /**
     * Back goes from the students to the classes, and from the classes out of the screen.
     */
    @Override
    public void onBackPressed() {
        // With one entry left, popping it would leave the container empty, so the activity
        // finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Goes back one step from the post types (to the students) or from the students (to the classes).
     */
    @Override
    public void closeFragment() {
        getSupportFragmentManager().popBackStackImmediate();
        // Shows the done button again after stepping back.
        mChooseStudent.setVisibility(View.VISIBLE);
    }

    public ImageButton getChooseStudent() {
        return mChooseStudent;
    }

    public ClassStudentFragmentList getClassFragment() {
        return mClassFragment;
    }

    public StudentFragmentList getStudentFragment() {
        return mStudentFragment;
    }

    /**
     * Delegates to the student fragment, so the answer reflects whatever is checked there at the
     * moment of the call.
     */
    public List<Student> getStudents() {
        return mStudentFragment.getSelectedStudents();
    }
}
