/*
 * Robolectric tests of a driver working through route points: check-in, check-out with waybill and
 * seal photos, confirmation at the port, delivery with signature and temperature, mileage photos,
 * and viewing evidence already sent. The tests use DriverTestBase helpers (detail, next, photo,
 * dialog, serverPoint, status, colorOf) and read the stub server's points and messages back after
 * each send, checking status, text and asset count. arrange() puts a point into a given state on
 * the server, so it must run before detail() opens the screen. Which photo was sent is checked by
 * colour: photo(screen, Color.BLUE) supplies a blue shot, and blue() tests that the uploaded file
 * kept it.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.Utils.SignatureView;
import com.welderix.maincontainer.views.activities.MessageEditActivity;
import com.welderix.maincontainer.views.pops.PopCheckOutCarta;
import com.welderix.maincontainer.views.pops.PopChoferCheckOut;
import com.welderix.maincontainer.views.pops.PopFinalizarPoint;
import com.welderix.maincontainer.views.pops.PopImagesCarrusel;
import com.welderix.maincontainer.views.pops.PopKilometraje;
import com.welderix.maincontainer.views.pops.PopRuta;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.ApiServer;

import io.realm.Realm;

public class DriverPointsTest extends DriverTestBase {

    /** Row i of the points screen's list. */
    static View point(Activity detail, int i) {
        return row(detail.findViewById(R.id.rv_trans_detail_c), i);
    }

    /** Adds a photo to MessageEditActivity's strip from the camera. */
    static void camera(Activity edit) throws Exception {
        // The add-photo button opens a chooser dialog in which item 0 is the camera. photo(edit)
        // then delivers the shot.
        edit.findViewById(R.id.btn_image_add_msn_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        photo(edit);
    }

    /** Adds a large photo (2400 pixels a side) to MessageEditActivity's strip picked from the gallery. */
    static void gallery(Activity edit) throws Exception {
        edit.findViewById(R.id.btn_image_add_msn_edit).performClick();
        // Item 1 is the gallery, and the resulting pick request is answered by hand as the gallery
        // app would answer it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        File file = new File(edit.getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 2400 pixel square makes the resize visible: the check in the first test expects a
            // width of 1200, which is this size halved.
            Bitmap.createBitmap(2400, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Sets a route point, its container started, as the server holds it before the driver opens the app. */
    void arrange(String container, int i, String checkin, String checkout, String status) throws Exception {
        serverPoint(container, i).put("checkin", checkin).put("checkout", checkout).put("status", status);
        // Marking the container "On" makes the route count as started, so the arranged point state
        // applies.
        server.byId("containers", container).put("status", "On");
    }

    /** The newest message on the server. */
    JSONObject lastMessage() {
        JSONArray all = server.list("messages");
        // Messages are appended on the server, so the last entry is the newest. optJSONObject
        // returns null when the list is empty.
        return all.optJSONObject(all.length() - 1);
    }

    static JSONObject firstText(JSONObject message) {
        return message.optJSONArray("body").optJSONObject(0);
    }

    static int assets(JSONObject message) {
        // The number of files attached to the first body entry. Uploads can arrive after the
        // message, so tests poll this count with idleUntil.
        return firstText(message).optJSONArray("assets").length();
    }

    /** Answers the screen's camera permission request with a grant, as the user does at the prompt. */
    static void allowCamera(Activity a) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        grantCamera();
        // Robolectric only records the permission request, so the grant is delivered back to the
        // activity by hand using the recorded request code.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** How many camera photos (.jpg) are left in the app's cache. */
    static int cachedPhotos(Activity a) {
        // Camera shots are written as .jpg files in the external cache. A count of 0 after a send
        // shows that the screen deleted them.
        return a.getExternalCacheDir().list((dir, name) -> name.endsWith(".jpg")).length;
    }

    /** Draws one stroke through the given x, y points. */
    static void write(View signature, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Values are taken in x, y pairs: the first pair is a DOWN event, the last an UP event
            // and the ones between MOVE events, each with a later event time. Six values give
            // DOWN, MOVE, UP; two values give only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    /** A kept photo's colour is the blue one taken (JPEG keeps it near). */
    static boolean blue(int color) {
        // The loose limits allow for colour drift from JPEG compression while still telling blue
        // from other colours.
        return Color.blue(color) > 200 && Color.red(color) < 60 && Color.green(color) < 60;
    }

    @Test
    public void checkInWithCameraAndGalleryPhotosIsRecorded() throws Exception {
        grantCamera();
        Activity detail = detail("501", 0);
        point(detail, 1).findViewById(R.id.btn_check_in).performClick();
        MessageEditActivity edit = (MessageEditActivity) next(detail);
        ((TextView) edit.findViewById(R.id.et_registro)).setText("Llegué con el cliente");
        // Three photos are added, two from the camera and one from the gallery, and the third row
        // is then removed through its confirm dialog, leaving two.
        camera(edit);
        gallery(edit);
        camera(edit);
        RecyclerView strip = edit.findViewById(R.id.rv_msn_edit);
        assertEquals(3, strip.getAdapter().getItemCount());
        row(strip, 2).findViewById(R.id.img_remove_img).performClick();
        dialog("¿Estas seguro que quieres eliminar esta foto?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> strip.getAdapter().getItemCount() == 2);

        edit.findViewById(R.id.btn_send_msn_edit).performClick();
        idleUntil(edit::isFinishing);
        JSONObject message = lastMessage();
        // The title comes from the check-in step, not from the typed text, which goes into the
        // first body entry.
        assertEquals("Arribo con el cliente", message.optString("title"));
        // The test waits until the message has its body text and two assets, since these reach the
        // server after the message itself.
        idleUntil(() -> assets(message) == 2 && "Llegué con el cliente".equals(firstText(message).optString("text")));
        // The gallery photo goes up sampled down to about 1080 pixels a side.
        try (InputStream in = new URL(server.fileUrl(firstText(message).optJSONArray("assets")
                .optJSONObject(1).optString("file"))).openStream()) {
            assertEquals(1200, BitmapFactory.decodeStream(in).getWidth());
        }
        // After check-in, the point's status on the server is "2".
        assertEquals("2", serverPoint("101", 1).optString("status"));
        // The points screen shows the point checked in.
        idleUntil(() -> point(detail, 1).findViewById(R.id.btn_finished_point).isShown());
        // The point row switches to its finish button and shows the check-in time the server
        // recorded.
        assertEquals(serverPoint("101", 1).optString("checkin"), text(point(detail, 1), R.id.txt_dateTime));
    }

    @Test
    public void checkInThatCannotBeSentKeepsTheScreen() {
        Activity detail = detail("501", 0);
        point(detail, 1).findViewById(R.id.btn_check_in).performClick();
        MessageEditActivity edit = (MessageEditActivity) next(detail);
        ((TextView) edit.findViewById(R.id.et_registro)).setText("Llegué con el cliente");
        // Stopping the server makes the send fail. The screen must stay open and keep the typed
        // text so the driver can retry.
        server.stop();
        edit.findViewById(R.id.btn_send_msn_edit).performClick();
        idleUntil(() -> "Ocurrio un error al subir los datos".equals(toast()));
        assertFalse(edit.isFinishing());
        assertEquals("Llegué con el cliente", text(edit, R.id.et_registro));
    }

    @Test
    public void checkOutMakesTheNextPointCurrent() throws Exception {
        grantCamera();
        // The point is arranged as checked in, status "3", so its check-out button is the next
        // step.
        arrange("102", 0, "2024-05-20 10:10:00", "", "3");
        Activity detail = detail("501", 1);
        point(detail, 0).findViewById(R.id.btn_check_out).performClick();
        MessageEditActivity edit = (MessageEditActivity) next(detail);
        ((TextView) edit.findViewById(R.id.et_registro)).setText("Salgo del patio");
        camera(edit);
        edit.findViewById(R.id.btn_send_msn_edit).performClick();
        idleUntil(edit::isFinishing);
        JSONObject message = lastMessage();
        assertEquals("Salida del puerto", message.optString("title"));
        idleUntil(() -> assets(message) == 1 && "Salgo del patio".equals(firstText(message).optString("text")));
        // Check-out moves the point to status "4", and the list then offers check-in on the
        // following point.
        assertEquals("4", serverPoint("102", 0).optString("status"));
        assertEquals(1, status("1102"));
        idleUntil(() -> point(detail, 1).findViewById(R.id.btn_check_in).isShown());
    }

    @Test
    public void checkOutWithWaybillAndSealPhotos() throws Exception {
        grantCamera();
        // Without a seal flag on the container, check-out goes through the waybill screen, which
        // requires a waybill photo and then a seal photo.
        server.byId("containers", "101").put("hasSello", false);
        arrange("101", 1, "2024-05-20 15:05:00", "", "3");
        Activity detail = detail("501", 0);
        point(detail, 1).findViewById(R.id.btn_check_out).performClick();
        PopCheckOutCarta carta = (PopCheckOutCarta) next(detail);
        carta.findViewById(R.id.btn_enviar_checkout).performClick();
        // The first send, with no photos, is refused with a dialog asking for the waybill photo.
        assertTrue(dialog("Por favor adjunta una fotografía de la carta porte sellada") != null);
        carta.findViewById(R.id.camara_checkout).performClick();
        photo(carta);
        carta.findViewById(R.id.btn_enviar_checkout).performClick();
        // With only the waybill photo, the send is refused again, this time asking for the seal
        // photo.
        assertTrue(dialog("Por favor adjunta una fotografía del sello") != null);
        carta.findViewById(R.id.camara_checkout_sello).performClick();
        // The seal photo is blue, so the blue first evidence file checked below is the seal.
        photo(carta, Color.BLUE);
        ((TextView) carta.findViewById(R.id.et_observaciones)).setText("Sello 4411 intacto");
        carta.findViewById(R.id.btn_enviar_checkout).performClick();
        idleUntil(carta::isFinishing);
        // Once the send finishes, no camera files remain in the cache.
        assertEquals(0, cachedPhotos(carta));
        // The next point is current at once, before the points screen reloads.
        assertEquals(1, status("2101"));

        JSONObject message = lastMessage();
        assertEquals("Salida de con el cliente", message.optString("title"));
        idleUntil(() -> assets(message) == 1 && "Sello 4411 intacto".equals(firstText(message).optString("text")));
        JSONObject point = serverPoint("101", 1);
        assertEquals("4", point.optString("status"));
        assertTrue(blue(colorOf(point.optJSONObject("evidencias").optString("file_1"))));
        // The following point on the server becomes status "1".
        assertEquals("1", serverPoint("101", 2).optString("status"));
    }

    @Test
    public void waybillPhotoIsTakenOnceTheCameraIsAllowed() throws Exception {
        server.byId("containers", "101").put("hasSello", false);
        arrange("101", 1, "2024-05-20 15:05:00", "", "3");
        Activity detail = detail("501", 0);
        point(detail, 1).findViewById(R.id.btn_check_out).performClick();
        PopCheckOutCarta carta = (PopCheckOutCarta) next(detail);
        // The camera has not been granted yet, so this tap only asks for permission. The photo is
        // taken after allowCamera answers the request.
        carta.findViewById(R.id.camara_checkout).performClick();
        allowCamera(carta);
        photo(carta);
        carta.findViewById(R.id.btn_enviar_checkout).performClick();
        // The refusal now asks for the seal, which shows that the waybill photo taken after the
        // grant was kept.
        assertTrue(dialog("Por favor adjunta una fotografía del sello") != null);
    }

    @Test
    public void confirmationAtThePortWithSetpointAndAChangedPhoto() throws Exception {
        grantCamera();
        // A checked-in point, status "2", at the port opens the confirmation screen, which shows
        // the setpoint field for this container.
        arrange("102", 0, "2024-05-20 10:10:00", "", "2");
        Activity detail = detail("501", 1);
        point(detail, 0).findViewById(R.id.btn_confirm_point).performClick();
        PopChoferCheckOut pop = (PopChoferCheckOut) next(detail);
        assertTrue(pop.findViewById(R.id.set_point_layout).isShown());
        ((TextView) pop.findViewById(R.id.et_num_container_CR)).setText("CMAU2468135");
        ((TextView) pop.findViewById(R.id.et_num_chasis_CR)).setText("CH-8830");
        ((TextView) pop.findViewById(R.id.et_num_setpoint)).setText("-18");
        pop.findViewById(R.id.btn_add_image).performClick();
        photo(pop);
        pop.findViewById(R.id.btn_add_image_chasis).performClick();
        photo(pop);
        pop.findViewById(R.id.btn_add_imagepoint).performClick();
        photo(pop);
        // The container photo is changed from its preview.
        pop.findViewById(R.id.btn_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.boton_cambiar).performClick();
        photo(pop, Color.BLUE);
        pop.findViewById(R.id.btn_send_change).performClick();
        idleUntil(pop::isFinishing);
        assertEquals(0, cachedPhotos(pop));

        JSONObject point = serverPoint("102", 0);
        // Confirmation sets the point to "3". The message text is built from the container and
        // chassis numbers typed in, and the three photos follow as assets.
        assertEquals("3", point.optString("status"));
        assertTrue(blue(colorOf(point.optJSONObject("evidencias").optString("file_1"))));
        JSONObject message = lastMessage();
        assertEquals("Recoleccion del contenedor en puerto", message.optString("title"));
        assertEquals("{'contenedor':'CMAU2468135','chasis':'CH-8830'}", firstText(message).optString("text"));
        idleUntil(() -> assets(message) == 3);
    }

    @Test
    public void mileageModeOfTheConfirmationTakesOnePhotoATap() throws Exception {
        grantCamera();
        trips(login("chofer", "chofer123"), 3);
        PopChoferCheckOut pop = launch(PopChoferCheckOut.class, new Intent().putExtra("fromKM", true).putExtra("id_travel", "502"));
        while (shadowOf(pop).getNextStartedActivityForResult() != null) ; // drop what the login started
        pop.findViewById(R.id.btn_add_image).performClick();
        photo(pop);
        // In mileage mode, one tap takes one photo and nothing else is started, and a second tap
        // brings the photo counter to 2.
        assertNull(shadowOf(pop).getNextStartedActivityForResult());
        pop.findViewById(R.id.btn_add_image).performClick();
        photo(pop);
        assertEquals("2", text(pop, R.id.number_photos_km));
    }

    @Test
    public void deliveryToTheClientNeedsTheReceiversIdAndKeepsTheSignatureAndTemperature() throws Exception {
        grantCamera();
        arrange("101", 1, "2024-05-20 15:05:00", "", "2");
        // A setpoint on the container makes the delivery screen show the temperature row.
        server.byId("containers", "101").put("setpoint", "4,°C");
        Activity detail = detail("501", 0);
        point(detail, 1).findViewById(R.id.btn_finished_point).performClick();
        PopFinalizarPoint pop = (PopFinalizarPoint) next(detail);
        assertTrue(pop.findViewById(R.id.ly_temp).isShown());
        ((TextView) pop.findViewById(R.id.et_name_recibe)).setText("Ana Torres");
        ((TextView) pop.findViewById(R.id.et_temp)).setText("3.5");
        pop.findViewById(R.id.btn_temp).performClick();
        photo(pop);
        SignatureView signature = pop.findViewById(R.id.signature_view);
        // The blank signature image is kept for comparison. A stroke changes it, and erase must
        // bring it back to the same image.
        Bitmap unsigned = signature.getImage();
        write(signature, 20, 20, 120, 60, 200, 30);
        assertFalse(signature.getImage().sameAs(unsigned));
        pop.findViewById(R.id.btn_erase).performClick();
        assertTrue(signature.getImage().sameAs(unsigned));
        write(signature, 30, 40, 150, 90);

        int messages = server.list("messages").length();
        pop.findViewById(R.id.btn_enviar_finalizar).performClick();
        // A send without the receiver's ID photo is refused with a dialog. After settle(), the
        // server's message count must be unchanged, so nothing was sent.
        assertTrue(dialog("Por favor adjunta una imagen del ID de quien recibe") != null);
        settle();
        assertEquals(messages, server.list("messages").length());

        // The attach button supplies the missing ID photo, and the send then goes through.
        pop.findViewById(R.id.btn_anexar_carta).performClick();
        photo(pop);
        pop.findViewById(R.id.btn_enviar_finalizar).performClick();
        idleUntil(pop::isFinishing);
        assertEquals(0, cachedPhotos(pop));
        JSONObject point = serverPoint("101", 1);
        assertEquals("3", point.optString("status"));
        // The point ends at status "3" with two evidence files. The message text joins the
        // receiver name and the temperature, and three assets follow.
        assertEquals(2, point.optJSONObject("evidencias").length());
        JSONObject message = lastMessage();
        assertEquals("Entrega con el cliente", message.optString("title"));
        assertEquals("Recibió: Ana Torres \nTemperatura:3.5", firstText(message).optString("text"));
        idleUntil(() -> assets(message) == 3);
    }

    @Test
    public void confirmationThroughTheMessageScreen() throws Exception {
        grantCamera();
        // The first point is arranged as already checked out ("4") and the second as checked in
        // ("2"), so the second point's confirm button opens the message screen.
        arrange("102", 0, "2024-05-20 10:10:00", "2024-05-20 10:40:00", "4");
        arrange("102", 1, "2024-05-21 08:50:00", "", "2");
        Activity detail = detail("501", 1);
        point(detail, 1).findViewById(R.id.btn_confirm_point).performClick();
        MessageEditActivity edit = (MessageEditActivity) next(detail);
        ((TextView) edit.findViewById(R.id.et_registro)).setText("Contenedor entregado en terminal");
        camera(edit);
        camera(edit);
        edit.findViewById(R.id.btn_send_msn_edit).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("3", serverPoint("102", 1).optString("status"));
        assertEquals(3, status("1102"));
        JSONObject message = lastMessage();
        assertEquals("Entrega con el cliente", message.optString("title"));
        assertEquals("Contenedor entregado en terminal", firstText(message).optString("text"));
        // Both photos go with the confirmation itself too.
        assertEquals(2, serverPoint("102", 1).optJSONObject("evidencias").length());
        idleUntil(() -> assets(message) == 2);
    }

    @Test
    public void evidenceAlreadySentShowsItsTextsAndPhotos() {
        Activity detail = detail("501", 0);
        point(detail, 0).findViewById(R.id.btn_check_in).performClick();
        Activity checkin = next(detail);
        RecyclerView photos = checkin.findViewById(R.id.rv_msn_edit);
        // A point that already has evidence opens its check-in screen read-only: the stored text
        // and its one photo are shown, and the send button is hidden.
        idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
        assertEquals("Llegué al puerto, en fila para la carga", text(checkin.getWindow().getDecorView(), R.id.et_registro));
        assertFalse(checkin.findViewById(R.id.btn_send_msn_edit).isShown());

        point(detail, 0).findViewById(R.id.btn_check_out).performClick();
        Activity checkout = next(detail);
        idleUntil(() -> "Salgo del puerto con la carta porte sellada".equals(text(checkout.getWindow().getDecorView(), R.id.et_registro)));

        point(detail, 0).findViewById(R.id.btn_confirm_point).performClick();
        // For a point with evidence, confirmation opens the image carousel. Tapping the images
        // view closes it.
        Activity carrusel = next(detail);
        assertTrue(carrusel instanceof PopImagesCarrusel);
        RecyclerView images = carrusel.findViewById(R.id.imagePager);
        idleUntil(() -> images.getAdapter().getItemCount() == 2);
        carrusel.findViewById(R.id.images).performClick();
        assertTrue(carrusel.isFinishing());
    }

    @Test
    public void evidenceTextShowsWhileItsPhotosDownload() {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // slowPhoto returns a photo address whose reply waits for the release latch and sets
        // answered once it is served.
        String slow = slowPhoto(release, answered);
        Activity detail = detail("501", 0);
        // A second photo of the stored check-in text, on a slow network.
        Realm.getDefaultInstance().executeTransaction(r -> {
            Assests asset = r.createObject(Assests.class, "990");
            asset.setId_commit("901");
            asset.setAsset(slow);
        });
        point(detail, 0).findViewById(R.id.btn_check_in).performClick();
        Activity checkin = next(detail);
        idleUntil(() -> "Llegué al puerto, en fila para la carga".equals(text(checkin, R.id.et_registro)));
        // The text is already shown while the slow photo is still unanswered, so the text does not
        // wait for photo downloads.
        assertFalse(answered.get());
        release.countDown();
        RecyclerView photos = checkin.findViewById(R.id.rv_msn_edit);
        idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPdfAmongTheEvidencePhotosIsLeftOutOfTheCarousel() throws Exception {
        // The file of the first evidence asset is renamed to a PDF, so only one of the two files
        // remains an image.
        server.byId("messages", "802").optJSONArray("body").optJSONObject(0).optJSONArray("assets")
                .optJSONObject(0).put("file", "carta_porte_101.pdf");
        Activity detail = detail("501", 0);
        point(detail, 0).findViewById(R.id.btn_confirm_point).performClick();
        RecyclerView images = next(detail).findViewById(R.id.imagePager);
        idleUntil(() -> images.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theCarouselClosedBeforeItsReplyClosesItsRealm() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // The latch holds the carousel's message reply until the carousel has been destroyed.
        server.on("get_message_chofer_dev", req -> {
            closed.await();
            return ApiServer.exito(new JSONArray());
        });
        Activity detail = detail("501", 0);
        point(detail, 0).findViewById(R.id.btn_confirm_point).performClick();
        ActivityController<PopImagesCarrusel> carrusel = Robolectric.buildActivity(PopImagesCarrusel.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        carrusel.pause().stop().destroy();
        closed.countDown();
        // About one second is idled for the late reply. The private realm field must then be
        // closed, so a query on it throws IllegalStateException.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        Field realm = PopImagesCarrusel.class.getDeclaredField("realm");
        realm.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Realm) realm.get(carrusel.get())).where(Users.class).findFirst());
    }

    @Test
    public void routeChangeOpensFromAPointAndItsBackArrowReturns() {
        Activity detail = detail("501", 0);
        // The third point's route-change button opens the route screen, and its back arrow
        // finishes it.
        point(detail, 2).findViewById(R.id.btn_change_route).performClick();
        Activity ruta = next(detail);
        assertTrue(ruta instanceof PopRuta);
        ruta.findViewById(R.id.back_ruta_change).performClick();
        assertTrue(ruta.isFinishing());
    }

    @Test
    public void mileagePhotoChangedFromItsPreviewIsTheOneSent() throws Exception {
        grantCamera();
        Activity host = login("chofer", "chofer123");
        trip(trips(host, 3), "502").findViewById(R.id.km_button).performClick();
        PopKilometraje km = (PopKilometraje) next(host);
        ((TextView) km.findViewById(R.id.kmInicio)).setText("130000");
        // The first tap takes the starting mileage photo. The second opens its preview, where the
        // change button retakes it in blue.
        km.findViewById(R.id.btn_add_image_kmInicio).performClick();
        photo(km);
        km.findViewById(R.id.btn_add_image_kmInicio).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.boton_cambiar).performClick();
        photo(km, Color.BLUE);
        km.findViewById(R.id.btn_add_dieselInicio).performClick();
        photo(km);
        km.findViewById(R.id.btn_send_km).performClick();
        idleUntil(km::isFinishing);
        // The blue image stored as the travel's starting mileage photo proves that the replacement
        // was sent, not the first shot.
        assertTrue(blue(colorOf(server.byId("travels", "502").optString("km_inicio_img"))));
    }
}
