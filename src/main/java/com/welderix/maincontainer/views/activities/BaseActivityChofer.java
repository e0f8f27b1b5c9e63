/*
 * Driver host: a BasePageAdapter with four pages and its flag set to true, titled Viajes,
 * Historial, Puerto and Perfil, one title per page.
 */
package com.welderix.maincontainer.views.activities;

import androidx.viewpager.widget.PagerAdapter;

import com.welderix.maincontainer.adapters.BasePageAdapter;

public class BaseActivityChofer extends BaseActivity {

    @Override
    protected PagerAdapter pages() {
        return new BasePageAdapter(getSupportFragmentManager(), 4, true);
    }

    @Override
    protected String[] titles() {
        return new String[]{"Viajes", "Historial", "Puerto", "Perfil"};
    }
}
