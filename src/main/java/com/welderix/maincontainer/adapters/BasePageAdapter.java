/*
 * Supplies pager pages by building a new fragment for each tab index; the chofer flag picks one of
 * two fragment sets for indices 0 to 2, and the tab count comes from the caller.
 */
package com.welderix.maincontainer.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welderix.maincontainer.views.fragments.ClientesFragment;
import com.welderix.maincontainer.views.fragments.HistorialFragment;
import com.welderix.maincontainer.views.fragments.MensajesChoferFragment;
import com.welderix.maincontainer.views.fragments.PerfilFragment;
import com.welderix.maincontainer.views.fragments.PuertoFragment;
import com.welderix.maincontainer.views.fragments.TrasladosFragment;

public class BasePageAdapter extends FragmentPagerAdapter {

    private int numOfTabs;
    private boolean isChofer;

    public BasePageAdapter(FragmentManager fm, int numOfTabs, Boolean chofer) {
        super(fm);
        this.numOfTabs = numOfTabs;
        // Unboxes the Boolean argument, so a null chofer throws here.
        this.isChofer = chofer;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return isChofer? new ClientesFragment()  : new TrasladosFragment();
            case 1:
                return isChofer?  new MensajesChoferFragment() : new HistorialFragment() ;
            case 2:
                return isChofer? new PuertoFragment() : new PerfilFragment();
            case 3:
                return new PerfilFragment();
            // Index 3 gives PerfilFragment in both modes, and any index past 3 yields no fragment,
            // so numOfTabs is expected to be 4 at most.
            default: return null;
        }

    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
