/*
 * Checks that the login screen shows its fields, buttons and version label. Each role's host
 * activity opens with its own tab titles in order and a populated pager. Before launch, a Users
 * row with id "7" and the role's type is written to Realm.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.views.activities.BaseActivityBurrero;
import com.welderix.maincontainer.views.activities.BaseActivityChofer;
import com.welderix.maincontainer.views.activities.BaseActivityCliente;
import com.welderix.maincontainer.views.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

public class StartTest extends AppTestBase {

    @Test
    public void loginScreenOpensWithItsFieldsButtonsAndVersion() {
        LoginActivity login = launch(LoginActivity.class, null);
        assertTrue(login.findViewById(R.id.et_email) instanceof EditText);
        assertTrue(login.findViewById(R.id.et_pass) instanceof EditText);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.forgot_pass).isShown());
        assertEquals("Ver. 1.0", ((TextView) login.findViewById(R.id.version_text)).getText().toString());
    }

    /**
     * Every tab title must match in position and count. The pager must also have created at least
     * one page view.
     */
    private void assertTabs(Class<? extends Activity> host, String type, String... titles) {
        // The host reads the user's type from Realm, so the row has to be written before launch.
        Realm.getDefaultInstance().executeTransaction(r -> {
            Users u = r.createObject(Users.class, "7");
            u.setType(type);
        });
        Activity activity = launch(host, null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(pager.getChildCount() > 0);
    }

    @Test
    public void choferHostOpensWithItsTabs() {
        // The driver has four tabs. "Puerto" is index 2, the tab PortTest opens.
        assertTabs(BaseActivityChofer.class, "CHOFER", "Viajes", "Historial", "Puerto", "Perfil");
    }

    @Test
    public void clienteHostOpensWithItsTabs() {
        assertTabs(BaseActivityCliente.class, "CLIENTE", "Traslados", "Historial", "Perfil");
    }

    @Test
    public void burreroHostOpensWithItsTabs() {
        assertTabs(BaseActivityBurrero.class, "BURRERO", "Puerto", "Perfil");
    }
}
