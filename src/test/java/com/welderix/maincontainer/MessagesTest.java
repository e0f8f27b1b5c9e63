/*
 * Checks the notifications list and the message screens for a client login and a driver login
 * against the test server. notifications() opens the list from the host that login set and waits
 * for rows. row() forces a full layout so any message can be found by its title, and open() taps
 * that row and returns the screen it starts. Each test assigns host before calling these, and
 * server data changed before login or a refresh decides what the screens show.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.views.activities.MessageActivity;
import com.welderix.maincontainer.views.fragments.NotificacionesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 11: the notifications list and the message screens of a driver and of a client. */
public class MessagesTest extends DriverTestBase {

    /**
     * Set by each test from login(); notifications() and open() read it.
     */
    private Activity host;

    /** Opens the host's notifications and waits for its list of messages. */
    private RecyclerView notifications() {
        host.findViewById(R.id.btn_notifications).performClick();
        // Idles the main looper so the fragment transaction started by the button runs before the
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = host.findViewById(R.id.rv_notification);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, String title) {
        // Measuring and laying out over 1000 by 5000 pixels binds a holder for every position, so
        // findViewHolderForAdapterPosition is not null for rows that would be off screen.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.txt_title_notification));
        }
        // Fails with every title seen when the wanted title is missing. With duplicate titles, the
        // first match is returned.
        assertTrue(title + " in " + titles, titles.contains(title));
        return rv.findViewHolderForAdapterPosition(titles.indexOf(title)).itemView;
    }

    /** Taps the message's row and returns the screen it opens. */
    private Activity open(RecyclerView rv, String title) {
        row(rv, title).findViewById(R.id.btn_item_noti).performClick();
        return next(host);
    }

    @Test
    public void listShowsTheUsersMessagesAndPullReloadsToTheEmptyView() throws Exception {
        host = login("cliente", "cliente123");
        RecyclerView rv = notifications();
        // The client sees six messages.
        assertEquals(6, rv.getAdapter().getItemCount());
        View delivered = row(rv, "Entrega con el cliente");
        assertEquals("Contenedor entregado", text(delivered, R.id.txt_body_notification));
        assertEquals("2024-05-10 15:30:00", text(delivered, R.id.txt_date_noti));
        assertEquals("TGHU7654321", text(delivered, R.id.txt_container_noti));

        // Clears the server's messages, then calls the swipe listener through reflection. The
        // reload is confirmed by the empty view appearing and the list going away.
        server.data().put("messages", new JSONArray());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.findViewById(R.id.swipe_noti))).onRefresh();
        View empty = host.findViewById(R.id.ly_without_noti);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void closingTheNotificationsClosesTheirStore() throws Exception {
        host = login("cliente", "cliente123");
        notifications();
        FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
        // Keeps the fragment shown before popping it, so its field can still be read after it
        // closes.
        Fragment shown = fm.findFragmentById(R.id.notifications_container);
        fm.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        Field realm = NotificacionesFragment.class.getDeclaredField("realm");
        realm.setAccessible(true);
        // A closed Realm throws IllegalStateException on a query. Reaching the throw means the
        // Realm stayed open.
        try {
            ((Realm) realm.get(shown)).where(Users.class).findFirst();
            throw new AssertionError("the notifications' Realm is still open");
        } catch (IllegalStateException closed) {
        }
    }

    @Test
    public void driverMessageShowsItsPointAndChecksAndEditsTheirText() {
        host = login("chofer", "chofer123");
        RecyclerView trips = host.findViewById(R.id.rvClientes);
        // The three trips are awaited before the notifications are opened.
        idleUntil(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 3);
        Activity message = open(notifications(), "Carga en puerto");
        assertEquals("Puerto de Manzanillo", text(message, R.id.txt_num_point));
        assertEquals("2024-05-20 08:10:00", text(message, R.id.date_checkin));
        assertEquals("En fila para la carga del contenedor", text(message, R.id.txt_checkin_body));
        assertEquals("2024-05-20 09:15:00", text(message, R.id.date_checkout));
        assertEquals("Contenedor cargado, salgo rumbo a Guadalajara", text(message, R.id.txt_checkout_body));

        // Each edit button opens a screen prefilled with that entry's text.
        message.findViewById(R.id.btn_edit_checkin).performClick();
        assertEquals("En fila para la carga del contenedor", text(next(message), R.id.et_registro));
        message.findViewById(R.id.btn_edit_checkout).performClick();
        assertEquals("Contenedor cargado, salgo rumbo a Guadalajara", text(next(message), R.id.et_registro));

        Activity checkInOnly = open(notifications(), "Llegada al puerto");
        assertEquals("Llegué al puerto, en fila para la carga", text(checkInOnly, R.id.txt_checkin_body));
        assertEquals("", text(checkInOnly, R.id.txt_checkout_body));
        // The check-in-only message has no checkout entry, so its edit button starts nothing.
        checkInOnly.findViewById(R.id.btn_edit_checkout).performClick();
        assertNull(shadowOf(checkInOnly).getNextStartedActivity());
    }

    @Test
    public void driverMessageWithoutEntriesOrNotStoredOpensEmpty() throws Exception {
        // Empties message 803's entries before login.
        server.byId("messages", "803").put("body", new JSONArray());
        host = login("chofer", "chofer123");
        Activity none = open(notifications(), "Salida del puerto");
        assertEquals("", text(none, R.id.txt_checkin_body));
        none.findViewById(R.id.btn_edit_checkin).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());

        // Both an unknown message id and a point id passed alone open with blank text.
        Activity unknown = launch(MessageActivity.class, new Intent().putExtra("id_message", "899"));
        assertEquals("", text(unknown, R.id.txt_checkin_body));
        Activity noPoint = launch(MessageActivity.class, new Intent().putExtra("id_point", "9109"));
        assertEquals("", text(noPoint, R.id.txt_checkin_body));
    }

    @Test
    public void editFromTheMessageScreenChangesOnlyThatText() throws Exception {
        grantCamera();
        host = login("chofer", "chofer123");
        RecyclerView rv = notifications();
        Activity message = open(rv, "Carga en puerto");
        message.findViewById(R.id.btn_edit_checkout).performClick();
        Activity edit = next(message);
        ((TextView) edit.findViewById(R.id.et_registro)).setText("Cargado, rumbo a Guadalajara");
        // Attaches a photo through DriverPointsTest's camera helper before sending.
        DriverPointsTest.camera(edit);
        edit.findViewById(R.id.btn_send_msn_edit).performClick();
        assertTrue(edit.isFinishing());
        // The stored entry takes the text once the server has answered.
        Commits sent = Realm.getDefaultInstance().where(Commits.class).equalTo("id", "908").findFirst();
        JSONArray body = server.byId("messages", "806").optJSONArray("body");
        idleUntil(() -> "Cargado, rumbo a Guadalajara".equals(sent.getText())
                && body.optJSONObject(0).optJSONArray("assets").length() == 1);
        assertEquals("Cargado, rumbo a Guadalajara", body.optJSONObject(1).optString("text"));
        // The point's check-in time is unchanged and its status reads 4, so the edit touched only
        // the checkout text.
        JSONObject point = serverPoint("101", 0);
        assertEquals("2024-05-20 08:10:00", point.optString("checkin"));
        assertEquals("4", point.optString("status"));
        // Reopening the message shows the new checkout text.
        assertEquals("Cargado, rumbo a Guadalajara", text(open(rv, "Carga en puerto"), R.id.txt_checkout_body));
    }

    /**
     * Opens the message detail, then its entry screen, and taps the entry's picture. For a picture
     * entry this shows a popup; for a PDF it starts a viewer.
     */
    private Activity entry(RecyclerView rv, String title) {
        Activity detail = open(rv, title);
        detail.findViewById(R.id.btn_edit_msn).performClick();
        Activity entry = next(detail);
        entry.findViewById(R.id.img_registro_msnDet).performClick();
        return entry;
    }

    @Test
    public void clientMessageShowsItsEntriesAndTheirPictureOrPdf() {
        host = login("cliente", "cliente123");
        RecyclerView rv = notifications();
        Activity detail = open(rv, "Entrega con el cliente");
        assertTrue(texts(detail).containsAll(Arrays.asList("2024-05-10 13:15:00", "20.6597,-103.3496",
                "Arribo a la bodega del cliente", "2024-05-10 15:30:00", "Recibió: Ana Torres")));

        // Registers Picasso's provider so Picasso can initialise in the test before the image
        // loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity picture = entry(rv, "Entrega con el cliente");
        assertTrue(texts(picture).containsAll(Arrays.asList("2024-05-10 13:15:00", "Arribo a la bodega del cliente")));
        Dialog popup = ShadowDialog.getLatestDialog();
        ImageView image = popup.findViewById(R.id.image_pop);
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // The popup's image decodes to a width of 16 pixels.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Activity pdf = entry(rv, "Salida del puerto");
        // The PDF entry starts a chooser that wraps an ACTION_VIEW intent on the file's server
        // URL.
        Intent chooser = shadowOf(pdf).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.fileUrl("carta_porte_101.pdf"), view.getDataString());
    }
}
