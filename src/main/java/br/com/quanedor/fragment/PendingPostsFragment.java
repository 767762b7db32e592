/*
 * Shows a list of pending news posts in a ListView backed by one lazily created
 * PendingPostAdapter. Callers append posts through addPendingPost, which feeds that same adapter.
 */
package br.com.quanedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.quanedor.R;
import br.com.quanedor.adapter.PendingPostAdapter;
import br.com.quanedor.model.post.NewsPost;

import java.util.ArrayList;

public class PendingPostsFragment extends BaseFragment {

    public static String FRAG_ID = "PENDING_POST";
    private ListView mListView;
    private PendingPostAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_pending_post_list, container, false);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(getAdapter());
        return view;
    }

    /**
     * Creates the adapter on the first call with an empty list and returns the same instance
     * afterwards, so posts added before or after the view is rebuilt stay in one list.
     */
    public PendingPostAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new PendingPostAdapter(getActivity(), new ArrayList<NewsPost>());
        }
        return mAdapter;
    }

    /**
     * Needs the adapter to exist already, made by getAdapter, which onCreateView calls; until then
     * mAdapter is null here.
     */
    public void addPendingPost(NewsPost newsPost) {
        mAdapter.add(newsPost);
    }
}
