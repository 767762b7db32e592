/*
 * Shows a searchable list of student classes with an "all" entry at the top, and reports the
 * chosen class to the host through mActionListener. getClassStudentListData asks
 * ClassStudentService for the cached list and then for a fresh one. Each answer goes through
 * setClasStudentList, which sorts it, puts the default entry first, finds the previous selection
 * again by id, rebinds the adapter and hands the list to CollectionPermissions. onPause cancels
 * requests tagged "REQUEST_CLASS_STUDENT" and remembers whether the loading view was still
 * showing, so onResume can load again. mDefaultAll is only built in onViewCreated, so before that
 * the selection getter returns null.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ClassAdapter;
import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.managers.VolleyManager;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.permissions.CollectionPermissions;
import br.com.quanedor.model.permissions.PostPermissions;
import br.com.quanedor.services.ClassStudentService;
import br.com.quanedor.services.impl.ClassStudentServiceImpl;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.comparators.ComparatorById;

import com.android.volley.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Fragment to list Class of Students
public class ClassStudentFragmentList extends BaseFragment {

    /**
     * Passed to onGetDataSucess so the listener can tell which fragment finished loading.
     */
    public static final String FRAG_ID = "FRAGMENT_CLASS";
    /**
     * Argument key read in onViewCreated to set mNotify; a missing key counts as true.
     */
    public static final String SHOULD_NOTIFY = "SHOULD_NOTIFY";

    private ListView mListView;
    private View mFooterView;

    private ClassAdapter mClassAdapter;

    private Button mRefreshButton;

    /**
     * The isAdded check keeps late network or cache callbacks from touching the loading view once
     * the fragment is no longer attached.
     */
    private void setLoadingVisible(boolean type) {

        if(isAdded()){

            if (type) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            else {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the current class list in setClasStudentList and the selected students in
     * setStudentSelectedList; getPostPermissionFinal reads the combined result.
     */
    private CollectionPermissions collectionPermissions = new CollectionPermissions();

    /**
     * Filled only by getClassStudentMap, which adds entries and never removes them.
     */
    private Map<String, ClassStudent> classStudentMap = new HashMap<>();
    private ComparatorById comparatorById = new ComparatorById();


    private List<ClassStudent> mClassStudentList;
    private EditText mSearchText;
    private View mLoadingView;

    private View navigationBar;

    /**
     * While true, the first successful network answer pushes the current selection to the
     * listener, then this is set false so it happens once.
     */
    private Boolean mNotify = true;
    private ClassStudent mDefaultAll;
    private ClassStudent mClassSelected;
    private Boolean mClearSelectedClass = false; //by default, class is not cleared
    /**
     * Set by the refresh button; once true, setClasStudentList no longer hides the loading view,
     * so the network handlers hide it.
     */
    private Boolean isRefresh = false;

    /**
     * Set in onPause when the loading view was visible, meaning a request was in flight and has
     * just been cancelled.
     */
    private boolean mReloadOnResume;

    /**
     * Falls back to mDefaultAll when clearing is requested or nothing was picked. This assigns the
     * field, so while the clear flag is set every call resets the selection.
     */
    public ClassStudent getmClassSelected() {

        if (mustClearSelectedClass() || mClassSelected == null)
            setDefaultClassSelected();

        return mClassSelected;
    }

    /**
     * The notify flag goes into the arguments bundle so it survives the fragment being recreated.
     */
    public static ClassStudentFragmentList newInstance(Boolean notify) {
        ClassStudentFragmentList fragment = new ClassStudentFragmentList();

        //adiciona variáveis ao bundle dessa intent
        Bundle args = new Bundle();
        args.putBoolean(ClassStudentFragmentList.SHOULD_NOTIFY, notify);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Selects the "all" entry; this stays null until onViewCreated has built it.
     */
    public void setDefaultClassSelected() {
        mClassSelected = mDefaultAll;
    }

    @Override
    public void onPause() {
        super.onPause();

        //Cancel all requests with the tag "REQUEST_CLASS_STUDENT".
        VolleyManager.getInstance().cancelAll("REQUEST_CLASS_STUDENT");
        // A visible loading view means the network answer had not arrived before the cancel above,
        // so onResume must request it again.
        mReloadOnResume = mLoadingView.getVisibility() == View.VISIBLE;

    }

    /**
     * A load that onPause cancelled before it answered is asked for again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getClassStudentListData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_class_student, container, false);

        // The footer is inflated without a parent and added before any adapter is set, because
        // older ListView versions only accept a footer added before setAdapter.
        mFooterView = inflater.inflate(R.layout.footer_student_list, null, false);

        //portrayed
        navigationBar = rootView.findViewById(R.id.portrayed_navigation_bar_class_student);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.addFooterView(mFooterView);

        mLoadingView = rootView.findViewById(R.id.class_loading_data);

        mSearchText = (EditText) rootView.findViewById(R.id.edit_text_search_class_students);

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Synthetic entry with an empty id and the localized "all" label. It is both the first row
        // of the list and the fallback selection.
        mDefaultAll = new ClassStudent("", getActivity().getString(R.string.class_all), "", null);

        if (Utils.isTablet(getActivity()))
            navigationBar.setVisibility(View.GONE);

        // With no arguments mNotify keeps its default of true.
        if (getArguments() != null)
            mNotify = getArguments().getBoolean(ClassStudentFragmentList.SHOULD_NOTIFY, true);

        mRefreshButton = (Button) view.findViewById(R.id.refresh_button_student_list);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before asking the host to refresh, so a cached answer arriving first does
                // not hide the loading view early.
                isRefresh = true;
                mActionListener.onRefreshData();
            }
        });

        getClassStudentListData();

        setLoadingVisible(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int id, long arg3) {

                // The footer row has no data item, so a tap on it yields null and is ignored.
                ClassStudent mClass = (ClassStudent) mListView.getItemAtPosition(id);

                if (mClass != null) {
                    mClassSelected = mClass;
                    mActionListener.onItemSelected(mClass);
                }

            }
        });

        setLoadingVisible(true);
        getClassStudentListData();
        setTitle(getResources().getString(R.string.actionbar_class_student));
        configFilterClassStudents();






    }

    private void configFilterClassStudents() {
        // Typing is handled by the TextWatcher below, which filters the adapter directly.
        mListView.setTextFilterEnabled(true);

        mSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists after the first list arrives, so text typed before that
                // is not applied.
                if (mClassAdapter != null) {
                    mClassAdapter.getFilter().filter(s,
                            new Filter.FilterListener() {

                                @Override
                                public void onFilterComplete(int count) {
                                }
                            });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reuses one adapter and replaces its data, so the filter wiring keeps working across reloads.
     */
    private void setAdapter() {

        if (isAdded() && mClassStudentList != null) {

            if (mClassAdapter == null) {
                mClassAdapter = new ClassAdapter(getActivity(),
                        mClassStudentList);
            } else
                mClassAdapter.setClassStudents(mClassStudentList);


            //Load info in ListView
            
            mListView.setAdapter(mClassAdapter);
        }
    }

    /**
     * Looks up the previous selection by id in the newly loaded list and keeps the new object, so
     * the selection carries the latest data. If the id is gone, or nothing was selected, the
     * selection becomes mDefaultAll. Example: selected id "7"; the new list holds "7", so its
     * fresh object replaces the old one.
     */
    private void updateClassSelected() {

        if (mClassSelected != null) {
            ClassStudent classChangedFromAPI = null;

            for (ClassStudent studentClass : mClassStudentList) {
                if (mClassSelected.getId().matches(studentClass.getId())) {
                    classChangedFromAPI = studentClass;
                    break;
                }
            }

            if (classChangedFromAPI != null) {
                mClassSelected = classChangedFromAPI;
            } else
                mClassSelected = mDefaultAll;
        } else
            mClassSelected = mDefaultAll;
    }

    /**
     * Starts two loads on one service: a cache read that draws the list quickly, then a network
     * read that sets the final state.
     */
    public void getClassStudentListData() {

        setLoadingVisible(true);
        ClassStudentService service = new ClassStudentServiceImpl(getActivity());
        // Cache failures are ignored; the network call below reports errors.
        service.retrieveClassStudentFromCache(new Response.Listener<List<ClassStudent>>() {
            @Override
            public void onResponse(List<ClassStudent> response) {
                setClasStudentList(response);
            }
        },new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
            }
        }, getUser().getToken());

        service.retrieveClassStudent(new Response.Listener<List<ClassStudent>>() {
            @Override
            public void onResponse(List<ClassStudent> response) {

                setClasStudentList(response);

                // Only the first network success after creation notifies the listener; later
                // refreshes just update the list.
                if (mNotify) {
                    mActionListener.onItemSelected(mClassSelected);
                    mNotify = false;
                }

                mActionListener.onGetDataSucess(ClassStudentFragmentList.FRAG_ID);
                setLoadingVisible(false);
            }
        }, new ResponseError() {
            @Override
            public void onExceptionResponse(Exception ex) {
                // Errors are still reported, but if the cache already filled the list the host is
                // also told that loading succeeded, so it can go on with cached classes.
                setLoadingVisible(false);
                mActionListener.onErrorRequest(ex);
                if (getmClassStudentList() != null && !getmClassStudentList().isEmpty())
                    mActionListener.onGetDataSucess(ClassStudentFragmentList.FRAG_ID); //load data from cache
            }
        }, getUser().getToken());

    }


    /**
     * Empties the old list object before taking the new one, and changes the given list in place:
     * it is sorted by ClassStudent's natural order and mDefaultAll is inserted at index 0, so the
     * caller's list gets the extra row. A null response leaves the old list empty and the adapter
     * unchanged.
     */
    public void setClasStudentList(List<ClassStudent> response) {
        if (mClassStudentList != null)
            mClassStudentList.clear();

        if (response != null) {

            mClassStudentList = response;
            Collections.sort(mClassStudentList);
            mClassStudentList.add(0, mDefaultAll);
            // Runs after the default row is inserted, so a selection whose id is gone falls back
            // to an entry that is actually in the list.
            updateClassSelected();

            if (!isRefresh)
                setLoadingVisible(false);

            setAdapter();
            collectionPermissions.setClassStudentList(mClassStudentList);

        }
    }

    public List<ClassStudent> getmClassStudentList() {
        return mClassStudentList;
    }

    public void setmClassStudentList(List<ClassStudent> mClassStudentList) {
        this.mClassStudentList = mClassStudentList;
    }


    public void setStudentSelectedList(List<Student> studentList) {
        collectionPermissions.setStudentSelectedList(studentList);
    }

    public PostPermissions getPostPermissionFinal() {
        return collectionPermissions.getFinalPostPermission();
    }

    /**
     * Adds every class in the current list, "all" entry included, keyed by id. The map is not
     * cleared first, so classes from earlier lists stay in it, and an id seen again is replaced by
     * the newer object. Requires the list to be loaded.
     */
    public Map<String, ClassStudent> getClassStudentMap() {

        //Para cada classe que está na lista de retorno do servidor...
        for (ClassStudent cs : mClassStudentList) {
            //Utiliza-se a própria classe como um segundo parâmetro para a busca.
            classStudentMap.put(cs.getId(), cs);
        }

        return classStudentMap;
    }


    public void setClassStudentMap(Map<String, ClassStudent> classStudentMap) {
        this.classStudentMap = classStudentMap;
    }

    /**
     * Read by getmClassSelected; while true, each read resets the selection to the "all" entry.
     */
    public Boolean mustClearSelectedClass() {
        return mClearSelectedClass;
    }

    public void setClearSelectedClass(Boolean mClearSelectedClass) {
        this.mClearSelectedClass = mClearSelectedClass;
    }
}
