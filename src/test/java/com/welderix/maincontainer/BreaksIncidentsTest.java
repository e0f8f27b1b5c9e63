/*
 * Drives the driver's break and incident screens, and the client's read-only views of them, end to
 * end against the test's ApiServer. Rows are found in the trip and transfer lists and their
 * buttons are clicked. Each started activity is built under its controller, so results can be
 * handed back by hand. Helpers idle the paused main looper through idleUntil until lists, dialogs
 * or started activities appear. Assertions check both what the screens show and what the server
 * stored in its breaks and incidents lists.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.views.activities.IncidentsReportActivity;
import com.welderix.maincontainer.views.activities.RegistroIncidentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;
import io.realm.Realm;
import io.realm.RealmList;

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "h2000dp")
public class BreaksIncidentsTest extends AppTestBase {

    /** The row of a list whose TextView textId shows text, once the list shows it. */
    private static View row(Activity host, int listId, int textId, String text) {
        // An array of one element lets the lambda record the row it finds, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        idleUntil(() -> {
            RecyclerView list = host.findViewById(listId);
            // list is null until the tab's fragment creates its view; the loop then finds nothing
            // and idleUntil keeps idling. Only laid-out children are searched.
            for (int i = 0; list != null && i < list.getChildCount(); i++)
                if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString()))
                    found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static View tripRow(Activity host, String trip) {
        // A trip row shows its trip number, such as "501", in txt_title_item_client.
        return row(host, R.id.rvClientes, R.id.txt_title_item_client, trip);
    }

    /** Clicks a view, waits for the activity it starts and opens it (kept under its controller). */
    private static <T extends Activity> ActivityController<T> open(Activity from, View button) {
        while (shadowOf(from).getNextStartedActivity() != null) ; // drop what was started before
        // Starts made earlier were drained above, so the next started intent is the one this click
        // causes.
        button.performClick();
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek in the wait above leaves the intent queued, and this call takes it off the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        // setup runs create, start, postCreate, resume and visible, so the caller gets a showing
        // activity whose controller can later pause and resume it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Same lookup as AppTestBase's private classOf, which this class cannot call.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown dialog that holds the view id, once shown. */
    private static AlertDialog shownDialog(int viewId) {
        idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Requiring the view id as well keeps an older dialog that is still showing from being
            // mistaken for the one wanted.
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the row of a dialog's list that shows text, opening what it starts. */
    private static <T extends Activity> ActivityController<T> openFromDialogList(Activity host, String text) {
        AlertDialog dialog = shownDialog(R.id.lista_incidentes);
        View[] found = new View[1];
        idleUntil(() -> {
            RecyclerView list = dialog.findViewById(R.id.lista_incidentes);
            for (int i = 0; i < list.getChildCount(); i++)
                if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.fecha_incident)).getText().toString()))
                    found[0] = list.getChildAt(i).findViewById(R.id.fecha_incident);
            return found[0] != null;
        });
        return open(host, found[0]);
    }

    /** Writes the comment, picks a photo from the gallery when asked, sends and hands back the result. */
    private void register(ActivityController<IncidentsReportActivity> report, int comment,
                                              String text, boolean photo) throws Exception {
        // Clicking the comment field opens RegistroIncidentActivity; the tests pass txt_commitInit
        // to start an incident and txt_commitFinal to end it.
        ActivityController<RegistroIncidentActivity> c = open(report.get(), report.get().findViewById(comment));
        RegistroIncidentActivity reg = c.get();
        ((TextView) reg.findViewById(R.id.et_registro)).setText(text);
        if (photo) {
            reg.findViewById(R.id.btn_image_add).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Galeria"
            // Writes a real 40x30 PNG into the cache folder, so the Uri returned by the pick
            // points to a decodable file.
            File png = new File(reg.getCacheDir(), "foto.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The gallery was started for a result; its intent is answered with RESULT_OK and the
            // file Uri, as a picker would answer.
            Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
            shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        reg.findViewById(R.id.btn_send_registro).performClick();
        // The tests read the server's data right after register returns, which relies on the send
        // having finished by the time the screen finishes.
        idleUntil(reg::isFinishing);
        // Robolectric does not pass the result between separate controllers, so the report is
        // paused, given reg's result code and intent, and resumed, in the order a real return
        // follows.
        report.pause();
        shadowOf(report.get()).receiveResult(c.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        report.resume();
    }

    /** How many photos the carousel opened by the button shows, downloaded and decoded. */
    private static int photos(Activity from, int button) {
        // Opens the carousel and counts the items whose ImageView holds a decoded bitmap; items
        // with no bitmap do not count.
        Activity pop = open(from, from.findViewById(button)).get();
        RecyclerView list = pop.findViewById(R.id.imagePager);
        idleUntil(() -> list.getAdapter() != null);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable d = ((ImageView) list.getChildAt(i).findViewById(R.id.img_msn_edit)).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)
                n++;
        }
        return n;
    }

    private static List<String> shown(Activity a) {
        // Runs pending main-thread work first, so text set by callbacks is on screen before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a);
    }

    @Test
    public void driverStartsAndEndsABreakThenStartsANewOne() throws Exception {
        // The new breaks get ids 9 and 10.
        server.byId("breaks", "601").put("id", "8");
        // With both seeded ids below 9, the breaks started here are 9 and 10, and 10 is the id
        // checked at the end.
        server.byId("breaks", "602").put("id", "7");
        Activity host = login("chofer", "chofer123");
        // The break button on trip 501's row opens the break screen, here to start a break.
        ActivityController<Activity> c = open(host, tripRow(host, "501").findViewById(R.id.btn_edit_descanso));
        ((TextView) c.get().findViewById(R.id.txt_commitInit_des)).setText("Paro a comer");
        c.get().findViewById(R.id.btn_send_descanso).performClick();
        idleUntil(c.get()::isFinishing);
        assertEquals("Los datos se han guardado con exito", toast());
        // The last entry of the server's breaks list is the break just started.
        JSONObject started = server.list("breaks").optJSONObject(server.list("breaks").length() - 1);
        assertEquals("Paro a comer", started.optString("started_msg"));

        c = open(host, tripRow(host, "501").findViewById(R.id.btn_edit_descanso));
        List<String> texts = shown(c.get());
        // Reopening shows the running break: its start time as the server stored it, its location
        // as latitude,longitude, and the start comment.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(started.optString("started_at"),
                "19.7700,-103.9800", "Paro a comer")));
        ((TextView) c.get().findViewById(R.id.txt_commitFinal_des)).setText("Sigo la ruta");
        c.get().findViewById(R.id.btn_send_descanso).performClick();
        idleUntil(c.get()::isFinishing);
        // Ending the break updates the same server entry, found by the id it got when it started.
        assertEquals("Sigo la ruta", server.byId("breaks", started.optString("id")).optString("ended_msg"));

        c = open(host, tripRow(host, "501").findViewById(R.id.btn_edit_descanso));
        assertTrue(shown(c.get()).contains("Sigo la ruta"));
        // txt_new_descanso closes the ended break's screen and opens an empty one for the next
        // break.
        ActivityController<Activity> fresh = open(c.get(), c.get().findViewById(R.id.txt_new_descanso));
        assertTrue(c.get().isFinishing());
        assertEquals("", ((TextView) fresh.get().findViewById(R.id.txt_commitInit_des)).getText().toString());
        ((TextView) fresh.get().findViewById(R.id.txt_commitInit_des)).setText("Otra pausa");
        fresh.get().findViewById(R.id.btn_send_descanso).performClick();
        idleUntil(fresh.get()::isFinishing);
        // Three breaks: the two started here plus one that was already on the server for trip 501.
        assertEquals(3, server.all("breaks", "viaje_id", "501").size());

        // The running break is the one shown, and it can be ended.
        c = open(host, tripRow(host, "501").findViewById(R.id.btn_edit_descanso));
        ((TextView) c.get().findViewById(R.id.txt_commitFinal_des)).setText("Fin de la pausa");
        c.get().findViewById(R.id.btn_send_descanso).performClick();
        idleUntil(c.get()::isFinishing);
        assertEquals("Fin de la pausa", server.byId("breaks", "10").optString("ended_msg"));
    }

    /** The driver's incident button on trip 502, which has no incidents: the container picker. */
    private AlertDialog containerPicker(Activity host) {
        tripRow(host, "502").findViewById(R.id.incidencia_button).performClick();
        // check_cnt1 is the first container's checkbox, so the wait ends only on the picker.
        return shownDialog(R.id.check_cnt1);
    }

    @Test
    public void pickerRefusesWithNoContainerTicked() {
        Activity host = login("chofer", "chofer123");
        AlertDialog picker = containerPicker(host);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Selecciona al menos un contenedor.", toast());
        assertTrue(picker.isShowing());
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void pickerSendsTheTickedContainerOfThisTripWhenAnotherTripHasTheSameNumber() throws Exception {
        // Gives container 101 the same number as trip 502's container, so the picker must send the
        // id of this trip's row, 103, and not 101.
        server.byId("containers", "101").put("contenedor", "HLXU1122334");
        Activity host = login("chofer", "chofer123");
        AlertDialog picker = containerPicker(host);
        ((CheckBox) picker.findViewById(R.id.check_cnt1)).setChecked(true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tranfers_id carries container ids, not container numbers, and only 103 belongs to trip
        // 502.
        assertEquals(Arrays.asList("103"), shadowOf(host).getNextStartedActivity().getStringArrayListExtra("tranfers_id"));
    }

    @Test
    public void driverStartsAndEndsATripIncidentWithPhotos() throws Exception {
        Activity host = login("chofer", "chofer123");
        AlertDialog picker = containerPicker(host);
        CheckBox box = picker.findViewById(R.id.check_cnt1);
        // The checkbox label is the container number of trip 502's first container.
        assertEquals("HLXU1122334", box.getText().toString());
        box.setChecked(true);
        ActivityController<IncidentsReportActivity> report = open(host, picker.getButton(DialogInterface.BUTTON_POSITIVE));

        // Starts the incident with a comment and one gallery photo; the server then records trip
        // 502, container 103 and one start URL.
        register(report, R.id.txt_commitInit, "Llanta ponchada", true);
        JSONObject in = server.list("incidents").optJSONObject(server.list("incidents").length() - 1);
        assertEquals("502", in.optString("viaje_id"));
        assertEquals("103", in.optString("cnts"));
        assertEquals(1, in.optJSONObject("imgs").optJSONArray("start_urls").length());
        List<String> texts = shown(report.get());
        // "Agrega tu comentario aqui." is the text shown where the end comment goes while the
        // incident is still open.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Llanta ponchada", "19.0522,-104.3158",
                "Agrega tu comentario aqui.")));

        register(report, R.id.txt_commitFinal, "Llanta cambiada", false);
        // in is the same JSON object the server keeps in its list, so it shows the end comment
        // without another lookup.
        assertEquals("Llanta cambiada", in.optString("ended_msg"));

        // With an incident on record, the same button now opens the report directly instead of the
        // picker.
        ActivityController<IncidentsReportActivity> again = open(host, tripRow(host, "502").findViewById(R.id.incidencia_button));
        texts = shown(again.get());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Llanta ponchada", "Llanta cambiada", "Nueva incidencia")));
        // The start carries the one photo sent, while the end had none, so its button gives the
        // no-attachments message instead of a carousel.
        assertEquals(1, photos(again.get(), R.id.btn_edit_commit));
        again.get().findViewById(R.id.btn_edit_commitFinal).performClick();
        assertEquals("No se proporcionaron anexos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void startedIncidentIsKeptWhenItsPhotoListCannotBeFetched() throws Exception {
        Activity host = login("chofer", "chofer123");
        AlertDialog picker = containerPicker(host);
        ((CheckBox) picker.findViewById(R.id.check_cnt1)).setChecked(true);
        ActivityController<IncidentsReportActivity> report = open(host, picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Makes the server fail the incident-list request after sending, while the report must
        // still show the incident just started.
        server.on("incidencias_viaje", req -> ApiServer.error("Sin conexión"));
        register(report, R.id.txt_commitInit, "Llanta ponchada", false);
        assertTrue(shown(report.get()).contains("Llanta ponchada"));
    }

    @Test
    public void storedIncidentOpensWhileItsPhotosDownload() {
        // The latch holds back the slow photo's reply until it is released, and answered records
        // whether the server has replied yet.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        String slow = slowPhoto(release, answered);
        // Stores incident 7 for trip 502 directly in Realm, with the slow URL as its only start
        // photo.
        Realm.getDefaultInstance().executeTransaction(r -> {
            Incidents in = r.createObject(Incidents.class, "7");
            in.setId_travel("502");
            in.setStarted_msg("Llanta ponchada");
            in.setStart_urls(new RealmList<>());
            in.getStart_urls().add(slow);
        });
        // Launches the screen directly from an Intent carrying these extras, instead of through
        // the report.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistroIncidentActivity.class)
                .putExtra("travel_id", "502").putExtra("initOrFin", true).putExtra("fromMessage", true);
        RegistroIncidentActivity reg = launch(RegistroIncidentActivity.class, intent);
        assertFalse(answered.get()); // the screen is up before the photo has come
        // The photo is released only after launch returns, which shows that setup did not wait for
        // the download.
        release.countDown();
        idleUntil(() -> "Llanta ponchada".equals(text(reg, R.id.et_registro)));
        // The image list holds one item, the slow URL, even though the server answered it with an
        // error instead of an image.
        assertEquals(1, ((RecyclerView) reg.findViewById(R.id.lista_imagenes)).getAdapter().getItemCount());
    }

    @Test
    public void aNewIncidentNamesTheContainerOfItsOwnTrip() throws Exception {
        // Trip 502 takes the container that trip 501 leaves at the patio.
        server.byId("containers", "103").put("contenedor", "CMAU2468135");
        Activity host = login("chofer", "chofer123");
        // Trip 501's containers screen stores its containers again, after trip 502's.
        Activity list = open(host, tripRow(host, "501").findViewById(R.id.btn_arrow_item_chofer)).get();
        // Waiting until this screen lists the shared number ensures trip 501's containers are
        // stored before the report opens.
        row(list, R.id.rv_containers, R.id.txt_num_regc, "CMAU2468135");
        ActivityController<IncidentsReportActivity> report = open(host, tripRow(host, "501").findViewById(R.id.incidencia_button));
        assertTrue(shown(report.get()).contains("Nueva incidencia"));
        report.get().findViewById(R.id.btn_new_incident).performClick();
        AlertDialog picker = shownDialog(R.id.check_cnt2);
        CheckBox box = picker.findViewById(R.id.check_cnt2);
        assertEquals("CMAU2468135", box.getText().toString());
        box.setChecked(true);
        ActivityController<IncidentsReportActivity> fresh = open(report.get(), picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Both trips now have a container CMAU2468135 (103 on trip 502), yet the id sent is 102,
        // the one on trip 501.
        assertEquals(Arrays.asList("102"), fresh.getIntent().getStringArrayListExtra("tranfers_id"));
    }

    @Test
    public void clientSeesBreaksAndIncidentsReadOnly() {
        Activity host = login("cliente", "cliente123");
        // A client's transfer row is found by its container number instead of a trip number.
        View transfer = row(host, R.id.rvTraslados, R.id.txt_num_reg, "MSCU1234567");

        transfer.findViewById(R.id.box_descansos).performClick();
        // Rows of the breaks dialog are matched by their date text.
        ActivityController<Activity> rest = openFromDialogList(host, "2024-05-20 13:00:00");
        assertTrue(shown(rest.get()).containsAll(Arrays.asList("Descanso para comer", "19.7700,-103.9800", "Reanudo la ruta")));
        assertFalse(rest.get().findViewById(R.id.btn_send_descanso).isShown());
        assertFalse(rest.get().findViewById(R.id.txt_commitInit_des).isEnabled());

        transfer.findViewById(R.id.box_inicidencias).performClick();
        ActivityController<IncidentsReportActivity> report = openFromDialogList(host, "2024-05-20 11:05:00");
        // The incident opened from the client's list carries container id 101.
        assertEquals(Arrays.asList("101"), report.getIntent().getStringArrayListExtra("tranfers_id"));
        List<String> texts = shown(report.get());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ponchadura de llanta en el km 45",
                "Se cambió la llanta, se continúa la ruta")));
        assertFalse(report.get().findViewById(R.id.btn_new_incident).isShown());
        // Here the end photo list holds one image, unlike the driver's incident above, whose end
        // had none.
        assertEquals(1, photos(report.get(), R.id.btn_edit_commitFinal));
    }
}
