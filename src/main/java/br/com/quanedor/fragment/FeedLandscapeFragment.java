/*
 * Landscape screen made of child fragments: the left container shows the class list or the student
 * list, the main container shows the timeline or a post form, and a posts tab shows the activities
 * that may be posted. State passes between them through this class: the selected class goes from
 * the class fragment to the student fragment, and the selected students decide which activities
 * are shown. onCreateView opens the class list and the timeline; the host then calls the open,
 * show and close methods as the user moves between them.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.quanedor.R;
import br.com.quanedor.model.ActionType;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.permissions.CollectionPermissions;
import br.com.quanedor.model.permissions.PostPermissions;
import br.com.quanedor.model.post.NewsPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Landscape fragment
public class FeedLandscapeFragment extends BaseFragment {

    // initial fragment
	private ClassStudentFragmentList mClassStudentFragment;
	private StudentFragmentList mStudentFragment;
	// timeline and posts fragment
	private TimelineFragment mTimeFragment;
	/**
	 * Created on the first showPostsTab call that has students selected, then reused with fresh
	 * data.
	 */
	private PostActivityFragment mPostActivityFragment;
	
	private View mShadowFeed;
	private View mPostTab;
	
	/**
	 * Gives the fragment an empty arguments bundle.
	 */
	public static FeedLandscapeFragment newInstance() {
		FeedLandscapeFragment fragment = new FeedLandscapeFragment();

        //adiciona variáveis ao bundle dessa intent
        Bundle args = new Bundle();
        fragment.setArguments(args);
		
		return fragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.fragment_container_landscape,
				container, false);

		mPostTab = root.findViewById(R.id.post_choose_fragment_container);// tab
		// The posts tab stays hidden until students are selected.
		mPostTab.setVisibility(View.GONE);
		mShadowFeed = root.findViewById(R.id.left_fragment_container_shadow);
		mShadowFeed.setVisibility(View.VISIBLE);

		// The student fragment is created at once, though not shown, because showPostsTab and the
		// student getters use it.
		createStudentFragment();
		openClassStudentFragment();
		openTimeline();

		return root;
    }

	/**
	 * Creates the class fragment once and reuses it. Its notify flag is false here, so it does not
	 * push its first selection to the listener.
	 */
	private void createClassStudentFragment() {
		if (mClassStudentFragment == null) {
			mClassStudentFragment = ClassStudentFragmentList
					.newInstance(false);
		}
	}

	private void createStudentFragment() {
		if (mStudentFragment == null) {
			mStudentFragment = StudentFragmentList.newInstance();
		}
	}

	public void openClassStudentFragment() {
		createClassStudentFragment();
		//Treeview initial
		//R.id.left_fragment_container: left container
		openFragment(R.id.left_fragment_container, mClassStudentFragment);
	}

	/**
	 * Before opening the student list, its current selection is rebuilt as a map keyed by student
	 * id, and the class chosen in the class fragment is handed over. getmClassSelected may reset
	 * that class to "all".
	 */
	public void openStudentFragment() {

		createStudentFragment();
		//pega todos os alunos selecionados
		List<Student> students = mStudentFragment.getSelectedStudents();
		
		//se a lista de alunos não estiver vazia
		if(students != null && students.size() > 0 ){
			Map<String, Student> map = new HashMap<>();
			for (Student s : students)
				map.put(s.getId(), s);
			
			//define a lista de alunos selecionados
			mStudentFragment.setSelectedStudents(map);
		}
		//define a classe selecionada
		mStudentFragment.setClassStudent(mClassStudentFragment
				.getmClassSelected());
		
		// Select Student
		openFragment(R.id.left_fragment_container, mStudentFragment);

	}

	/**
	 * replace removes whatever the container showed before; commit does not run the change at
	 * once.
	 */
	private void openFragment(int container, Fragment frag) {
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(container, frag).commit();
	}

	/**
	 * With no students selected the tab is hidden. Otherwise the activity fragment is opened the
	 * first time and only given new data after that.
	 */
	public void showPostsTab() {
		
		if(mStudentFragment.getSelectedStudents().size() == 0)
			hidePostsTab();
		else {
			mPostTab.setVisibility(View.VISIBLE);
			
			if(mPostActivityFragment == null){
				mPostActivityFragment = new PostActivityFragment();
				mPostActivityFragment.setActivities(getPostActivitiesActionBar());
				openFragment(R.id.post_choose_fragment_container, mPostActivityFragment); 
			}
			else{
				mPostActivityFragment.reloadData(getPostActivitiesActionBar());
			}
		}
		
	}

	public void hidePostsTab() {
		mPostTab.setVisibility(View.GONE);

		
	}

	/**
	 * Builds a new CollectionPermissions from the student fragment's class map and selected
	 * students, so it does not touch the class fragment's own permissions. With no map the result
	 * is an empty list.
	 */
	public List<ActionType> getPostActivitiesActionBar() {
		CollectionPermissions collectionPermissions = new CollectionPermissions();

		Map<String, ClassStudent> map = mStudentFragment.getClassStudentMap();

    //caso seja nulo, cria uma lista vazia
		List<ActionType> actionBarList;

		if (map == null) {
			actionBarList = new ArrayList<>();
        //se não, trabalha com a lista vinda da api
		} else {
			collectionPermissions.setClassStudentList(new ArrayList<>(map
					.values()));
			collectionPermissions.setStudentSelectedList(mStudentFragment.getSelectedStudents());
			actionBarList = collectionPermissions.getFinalPostPermission()
					.getActivitiesWithPermissionActionBar();
		}

        //retorna a lista de actions satisfatorias
		return actionBarList;
	}

	public List<Student> getStudents() {
		//chama a lista de alunos no fragment de alunos
		return mStudentFragment.getStudentList();
	}

	public List<Student> getSelectedStudents() {
		//chama a lista de alunos selecionados
		return mStudentFragment.getSelectedStudents();
	}

	/**
	 * Unlike the method above, this updates and reads the permissions object kept by the class
	 * fragment.
	 */
	public PostPermissions getPermission() {

		mClassStudentFragment.setStudentSelectedList(getSelectedStudents());
		return mClassStudentFragment.getPostPermissionFinal();
	}

	/**
	 * The student list is limited to the selected students while the post form replaces the
	 * timeline, and the activity picked in the tab is cleared.
	 */
	public void openPostFragment(Fragment postFragment) {
		mStudentFragment.showOnlySelectedStudents(true);
		openFragment(R.id.main_fragment_container, postFragment);
		
		clearPostsSelection();
	}

	public void clearPostsSelection() {
		if (mPostActivityFragment != null)
			mPostActivityFragment.setUnSelection();
	}

	
	

	public void openTimeline() {
		if (mTimeFragment == null)
			mTimeFragment = new TimelineFragment();
		
		openFragment(R.id.main_fragment_container, mTimeFragment);
	}

	/**
	 * Undoes openPostFragment: the timeline comes back, the tab is hidden and the full student
	 * list is shown again.
	 */
	public void closePostFragment() {
		openTimeline();
		hidePostsTab();
		mStudentFragment.showOnlySelectedStudents(false);
	}

	public void onStudentChanged() {
		mTimeFragment.showFilterMessage();
	}

	public void onStudentClassSelectedChanged() {
		mTimeFragment.showFilterMessage();
		
	}

	/**
	 * Gives an empty map, rather than null, when the student fragment does not exist.
	 */
	public Map<String, String> requestSelectedStudents() {

		if(mStudentFragment ==null)
			return new HashMap<>();
		else
			return mStudentFragment.getIdsSelectedStudents();
	}

	public ClassStudent requestSelectedClassStudents(){

		if(mStudentFragment == null)
			return null;
		else
			return mStudentFragment.getClassStudent();
	}


	/**
	 * For an asynchronous send, the new post is handed straight to the timeline, and any exception
	 * is only printed. Otherwise the timeline is given its current request again so it reloads
	 * from the server.
	 */
	public void onAfterSendSucessPost(NewsPost newsPost, Boolean shouldSendAsynchronous) {
		if (shouldSendAsynchronous) {
			try {
				mTimeFragment.setPost(newsPost);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mTimeFragment.setTimelineRequest(mTimeFragment.getTimelineRequest());
		}
	}
}
