/*
 * Shows two choices for starting a conversation, one for students and one for users, and keeps
 * each one visible only when the cached permissions allow it. Views are bound and click listeners
 * set before the permission lookup, whose callback toggles their visibility. A tap hands a fixed
 * mode number to the conversation action listener from the base fragment, which opens the next
 * step.
 */
package br.com.quanedor.fragment.conversation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.model.permissions.Permission;
import br.com.quanedor.services.PermissionService;
import br.com.quanedor.services.impl.PermissionServiceImpl;

import com.android.volley.Response;

public class CreateConversationFragment extends ConversationBaseFragment implements View.OnClickListener {

    private View mSelectConversationStudent;
    private View mSelectConversationUser;

    /**
     * Arguments are an empty bundle, so getArguments() is non-null but holds no keys.
     */
    public static CreateConversationFragment newInstance() {
        CreateConversationFragment fragment = new CreateConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_create_conversation, container, false);

        mSelectConversationStudent = root.findViewById(R.id.create_conversation_fragment_select_student);
        mSelectConversationUser = root.findViewById(R.id.create_conversation_fragment_select_user);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        TextView t1 = (TextView) root.findViewById(R.id.create_conversation_text1);
        TextView t2 = (TextView) root.findViewById(R.id.create_conversation_text2);
        t1.setTypeface(tf);
        t2.setTypeface(tf);

        mSelectConversationStudent.setOnClickListener(this);
        mSelectConversationUser.setOnClickListener(this);
        // Runs after both option fields are assigned, since the permission callback reads them.
        retrievePermissions();
        return root;
    }

    /**
     * Reads the Permission from the service's cache and sets each option's visibility from its own
     * flag. Both branches set visibility explicitly, so a repeated lookup can show an option again
     * after hiding it.
     */
    private void retrievePermissions() {
        PermissionService permissionService = new PermissionServiceImpl(getActivity());
        permissionService.retrivePermissionFromCache(new Response.Listener<Permission>() {
            @Override
            public void onResponse(Permission response) {

                if(!response.getCanCreateStudentChat()){
                    mSelectConversationStudent.setVisibility(View.GONE);
                } else {
                    mSelectConversationStudent.setVisibility(View.VISIBLE);
                }

                if(!response.getCanCreateUserChat()){
                    mSelectConversationUser.setVisibility(View.GONE);
                } else {
                    mSelectConversationUser.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Only the two option views register this listener; any other id falls through the switch
        // with no action.
        switch (view.getId()){

            case R.id.create_conversation_fragment_select_student:
                mConversationActionListener.openAddConversation(3);
                break;
            case R.id.create_conversation_fragment_select_user:
                mConversationActionListener.openAddConversation(0);
                break;

        }
    }
}
