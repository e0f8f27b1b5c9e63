/*
 * Drives the driver's expense screens end to end against the test server. trips() logs in and
 * waits for the trip list, and expenses() opens one trip's expense list. form() opens the add or
 * edit form from a button, and send() submits it and hands its result back to the list so the list
 * reloads. Tests read rows through row() and column() and check saved records through stored(), so
 * server data changed before a screen opens decides what that screen shows. home is set by trips()
 * and must be set before expenses() runs.
 */
package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.views.activities.BaseActivityChofer;
import com.welderix.maincontainer.views.activities.FormularioLiquidacionesActivity;
import com.welderix.maincontainer.views.activities.LiquidacionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

/** The driver's trip expenses: list, add, edit, delete, and the settlement reached from the mileage flow. */
@Config(qualifiers = "h2000dp") // a screen tall enough to show every expense row
public class ExpensesTest extends AppTestBase {

    /**
     * Set by trips() and read by expenses() to find the screen that a tap starts. It stays null
     * until trips() runs.
     */
    private Activity home;

    /** Logs in as the driver and waits for the trip rows. */
    private RecyclerView trips() {
        home = login("chofer", "chofer123");
        RecyclerView trips = home.findViewById(R.id.rvClientes);
        // Waits for the 502 row as the sign that the list is filled. Callers then look up 501 or
        // 502 among the same attached rows.
        idleUntil(() -> row(trips, R.id.txt_title_item_client, "502") != null);
        return trips;
    }

    /** Taps the trip's expenses button and waits for its expenses. */
    private LiquidacionActivity expenses(RecyclerView trips, String trip) {
        // row() returns null when the trip is not among the attached rows, so an unknown trip
        // fails here with a NullPointerException.
        row(trips, R.id.txt_title_item_client, trip).findViewById(R.id.btn_generar_liquidacion).performClick();
        LiquidacionActivity liq = (LiquidacionActivity) next(home);
        // Only the adapter's presence is awaited, not its rows. Callers that read rows wait again
        // for the count they expect.
        idleUntil(() -> ((RecyclerView) liq.findViewById(R.id.rv_liquidaciones)).getAdapter() != null);
        return liq;
    }

    /**
     * Scans only the children attached to the list, not every adapter item. It returns the first
     * child whose text under id equals text exactly, or null when none matches. Every child must
     * contain that view, or the lookup throws.
     */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString()))
                return row;
        }
        return null;
    }

    /**
     * Collects one view's text from each attached row, in on-screen order. Rows scrolled off the
     * screen are missing, which is why the class runs on a tall screen.
     */
    private static List<String> column(Activity liq, int id) {
        RecyclerView list = liq.findViewById(R.id.rv_liquidaciones);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** Opens the form from the given button and waits for the expense types. */
    private static FormularioLiquidacionesActivity form(LiquidacionActivity liq, View button) {
        button.performClick();
        FormularioLiquidacionesActivity form = (FormularioLiquidacionesActivity) next(liq);
        // Four entries means the expense types have loaded. Tests read index 0 as the diesel type
        // and index 2 as COMIDA.
        idleUntil(() -> ((Spinner) form.findViewById(R.id.spinner_liqui)).getCount() == 4);
        return form;
    }

    /** Sends the form and, once it closes with its result, hands that result to the list as the system would. */
    private static void send(LiquidacionActivity liq, FormularioLiquidacionesActivity form) {
        form.findViewById(R.id.btn_enviar_liqui).performClick();
        // The form must finish before its result code is read off its shadow.
        idleUntil(form::isFinishing);
        // The form's own launch intent is passed back as the request, with no result data.
        shadowOf(liq).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
    }

    private JSONObject stored(String id) {
        // Reads the server's current record, so after a delete it is null.
        return server.byId("expenses", id);
    }

    private static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void tripExpensesShowTotalsEmptyTripAndRefresh() throws Exception {
        RecyclerView trips = trips();
        LiquidacionActivity liq = expenses(trips, "501");
        // Trip 501 starts with three expenses.
        idleUntil(() -> column(liq, R.id.txt_tipo_item).size() == 3);
        assertEquals(Arrays.asList("DIESEL", "CASETAS", "OTROS"), column(liq, R.id.txt_tipo_item));
        assertEquals(Arrays.asList("1850.00", "420.50", "250.00"), column(liq, R.id.txt_monto_item));
        assertEquals(Arrays.asList("V-0501", "V-0501", "V-0501"), column(liq, R.id.txt_folio_item));
        assertTrue(texts(liq).contains("Lavado de la unidad"));
        assertEquals("3000.00", text(liq, R.id.totalVale));
        // The spent total leaves out the diesel row: 420.50 + 250.00 = 670.5, and 3000.00 - 670.5
        // = 2329.5 remain. The 1850.00 diesel amount is not counted.
        assertEquals("670.5", text(liq, R.id.totalGastado));
        assertEquals("2329.5", text(liq, R.id.totalRestante));

        // Copies record 702, the CASETAS expense, as 705 with 100.00. Copying through toString
        // leaves record 702 unchanged.
        server.list("expenses").put(new JSONObject(server.byId("expenses", "702").toString())
                .put("id", "705").put("monto", "100.00"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(liq.findViewById(R.id.swipe_liqui),
                "mListener")).onRefresh();
        // The swipe listener is read from the layout by reflection and called directly, in place
        // of a pull gesture. Afterwards 670.5 + 100 = 770.5 is spent and 3000 - 770.5 = 2229.5 is
        // left.
        idleUntil(() -> column(liq, R.id.txt_tipo_item).size() == 4);
        assertEquals("770.5", text(liq, R.id.totalGastado));
        assertEquals("2229.5", text(liq, R.id.totalRestante));

        // Trip 502 has no expenses, so the empty image shows instead of the list and the whole
        // 2500.0 remains.
        LiquidacionActivity empty = expenses(trips, "502");
        assertTrue(empty.findViewById(R.id.img_sin_liqui).isShown());
        assertFalse(empty.findViewById(R.id.rv_liquidaciones).isShown());
        assertEquals("2500.0", text(empty, R.id.totalRestante));
    }

    @Test
    @Config(qualifiers = "h480dp") // a short screen, so scrolling reuses the rows
    public void scrolledRowsShowADescriptionOnlyForOtherExpenses() throws Exception {
        // Adds twelve copies with ids 710 to 7111. For i = 0, 3, 6 and 9 the copy is of 704
        // (OTROS); the other eight copy 702 (CASETAS). That gives 15 rows in all, with four more
        // OTROS.
        for (int i = 0; i < 12; i++)
            server.list("expenses").put(new JSONObject(stored(i % 3 == 0 ? "704" : "702").toString()).put("id", "71" + i));
        LiquidacionActivity liq = expenses(trips(), "501");
        RecyclerView list = liq.findViewById(R.id.rv_liquidaciones);
        idleUntil(() -> list.getAdapter().getItemCount() == 15);
        // Each position is scrolled into view and its holder awaited. On the short screen rows are
        // recycled, so a holder reused from an OTROS row must hide the description again.
        for (int i = 0; i < 15; i++) {
            int at = i;
            list.scrollToPosition(at);
            idleUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
            View row = list.findViewHolderForAdapterPosition(at).itemView;
            // The description shows exactly when the row's type is OTROS.
            assertEquals(text(row, R.id.txt_tipo_item).equals("OTROS"), row.findViewById(R.id.desc).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void addExpenseWithCameraAndGalleryPhotos() throws Exception {
        LiquidacionActivity liq = expenses(trips(), "501");
        FormularioLiquidacionesActivity form = form(liq, liq.findViewById(R.id.btn_add_liquidation));
        // The new form carries the trip's folio.
        assertEquals("V-0501", text(form, R.id.txt_folio_li));
        Spinner types = form.findViewById(R.id.spinner_liqui);
        View diesel = form.findViewById(R.id.et_cantidad_li);
        // Selection 0 shows the diesel quantity field, and selection 2 hides it again.
        types.setSelection(0);
        idleUntil(diesel::isShown);
        types.setSelection(2);
        idleUntil(() -> !diesel.isShown());
        assertEquals("COMIDA", types.getSelectedItem());
        setText(form, R.id.et_monto_li, "64.10");
        setText(form, R.id.et_auto_li, "Luis Ramírez");
        setText(form, R.id.et_desc_li, "Cena en ruta");

        // Camera permission is granted first so that the photo dialog's first item starts the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.btn_image_add_msn_edit).performClick();
        // In the photo dialog, item 0 is the camera and item 1 (below) is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 8-pixel red PNG where the capture intent asked for the picture, named by the
        // output URI's last segment in the external cache, before reporting success.
        png(new File(form.getExternalCacheDir(), output.getLastPathSegment()), Color.RED);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        form.findViewById(R.id.btn_image_add_msn_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        // A 2400-pixel square gallery picture, large enough to be scaled down before upload.
        File picked = png(new File(form.getCacheDir(), "galeria.png"), Color.BLUE, 2400);
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Both the camera photo and the gallery photo are in the form.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_msn_edit)).getAdapter().getItemCount());

        send(liq, form);
        assertEquals("Gasto guardado con exito", toast());
        // The created expense is expected under id 705.
        JSONObject created = stored("705");
        assertEquals("COMIDA", created.getString("tipo"));
        assertEquals("64.10", created.getString("monto"));
        assertEquals("Cena en ruta", created.getString("descripcion"));
        assertEquals(2, created.getJSONArray("fotos").length());
        // The second photo is the gallery one; 2400 halved gives the 1200 width that is checked.
        try (InputStream in = new URL(server.fileUrl(created.getJSONArray("fotos").getString(1))).openStream()) {
            assertEquals(1200, BitmapFactory.decodeStream(in).getWidth()); // sampled down to about 1080
        }
        idleUntil(() -> column(liq, R.id.txt_tipo_item).contains("COMIDA"));
        // COMIDA counts toward the total: 670.5 + 64.10 = 734.6 spent, and 3000 - 734.6 = 2265.4
        // left.
        assertEquals("734.6", text(liq, R.id.totalGastado));
        assertEquals("2265.4", text(liq, R.id.totalRestante));
    }

    /**
     * Uses the default size of 8 pixels.
     */
    private static File png(File file, int color) throws IOException {
        return png(file, color, 8);
    }

    /**
     * Writes a size-by-size PNG of one color at quality 100 and returns the same file.
     */
    private static File png(File file, int color, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void editExpenseOpensFilledWithItsPhotosAndSaves() throws Exception {
        LiquidacionActivity liq = expenses(trips(), "501");
        idleUntil(() -> row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "DIESEL") != null);
        View diesel = row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "DIESEL");
        FormularioLiquidacionesActivity form = form(liq, diesel.findViewById(R.id.btn_edit_item));
        RecyclerView photos = form.findViewById(R.id.rv_msn_edit);
        // Photos load after the form opens, so the adapter is awaited. The one saved diesel photo
        // gives one item.
        idleUntil(() -> photos.getAdapter() != null);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals("DIESEL", ((Spinner) form.findViewById(R.id.spinner_liqui)).getSelectedItem());
        assertEquals("1850.00", text(form, R.id.et_monto_li));
        assertEquals("80", text(form, R.id.et_cantidad_li));
        assertEquals("Luis Ramírez", text(form, R.id.et_auto_li));
        assertEquals("DIESEL", text(form, R.id.et_desc_li));

        // With three decimals the saved value is 1900.50, cut after two places rather than rounded
        // to 1900.51.
        setText(form, R.id.et_monto_li, "1900.509");
        send(liq, form);
        assertEquals("Gasto editado con exito", toast());
        JSONObject edited = stored("701");
        assertEquals("DIESEL", edited.getString("tipo"));
        assertEquals("1900.50", edited.getString("monto"));
        assertEquals("80", edited.getString("cantidad_diesel"));
        assertEquals(1, edited.getJSONArray("fotos").length());
        idleUntil(() -> column(liq, R.id.txt_monto_item).contains("1900.50"));
        // Spent stays 670.5 because the diesel amount is outside the total.
        assertEquals("670.5", text(liq, R.id.totalGastado));
    }

    @Test
    public void editSkipsAPhotoThatDoesNotDownloadAndSelectsTheLastType() throws Exception {
        // Puts an extra photo name ahead of the known one on record 704. Only one photo reaches
        // the form and the saved record.
        stored("704").put("fotos", new JSONArray().put("falta.png").put("gasto_otros_704.png"));
        LiquidacionActivity liq = expenses(trips(), "501");
        idleUntil(() -> row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "OTROS") != null);
        View otros = row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "OTROS");
        FormularioLiquidacionesActivity form = form(liq, otros.findViewById(R.id.btn_edit_item));
        RecyclerView photos = form.findViewById(R.id.rv_msn_edit);
        idleUntil(() -> photos.getAdapter() != null);
        assertEquals(1, photos.getAdapter().getItemCount());
        // The spinner must pick up the saved OTROS type.
        assertEquals("OTROS", ((Spinner) form.findViewById(R.id.spinner_liqui)).getSelectedItem());
        send(liq, form);
        assertEquals(1, stored("704").getJSONArray("fotos").length());
    }

    @Test
    public void tripWithoutStoredCashListsItsExpensesAndAdds() {
        // No trips were loaded, so no cash record of the trip is stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiquidacionActivity.class)
                .putExtra("id_travel", "501").putExtra("id_driver", "1");
        // Only the trip and driver ids are passed. With no cash record, each row's folio is blank,
        // but the add form still loads all four types.
        LiquidacionActivity liq = launch(LiquidacionActivity.class, intent);
        idleUntil(() -> column(liq, R.id.txt_tipo_item).size() == 3);
        assertEquals(Arrays.asList("", "", ""), column(liq, R.id.txt_folio_item));
        assertEquals(4, ((Spinner) form(liq, liq.findViewById(R.id.btn_add_liquidation))
                .findViewById(R.id.spinner_liqui)).getCount());
    }

    @Test
    public void sendWhenTheTypesFailedToLoadAsksForAType() {
        LiquidacionActivity liq = expenses(trips(), "501");
        // Every later request for the expense types now fails, so the form opened next gets no
        // types.
        server.on("get_gastos_tipo", req -> ApiServer.error("Sin conexión"));
        liq.findViewById(R.id.btn_add_liquidation).performClick();
        FormularioLiquidacionesActivity form = (FormularioLiquidacionesActivity) next(liq);
        setText(form, R.id.et_monto_li, "64.10");
        long end = System.currentTimeMillis() + 500; // the failed load has landed
        // Waits half a second of real time, since the failed load leaves no visible sign to wait
        // on.
        idleUntil(() -> System.currentTimeMillis() > end);
        form.findViewById(R.id.btn_enviar_liqui).performClick();
        // With no type selected, the form refuses to send and stays open.
        idleUntil(() -> "Selecciona un tipo de liquidación".equals(toast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void deleteExpenseLeavesListAndTotals() {
        LiquidacionActivity liq = expenses(trips(), "501");
        idleUntil(() -> row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "CASETAS") != null);
        row(liq.findViewById(R.id.rv_liquidaciones), R.id.txt_tipo_item, "CASETAS")
                .findViewById(R.id.btn_del_item).performClick();
        // Confirms the delete in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> column(liq, R.id.txt_tipo_item).size() == 2);
        assertEquals("Gasto Eliminado con exito", toast());
        assertEquals(Arrays.asList("DIESEL", "OTROS"), column(liq, R.id.txt_tipo_item));
        // Without CASETAS only 250.00 counts, so 3000 - 250 = 2750.0 is left, and the record is
        // gone from the server.
        assertEquals("250.0", text(liq, R.id.totalGastado));
        assertEquals("2750.0", text(liq, R.id.totalRestante));
        assertNull(stored("702"));
    }

    @Test
    public void fromMileageFlowBackGoesToDriverHome() {
        LiquidacionActivity plain = expenses(trips(), "501");
        // When the screen is opened from the trip list, back just finishes it.
        plain.findViewById(R.id.back_liqui).performClick();
        assertTrue(plain.isFinishing());

        // The intent PopKilometraje starts once the trip's final mileage is saved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiquidacionActivity.class)
                .putExtra("id_travel", "501").putExtra("id_driver", "1").putExtra("fromKilometraje", true);
        LiquidacionActivity liq = launch(LiquidacionActivity.class, intent);
        liq.findViewById(R.id.back_liqui).performClick();
        // With fromKilometraje set, back keeps the screen open and starts the driver home for a
        // result with request code 1.
        assertFalse(liq.isFinishing());
        assertEquals(1, shadowOf(liq).peekNextStartedActivityForResult().requestCode);
        assertTrue(next(liq) instanceof BaseActivityChofer);
    }

    @Test
    public void refusedExpenseShowsServerReasonAndFormStays() {
        LiquidacionActivity liq = expenses(trips(), "501");
        FormularioLiquidacionesActivity form = form(liq, liq.findViewById(R.id.btn_add_liquidation));
        setText(form, R.id.et_auto_li, "Luis Ramírez");
        // Sent with no amount, the form shows the amount message, stays open and saves nothing as
        // 705.
        form.findViewById(R.id.btn_enviar_liqui).performClick();
        idleUntil(() -> "Ingresa un monto válido".equals(toast()));
        assertFalse(form.isFinishing());
        assertNull(stored("705"));
    }
}
