/*
 * Host for the BURRERO user type: PuertoFragment at position 0, PerfilFragment at every other
 * position, matching titles, and the notifications button turned off through hasNotifications.
 */
package com.welderix.maincontainer.views.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.welderix.maincontainer.views.fragments.PerfilFragment;
import com.welderix.maincontainer.views.fragments.PuertoFragment;

/**
 * Yard operator: port operations and profile, the only pages that handle this user type.
 */
public class BaseActivityBurrero extends BaseActivity {

    @Override
    protected PagerAdapter pages() {
        return new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets the profile, so getCount must stay at 2 unless
                // this choice changes with it.
                return position == 0 ? new PuertoFragment() : new PerfilFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
    }

    @Override
    protected String[] titles() {
        return new String[]{"Puerto", "Perfil"};
    }

    @Override
    protected boolean hasNotifications() {
        return false;
    }
}
