/*
 * Shows the post action types supplied by the hosting activity in a list and reports the one the
 * user taps back through mActionListener. The two navigation buttons close fragments through the
 * same listener. Because mActionListener is read directly in onCreateView, BaseFragment.onAttach
 * must already have set it, which the fragment lifecycle ensures.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.ActivitiesAdapter;
import br.com.quanedor.model.ActionType;

import java.util.List;

/**
 * ActionFragmentList class lists the action types available for a post
 * and lets the user pick one of them.
 * */
public class ActionFragmentList extends BaseFragment {

    public static final String FRAG_ID = "FRAGMENT_ACTIVITIES";

    private ListView mListView;

    private List<ActionType> activities;

    private ActivitiesAdapter adapter;

    private Button navigationBarButtonStudent;
    private Button navigationBarButtonClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout must hold a ListView with android.R.id.list and the two navigation
        // buttons, or the casts and setOnClickListener calls fail.
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_activities_list, container, false);

        mListView = ((ListView) view.findViewById(android.R.id.list));

        navigationBarButtonClass = (Button) view.findViewById(R.id.navigation_button_class);

        navigationBarButtonClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeFragment runs twice here, once more than the student button's handler runs
                // it.
                mActionListener.closeFragment();
                mActionListener.closeFragment();
            }
        });

        navigationBarButtonStudent = (Button) view.findViewById(R.id.navigation_button_student);

        navigationBarButtonStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionListener.closeFragment();
            }

        });

        // Fill the list with the post action types and notify the listener when one is selected
        adapter = new ActivitiesAdapter(getActivity(), mActionListener.getPostActivitiesWithFragments());

        // The adapter's items come from getPostActivitiesWithFragments on the listener; the click
        // handler reads them back as ActionType.
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the tapped item through the ListView and skips the callback when the item
                // is null.
                ActionType actionType = (ActionType) mListView.getItemAtPosition(position);
                if (actionType != null) {
                    mActionListener.onActivitySelected(actionType);
                }

            }
        });

        // set the fragment title
        setTitle(getResources().getString(R.string.actionbar_post_type));

        // The title is stored before returning and is pushed to the action bar later, in
        // BaseFragment.onResume.
        return view;

    }

}
