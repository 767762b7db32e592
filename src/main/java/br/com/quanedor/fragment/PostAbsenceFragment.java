/*
 * Dialog for posting an absence: it shows the chosen students as absent and the rest as present,
 * lets the user pick a schedule, and fills the shared mNewsPost on confirm. setStudents copies
 * both student lists and strips the chosen ones from the full list. onCreateView builds the two
 * name lists from those copies, so setStudents must run before the view is created. Schedules
 * arrive from a cache lookup keyed by the post's token and fill the spinner in sorted order.
 * Confirming writes the action type, schedule, students and class id into mNewsPost before the
 * confirm dialog opens.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ScheduleAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.Schedule;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.post.AbsencePost;
import br.com.quanedor.services.ScheduleService;
import br.com.quanedor.services.impl.ScheduleServiceImpl;
import br.com.quanedor.utils.Utils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostAbsenceFragment extends BasePostDialog{

    private Spinner mSpinnerSchedule;
    private Button mButtonAccept;
    private Button mButtonDismiss;
    private List<Student> mSelectedStudents;
    private List<Student> mAllStudents;
    private ListView mListStudentsAbsence;
    private ListView mListStudentsPresence;
    private ImageView mIconAbsence;

    /**
     * Copies both lists, so the caller's lists are never modified here. For each chosen student it
     * then removes from the full list the first student whose id matches. Ids are compared with
     * String.matches, so the chosen id is applied as a regular expression to the whole id.
     */
    public void setStudents(List<Student> selectedStudents, List<Student> allStudents) {
        mSelectedStudents = new ArrayList<>();
        for (Student student : selectedStudents) {
            mSelectedStudents.add(student);
        }

        mAllStudents = new ArrayList<>();
        for (Student student : allStudents) {
            mAllStudents.add(student);
        }

        for (Student selectedStudent : mSelectedStudents) {
            for (Student student : mAllStudents) {
                if (student.getId().matches(selectedStudent.getId())) {
                    // Breaking right after remove leaves the for-each loop before its iterator is
                    // used again, which keeps the removal from throwing
                    // ConcurrentModificationException.
                    mAllStudents.remove(student);
                    break;
                }
            }
        }

        // When the dialog is on screen, the adapters are rebuilt now; otherwise onCreateView
        // builds them later from these lists.
        if (isVisible()) {
            setSelectedStudentsAdapter();
            setUnSelectedStudentsAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView;

        if (Utils.isTablet(getActivity())) {
            rootView = inflater.inflate(R.layout.post_fragment_absence, container, false);
            mIconAbsence = (ImageView) rootView.findViewById(R.id.absence_icon_post);
            mIconAbsence.setImageDrawable(setColorIcon(R.drawable.icone_lista_chamada_ausente, R
                    .color.base_color));
        } else {
            rootView = inflater.inflate(R.layout.post_fragment_absence_portrait, container, false);
        }

        mSpinnerSchedule = (Spinner) rootView.findViewById(R.id.spinner_type_select_schedule);
        mListStudentsAbsence = (ListView) rootView.findViewById(R.id.list_view_students_absence);
        setSelectedStudentsAdapter();

        mListStudentsPresence = (ListView) rootView.findViewById(R.id.list_view_students_presence);
        setUnSelectedStudentsAdapter();

        mButtonAccept = (Button) rootView.findViewById(R.id.button_confirm);
        mButtonDismiss = (Button) rootView.findViewById(R.id.button_cancel);

        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNewsPostData();
                showConfirmDialog(null);
            }
        });

        mButtonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDismissDialog();
            }
        });

        getScheduleFromCache();

        return rootView;
    }

    /**
     * Builds a fresh adapter of names for the absent list. It reads mSelectedStudents directly, so
     * setStudents must already have run.
     */
    public void setSelectedStudentsAdapter() {
        ArrayList<String> listNames = new ArrayList<>();
        for (Student student : mSelectedStudents) {
            listNames.add(student.getName());
        }
        ArrayAdapter<String> studentAdapter = new ArrayAdapter<>(getActivity(), android
                .R.layout.simple_list_item_1, listNames);
        mListStudentsAbsence.setAdapter(studentAdapter);
    }

    public void setUnSelectedStudentsAdapter() {
        ArrayList<String> unselectedStudents = new ArrayList<>();
        for(Student student : mAllStudents) {
            // This check uses Student.equals and is applied on top of the id-based removal in
            // setStudents.
            if (!mSelectedStudents.contains(student)) {
                unselectedStudents.add(student.getName());
            }
        }

        ArrayAdapter<String> studentAdapter = new ArrayAdapter<>(getActivity(), android
                .R.layout.simple_list_item_1, unselectedStudents);
        mListStudentsPresence.setAdapter(studentAdapter);
    }

    private void setNewsPostData() {
        mNewsPost.setIdActionType(ActionType.ACT_ID_AUSENCIA);
        AbsencePost absencePost = new AbsencePost();
        // The spinner's current item is null while the cached schedules have not arrived.
        absencePost.setSchudule((Schedule) mSpinnerSchedule.getSelectedItem());
        mNewsPost.setAbsencePost(absencePost);
        mNewsPost.setStudentList(mSelectedStudents);
        // The class id is taken from the first chosen student only; with none chosen, the absence
        // carries no class id.
        if (mSelectedStudents != null && mSelectedStudents.size() > 0) {
            mNewsPost.getAbsencePost().setIdClass(mSelectedStudents.get(0).getIdClass());
        }
    }

    protected void setSpinnerSchedule(List<Schedule> schedules) {
        // Sorts the given list in place by Schedule's natural order before handing it to the
        // spinner adapter.
        Collections.sort(schedules);
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(getActivity(), schedules);
        mSpinnerSchedule.setAdapter(scheduleAdapter);
    }

    /**
     * Uses the post's token, so mNewsPost must be set before onCreateView calls this. The listener
     * fills the spinner, and an exception leaves the spinner unchanged.
     */
    private void getScheduleFromCache() {
        ScheduleService scheduleService = new ScheduleServiceImpl(getActivity());
        scheduleService.retrieveScheduleFromCache(new Response.Listener<List<Schedule>>() {
            @Override
            public void onResponse(List<Schedule> response) {
                setSpinnerSchedule(response);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {

            }
        }, mNewsPost.getToken());

    }
}
