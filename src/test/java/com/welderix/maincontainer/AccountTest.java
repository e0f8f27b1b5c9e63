/*
 * Exercises login, session, password and profile flows against the test's ApiServer. Each test
 * logs in through LoginActivity, which opens the host activity for the user's type. It then checks
 * the screen, the stored Users row, the "Prefs" SharedPreferences or the server's data. A test
 * that needs a second user first calls loggedOut, which clears the inLogin flag and the whole
 * Realm, so the next launch shows the login form again. Profile checks move the pager to the
 * profile tab, whose index depends on the host: 3 for chofer, 2 for cliente and 1 for burrero.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.views.activities.BaseActivityBurrero;
import com.welderix.maincontainer.views.activities.BaseActivityChofer;
import com.welderix.maincontainer.views.activities.BaseActivityCliente;
import com.welderix.maincontainer.views.activities.LoginActivity;
import com.welderix.maincontainer.views.activities.PasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

public class AccountTest extends AppTestBase {

    /** Shows the host's profile tab and returns the host. */
    private static Activity profile(Activity host, int tab) {
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(tab);
        // The tab's fragment builds its view only after the pager moves, so this waits until the
        // password button exists before the profile is read.
        idleUntil(() -> host.findViewById(R.id.btnContra) != null);
        return host;
    }

    /** What logging out leaves: no session and no stored data (before another user logs in). */
    private static void loggedOut(Activity host) {
        // Reproduces what logout leaves without clicking through it; apply writes to disk later,
        // but the in-memory value changes at once, so the next launch already sees false.
        host.getSharedPreferences("Prefs", 0).edit().putBoolean("inLogin", false).apply();
        // deleteAll empties every Realm table, not only Users, so nothing from the previous user
        // remains.
        Realm.getDefaultInstance().executeTransaction(r -> r.deleteAll());
    }

    @Test
    public void eachUserTypeLogsInToItsHostAndIsStored() {
        Activity host = login("chofer", "chofer123");
        assertTrue(host instanceof BaseActivityChofer);
        loggedOut(host);
        host = login("cliente", "cliente123");
        assertTrue(host instanceof BaseActivityCliente);
        loggedOut(host);
        assertTrue(login("burrero", "burrero123") instanceof BaseActivityBurrero);
        // Earlier users were cleared by loggedOut, so the row for id "3" comes from the burrero
        // login just made.
        Users stored = Realm.getDefaultInstance().where(Users.class).equalTo("id", "3").findFirst();
        assertEquals("BURRERO", stored.getType());
        assertEquals("Maniobras Portuarias de Colima SA de CV", stored.getRazon_social());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.et_email)).setText("chofer");
        ((TextView) login.findViewById(R.id.et_pass)).setText("mala");
        // The password is wrong, so the refusal shows only as a toast, and no activity may be
        // started.
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "El usuario o contraseña son incorrectos".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A second try goes through the same request queue: no more network threads.
        long threads = dispatchers();
        // Without this reset, the first attempt's toast would already satisfy the next wait.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "El usuario o contraseña son incorrectos".equals(toast()));
        assertEquals(threads, dispatchers());
    }

    @Test
    public void relaunchAfterLoginGoesStraightToTheHost() {
        login("cliente", "cliente123");
        // The session stored by the login above makes LoginActivity start the client host by
        // itself, with no click.
        LoginActivity again = launch(LoginActivity.class, null);
        assertEquals(BaseActivityCliente.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensItsScreenAndBackReturns() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.forgot_pass).performClick();
        Activity password = next(login);
        assertTrue(password instanceof PasswordActivity);
        password.findViewById(R.id.back_recover_pass).performClick();
        assertTrue(password.isFinishing());
    }

    @Test
    public void profileShowsTheStoredUserForEachType() {
        Activity chofer = profile(login("chofer", "chofer123"), 3);
        assertEquals("Juan Pérez López", text(chofer, R.id.tvNombrePerfil));
        assertEquals("12345678901", text(chofer, R.id.tvRFCPerfil));
        // tvAddress shows the date of birth for a driver and the address for a client, so the same
        // view id carries different fields depending on the type.
        assertEquals("1985-03-14", text(chofer, R.id.tvAddress));

        loggedOut(chofer);
        Activity cliente = profile(login("cliente", "cliente123"), 2);
        // The label reads "RFC:" for a client, so the labels change with the user type.
        assertEquals("RFC:", text(cliente, R.id.title1));
        assertEquals("CPA010101AB1", text(cliente, R.id.tvRFCPerfil));
        assertEquals("Av. Vallarta 1234, Guadalajara, Jal.", text(cliente, R.id.tvAddress));

        loggedOut(cliente);
        Activity burrero = profile(login("burrero", "burrero123"), 1);
        assertEquals("Razon social:", text(burrero, R.id.title4));
        assertEquals("3149876543", text(burrero, R.id.tvTelefonoPerfil));
        // isShown is false when the view or any of its ancestors is not visible, so this checks
        // that a burrero sees no name.
        assertFalse(burrero.findViewById(R.id.tvNombrePerfil).isShown());
    }

    /**
     * Opens the change-password dialog from the profile, fills in the current, new and repeated
     * passwords, and presses change; it returns the dialog without waiting for the server's reply.
     */
    private Dialog changePassword(Activity host, String old, String nueva, String repeat) {
        host.findViewById(R.id.btnContra).performClick();
        // Robolectric records every dialog shown, so the latest is the one btnContra just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_actual_pass)).setText(old);
        ((TextView) dialog.findViewById(R.id.txt_new_pass)).setText(nueva);
        ((TextView) dialog.findViewById(R.id.txt_repeat_new)).setText(repeat);
        dialog.findViewById(R.id.change_pass).performClick();
        return dialog;
    }

    @Test
    public void changePasswordLetsTheNewOneLogIn() {
        Activity host = profile(login("cliente", "cliente123"), 2);
        Dialog dialog = changePassword(host, "cliente123", "nueva 1", "nueva 1");
        idleUntil(() -> !dialog.isShowing());
        // Once the change dialog has closed, getLatestDialog can only be showing if a newer dialog
        // opened after it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        loggedOut(host);
        // The new password, space included, now logs in; the lines below show that the old one is
        // refused.
        assertTrue(login("cliente", "nueva 1") instanceof BaseActivityCliente);
        LoginActivity old = launch(LoginActivity.class, null);
        ((TextView) old.findViewById(R.id.et_email)).setText("cliente");
        ((TextView) old.findViewById(R.id.et_pass)).setText("cliente123");
        old.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "El usuario o contraseña son incorrectos".equals(toast()));
    }

    @Test
    public void changePasswordRefusals() throws Exception {
        Activity host = profile(login("chofer", "chofer123"), 3);
        changePassword(host, "chofer123", "a", "b");
        // The toast is read with no wait, so the mismatch between "a" and "b" is caught before any
        // request is sent.
        assertEquals("La nueva contraseña no coincide", toast());

        Dialog dialog = changePassword(host, "equivocada", "nueva", "nueva");
        // A wrong current password produces no toast to wait on, so the test idles for a fixed
        // second before checking that the dialog stayed open and the server still holds chofer123.
        long replied = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > replied);
        assertTrue(dialog.isShowing());
        assertEquals("chofer123", server.find("users", "login", "chofer").getString("pass"));
    }

    @Test
    public void logoutClearsTheSessionAndShowsLogin() {
        // For burrero the profile is tab 1.
        Activity host = profile(login("burrero", "burrero123"), 1);
        host.findViewById(R.id.btnLogout).performClick();
        // This waits for the Users table to empty, because the logout completes only as the main
        // looper is idled.
        idleUntil(() -> Realm.getDefaultInstance().where(Users.class).findFirst() == null);
        assertFalse(host.getSharedPreferences("Prefs", 0).getBoolean("inLogin", true));
        assertTrue(host.isFinishing());
        LoginActivity login = (LoginActivity) next(host);
        // With inLogin now false, the login screen opened after logout must stay put and start no
        // host on its own.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
