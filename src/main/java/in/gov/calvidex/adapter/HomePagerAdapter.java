/*
 * Supplies the home screen's ViewPager with fragments from a list filled by addFrag. Tab n shows
 * the n-th fragment added.
 */
package in.gov.calvidex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tabs, one fragment each, in the order they are added.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public HomePagerAdapter(FragmentManager manager) {
        // In this mode only the fragment on screen is resumed; the other tabs stay in the started
        // state.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Appends to the end; call order fixes tab order, and a fragment added twice is not caught.
     */
    public void addFrag(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
