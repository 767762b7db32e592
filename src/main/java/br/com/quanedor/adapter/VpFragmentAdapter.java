/*
 * Supplies two pages to a ViewPager, a timeline fragment and a conversations fragment, and builds
 * custom TabLayout tab views with a title, an icon and a badge. applyTabView inflates a tab's view
 * once and caches a ViewHolder in the tab's tag; later calls and setBadge reuse that holder.
 * Selection is shown through alpha levels and by switching between normal and selected icon
 * resources, although the icon is hidden here. Positions other than 0 and 1 give a null fragment,
 * a null title and icon 0.
 */
package br.com.quanedor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.quanedor.R;
import br.com.quanedor.fragment.TimelineFragment;
import br.com.quanedor.fragment.conversation.ConversationsFragment;
import br.com.quanedor.utils.Utils;
import br.com.quanedor.utils.components.CustomFragmentStatePagerAdapter;

public class VpFragmentAdapter extends CustomFragmentStatePagerAdapter {

    private Context mContext;
    /**
     * Must match the cases handled in getItem, getPageTitle and both icon methods.
     */
    private static final int TOTAL_FRG = 2;

    public VpFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call. The pager base class decides when to call this.
        Fragment fr = null;
        switch (position) {
            case 0:
                fr = new TimelineFragment();
                break;
            case 1:
                fr = ConversationsFragment.newInstance();
                break;
        }
        return fr;
    }

    @Override
    public int getCount() {
        return VpFragmentAdapter.TOTAL_FRG;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = mContext.getResources().getString(R.string.timeline_fragment_action_bar_title);
                break;
            case 1:
                title = mContext.getResources().getString(R.string.chat_fragment_action_bar_title);
                break;
        }
        return title;
    }

    public int getImageIconRes(int position) {
        int iconRes = 0;
        switch (position) {
            case 0:
                iconRes = R.drawable.icone_noticia_topo;
                break;
            case 1:
                iconRes = R.drawable.icone_topo_chat;
                break;
        }
        return iconRes;
    }

    public int getImageIconResSelected(int position) {
        int iconRes = 0;
        switch (position) {
            case 0:
                iconRes = R.drawable.icone_noticia_topo_selecionado;
                break;
            case 1:
                iconRes = R.drawable.icone_topo_chat_selecionado;
                break;
        }
        return iconRes;
    }

    /**
     * Must run for a tab before setBadge, because setBadge does nothing while the tab has no
     * holder in its tag. isSelected is unboxed at the if, so passing null throws
     * NullPointerException.
     */
    public void applyTabView(int position, Boolean isSelected, TabLayout.Tab tab) {
        ViewHolder holder;

        if (tab.getTag() != null) {
            holder = (ViewHolder) tab.getTag();
        } else {
            View v = LayoutInflater.from(this.mContext).inflate(R.layout.custom_tab_item, null);
            holder = new ViewHolder();
            holder.mBadgeNumber = (TextView) v.findViewById(R.id.custom_tab_badge);
            holder.mBadgePlaceHolder = v.findViewById(R.id.custom_tab_badge_rl);
            holder.mTitle = (TextView) v.findViewById(R.id.custom_tab_title);
            holder.mIcon = (ImageView) v.findViewById(R.id.custom_tab_icon);

            // The font is loaded from assets each time a tab's view is first built, not once per
            // adapter.
            Typeface tfMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            holder.mTitle.setTypeface(tfMedium);
            holder.mBadgeNumber.setTypeface(tfMedium);

            tab.setCustomView(v);
            tab.setTag(holder);
        }

        // The badge background is rebuilt on every call by tinting badge_student_branca with
        // badge_color through Utils.setColorIcon.
        Drawable newbadgeIcon = Utils.setColorIcon(mContext.getResources().getDrawable(R.drawable
                        .badge_student_branca),
                mContext.getResources().getColor(R.color.badge_color));
        holder.mBadgePlaceHolder.setBackground(newbadgeIcon);
        // Hidden here; VpFragmentLandscapeAdapter shows the icon again after calling this method.
        holder.mIcon.setVisibility(View.GONE);
        holder.mTitle.setText(getPageTitle(position));

        // A selected tab shows every part at full opacity. An unselected tab uses 0.6 for title
        // and icon, 0.8 for the badge number and 0.7 for the badge background.
        if (isSelected) {
            holder.mTitle.setAlpha(1);
            holder.mBadgeNumber.setAlpha(1);
            holder.mBadgePlaceHolder.setAlpha(1);
            holder.mIcon.setAlpha(1);

            holder.mIcon.setImageResource(getImageIconResSelected(position));
        } else {
            holder.mTitle.setAlpha(0.6f);
            holder.mBadgeNumber.setAlpha(0.8f);
            holder.mBadgePlaceHolder.setAlpha(0.7f);
            holder.mIcon.setAlpha(0.6f);

            holder.mIcon.setImageResource(getImageIconRes(position));
        }
        // Utils.dpToPixels converts 250 dp to pixels using this device's resources.
        tab.getCustomView().getLayoutParams().height =
                Utils.dpToPixels(this.mContext.getResources(), 250);
    }

    /**
     * Does nothing for a tab applyTabView has not set up. A count of zero or less hides the badge,
     * while 3 shows "3".
     */
    public void setBadge(TabLayout.Tab tab, int badgeNumber) {
        ViewHolder holder = (ViewHolder) tab.getTag();
        if (holder != null) {
            if (badgeNumber > 0) {
                holder.mBadgeNumber.setText(Integer.toString(badgeNumber));
                holder.mBadgePlaceHolder.setVisibility(View.VISIBLE);
            } else {
                holder.mBadgePlaceHolder.setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder {
        public TextView mBadgeNumber;
        public TextView mTitle;
        public View mBadgePlaceHolder;
        public ImageView mIcon;
    }
}
