/*
 * Robolectric tests drive the port screens against a scripted ApiServer whose JSON tables the
 * tests edit in place and then read back to see what the app sent. Yard operators ("burrero") see
 * their port operations, and drivers ("chofer") tick checklist steps with a date, a GPS point and
 * an optional photo, and open and close step incidents. Clients ("cliente") see the checklist
 * read-only. Each test logs in, reaches a screen through the helpers at the end, waits on a
 * condition rather than a fixed delay, then checks both the views and the server's stored rows.
 * The Realm default instance is read to confirm what the app kept locally.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.views.activities.BaseActivityBurrero;
import com.welderix.maincontainer.views.activities.DetallePuerto;
import com.welderix.maincontainer.views.activities.IncidentsReportPuerto;
import com.welderix.maincontainer.views.activities.RegistroIncidentPuertoActivity;
import com.welderix.maincontainer.views.fragments.PuertoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;
import io.realm.Realm;
import io.realm.RealmList;

/**
 * Login, waiting, toasts, activity hand-off and the server fixture come from AppTestBase. The
 * seeded data is shared across tests: for example, the op_id 302 row holds container TGHU7654321,
 * and op_id 301 holds MSCU1234567 on transfer 101.
 */
public class PortTest extends AppTestBase {

    /**
     * The burrero host shows four seeded operations in server order. The test then appends a fifth
     * and checks that a pull-to-refresh, fired through the layout's private listener, picks it up.
     */
    @Test
    public void yardOperatorListsItsPortOperationsAndPullToRefreshReloads() throws Exception {
        Activity host = login("burrero", "burrero123");
        RecyclerView list = portList(host, 0);
        assertEquals(Arrays.asList("MSCU1234567", "TGHU7654321", "CMAU2468135", "HLXU1122334"),
                column(list, R.id.txt_num_regc));
        assertEquals("Terminal Especializada de Contenedores", column(list, R.id.txt_name_client).get(0));
        assertEquals("40 HC", column(list, R.id.txt_cap_cont).get(0));

        // The new row is a copy of 303 with a fresh id and container, so only those two fields
        // tell it apart. It goes at the end of the list, which is why the check after the refresh
        // reads index 4 (four seeded plus one).
        JSONObject op = ApiServer.copy(server.find("port_operations", "op_id", "303"));
        op.put("op_id", "305").put("cnt_name", "SEGU5550001");
        server.list("port_operations").put(op);
        SwipeRefreshLayout swipe = host.findViewById(R.id.SR_puerto);
        // SwipeRefreshLayout.setRefreshing does not call the listener, so the test reads the
        // private mListener field to simulate the user's pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("SEGU5550001", column(list, R.id.txt_num_regc).get(4));
    }

    /**
     * With the server down, the refresh must fail. The app's error path has to both clear the
     * spinner and show the connection toast.
     */
    @Test
    public void aRefreshThatFailsStopsItsSpinnerAndSaysSo() throws Exception {
        Activity host = login("burrero", "burrero123");
        portList(host, 0);
        SwipeRefreshLayout swipe = host.findViewById(R.id.SR_puerto);
        server.stop();
        // The spinner is turned on by hand because calling the listener directly does not show it.
        // This way the later wait can only pass if the app itself turns it off.
        swipe.setRefreshing(true);
        refresh(swipe);
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals("Por favor revise su conexión a internet", toast());
    }

    /**
     * Refreshing three times must not add request-queue dispatcher threads. Destroying the host
     * must release them and close the fragment's Realm.
     */
    @Test
    public void thePortTabKeepsOneRequestQueueAndLetsItAndItsStoreGoWhenClosed() throws Exception {
        login("burrero", "burrero123");
        ActivityController<BaseActivityBurrero> controller = Robolectric.buildActivity(BaseActivityBurrero.class).setup();
        portList(controller.get(), 0);
        // The count is taken after the first load, so later growth can only come from refreshes.
        long dispatchers = dispatchers();
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.SR_puerto);
        for (int i = 0; i < 3; i++)
            refresh(swipe);
        assertEquals(dispatchers, dispatchers());

        // The burrero host's first fragment is the port tab, matching the tab order that StartTest
        // checks ("Puerto", "Perfil").
        PuertoFragment tab = (PuertoFragment) ((FragmentActivity) controller.get()).getSupportFragmentManager().getFragments().get(0);
        controller.pause().stop().destroy();
        idleUntil(() -> dispatchers() < dispatchers);
        Field realm = PuertoFragment.class.getDeclaredField("realm");
        realm.setAccessible(true);
        // A query on a closed Realm throws IllegalStateException, so reaching the catch is the
        // pass. A successful query falls through to the AssertionError.
        try {
            ((Realm) realm.get(tab)).where(Users.class).findFirst();
            throw new AssertionError("the tab's Realm is still open");
        } catch (IllegalStateException closed) {
        }
    }

    /**
     * Every port operation is moved to owner "9", so none is left for the user who logs in. The
     * app must then report that no containers are assigned.
     */
    @Test
    public void aUserWithoutPortOperationsIsToldSo() throws Exception {
        JSONArray ops = server.list("port_operations");
        for (int i = 0; i < ops.length(); i++)
            ops.getJSONObject(i).put("id_burrero", "9");
        login("burrero", "burrero123");
        idleUntil(() -> "No hay contenedores asignados".equals(toast()));
    }

    /**
     * Driver flow on TGHU7654321: photograph evidence for "Eir de vacio", tick it, and check the
     * date, location and downscaled photo on the server. Then the evidence button reopens the
     * photo once it has downloaded.
     */
    @Test
    public void driverTicksAStepWithDateLocationAndPhotoThenOpensTheEvidence() throws Exception {
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        // Tab 2 is "Puerto" in the driver host, after "Viajes" and "Historial".
        DetallePuerto detalle = open(host, 2, "TGHU7654321");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);
        assertEquals(Arrays.asList("Tirado en patio", "Eir de vacio", "Fin proceso en puerto"), titles(checks));
        assertEquals("2024-05-11 09:30:00", text(row(checks, "Tirado en patio"), R.id.date_ckeck));

        row(checks, "Eir de vacio").findViewById(R.id.btn_evidencia_port).performClick();
        // The evidence button starts a camera capture for result. The camera writes to the
        // EXTRA_OUTPUT Uri, so the test creates the 1600-pixel PNG itself in the external cache
        // under that Uri's last path segment before delivering RESULT_OK with no data.
        Intent camera = shadowOf(detalle).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(detalle.getExternalCacheDir(), output.getLastPathSegment()), 1600);
        shadowOf(detalle).receiveResult(camera, Activity.RESULT_OK, null);
        row(checks, "Eir de vacio").findViewById(R.id.check_si).performClick();
        confirm("Terminar check");

        JSONObject op = server.find("port_operations", "op_id", "302");
        JSONObject step = op.getJSONObject("step_4");
        // Step fields hold the string "null" until the app posts a value, so the wait ends when
        // the server row changes.
        idleUntil(() -> !"null".equals(step.optString("eir_de_vacio")));
        assertTrue(step.getString("eir_de_vacio").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The point is the latitude and longitude that allowCameraAndLocation planted as the last
        // GPS fix, joined by a comma.
        assertEquals("19.0522,-104.3158", op.getJSONObject("geolocation").getString("eir_de_vacio"));
        idleUntil(() -> !"null".equals(step.optString("eir_de_vacio_img")));
        try (InputStream in = new URL(server.fileUrl(step.getString("eir_de_vacio_img"))).openStream()) {
            // A 1600-pixel source coming back 800 wide means the upload was decoded at half size.
            assertEquals(800, BitmapFactory.decodeStream(in).getWidth()); // sampled down to about 720
        }
        // After the post, the row must show the server's own timestamp. Its "si" box stays ticked
        // and is disabled, so a finished step cannot be sent twice.
        idleUntil(() -> step.optString("eir_de_vacio").equals(text(row(checks, "Eir de vacio"), R.id.date_ckeck)));
        CheckBox si = row(checks, "Eir de vacio").findViewById(R.id.check_si);
        assertTrue(si.isChecked());
        assertFalse(si.isEnabled());

        // The dialog shown before the tap is kept so the test can tell when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(checks, "Eir de vacio").findViewById(R.id.btn_evidencia_port).performClick();
        // The tap does not wait for the download: its dialog opens once the photo has arrived.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog evidence = ShadowAlertDialog.getLatestAlertDialog();
        ImageView photo = evidence.findViewById(R.id.img_alert);
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    /**
     * Native graphics make BitmapFactory decode real bytes. So evidence that is a PDF yields a
     * dialog whose ImageView drawable holds no bitmap, instead of a placeholder image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void evidenceThatIsNotAnImageOpensAnEmptyDialog() throws Exception {
        JSONObject step = server.find("port_operations", "op_id", "302").getJSONObject("step_4");
        // The step is preset as finished with a PDF as its evidence file, so the button opens the
        // viewer instead of the camera.
        step.put("eir_de_vacio", "2024-05-11 10:00:00").put("eir_de_vacio_img", "carta_porte_101.pdf");
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        DetallePuerto detalle = open(host, 2, "TGHU7654321");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);
        row(checks, "Eir de vacio").findViewById(R.id.btn_evidencia_port).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_alert) != null);
        ImageView photo = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_alert);
        assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    /**
     * No permissions are granted here, so the app has no location to send. The "no" tick must be
     * undone, and the server step must stay "null".
     */
    @Test
    public void aCheckSentWithoutLocationPermissionIsNotLeftTicked() throws Exception {
        Activity host = login("chofer", "chofer123");
        DetallePuerto detalle = open(host, 2, "TGHU7654321");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);
        CheckBox no = row(checks, "Eir de vacio").findViewById(R.id.check_no);
        no.performClick();
        confirm("Terminar check");
        // Running the main looper once is enough here because nothing goes to the server to wait
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(no.isChecked());
        assertEquals("null", server.find("port_operations", "op_id", "302").getJSONObject("step_4").getString("eir_de_vacio"));
    }

    /**
     * Ticking "si" without a photo is refused with a dialog, and the box unticks after OK. Ticking
     * "no" needs no photo: it sends the all-zero timestamp and leaves the image field "null".
     */
    @Test
    public void aStepThatAsksForAPhotoIsRefusedWithoutOneUnlessItDoesNotApply() throws Exception {
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        DetallePuerto detalle = open(host, 2, "TGHU7654321");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);
        JSONObject step = server.find("port_operations", "op_id", "302").getJSONObject("step_4");

        CheckBox si = row(checks, "Eir de vacio").findViewById(R.id.check_si);
        si.performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Por favor sube una imagen de evidencia antes de dar por terminada esta tarea",
                shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !si.isChecked());

        row(checks, "Eir de vacio").findViewById(R.id.check_no).performClick();
        confirm("Terminar check");
        idleUntil(() -> !"null".equals(step.optString("eir_de_vacio")));
        // The all-zero date marks the step as not applicable rather than done at a real time.
        assertEquals("0000-00-00 00:00:00", step.getString("eir_de_vacio"));
        assertEquals("null", step.getString("eir_de_vacio_img"));
        idleUntil(() -> ((CheckBox) row(checks, "Eir de vacio").findViewById(R.id.check_no)).isChecked());
    }

    /**
     * "Eir de vacio" is preset as not applicable, so the final step can be ticked. Confirming
     * stamps fin_paso_4 and finishes the checklist screen.
     */
    @Test
    public void tickingTheLastStepEndsThePortOperationAndClosesTheScreen() throws Exception {
        JSONObject step = server.find("port_operations", "op_id", "302").getJSONObject("step_4");
        step.put("eir_de_vacio", "0000-00-00 00:00:00");
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        DetallePuerto detalle = open(host, 2, "TGHU7654321");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);

        row(checks, "Fin proceso en puerto").findViewById(R.id.check_op).performClick();
        confirm("Terminar operación en puerto");
        idleUntil(() -> !"null".equals(step.optString("fin_paso_4")));
        idleUntil(detalle::isFinishing);
    }

    /**
     * Incident round trip on "Entrada a puerto": the driver starts it with a comment and an
     * 8-pixel photo, then ends it with a second comment. The report screen and the server row are
     * checked after each half, then a fresh operations read counts the incident on its step.
     */
    @Test
    public void driverStartsAPortIncidentOnAStepWithCommentPhotoAndLocationThenEndsIt() throws Exception {
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        DetallePuerto detalle = open(host, 2, "MSCU1234567");
        RecyclerView checks = detalle.findViewById(R.id.rv_trans_detail_c);
        row(checks, "Entrada a puerto").findViewById(R.id.btn_incident_port).performClick();
        // The report is built from the intent that DetallePuerto started, giving a controller that
        // returnTo can pause and resume.
        ActivityController<IncidentsReportPuerto> report =
                Robolectric.buildActivity(IncidentsReportPuerto.class, shadowOf(detalle).getNextStartedActivity()).setup();
        View screen = report.get().getWindow().getDecorView();
        assertTrue(texts(report.get()).contains("Agrega tu comentario aqui."));
        screen.findViewById(R.id.txt_commitInit).performClick();
        Activity registro = next(report.get());

        ((EditText) registro.findViewById(R.id.et_registro)).setText("Grúa detenida por falla eléctrica");
        registro.findViewById(R.id.btn_image_add).performClick();
        // The image chooser's second item starts a pick for result. The result carries the test's
        // PNG as a file Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(registro).getNextStartedActivityForResult().intent;
        File photo = new File(registro.getCacheDir(), "grua.png");
        writePng(photo);
        shadowOf(registro).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RecyclerView attached = registro.findViewById(R.id.lista_imagenes);
        layout(attached);
        // The thumbnail keeps the source's 8-pixel width, so small picks are not scaled up.
        assertEquals(8, ((BitmapDrawable) ((ImageView) attached.getChildAt(0).findViewById(R.id.img_msn_edit)).getDrawable()).getBitmap().getWidth());
        registro.findViewById(R.id.btn_send_registro).performClick();
        returnTo(report, registro);

        // Index 2 is the third incident, after the two already seeded.
        JSONObject incident = server.list("incidents").getJSONObject(2);
        assertEquals("Entrada a puerto", incident.getString("op_name"));
        // "101" is the transfer id of container MSCU1234567, the same id the client test waits for
        // in Realm.
        assertEquals("101", incident.getString("cnts"));
        assertEquals("Grúa detenida por falla eléctrica", incident.getString("started_msg"));
        assertEquals("19.0522,-104.3158", incident.getString("started_geolocation"));
        // Only the start has been sent, so ended_at stays JSON null.
        assertTrue(incident.isNull("ended_at"));
        // The photo's URL is what incidencias_cnt answered, kept for the report's attachments.
        String url = server.fileUrl(incident.getJSONObject("imgs").getJSONArray("start_urls").getString(0));
        Incidents stored = Realm.getDefaultInstance().where(Incidents.class).equalTo("id", incident.getString("id")).findFirst();
        assertEquals(Arrays.asList(url), stored.getStart_urls());
        assertEquals("Grúa detenida por falla eléctrica", text(screen, R.id.txt_commitInit));
        assertEquals(incident.getString("started_at"), text(screen, R.id.date_commitInit));

        screen.findViewById(R.id.txt_commitFinal).performClick();
        Activity fin = next(report.get());
        ((EditText) fin.findViewById(R.id.et_registro)).setText("Grúa reparada");
        fin.findViewById(R.id.btn_send_registro).performClick();
        returnTo(report, fin);
        assertEquals("Grúa reparada", incident.getString("ended_msg"));
        assertEquals("19.0522,-104.3158", incident.getString("ended_geolocation"));
        assertEquals("Grúa reparada", text(screen, R.id.txt_commitFinal));
        assertEquals(incident.getString("ended_at"), text(screen, R.id.date_commitFinal));
        // The new-incident button shows again once the incident is closed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_new_incident).getVisibility());

        // A later read of the operations counts the incident on its step.
        String body;
        // Read as the client with user_id 2. The count is keyed by the step title in lower case
        // with underscores, so "Entrada a puerto" becomes entrada_a_puerto.
        try (InputStream in = new URL(server.url() + "port_operations?user_id=2&type=CLIENTE").openStream()) {
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        JSONObject op = new JSONArray(body).getJSONObject(0);
        assertEquals("301", op.getString("op_id"));
        assertEquals(1, op.getJSONObject("incidencias").getInt("entrada_a_puerto"));
    }

    /**
     * If incidencias_cnt fails after the incident is sent, the report must still show the start
     * comment.
     */
    @Test
    public void portIncidentIsKeptWhenItsPhotoListCannotBeFetched() throws Exception {
        Activity host = login("chofer", "chofer123");
        allowCameraAndLocation();
        DetallePuerto detalle = open(host, 2, "MSCU1234567");
        row(detalle.findViewById(R.id.rv_trans_detail_c), "Entrada a puerto").findViewById(R.id.btn_incident_port).performClick();
        ActivityController<IncidentsReportPuerto> report =
                Robolectric.buildActivity(IncidentsReportPuerto.class, shadowOf(detalle).getNextStartedActivity()).setup();
        report.get().findViewById(R.id.txt_commitInit).performClick();
        Activity registro = next(report.get());
        ((EditText) registro.findViewById(R.id.et_registro)).setText("Grúa detenida por falla eléctrica");
        // Only the photo-list endpoint is made to fail; the incident post itself still succeeds.
        server.on("incidencias_cnt", req -> ApiServer.error("Sin conexión"));
        registro.findViewById(R.id.btn_send_registro).performClick();
        returnTo(report, registro);
        assertEquals("Grúa detenida por falla eléctrica", text(report.get(), R.id.txt_commitInit));
    }

    /**
     * An incident already in Realm opens its registration screen without waiting for its photo.
     * The photo URL from slowPhoto stays unanswered until the latch is released, and the flag
     * records when it is served.
     */
    @Test
    public void storedPortIncidentOpensWhileItsPhotosDownload() {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        String slow = slowPhoto(release, answered);
        Realm.getDefaultInstance().executeTransaction(r -> {
            // Id "7" is the primary key; the start URL list must exist before the slow URL is
            // added.
            Incidents in = r.createObject(Incidents.class, "7");
            in.setNombre_operacion("Entrada a puerto");
            in.setStarted_msg("Grúa detenida");
            in.setStart_urls(new RealmList<>());
            in.getStart_urls().add(slow);
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistroIncidentPuertoActivity.class)
                .putExtra("nombre_operacion", "Entrada a puerto").putExtra("initOrFin", true).putExtra("fromMessage", true);
        Activity registro = Robolectric.buildActivity(RegistroIncidentPuertoActivity.class, intent).setup().get();
        assertFalse(answered.get()); // the screen is up before the photo has come
        release.countDown();
        idleUntil(() -> "Grúa detenida".equals(text(registro, R.id.et_registro)));
        // After release the comment fills in and the one stored URL becomes one image in the list.
        assertEquals(1, ((RecyclerView) registro.findViewById(R.id.lista_imagenes)).getAdapter().getItemCount());
    }

    /**
     * The client reaches the port checklist through the transfer list and the operation detail.
     * Every step's tick box is disabled, and the counts come from the server. The "Carga en
     * puerto" incident list holds only its port incident, and opening it shows the message.
     */
    @Test
    public void clientSeesTheChecklistReadOnlyWithItsIncidentCounts() throws Exception {
        Activity host = login("cliente", "cliente123");
        RecyclerView transfers = host.findViewById(R.id.rvTraslados);
        // The wait also needs transfer 101 in Realm, because the detail screens read it from
        // there.
        idleUntil(() -> transfers.getAdapter() != null && transfers.getAdapter().getItemCount() == 3
                && Realm.getDefaultInstance().where(PortTranfer.class).equalTo("id_trans", "101").findFirst() != null);
        layout(transfers);
        transfers.getChildAt(column(transfers, R.id.txt_num_reg).indexOf("MSCU1234567"))
                .findViewById(R.id.ly_item_background).performClick();
        Activity detalle = next(host);
        detalle.findViewById(R.id.operaciones_puerto).performClick();
        DetallePuerto puerto = (DetallePuerto) next(detalle);
        RecyclerView checks = puerto.findViewById(R.id.rv_trans_detail_c);

        idleUntil(() -> "1".equals(text(row(checks, "Carga en puerto"), R.id.incident_count)));
        assertEquals("0", text(row(checks, "Entrada a puerto"), R.id.incident_count));
        assertEquals("2024-05-20 08:20:00", text(row(checks, "Entrada a puerto"), R.id.date_ckeck));
        // Every laid-out row is checked, so no step can be ticked by a client.
        for (int i = 0; i < checks.getChildCount(); i++)
            assertFalse(checks.getChildAt(i).findViewById(R.id.check_op).isEnabled());

        // The step's incidents, from incidencias_cnt: the port incident only, not the trip's.
        row(checks, "Carga en puerto").findViewById(R.id.btn_incident_port).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lista_incidentes) != null);
        RecyclerView incidents = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lista_incidentes);
        assertEquals(Arrays.asList("2024-05-20 08:50:00"), column(incidents, R.id.fecha_incident));
        incidents.getChildAt(0).findViewById(R.id.fecha_incident).performClick();
        assertTrue(texts(next(puerto)).contains("Retraso en la grúa de patio"));
    }

    // ---- helpers ----

    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // Same reflective trigger as in the first test. The spinner is not set, and onRefresh runs
        // on the calling thread.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Hands a finished registration's result back to the report, which then resumes, as the system does. */
    private static void returnTo(ActivityController<?> report, Activity registro) {
        // The report is paused before the result and resumed after it, so onActivityResult runs
        // between them as it does on a device. The registration's own intent matches the request
        // it was started for.
        idleUntil(registro::isFinishing);
        report.pause();
        shadowOf(report.get()).receiveResult(registro.getIntent(), shadowOf(registro).getResultCode(),
                shadowOf(registro).getResultIntent());
        report.resume();
    }

    private void allowCameraAndLocation() {
        // The Bluetooth grants are included alongside camera and location; the location is planted
        // as the GPS last known fix that the app reads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.0522);
        here.setLongitude(-104.3158);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The host's port list on the given tab, once loaded. */
    private static RecyclerView portList(Activity host, int tab) {
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(tab);
        // The wait requires at least one row, so an empty list never returns from portList.
        RecyclerView list = host.findViewById(R.id.rv_containersPuerto);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens a container's checklist from the port tab's row arrow. */
    private static DetallePuerto open(Activity host, int tab, String container) {
        RecyclerView list = portList(host, tab);
        // The container must be among the laid-out rows. Its index in the column is the child
        // whose arrow is tapped.
        list.getChildAt(column(list, R.id.txt_num_regc).indexOf(container))
                .findViewById(R.id.imgViewFlecha_c).performClick();
        return (DetallePuerto) next(host);
    }

    private static void confirm(String title) {
        // The title comes from the dialog's custom R.id.titulo view, because these dialogs set it
        // there, not through setTitle.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.titulo)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void layout(RecyclerView list) {
        // A 1080 by 20000 exact size lays out every row of these small lists as a child, so
        // getChildAt reaches each adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Texts of one view id across the laid-out rows, in adapter order.
     */
    private static List<String> column(RecyclerView list, int id) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** The titles of the checklist's shown rows. */
    private static List<String> titles(RecyclerView checks) {
        // Hidden rows are skipped, so steps the adapter hides do not show up as titles.
        layout(checks);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < checks.getChildCount(); i++)
            if (checks.getChildAt(i).getVisibility() == View.VISIBLE)
                out.add(text(checks.getChildAt(i), R.id.title_check));
        return out;
    }

    /**
     * Returns the first row whose title matches; any other title fails the test.
     */
    private static View row(RecyclerView checks, String title) {
        layout(checks);
        for (int i = 0; i < checks.getChildCount(); i++)
            if (title.equals(text(checks.getChildAt(i), R.id.title_check)))
                return checks.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static void writePng(File file) throws Exception {
        // 8 pixels is the default size; the camera test passes 1600.
        writePng(file, 8);
    }

    private static void writePng(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The square bitmap is blank ARGB_8888. PNG is lossless, so the quality of 100 has no
            // effect on the output.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
