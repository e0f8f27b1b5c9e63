package com.welderix.maincontainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.views.fragments.ClientesFragment;

import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** Helpers of the driver's tests: the trips tab, lists and rows, dialogs, the camera. */
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DriverTestBase extends AppTestBase {

    /** The view of the host's tab fragment of that type. */
    static View page(Activity host, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Row i of a list, scrolled to and bound. */
    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts of one view of every row of a list. */
    static List<String> column(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            out.add(text(row(rv, i), id));
        return out;
    }

    /** The trips list of the host's first tab, once it shows n trips. */
    static RecyclerView trips(Activity host, int n) {
        RecyclerView rv = page(host, ClientesFragment.class).findViewById(R.id.rvClientes);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** The row of the trip with that id. */
    static View trip(RecyclerView rv, String id) {
        return row(rv, column(rv, R.id.txt_title_item_client).indexOf(id));
    }

    /** Pulls a list down to refresh, as the user's swipe does. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Idles until the loading dialogs are gone and the replies behind them have landed. */
    static void settle() {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null)));
        long end = System.currentTimeMillis() + 400;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The alert dialog on screen with that message, or null. */
    static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    /** Answers the camera the screen opened with a small red photo written where it asked for it. */
    static void photo(Activity a) throws Exception {
        photo(a, Color.RED);
    }

    static void photo(Activity a, int color) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        Uri uri = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(a.getExternalCacheDir(), uri.getLastPathSegment()), color);
        // The camera takes a while: what the screen left pending runs before the photo returns.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
    }

    static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The colour in the middle of a file the server keeps. */
    int colorOf(String file) throws Exception {
        try (InputStream in = new URL(server.fileUrl(file)).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    /** Grants the camera; FileProvider's roots, kept statically, are read again for this test's folders. */
    static void grantCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A trip's containers screen, opened from the trips tab as a driver does. */
    Activity containers(String trip) {
        Activity host = login("chofer", "chofer123");
        trip(trips(host, 3), trip).findViewById(R.id.btn_arrow_item_chofer).performClick();
        return next(host);
    }

    /** A screen's list, once it holds n rows. */
    static RecyclerView list(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** The detail screen of a trip's container (its row), once its first loads have landed. */
    Activity detail(String trip, int container) {
        Activity list = containers(trip);
        row(list(list, R.id.rv_containers, trip.equals("502") ? 1 : 2), container)
                .findViewById(R.id.imgViewFlecha_c).performClick();
        Activity detail = next(list);
        settle();
        return detail;
    }

    /** A point's status as the app stores it. */
    static int status(String point) {
        return Realm.getDefaultInstance().where(Points.class).equalTo("id", point).findFirst().getStatus();
    }

    /** Route point i of a container as the server holds it. */
    JSONObject serverPoint(String container, int i) {
        return server.byId("containers", container).optJSONArray("puntos").optJSONObject(i);
    }
}
