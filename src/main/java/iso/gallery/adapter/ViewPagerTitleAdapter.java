package iso.gallery.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import iso.gallery.controller.MainController;

import java.util.ArrayList;

/**
 * The main screen's tab pages, titled in MainController's order. getItem always hands back the
 * same fragment instance for a position, so MediaController reaches the pages that are shown.
 */
public class ViewPagerTitleAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> fragments = MainController.getFragments();
    private final ArrayList<String> titles = MainController.getTitles();

    public ViewPagerTitleAdapter(@NonNull FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull @Override public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override public int getCount() {
        return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
