package com.jalvefen.Snapit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalvefen.Extras.NonSwipeableViewPager;
import com.jalvefen.Fragments.FragmentCameraMain;

/**
 * Main screen: a pager with the notification page at 0 and the camera page at 1, opened on the
 * camera; the camera page decides when the pager may be swiped.
 */
public class MainCameraViewWithPager extends AppCompatActivity {

    /**
     * Static so other classes can reach the pager. It holds the pager of the most recently created
     * activity.
     */
    public static NonSwipeableViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_camera_view_with_pager);
        // Written before the pager's fragments are created.
        FragmentCameraMain.mOrientation = getResources().getConfiguration().orientation;

        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        // The pager starts not swipeable.
        viewPager.setSwipeable(false);
        // A new camera fragment per activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the notification page; any other position is the camera page.
                if (position == 0) {
                    return new FragmentNotificationScreen();
                }
                return new FragmentCameraMain();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Opens on the camera page, not page 0.
        viewPager.setCurrentItem(1);
    }

    /**
     * Returns the static field, so every instance returns the same pager.
     */
    public NonSwipeableViewPager getInstance() {
        return viewPager;
    }
}
