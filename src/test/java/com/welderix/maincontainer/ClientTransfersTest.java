/*
 * Robolectric tests that drive the client side of the app against the stub ApiServer kept by the
 * base class. They cover the active transfers list, its search and pull-to-refresh, the history
 * tab, a transfer's detail and its points, the truck position on the map, and the waybill link.
 * Most tests begin with transfers(), which logs in and waits until three rows are listed, and then
 * read rows through rows() and row(), which lay the list out first so that view holders exist.
 * Each test changes the server's data or routes with server.byId and server.on before it opens a
 * screen or pulls to refresh. pull() fires the refresh by calling the SwipeRefreshLayout's private
 * listener.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.views.activities.BaseActivityCliente;
import com.welderix.maincontainer.views.activities.DetalleTrasladoClienteActivity;
import com.welderix.maincontainer.views.activities.MessageEditActivity;
import com.welderix.maincontainer.views.fragments.HistorialFragment;
import com.welderix.maincontainer.views.pops.PopUpDetalleTerrestre;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

import apiserver.ApiServer;
import io.realm.Realm;

import apiserver.ApiServer;
import io.realm.Realm;

/** Issue 10: a client's transfers, history, transfer detail, truck position and waybill. */
public class ClientTransfersTest extends AppTestBase {

    /**
     * Set by transfers(). detail() and the search and waybill tests read views and started intents
     * from it, so transfers() must run before them.
     */
    private Activity host;

    /** Logs in as the client and waits for the transfers tab to list the active transfers. */
    private RecyclerView transfers() {
        host = login("cliente", "cliente123");
        RecyclerView rv = host.findViewById(R.id.rvTraslados);
        // Three is the number of active transfers the tests expect from the seeded server. Waiting
        // for it means later reads see loaded rows rather than an empty or missing adapter.
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        return rv;
    }

    /** The containers the list's rows show, in order. */
    private static List<String> rows(RecyclerView rv, int textId) {
        // Measuring and then laying out with a tall bound binds a view holder for every row these
        // short lists hold. Without it, findViewHolderForAdapterPosition returns null and the loop
        // below throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The text view id chooses the column, so the same helper reads container numbers,
            // point names or check-in and check-out times.
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the row whose text equals text; with duplicates, indexOf picks the first. When the
     * text is absent, the assertion fails and its message lists what was shown.
     */
    private static View row(RecyclerView rv, int textId, String text) {
        List<String> shown = rows(rv, textId);
        assertTrue(text + " in " + shown, shown.contains(text));
        return rv.findViewHolderForAdapterPosition(shown.indexOf(text)).itemView;
    }

    private Activity detail(String container) {
        // Clicking the row background of the given container opens its detail. next(host) returns
        // the activity that click started, and idling the main looper lets the detail's first load
        // run.
        row(transfers(), R.id.txt_num_reg, container).findViewById(R.id.ly_item_background).performClick();
        Activity detail = next(host);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener is read by reflection from the private mListener field and called directly,
        // as a swipe would. This throws NoSuchFieldException if the library's field has another
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void transfersTabListsActiveTransfersAndPullReloads() throws Exception {
        RecyclerView rv = transfers();
        List<String> containers = rows(rv, R.id.txt_num_reg);
        assertEquals(3, containers.size());
        assertTrue(containers.containsAll(Arrays.asList("MSCU1234567", "CMAU2468135", "SEGU5551234")));
        // Capacity, incident count and progress are read from the row, so each value must match
        // the seeded data for that container.
        View mscu = row(rv, R.id.txt_num_reg, "MSCU1234567");
        assertEquals("40 HC", ((TextView) mscu.findViewById(R.id.txt_cap)).getText().toString());
        assertEquals("2", ((TextView) mscu.findViewById(R.id.box_num_inicidencias)).getText().toString());
        assertEquals(41, ((android.widget.ProgressBar) mscu.findViewById(R.id.progressBar)).getProgress());
        assertEquals("1", ((TextView) row(rv, R.id.txt_num_reg, "CMAU2468135")
                .findViewById(R.id.box_num_inicidencias)).getText().toString());

        // The messages' attachments are kept, each asset of an entry on its own.
        idleUntil(() -> Realm.getDefaultInstance().where(Assests.class).equalTo("id", "952").findFirst() != null
                && Realm.getDefaultInstance().where(Assests.class).equalTo("id", "953").findFirst() != null);

        // The count is taken before the refresh and compared after it, so a pull must leave
        // whatever dispatchers() reports unchanged.
        long dispatchers = dispatchers();
        // Changing the capacity on the server and waiting for the row to show "20" proves the pull
        // reloads from the server rather than from the cache.
        server.byId("containers", "102").put("capacidad", "20");
        pull(host.findViewById(R.id.SR_transfer));
        idleUntil(() -> "20".equals(((TextView) row(rv, R.id.txt_num_reg, "CMAU2468135")
                .findViewById(R.id.txt_cap)).getText().toString()));
        assertEquals(dispatchers, dispatchers());

        // An error reply from the transfers route must end in the generic service toast.
        server.on("traslados", req -> ApiServer.error("Sin traslados"));
        pull(host.findViewById(R.id.SR_transfer));
        idleUntil(() -> "Error en el servicio".equals(toast()));
    }

    @Test
    public void aPointStatusThatIsNoNumberLeavesTheListAsItWas() throws Exception {
        RecyclerView rv = transfers();
        // The empty status replaces a numeric one on the second point. After the pull, the loading
        // dialog must close and the three rows must stay.
        server.byId("containers", "101").getJSONArray("puntos").getJSONObject(1).put("status", "");
        pull(host.findViewById(R.id.SR_transfer));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rows(rv, R.id.txt_num_reg).size());
    }

    @Test
    public void incidentsAnsweredWithoutSuccessCloseTheLoadingDialog() {
        // A reply with a zero result flag and no rows must still close the loading dialog that the
        // incidents box opened.
        server.on("incidencias_cnt", req -> ApiServer.exito(0, new JSONArray()));
        row(transfers(), R.id.txt_num_reg, "MSCU1234567").findViewById(R.id.box_inicidencias).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void searchFiltersByContainerNoMatchShowsEmptyViewAndClearResets() {
        RecyclerView rv = transfers();
        EditText search = host.findViewById(R.id.search_bar);
        View empty = host.findViewById(R.id.ly_without_transfer);
        View clear = host.findViewById(R.id.clear);

        // The lower-case query matches the upper-case container number, so the filter ignores
        // case, and the clear button appears once there is text.
        search.setText("cmau");
        assertEquals(Arrays.asList("CMAU2468135"), rows(rv, R.id.txt_num_reg));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // A query that matches nothing swaps the list for the empty layout.
        search.setText("XYZ");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rv.getVisibility());

        // Clearing empties the field, brings back all three rows and hides the clear button as
        // INVISIBLE, not GONE.
        clear.performClick();
        assertEquals("", search.getText().toString());
        idleUntil(() -> rv.getAdapter().getItemCount() == 3 && rv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void historyTabListsFinishedTransfers() throws Exception {
        transfers();
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView rv = host.findViewById(R.id.rvHistorial);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("TGHU7654321"), rows(rv, R.id.txt_num_reg));
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.box_finished).getVisibility());

        // A reply whose row lacks a field leaves the shown history as it was.
        server.byId("containers", "104").remove("per");
        SwipeRefreshLayout swipe = host.findViewById(R.id.SR_historial);
        // The spinner is set on first, so the wait below proves that the refresh handler turns it
        // off.
        swipe.setRefreshing(true);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("TGHU7654321"), rows(rv, R.id.txt_num_reg));
    }

    @Test
    public void aHistoryRefreshStopsItsSpinnerOnTheEmptyViewAndWhenTheServiceFails() throws Exception {
        server.on("traslados_his", req -> ApiServer.exito(new JSONArray()));
        transfers();
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView rv = host.findViewById(R.id.rvHistorial);
        idleUntil(() -> rv.getAdapter() != null);
        // With an empty history, the empty view is itself a SwipeRefreshLayout, and it is pulled
        // the same way as the list.
        SwipeRefreshLayout empty = host.findViewById(R.id.without_his);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.setRefreshing(true);
        pull(empty);
        idleUntil(() -> !empty.isRefreshing());

        server.on("traslados_his", req -> ApiServer.error("Sin historial"));
        empty.setRefreshing(true);
        pull(empty);
        idleUntil(() -> !empty.isRefreshing());
        assertEquals("Error en el servicio", toast());

        // With the server stopped the request fails at the network, and the spinner must still
        // stop.
        server.stop();
        empty.setRefreshing(true);
        pull(empty);
        idleUntil(() -> !empty.isRefreshing());
    }

    @Test
    public void closingTheTabsClosesTheHistoryStore() throws Exception {
        // Logs in first, so the tab activity built next starts with a client session.
        transfers();
        ActivityController<BaseActivityCliente> tabs = Robolectric.buildActivity(BaseActivityCliente.class).setup();
        HistorialFragment history = null;
        for (Fragment f : tabs.get().getSupportFragmentManager().getFragments())
            if (f instanceof HistorialFragment)
                history = (HistorialFragment) f;
        // After destroy, the fragment's Realm must be closed. A query on a closed Realm throws
        // IllegalStateException, which the catch accepts, and a query that succeeds reaches the
        // AssertionError.
        tabs.pause().stop().destroy();
        Field realm = HistorialFragment.class.getDeclaredField("realm");
        realm.setAccessible(true);
        try {
            ((Realm) realm.get(history)).where(Users.class).findFirst();
            throw new AssertionError("the history's Realm is still open");
        } catch (IllegalStateException closed) {
        }
    }

    @Test
    public void detailShowsContainerAndPointsAndDeliveredPointOpensItsDocuments() {
        Activity detail = detail("SEGU5551234");
        // The expected texts include the container, its capacity, state, days and incident count,
        // plus the percentage, and all of them come from the seeded transfer.
        assertTrue(texts(detail).containsAll(Arrays.asList("SEGU5551234", "40", "En transito", "0 días", "1", "58%")));
        RecyclerView points = detail.findViewById(R.id.rv_points);
        assertEquals(Arrays.asList("Puerto de Manzanillo", "Bodega Comercializadora del Pacífico",
                "Patio de vacíos Manzanillo"), rows(points, R.id.txt_name_point));
        // An empty string marks a check-in or check-out not yet done, at the same position as its
        // point.
        assertEquals(Arrays.asList("2024-05-21 06:15:00", "2024-05-21 12:10:00", ""), rows(points, R.id.txt_checkin_point));
        assertEquals(Arrays.asList("2024-05-21 07:40:00", "", ""), rows(points, R.id.txt_checkout_point));
        // The second point, a delivered one, opens the document screen in view-only mode. The
        // extras below carry the point, transfer and user ids together with the "confirm" check
        // type.
        points.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent docs = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageEditActivity.class.getName(), docs.getComponent().getClassName());
        assertEquals("2105", docs.getStringExtra("id_point"));
        assertEquals("2", docs.getStringExtra("position"));
        assertEquals("105", docs.getStringExtra("id_transfer"));
        assertEquals("2", docs.getStringExtra("id_user"));
        assertEquals("confirm", docs.getStringExtra("check"));
        assertTrue(docs.getBooleanExtra("fromSeeDocs", false));
        // Launching the started intent shows the receiver line that the stored message carries.
        Activity documents = launch(MessageEditActivity.class, docs);
        idleUntil(() -> texts(documents).contains("Recibió: Luis Medina"));
    }

    @Test
    public void aConfirmedPointListedAfterACurrentOneShowsItsComment() throws Exception {
        JSONArray route = server.byId("containers", "105").getJSONArray("puntos");
        // Points 1 and 2 are rearranged so that a confirmed point comes after a current one, and
        // the message is moved to the third point.
        route.getJSONObject(1).put("status", "1").put("checkin", "");
        route.getJSONObject(2).put("status", "3").put("checkin", "2024-05-21 18:10:00");
        server.byId("messages", "805").put("id_point", "3");
        Activity detail = detail("SEGU5551234");
        // The test waits until that message is stored locally, because the click reads the comment
        // from the store.
        idleUntil(() -> Realm.getDefaultInstance().where(Message.class).equalTo("id_point", "3105").findFirst() != null);
        RecyclerView points = detail.findViewById(R.id.rv_points);
        rows(points, R.id.txt_name_point);
        points.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Recibió: Luis Medina", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * An id absent from the local store leaves the points list without an adapter.
     */
    @Test
    public void aTransferNotStoredOpensWithoutPoints() {
        transfers();
        Activity detail = launch(DetalleTrasladoClienteActivity.class, new Intent().putExtra("id_trans", "109"));
        assertNull(((RecyclerView) detail.findViewById(R.id.rv_points)).getAdapter());
    }

    /**
     * The password dialog shown by askFrom. Tests compare the latest alert dialog against it to
     * tell whether a new dialog appeared.
     */
    private AlertDialog asked;

    private Activity askPosition(String password) {
        return next(askFrom(password));
    }

    /** The transfer detail, once the position was asked with that password from it. */
    private Activity askFrom(String password) {
        // Opens the detail of the transfer seeded with a truck position, taps the location icon,
        // types the password and confirms.
        Activity detail = detail("MSCU1234567");
        detail.findViewById(R.id.imageView_ubi).performClick();
        asked = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) asked.findViewById(R.id.gps_pass)).setText(password);
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the password check run and start the map popup, which askPosition then takes
        // with next().
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void locationButtonShowsTheTruckOnTheMap() throws Exception {
        PopUpDetalleTerrestre pop = (PopUpDetalleTerrestre) askPosition("1234");
        Field field = PopUpDetalleTerrestre.class.getDeclaredField("mapInst");
        field.setAccessible(true);
        // The map and its marker arrive after loading, so the test polls the private mapInst field
        // until a marker exists.
        idleUntil(() -> {
            try {
                return field.get(pop) != null && !((GoogleMap) field.get(pop)).getMarkers().isEmpty();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        GoogleMap map = (GoogleMap) field.get(pop);
        // The marker and the camera both sit on the seeded coordinates, and the zoom is exactly
        // 13.
        assertEquals(19.77, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-103.98, map.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(19.77, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-103.98, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void wrongGpsPasswordIsRefusedWithADialog() {
        askPosition("0000");
        // A wrong password produces a second alert dialog, different from the password prompt kept
        // in asked.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        assertEquals("La contraseña ingresada es incorrecta, intente de nuevo",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPositionWithoutCoordinatesClosesTheMap() throws Exception {
        // An empty latitude on the seeded travel must make the map popup finish itself.
        server.byId("travels", "501").put("latitude", "");
        Activity pop = askPosition("1234");
        idleUntil(pop::isFinishing);
    }

    @Test
    public void aPositionAnsweredAfterTheMapClosedShowsNoDialog() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // The latch holds the position reply, a 403 error, until the map has been destroyed.
        server.on("viajes_track_position", req -> {
            closed.await();
            return ApiServer.json(403, ApiServer.obj("msg", "wrong password"));
        });
        Activity detail = askFrom("0000");
        ActivityController<PopUpDetalleTerrestre> map = Robolectric.buildActivity(PopUpDetalleTerrestre.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the map loads and asks for the position
        map.get().findViewById(R.id.img_back_map).performClick();
        map.pause().stop().destroy();
        closed.countDown();
        // About one second of wall time is idled so that the late reply can arrive. assertSame
        // then proves that no error dialog was raised for the closed map.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void waybillOpensAViewIntentForItsUrl() {
        RecyclerView rv = transfers();
        // Tapping the waybill box starts an ACTION_VIEW intent whose data is the waybill's PDF
        // address.
        row(rv, R.id.txt_num_reg, "MSCU1234567").findViewById(R.id.box_carta).performClick();
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://transport.example/CP-101.pdf", view.getDataString());
    }
}
