/*
 * Drives the driver's screens in Robolectric against the local ApiServer: the active trips and
 * history tabs, the mileage popup, a trip's containers list and a container's detail. Each test
 * logs in as the driver, reaches a screen through the DriverTestBase helpers, and checks the
 * views, the models stored in Realm and the server's records. Order matters: a change to a server
 * record or a reply made before the first load shapes that load, while one made after a screen has
 * loaded shows only after a pull to refresh or a new screen. settle waits out the loading dialogs
 * before any check that reads stored or server state.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.views.activities.BaseActivityChofer;
import com.welderix.maincontainer.views.activities.ContainersChofer;
import com.welderix.maincontainer.views.activities.DetalleTrasladoChoferActivity;
import com.welderix.maincontainer.views.fragments.ClientesFragment;
import com.welderix.maincontainer.views.fragments.MensajesChoferFragment;
import com.welderix.maincontainer.views.pops.PopDetallesHistorial;
import com.welderix.maincontainer.views.pops.PopKilometraje;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import apiserver.ApiServer;
import io.realm.Realm;

/**
 * The driver sees active trips 501, 502 and 504 and one finished trip, 498; trip 501 holds
 * containers 101 and 102, and trip 502 holds container 103.
 */
public class DriverTripsTest extends DriverTestBase {

    // ---- active trips ----

    @Test
    public void activeTripsAreListedAndPullToRefreshReloadsThem() throws Exception {
        Activity host = login("chofer", "chofer123");
        RecyclerView rv = trips(host, 3);
        // The rows must come in this exact order, so the check covers ordering as well as
        // membership.
        assertEquals(Arrays.asList("504", "502", "501"), column(rv, R.id.txt_title_item_client));
        // The stored cash amount is kept as text with two decimals, so "3000.00" is compared as a
        // string, not a number.
        assertEquals("3000.00", Realm.getDefaultInstance().where(Travels.class).equalTo("id", "501").findFirst().getCaja());

        // Finishing 502 on the server changes only what the next fetch returns; the list keeps
        // three rows until the pull below.
        server.byId("travels", "502").put("estatus", "Finalizado");
        // pull calls the refresh listener through reflection, so no swipe gesture is involved and
        // the spinner's state is not touched.
        pull(page(host, ClientesFragment.class).findViewById(R.id.SR_travels));
        // The reload is asynchronous, so the test waits for the count to drop from 3 to 2 before
        // reading the titles.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("504", "501"), column(rv, R.id.txt_title_item_client));
    }

    @Test
    public void storedTripsShowWhenTheServiceFails() {
        trips(login("chofer", "chofer123"), 3);
        // With the server stopped, the relaunched screen's fetch fails, and its three rows can
        // only come from what the first login stored in Realm.
        server.stop();
        Activity again = launch(BaseActivityChofer.class, null);
        RecyclerView rv = trips(again, 3);
        assertEquals("Error en el servicio", toast());
        // Only membership is checked, because the order of trips read back from storage is not
        // asserted.
        assertTrue(column(rv, R.id.txt_title_item_client).containsAll(Arrays.asList("501", "502", "504")));
    }

    @Test
    public void aContainerWithoutWaybillKeyIsListedWithAnEmptyOne() throws Exception {
        // The real reply is fetched once and edited, so the replaced reply differs from the normal
        // one only by the removed key.
        JSONObject reply = new JSONObject(post("get_viajes_conductor", "id_driver=1"));
        // Removes the waybill of the second container of the first trip in the reply, which is
        // container 102.
        reply.getJSONArray("data").getJSONObject(0).getJSONArray("contenedores").getJSONObject(1).remove("carta_porte");
        server.on("get_viajes_conductor", req -> ApiServer.json(reply));
        trips(login("chofer", "chofer123"), 3);
        // The missing key is stored as an empty string rather than null.
        assertEquals("", Realm.getDefaultInstance().where(Transfers.class).equalTo("id", "102").findFirst().getCarta_porte());
    }

    @Test
    public void aPointStatusThatIsNoNumberShowsTheStoredTrips() throws Exception {
        Activity host = login("chofer", "chofer123");
        RecyclerView rv = trips(host, 3);
        // Gives point 1 of container 101 an empty status before the pull; the list must still show
        // three trips afterwards.
        serverPoint("101", 1).put("status", "");
        pull(page(host, ClientesFragment.class).findViewById(R.id.SR_travels));
        settle();
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshAnsweredWithoutSuccessStopsItsSpinnerAndShowsNoTrips() throws Exception {
        Activity host = login("chofer", "chofer123");
        trips(host, 3);
        // Every later trips request gets ApiServer.exito(0, empty array) in place of the real
        // reply.
        server.on("get_viajes_conductor", req -> ApiServer.exito(0, new JSONArray()));
        View page = page(host, ClientesFragment.class);
        SwipeRefreshLayout swipe = page.findViewById(R.id.SR_travels);
        // Setting the spinner on first means the wait below passes only once the fragment itself
        // turns it off; without this the wait would end at once.
        swipe.setRefreshing(true);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());
        assertTrue(page.findViewById(R.id.no_list).isShown());
    }

    // ---- history ----

    @Test
    public void historyListsFinishedTripsAndTheirAmounts() {
        Activity host = login("chofer", "chofer123");
        // The history tab reuses the rvClientes id, so page picks its list from the history
        // fragment rather than the trips one.
        RecyclerView rv = page(host, MensajesChoferFragment.class).findViewById(R.id.rvClientes);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        View finished = row(rv, 0);
        assertEquals("498", text(finished, R.id.txt_title_item_client));
        assertTrue(finished.findViewById(R.id.textCompletado).isShown());
        assertEquals("2800.00", Realm.getDefaultInstance().where(Travels.class).equalTo("id", "498").findFirst().getCaja());

        finished.findViewById(R.id.generalLy).performClick();
        Activity amounts = next(host);
        assertTrue(amounts instanceof PopDetallesHistorial);
        // The total 1700.5 equals 1200.00 + 150.00 + 350.50 but is shown without the trailing
        // zero, unlike the other amounts.
        assertEquals(Arrays.asList("1200.00", "2024-05-24", "150.00", "350.50", "1700.5"),
                Arrays.asList(text(amounts.getWindow().getDecorView(), R.id.comosionTxt),
                        text(amounts.getWindow().getDecorView(), R.id.fechaTxt),
                        text(amounts.getWindow().getDecorView(), R.id.montoEvidenciaTxt),
                        text(amounts.getWindow().getDecorView(), R.id.montoLoquidacionTxt),
                        text(amounts.getWindow().getDecorView(), R.id.totalTxt)));

        // An active trip's row opens it too; it carries no amounts yet.
        trip(trips(host, 3), "501").findViewById(R.id.generalLy).performClick();
        Activity active = next(host);
        // An active trip has no amounts yet, so its total text is empty.
        assertEquals("", ((TextView) active.findViewById(R.id.totalTxt)).getText().toString());
        active.findViewById(R.id.btn_aceptar).performClick();
        assertTrue(active.isFinishing());
    }

    @Test
    public void aHistoryAnsweredWithoutSuccessStopsItsSpinnerAndShowsNoTrips() throws Exception {
        // The reply is replaced before login, so the history's first load already receives it.
        server.on("get_historico_viajes_conductor", req -> ApiServer.exito(0, new JSONArray()));
        View page = page(login("chofer", "chofer123"), MensajesChoferFragment.class);
        SwipeRefreshLayout swipe = page.findViewById(R.id.SR_travels);
        // Lets that first load finish first, so its completion cannot turn the spinner off before
        // the pull is made.
        settle();
        swipe.setRefreshing(true);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());
        assertTrue(page.findViewById(R.id.no_list).isShown());
    }

    /** The server's reply to a form post, as text. */
    String post(String path, String form) throws Exception {
        // setDoOutput makes the connection send the form as a POST body.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole reply one token, so next returns the entire
            // body.
            return in.useDelimiter("\\A").next();
        }
    }

    // ---- mileage ----

    PopKilometraje mileage(Activity host, String trip) {
        // Opens the mileage popup from the trip's km button; the next started screen must be a
        // PopKilometraje or the cast fails.
        trip(trips(host, 3), trip).findViewById(R.id.km_button).performClick();
        return (PopKilometraje) next(host);
    }

    @Test
    public void mileageWithoutReadingOrPhotosIsRefusedAndNothingSent() throws Exception {
        // Granting the camera up front means the photo buttons open the camera with no permission
        // prompt.
        grantCamera();
        PopKilometraje km = mileage(login("chofer", "chofer123"), "502");
        km.findViewById(R.id.btn_send_km).performClick();
        // The checks run in a fixed order: first the reading, then its photo, then the diesel
        // photo, each refusal showing its own dialog.
        assertTrue(dialog("Por favor llena el campo de kilometraje") != null);
        ((TextView) km.findViewById(R.id.kmInicio)).setText("130000");
        km.findViewById(R.id.btn_send_km).performClick();
        assertTrue(dialog("Por favor adjunta una imagen del kilometraje") != null);
        km.findViewById(R.id.btn_add_image_kmInicio).performClick();
        photo(km);
        km.findViewById(R.id.btn_send_km).performClick();
        assertTrue(dialog("Por favor adjunta una imagen del nivel de diesel") != null);
        settle();
        // After the refusals the server still holds "0" as trip 502's start reading.
        assertEquals("0", server.byId("travels", "502").optString("km_inicio"));
    }

    @Test
    public void mileagePhotoIsTakenOnceTheCameraIsAllowed() throws Exception {
        PopKilometraje km = mileage(login("chofer", "chofer123"), "502");
        ((TextView) km.findViewById(R.id.kmInicio)).setText("130000");
        km.findViewById(R.id.btn_add_image_kmInicio).performClick();
        // Without grantCamera the photo button asks for the permission, and allowCamera answers
        // that request before the camera result is given.
        DriverPointsTest.allowCamera(km);
        photo(km);
        km.findViewById(R.id.btn_send_km).performClick();
        assertTrue(dialog("Por favor adjunta una imagen del nivel de diesel") != null);
    }

    @Test
    public void mileageAtStartAndEndIsKeptAndShown() throws Exception {
        grantCamera();
        Activity host = login("chofer", "chofer123");
        PopKilometraje start = mileage(host, "502");
        ((TextView) start.findViewById(R.id.kmInicio)).setText("130000");
        start.findViewById(R.id.btn_add_image_kmInicio).performClick();
        photo(start);
        start.findViewById(R.id.btn_add_dieselInicio).performClick();
        photo(start);
        start.findViewById(R.id.btn_send_km).performClick();
        idleUntil(start::isFinishing);
        // Once the popup has sent the readings, no photo is left in the cache folder.
        assertEquals(0, DriverPointsTest.cachedPhotos(start));
        JSONObject travel = server.byId("travels", "502");
        assertEquals("130000", travel.optString("km_inicio"));
        // The server holds a non-empty name for the diesel image at start.
        assertNotEquals("", travel.optString("diesel_inicio_img"));

        PopKilometraje end = mileage(host, "502");
        TextView kmInicio = end.findViewById(R.id.kmInicio);
        // Reopening the popup shows the stored start reading and keeps it from being edited, so
        // only the end fields are filled.
        assertEquals("130000", kmInicio.getText().toString());
        assertFalse(kmInicio.isEnabled());
        ((TextView) end.findViewById(R.id.kmFin)).setText("130480");
        end.findViewById(R.id.btn_add_imagekmFin).performClick();
        photo(end);
        end.findViewById(R.id.btn_add_dieselFin).performClick();
        photo(end);
        end.findViewById(R.id.btn_send_km).performClick();
        idleUntil(end::isFinishing);
        assertEquals("130480", travel.optString("km_fin"));
        // The end reading is stored in Realm as well as on the server.
        assertEquals("130480", Realm.getDefaultInstance().where(Travels.class).equalTo("id", "502").findFirst().getKm_fin());
    }

    // ---- containers ----

    @Test
    public void tripContainersShowClientDatesStatusAndThePointsStatusFromTheirChecks() {
        Activity list = containers("501");
        assertTrue(list instanceof ContainersChofer);
        // Trip 501 has two containers, so the list is awaited at two rows before the first is
        // read.
        View first = row(list(list, R.id.rv_containers, 2), 0);
        assertEquals(Arrays.asList("Comercializadora del Pacífico", "MSCU1234567", "2024-05-20 08:00:00",
                        "2024-05-21 18:00:00", "En transito"),
                Arrays.asList(text(first, R.id.txt_name_client), text(first, R.id.txt_num_regc),
                        text(first, R.id.txt_date_init_c), text(first, R.id.txt_date_end_c),
                        text(first, R.id.txt_status_c)));
        // Checked in and out: 4; the next point: current (1); the one after: 0.
        settle();
        // A point's id is its index followed by the container id, so point 1 of container 101 is
        // "1101"; statuses are 4 for checked in and out, 1 for current and 0 for later.
        assertEquals(Arrays.asList(4, 1, 0), Arrays.asList(status("0101"), status("1101"), status("2101")));
    }

    @Test
    public void aConfirmedPointIsThreeAndEachContainerStartsWithItsFirstPointCurrent() throws Exception {
        // A check-in plus a signature confirmation makes point 1 status 3, while container 102
        // still starts with its first point current.
        serverPoint("101", 1).put("checkin", "2024-05-20 15:05:00").put("type_confirm", "firma");
        containers("501");
        settle();
        assertEquals(Arrays.asList(4, 3, 0, 1, 0),
                Arrays.asList(status("0101"), status("1101"), status("2101"), status("0102"), status("1102")));
    }

    @Test
    public void aTripWithoutContainersShowsItsEmptyView() {
        Activity list = containers("504");
        // Trip 504 has no containers, so the test waits for the empty view and checks that the
        // list stays hidden.
        idleUntil(() -> list.findViewById(R.id.ly_without_containers).isShown());
        assertFalse(list.findViewById(R.id.rv_containers).isShown());
    }

    @Test
    public void theWaybillLinkOpensItsUrl() {
        Activity list = containers("501");
        row(list(list, R.id.rv_containers, 2), 0).findViewById(R.id.carta_porte).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Clicking the waybill starts a view intent on the container's waybill URL.
        assertEquals("http://terrestre.example/CP-101.pdf", view.getDataString());
    }

    // ---- container detail ----

    @Test
    public void containerDetailShowsItsDataAndRoutePoints() {
        Activity detail = detail("501", 0);
        assertTrue(detail instanceof DetalleTrasladoChoferActivity);
        View d = detail.getWindow().getDecorView();
        assertEquals(Arrays.asList("MSCU1234567", "CH-4521", "40 HC", "2 Dias", "1 día"),
                Arrays.asList(text(d, R.id.txt_numContainer_c), text(d, R.id.txt_chassis_c),
                        text(d, R.id.txt_capacidad_cnt), text(d, R.id.dias_demoras), text(d, R.id.txt_date_detail_c)));
        // Container 101 has three route points, so the list is awaited at three rows.
        RecyclerView points = list(detail, R.id.rv_trans_detail_c, 3);
        assertEquals(Arrays.asList("Puerto de Manzanillo", "Bodega Comercializadora del Pacífico", "Patio de vacíos Manzanillo"),
                column(points, R.id.txt_title_item_c));
        // A checked-out point shows its check-out time.
        assertEquals("2024-05-20 09:15:00", text(row(points, 0), R.id.txt_dateTimeOut));
        // The current point can check in; the later one cannot yet.
        assertTrue(row(points, 1).findViewById(R.id.btn_check_in).isShown());
        assertFalse(row(points, 2).findViewById(R.id.btn_check_in).isShown());
        // Opening a started container does not start it again.
        assertNotEquals("Se ha iniciado el viaje correctamente", toast());
    }

    @Test
    public void storedPointsStayShownWhenTheServiceFails() {
        Activity detail = detail("501", 0);
        server.stop();
        // The screen is rebuilt with the same intent after the server stops, so its three points
        // can only come from Realm.
        Activity again = Robolectric.buildActivity(DetalleTrasladoChoferActivity.class, detail.getIntent()).setup().get();
        settle();
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.rv_trans_detail_c)).getAdapter().getItemCount());
    }

    @Test
    public void aContainerNotStoredOpensWithoutItsData() {
        trips(login("chofer", "chofer123"), 3);
        // Container 109 is not stored, so the detail opens with an empty container number.
        Activity detail = launch(DetalleTrasladoChoferActivity.class, new Intent()
                .putExtra("id_travel", "501").putExtra("id_trans", "109").putExtra("contenedor", "109"));
        settle();
        assertEquals("", text(detail, R.id.txt_numContainer_c));
    }

    @Test
    public void aRouteOfElevenPointsKeepsItsOrder() throws Exception {
        JSONArray points = server.byId("containers", "101").optJSONArray("puntos");
        // Eight copies of the third point bring the route to eleven points, indices 0 to 10.
        for (int i = 3; i < 11; i++)
            points.put(new JSONObject(points.optJSONObject(2).toString()));
        detail("501", 0);
        // Ids "9101" and "10101" show that two-digit indexes keep their place, with points 9 and
        // 10 still at status 0.
        assertEquals(Arrays.asList(4, 1, 0, 0),
                Arrays.asList(status("0101"), status("1101"), status("9101"), status("10101")));
    }

    @Test
    public void startingATripIsRecordedAndItsFirstPointBecomesCurrent() {
        Activity detail = detail("501", 1);
        // The switch starts container 102; the server records its status as "On".
        detail.findViewById(R.id.switch_c).performClick();
        idleUntil(() -> "Se ha iniciado el viaje correctamente".equals(toast()));
        settle();
        assertEquals("On", server.byId("containers", "102").optString("status"));
        assertEquals(1, status("0102"));
        // After the start, container 102's first point shows its check-in button.
        assertTrue(row(list(detail, R.id.rv_trans_detail_c, 2), 0).findViewById(R.id.btn_check_in).isShown());
    }

    @Test
    public void aTripWithoutWaybillCannotStart() {
        Activity detail = detail("502", 0);
        detail.findViewById(R.id.switch_c).performClick();
        // Container 103 has no waybill, so the switch only shows this dialog and the server status
        // stays "Off".
        assertTrue(dialog("No se ha generado una carta porte o no tienes permisos para iniciarlo") != null);
        settle();
        assertEquals("Off", server.byId("containers", "103").optString("status"));
    }

    @Test
    public void finishingAtTheLastPointEndsTheTripWithItsReason() throws Exception {
        // The driver has checked out of the client and confirmed at the last point.
        serverPoint("101", 1).put("checkin", "2024-05-20 15:05:00").put("checkout", "2024-05-20 16:00:00").put("status", "4");
        // Point 2 has a check-in and status 3, so it is confirmed but not yet checked out.
        serverPoint("101", 2).put("checkin", "2024-05-21 09:55:00").put("status", "3");
        Activity detail = detail("501", 0);
        // Waits until the stored status of the last point reaches 3, so its button is read once
        // the label has switched to "Finalizar".
        idleUntil(() -> status("2101") == 3);
        View last = row(list(detail, R.id.rv_trans_detail_c, 3), 2);
        assertEquals("Finalizar", text(last, R.id.btn_check_out));
        last.findViewById(R.id.btn_check_out).performClick();
        // Confirming the reminder dialog is what sends the trip's end, with the reason "Finalizado
        // por chofer".
        dialog("No olvides realizar el registro del kilometraje final y registrar tus gastos de viaje.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Finalizado".equals(server.byId("travels", "501").optString("estatus")));
        assertEquals("Finalizado por chofer", server.byId("travels", "501").optString("razon"));
        // Then the check-out is recorded and the final mileage is asked for.
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity km = next(detail);
        assertTrue(km instanceof PopKilometraje);
        // Ending at the last point also checks it out, moving its status from 3 to 4.
        assertEquals("4", serverPoint("101", 2).optString("status"));
    }
}
