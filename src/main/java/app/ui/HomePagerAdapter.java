package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garrato.af_pub.activity.HomeActivity;

public final class HomePagerAdapter extends FragmentStateAdapter {
    public final HomeActivity activity;

    public HomePagerAdapter(HomeActivity activity) {
        super(activity);
        this.activity = activity;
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
        // The pager owns its pages, so each call makes a new one of the listed page's class; a
        // recreated home screen cannot reuse pages a previous one added.
        return activity.getSupportFragmentManager().getFragmentFactory().instantiate(
                activity.getClassLoader(), HomeActivity.fragments.get(position).getClass().getName());
    }
}
