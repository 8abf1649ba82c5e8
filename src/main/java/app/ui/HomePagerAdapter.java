package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garrato.af_pub.activity.HomeActivity;

public final class HomePagerAdapter extends FragmentStateAdapter {
    public HomePagerAdapter(HomeActivity activity) {
        super(activity);
    }

    /**
     * The page count is the current size of the static HomeActivity.fragments list.
     */
    @Override
    public final int getItemCount() {
        return HomeActivity.fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        return HomeActivity.fragments.get(position);
    }
}
