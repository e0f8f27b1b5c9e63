/*
 * Client host: a BasePageAdapter with three pages and its flag set to false, titled Traslados,
 * Historial and Perfil, one title per page.
 */
package com.welderix.maincontainer.views.activities;

import androidx.viewpager.widget.PagerAdapter;

import com.welderix.maincontainer.adapters.BasePageAdapter;

public class BaseActivityCliente extends BaseActivity {

    @Override
    protected PagerAdapter pages() {
        return new BasePageAdapter(getSupportFragmentManager(), 3, false);
    }

    @Override
    protected String[] titles() {
        return new String[]{"Traslados", "Historial", "Perfil"};
    }
}
