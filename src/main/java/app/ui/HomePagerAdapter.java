package app.ui;

import androidx.viewpager2.adapter.c_2;

import com.garrato.af_pub.activity.HomeActivity;

public final class HomePagerAdapter extends c_2 {
    public HomePagerAdapter(HomeActivity activity) {
        super(activity);
    }

    /**
     * The page count is the current size of the static HomeActivity.fragments list.
     */
    @Override
    public final int a() {
        return HomeActivity.fragments.size();
    }
}
