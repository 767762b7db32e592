/*
 * Same two-tab pager as VpFragmentAdapter, but pages 0 and 1 are landscape fragment variants and
 * the tab icon stays visible. Titles, icon resources, badges and the page count come unchanged
 * from the parent.
 */
package br.com.quanedor.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import br.com.quanedor.fragment.FeedLandscapeFragment;
import br.com.quanedor.fragment.conversation.ConversationLandscapeFragment;

public class VpFragmentLandscapeAdapter extends VpFragmentAdapter {
    public VpFragmentLandscapeAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fr = null;
        switch (position) {
            case 0:
                fr = FeedLandscapeFragment.newInstance();
                break;
            case 1:
                fr = ConversationLandscapeFragment.newInstance();
                break;
        }
        return fr;
    }

    @Override
    public void applyTabView(int position, Boolean isSelected, TabLayout.Tab tab) {
        // The parent call must come first: it creates the holder stored in the tab's tag and hides
        // the icon, which the next lines show again.
        super.applyTabView(position, isSelected, tab);
        ViewHolder holder = (ViewHolder) tab.getTag();
        holder.mIcon.setVisibility(View.VISIBLE);
    }
}
