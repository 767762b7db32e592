/*
 * Shows a searchable list of students that the user can select, optionally narrowed to one class,
 * and reports each selection change to the host through mActionListener. Once the views exist,
 * onViewCreated loads classes from cache, falling back to the network, and then fetches students
 * for the current class from both cache and network. Every student response goes through
 * setStudentList, then sortStudents and setAdapter. Selection lives in mSelectedStudents, keyed by
 * student id, and is copied onto each Student's selected flag, so a reloaded list comes back with
 * its earlier selections.
 */
package br.com.quanedor.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.StudentAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.services.ClassStudentService;
import br.com.quanedor.services.StudentService;
import br.com.quanedor.services.impl.ClassStudentServiceImpl;
import br.com.quanedor.services.impl.StudentServiceImpl;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.comparators.ComparatorByName;
import br.com.quanedor.utils.comparators.ComparatorOrderStudentByClassId;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentFragmentList extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String FRAG_ID = "FRAGMENT_STUDENT";
    private List<Student> mStudentList = new ArrayList<>();
    private StudentAdapter mStudentAdapter;
    private ListView mListView;
    private Button mRefreshButton;
    private View mLoadingView;
    private View mFooterView;
    private EditText mSearchText;
    /**
     * Student ids to mark selected on the next list load only; setStudentList applies them and
     * then clears the map. The values are never read here.
     */
    private Map<String,String> mStudentFilter;
    /**
     * Selected students keyed by id, so selecting the same student twice keeps one entry.
     * onViewCreated creates it unless the host has already supplied one through
     * setSelectedStudents.
     */
    private Map<String,Student> mSelectedStudents;
    /**
     * Select clicks minus deselect clicks since the last setAdapter, which resets it to zero.
     * onItemClick compares it with the adapter count to drive the all-selected marker.
     */
    private int mSelectedCount;
    /**
     * True when students are loaded for a class with a non-empty id; the adapter then hides its
     * class headers.
     */
    private Boolean classSelected = false;
    private Boolean mShowOnlySelectedStudents;
    private ComparatorByName mComparatorByName = new ComparatorByName();
    private ComparatorOrderStudentByClassId mComparatorByClass = new ComparatorOrderStudentByClassId();
    private boolean mIsComparatorByName;
    private TextView emptyTextView;
    /**
     * Classes keyed by id. sortStudents looks up each student's class here, so the map must be
     * filled before any list is sorted without a class.
     */
    private Map<String,ClassStudent> mClassStudentMap;
    private ClassStudent mClassStudent = null;
    private ImageView mIconClass;
    private ImageView mIconClassSelected;
    private TextView navigationClassSelected;
    private View viewClassSelected;
    private View mSelectAll;
    private boolean allSelected;
    private View mViewClassSelected;


    public List<Student> getStudentList(){
        return mStudentList;
    }

    public void setSelectedStudents(Map<String,Student> selectedStudents){
        mSelectedStudents = selectedStudents;
    }

    public List<Student> getSelectedStudents(){
        // Returns a new list of the map's values in the map's iteration order, or an empty list
        // before the map exists.
        return mSelectedStudents != null ? new ArrayList<>(mSelectedStudents.values()) : new ArrayList<Student>();
    }

    /**
     * Maps each selected student id to that student's class id. The result is empty when nothing
     * is selected or the map is unset.
     */
    public Map<String,String> getIdsSelectedStudents(){
        Map<String,String> ids = new HashMap<>();

        if( mSelectedStudents != null ){
            List<Student> students = getSelectedStudents();
            for(Student s : students){
                ids.put(s.getId(),s.getIdClass());
            }
        }

        return ids;
    }

    /**
     * Needs the views from onCreateView. In selected-only mode the search box and class bar are
     * hidden and a copy of the selection is bound, so sorting that copy leaves mStudentList
     * untouched.
     */
    public void showOnlySelectedStudents(Boolean showOnlySelectedStudents){
        mShowOnlySelectedStudents = showOnlySelectedStudents;
        if( mShowOnlySelectedStudents ){
            mSearchText.setVisibility( View.GONE);
            mViewClassSelected.setVisibility(View.GONE);
            setAdapter(getSelectedStudents());
        } else {
            mSearchText.setVisibility( View.VISIBLE);
            mViewClassSelected.setVisibility(View.VISIBLE);
            setAdapter(mStudentList);
        }
    }

    /**
     * Replaces the shown list with a response from cache or network. Students already in
     * mSelectedStudents get their selected flag back before the old list is cleared, which needs
     * mSelectedStudents to exist, as onViewCreated ensures.
     */
    public void setStudentList(List<Student> response) {
        if (mStudentList != null) {
            for(Student s : response){
                if (mSelectedStudents.containsKey(s.getId())){
                    s.setSelected(true);
                }
            }
            mStudentList.clear();
        }
        mStudentList = response;

        // The list is sorted here and again in setAdapter, both times in place on the same list.
        sortStudents(mStudentList);

        if (mStudentFilter != null && !mStudentFilter.isEmpty()) {
            for (Student s : response) {
                if (mStudentFilter.containsKey(s.getId())) {
                    s.setSelected(true);
                }
            }
        }

        // The filter is used once: it is cleared after its ids are applied, so later loads restore
        // selections only from mSelectedStudents.
        setStudentFilter(null);
        setLoadingVisible(false);
        setAdapter(mStudentList);
    }

    /**
     * The arguments bundle is empty; the class and the selection are set later through the
     * setters.
     */
    public static StudentFragmentList newInstance() {
        StudentFragmentList fragment = new StudentFragmentList();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sorts in place, first by name or by Student's natural order. Without a class, meaning a null
     * class or an empty id, each student gets its ClassStudent from mClassStudentMap and the list
     * is sorted again by class. Collections.sort is stable, so students that the class comparator
     * ranks equal keep the order from the first pass.
     */
    private void sortStudents(List<Student> students){
        if( students != null ){

            if( mIsComparatorByName ){
                Collections.sort(students, mComparatorByName);
            } else {
                Collections.sort(students);
            }

            if( mClassStudent == null || TextUtils.isEmpty(mClassStudent.getId()) ){
                for(Student s : students){
                    // A class id that is not in the map leaves the student's class null.
                    ClassStudent c = mClassStudentMap.get(s.getIdClass());
                    s.setClassStudent(c);
                }
                Collections.sort(students, mComparatorByClass);
            }

        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_student, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mFooterView = inflater.inflate(R.layout.footer_student_list, null, false);
        // The footer row sits after the last student and carries no data, which onItemClick relies
        // on when it skips null items.
        mListView.addFooterView(mFooterView);
        mRefreshButton = (Button) view.findViewById(R.id.refresh_button_student_list);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button only forwards to the host, and onViewCreated hides it.
                mActionListener.onRefreshData();
            }
        });

        mLoadingView = view.findViewById(R.id.student_loading_data);
        emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        mSearchText = (EditText)view.findViewById(R.id.edit_text_search_students);
        mViewClassSelected = view.findViewById(R.id.view_class_selected);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRefreshButton.setVisibility(View.GONE);

        if( mSelectedStudents == null ) {
            mSelectedStudents = new HashMap<>();
        }

        // The cached order flag is inverted: false there means sort by name.
        mIsComparatorByName = !CacheManager.getInstance(getActivity()).getTypeStudentsOrder();
        // The adapter starts empty; the first setStudentList call fills it.
        mStudentAdapter = new StudentAdapter(getActivity(), new ArrayList<Student>());

        setNavigationBar(view);

        configFilterStudents();

        // Starts the asynchronous load of classes and then students; the list stays empty until
        // setStudentList runs.
        retrieveClassesFromCache();
        mListView.setOnItemClickListener(this);

        setTitle(getResources().getString(R.string.actionbar_student));

        mShowOnlySelectedStudents = false;

    }

    /**
     * Only updates the flag; the new order takes effect at the next setStudentList or setAdapter.
     */
    public void refreshSort(){
        mIsComparatorByName = !CacheManager.getInstance(getActivity()).getTypeStudentsOrder();
    }

    private void configFilterStudents(){
        mListView.setTextFilterEnabled(true);

        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Android's Filter runs asynchronously. Its callback shows the empty-state text
                // when no student matches, for example a search whose text matches no names gives
                // a count of 0.
                mStudentAdapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if(count == 0){
                            emptyTextView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTextView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Binds the class bar: tints the class icon, hides the all-selected marker, shows the current
     * class name or an empty label, and sends clicks to onClick.
     */
    private void setNavigationBar(View v){

        if( v != null ) {

            mIconClass = (ImageView) v.findViewById(R.id.icon_class);
            mIconClassSelected = (ImageView) v.findViewById(R.id.icon_class_selected);
            navigationClassSelected = (TextView) v.findViewById(R.id.navclass_selected);
            viewClassSelected = v.findViewById(R.id.view_class_selected);
            mSelectAll = v.findViewById(R.id.select_all_students_rl);

            mIconClass.setImageDrawable(setColorIcon(R.drawable.turma_lista_joaninha, R.color.base_color_app));
            mIconClassSelected.setVisibility(View.GONE);
            navigationClassSelected.setText(mClassStudent != null ? mClassStudent.getName() : "");
            allSelected = false;

            navigationClassSelected.setOnClickListener(this);
            mSelectAll.setOnClickListener(this);
            viewClassSelected.setOnClickListener(this);

        }

    }

    private void setLoadingVisible(boolean type){
        if(type){
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public Map<String,ClassStudent> getClassStudentMap(){
        return mClassStudentMap;
    }

    /**
     * Rebuilds the map from scratch; if two classes share an id, the later one replaces the
     * earlier.
     */
    private void setClassStudentMap(List<ClassStudent> classes){
        if( mClassStudentMap != null ){
            mClassStudentMap.clear();
        } else {
            mClassStudentMap = new HashMap<>();
        }

        for(ClassStudent cs : classes){
            mClassStudentMap.put(cs.getId(),cs);
        }

    }

    /**
     * Fetches classes from the network. On success students are loaded for the current class; on
     * failure the host is told and no students are requested.
     */
    private void retrieveClasses(final ClassStudentService service){
        service.retrieveClassStudent(new Response.Listener<List<ClassStudent>>() {
            @Override
            public void onResponse(List<ClassStudent> response) {
                setClassStudentMap(response);
                retrieveStudents(mClassStudent);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                mActionListener.onErrorRequest(ex);
            }
        }, getUser().getToken());
    }

    /**
     * A null or empty cache result and a cache error both fall through to the network fetch.
     * Students are requested once classes arrive from either source.
     */
    private void retrieveClassesFromCache(){
        final ClassStudentService service = new ClassStudentServiceImpl(getActivity());
        service.retrieveClassStudentFromCache(new Response.Listener<List<ClassStudent>>() {
            @Override
            public void onResponse(List<ClassStudent> response) {
                if( response != null && response.size() != 0 ){
                    setClassStudentMap(response);
                    retrieveStudents(mClassStudent);
                } else {
                    retrieveClasses(service);
                }
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                retrieveClasses(service);
            }
        }, getUser().getToken());
    }

    /**
     * Passing null keeps the previous class state and requests students with an empty class id.
     * Both requests use the same classId, and each success replaces the whole list through
     * setStudentList, so the response that arrives last is what stays shown. Cache failures are
     * ignored and leave the loading view up until the network request ends.
     */
    public void retrieveStudents(ClassStudent classStudent) {

        setLoadingVisible(true);

        String classId = "";
        // classSelected is only updated when a class object is given; without one it stays as it was,
        // no class at first.
        if( classStudent != null ){
            if( TextUtils.isEmpty(classStudent.getId()) ){
                setClassSelected(false);
            } else {
                setClassSelected(true);
            }
            classId = classStudent.getId();
        }

        StudentService service = new StudentServiceImpl(getActivity());
        service.retrieveStudentFromCache(new Response.Listener<List<Student>>() {
            @Override
            public void onResponse(List<Student> response) {
                setStudentList(response);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {

            }
        }, classId );

        // Only the network result counts as a finished load for the host, which receives FRAG_ID.
        service.retrieveStudent(new Response.Listener<List<Student>>() {
            @Override
            public void onResponse(List<Student> response) {
                setStudentList(response);
                mActionListener.onGetDataSucess(FRAG_ID);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                setLoadingVisible(false);
                mActionListener.onErrorRequest(ex);
            }
        }, getUser().getToken(), classId);
    }

    /**
     * Sorts the given list in place and binds it; class headers show only when no class is
     * selected. A null list leaves the current binding unchanged.
     */
    public void setAdapter(List<Student> students) {
        if (students != null) {
            sortStudents(students);
            mStudentAdapter.setStudents(students);
            mListView.setAdapter(mStudentAdapter);
            mStudentAdapter.setShowHeader(!classSelected);
            mStudentAdapter.setClassStudentMap(mClassStudentMap);
            emptyTextView.setVisibility(View.GONE);
            // Click counting starts again for the newly bound list.
            mSelectedCount = 0;
        }
    }

    @Override
    public void onPause() {
        emptyTextView.setVisibility(View.GONE);
        super.onPause();
        // Pending Volley requests tagged "REQUEST_STUDENT" are cancelled when the fragment leaves
        // the foreground.
        VolleyManager.getInstance().cancelAll("REQUEST_STUDENT");
    }

    public void setStudentFilter(Map<String,String> mStudentFilter) {
        this.mStudentFilter = mStudentFilter;
    }

    /**
     * Works on every student the adapter currently reports, updating its flag, the selection map
     * and the host for each one, then redraws once.
     */
    private void setAllSelected(Boolean selected){
        if( mStudentAdapter != null ) {
            for (int i = 0; i < mStudentAdapter.getCount(); i++) {
                Student student = mStudentAdapter.getItem(i);
                student.setSelected(selected);
                if( selected ){
                    mSelectedStudents.put(student.getId(),student);
                } else {
                    mSelectedStudents.remove(student.getId());
                }
                mActionListener.onItemSelected(student);
            }
            mStudentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * String.matches treats id as a regular expression that must cover the whole student id, so
     * "12" selects "12" but not "123". It stops at the first match and returns false when no row
     * matches or the adapter is unset.
     */
    public Boolean setStudentSelected(String id){
        if( mStudentAdapter != null ) {
            for (int i = 0; i < mStudentAdapter.getCount(); i++) {
                Student std = mStudentAdapter.getItem(i);
                if (std.getId().matches(id)) {
                    std.setSelected(true);
                    mSelectedStudents.put(std.getId(), std);
                    mActionListener.onItemSelected(std);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        VolleyManager.getInstance().cancelAll("REQUEST_STUDENT");
        super.onDestroy();
    }

    public void setClassSelected(Boolean classSelected){
        this.classSelected = classSelected;
    }

    public ClassStudent getClassStudent(){
        return mClassStudent;
    }

    public void setClassStudent(ClassStudent classStudent){
        this.mClassStudent = classStudent;
    }

    public List<Student> getmStudentList() {
        return mStudentList;
    }

    public void setmStudentList(List<Student> mStudentList) {
        this.mStudentList = mStudentList;
    }

    @Override
    public Drawable setColorIcon(int id, int color){
        // The colour resource is read as text and parsed by Color.parseColor, so it must hold a
        // form that method accepts, such as "#RRGGBB".
        int iColor = Color.parseColor(getActivity().getString(color));
        return Utils.setColorIcon(getActivity().getResources().getDrawable(id), iColor);
    }

    public void refreshData() {
        if (canRefresh()) {
            mStudentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A redraw needs an adapter with at least one item and a visible fragment.
     */
    private Boolean canRefresh() {
        return mStudentAdapter != null && mStudentAdapter.getCount() > 0 && isVisible();
    }

    /**
     * Looks only at the rows currently on screen and stops at the first student whose id matches.
     */
    public void hideStudentBadge(Student student) {
        if (canRefresh()) {
            int firstPosVisible = mListView.getFirstVisiblePosition();
            int lastPosVisible = mListView.getLastVisiblePosition();
            // The footer row may be visible past the last student; child views count from the first visible row.
            for (int i = firstPosVisible; i <= lastPosVisible && i < mStudentAdapter.getCount(); i++) {
                if (mStudentAdapter.getItem(i).getId().compareTo(student.getId()) == 0) {
                    // With first visible position 10, the student at position 12 is child 2.
                    View v = mListView.getChildAt(i - firstPosVisible);
                    if (v == null) {
                        return;
                    }
                    StudentAdapter.ViewHolder tag = (StudentAdapter.ViewHolder) v.getTag();
                    return;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The footer row yields null here, so clicks on it are ignored.
        Student student = (Student) mListView.getItemAtPosition(position);

        if( student != null ){

            StudentAdapter.ViewHolder holder = (StudentAdapter.ViewHolder) view.getTag();

            // The flag is read before it is flipped below, so an unselected student becomes
            // selected and a selected one is cleared.
            if (!student.isSelected()) {
                holder.imageSelectedStudent.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.color.color_background_selected);
                mSelectedStudents.put(student.getId(), student);
                mSelectedCount++;
            }else {
                holder.imageSelectedStudent.setVisibility(View.GONE);
                view.setBackgroundResource(R.color.white);
                mSelectedStudents.remove(student.getId());
                mSelectedCount--;
            }

            // With 5 students bound and 5 net selections since binding, the all-selected marker
            // appears; any other count hides it.
            setAllStudentsCkbSelected(mSelectedCount == mStudentAdapter.getCount());
            // The flag flips after the row, the map and the counter are updated, so the host
            // receives the student in its new state.
            student.setSelected( student.isSelected() ? false : true );
            mActionListener.onItemSelected(student);
            mStudentAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onClick(View v) {
        // The navigation button and the class label both leave the class view.
        int id = v.getId();

        switch (id) {
            case R.id.navigation_button_class:
                closeFragment();
                break;
            case R.id.navclass_selected:
                closeFragment();
                break;
            case R.id.select_all_students_rl:
                setSelection(v);
                break;

            default:
                break;
        }
    }

    /**
     * Asks the host to close, clears the current class, and deselects every bound student,
     * notifying the host once per student.
     */
    private void closeFragment(){
        mActionListener.closeFragment();
        mClassStudent = null;
        setAllSelected(false);
        allSelected = false;
    }

    private void setAllStudentsCkbSelected(Boolean isAllSelected) {
        allSelected = isAllSelected;
        if( allSelected ){
            mIconClassSelected.setVisibility(View.VISIBLE);
        } else {
            mIconClassSelected.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles between selecting and deselecting every bound student, keeping the marker in step.
     */
    private void setSelection(View v) {
        if (allSelected) {
            setAllSelected(false);
            setAllStudentsCkbSelected(false);
        } else {
            setAllSelected(true);
            setAllStudentsCkbSelected(true);
        }
    }

}
