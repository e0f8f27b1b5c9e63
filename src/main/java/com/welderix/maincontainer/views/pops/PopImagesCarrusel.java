/*
 * Shows a horizontal carousel of images, either for one stage of a transfer point or for an
 * incident, and closes when the close view is tapped. In point mode it posts a request for the
 * driver's messages and keeps those whose title matches the point's stage. Each kept message is
 * upserted into Realm with its commits and assets, and the asset URLs are then read back from
 * Realm and downloaded as bitmaps. In incident mode it finds one Incidents record in Realm and
 * downloads either its start or its end URLs. Both paths fill the shared images list on a worker
 * thread, which then attaches a new ImageAdapter on the main thread.
 */
package com.welderix.maincontainer.views.pops;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.ImageAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopImagesCarrusel extends AppCompatActivity {

    private RecyclerView rv_images;
    private ImageView close;
    private AlertDialog dialogLo;
    /**
     * Only the first character is read, and it picks the stage: '0', '1' or '2'.
     */
    private String id_point = "";
    private String id_transfer = "";
    private String id_driver = "";
    private String id_travel = "";
    private String nombre_operacion = "";
    private Incidents incidents;
    private Users users;
    /**
     * Stays null in point mode and is only created in incident mode.
     */
    private ArrayList<String> urls = null;
    /**
     * Obtained when the activity is constructed and used on the main thread for every query and
     * for the write in saveMessage; closed in onDestroy.
     */
    private Realm realm = Realm.getDefaultInstance();
    private boolean fromPort = false;

    /**
     * Filled in URL order by the worker threads and handed to ImageAdapter. A URL whose download
     * throws IOException or is not an image adds no entry.
     */
    private List<Bitmap> images = new ArrayList<>();
    private List<Commits> commitsList = new ArrayList<>();
    private List<Assests> assestsList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_images_carrusel);
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void initComponents() {
        this.rv_images = findViewById(R.id.imagePager);
        this.close = findViewById(R.id.images);
        this.dialogLo = new SpotsDialog.Builder().setContext(this).setMessage("Actualizando...").build();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_images.setLayoutManager(linearLayoutManager);

        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Requires at least one Users record; the first one found supplies the driver id sent with
        // the message request.
        users = realm.where(Users.class).findFirst();
        this.id_driver = users.getId();

        // The "incidents" extra defaults to false, so an intent without it opens point mode.
        if (!getIntent().getBooleanExtra("incidents", false)) {
            this.id_point = getIntent().getStringExtra("id_point");
            this.id_transfer = getIntent().getStringExtra("id_transfer");

            // An adapter over the still-empty list is attached before the request, and showData
            // replaces it once the data is loaded.
            rv_images.setAdapter(new ImageAdapter(images, this));
            getMessages();
        } else {
            this.fromPort = getIntent().getBooleanExtra("fromPort", false);
            this.id_travel = getIntent().getStringExtra("id_travel");
            boolean start = getIntent().getBooleanExtra("start", false);

            // The record is found by its id when "fromClient" is set. Otherwise it is the newest
            // record by started_at, matched on nombre_operacion when "fromPort" is set, or else on
            // id_travel.
            if (!getIntent().getBooleanExtra("fromClient", false)) {
                if (!fromPort) {
                    this.incidents = realm.where(Incidents.class).equalTo("id_travel", this.id_travel).sort("started_at", Sort.DESCENDING).findFirst();

                } else {
                    this.nombre_operacion = getIntent().getStringExtra("nombre_operacion");
                    this.incidents = realm.where(Incidents.class).equalTo("nombre_operacion", this.nombre_operacion).sort("started_at", Sort.DESCENDING).findFirst();

                }
            } else {
                String id = getIntent().getStringExtra("id_incident");
                this.incidents = realm.where(Incidents.class).equalTo("id", id).findFirst();
            }

            // Always non-null here; with no matching incident it stays empty and the carousel
            // shows no images.
            this.urls = new ArrayList<>();
            if (this.incidents != null) {
                if (start) {
                    this.urls.addAll(this.incidents.getStart_urls());
                } else {
                    this.urls.addAll(this.incidents.getEnd_urls());
                }
            }

            // Network access is not allowed on Android's main thread, so the downloads run on a
            // separate thread, which attaches the adapter on the main thread once every URL has
            // been fetched.
            Thread threadLoad = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String p : urls) {
                        Bitmap bitmap = getBitmapFromURL(p);
                        if (bitmap != null) {
                            images.add(bitmap);
                        }
                    }
                    runOnUiThread(() -> rv_images.setAdapter(new ImageAdapter(images, PopImagesCarrusel.this, true)));
                }
            });
            threadLoad.start();

        }
    }

    /**
     * Example: id_point "1..." sends id_point "2" and keeps only messages titled "Entrega con el
     * cliente". An empty id_point throws at charAt, and a non-digit first character throws
     * NumberFormatException. Any other digit leaves the filter empty.
     */
    public void getMessages() {
        Map<String, String> params = new HashMap<>();
        params.put("id_driver", this.id_driver);
        params.put("id_cnt", this.id_transfer);
        // The server expects the point index plus one
        params.put("id_point", String.valueOf(Integer.parseInt(String.valueOf(this.id_point.charAt(0))) + 1));
        String filter = "";
        if (this.id_point.charAt(0) == '0') {
            filter = "Recoleccion del contenedor en puerto";
        } else if (this.id_point.charAt(0) == '1') {
            filter = "Entrega con el cliente";
        } else if (this.id_point.charAt(0) == '2') {
            filter = "Tirado de contenedor en el puerto";
        }

        // The anonymous callback can only capture an effectively final local, so the filter is
        // copied here.
        String finalFilter = filter;

        // The dialog is dismissed in onError or at the end of showData.
        dialogLo.show();
        ApiConnection.getInstance().volleyPostRequest(PopImagesCarrusel.this, "get_message_chofer_dev", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply that arrives after the carousel was closed finds its Realm closed.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // Only a response whose "exito" is 1 is processed; any other response ends the
                    // callback without further work.
                    if (response.has("exito") && response.getInt("exito") == 1) {
                        JSONArray data = response.getJSONArray("data");
                        JSONObject msgJson = new JSONObject();
                        Message message;

                        for (int i = 0; i < data.length(); i++) {
                            msgJson = data.getJSONObject(i);
                            JSONObject jsonObject;
                            if (msgJson.getString("title").equals(finalFilter)) {
                                // These are shared fields, so they are cleared for each matching
                                // message and saveMessage receives only that message's commits and
                                // assets.
                                commitsList.clear();
                                assestsList.clear();

                                message = new Message();

                                message.setId(msgJson.getString("id"));
                                message.setId_point(id_point);
                                message.setTitle(msgJson.getString("title"));
                                message.setExcerpt(msgJson.getString("excerpt"));
                                message.setContainer(msgJson.getString("container"));
                                message.setDate(msgJson.getString("date"));
                                message.setType(msgJson.getString("type"));
                                message.setId_traslado(msgJson.getString("id_cnt"));
                                message.setGeoreference(msgJson.getString("georeference"));

                                // Each body entry becomes a commit linked to the message by
                                // id_message, and its assets are linked to it by id_commit.
                                JSONArray body = msgJson.getJSONArray("body");

                                for (int j = 0; j < body.length(); j++) {
                                    Commits commit;
                                    Assests assest;
                                    jsonObject = body.getJSONObject(j);
                                    commit = new Commits();

                                    commit.setId(jsonObject.getString("id"));
                                    commit.setId_message(msgJson.getString("id"));
                                    commit.setType(jsonObject.getString("type"));
                                    commit.setText(jsonObject.getString("text"));
                                    commit.setDate(jsonObject.getString("date"));

                                    JSONArray assets = jsonObject.getJSONArray("assets");
                                    for (int k = 0; k < assets.length(); k++) {
                                        JSONObject assetJson = assets.getJSONObject(k);
                                        assest = new Assests();
                                        assest.setId(assetJson.getString("id"));
                                        assest.setId_commit(jsonObject.getString("id"));

                                        // Keys are tried in the order jpg, jpeg, pdf, png and the
                                        // first one present wins. With none of them, the asset's
                                        // value is left unset.
                                        if (assetJson.has("jpg")) {
                                            assest.setAsset(assetJson.getString("jpg"));
                                        } else if (assetJson.has("jpeg")) {
                                            assest.setAsset(assetJson.getString("jpeg"));
                                        } else if (assetJson.has("pdf")) {
                                            assest.setAsset(assetJson.getString("pdf"));
                                        } else if (assetJson.has("png")) {
                                            assest.setAsset(assetJson.getString("png"));
                                        }

                                        assestsList.add(assest);
                                    }
                                    commitsList.add(commit);
                                }

                                // The message is stored under the local id_point, not the
                                // incremented value sent to the server, because showData queries
                                // by the local value.
                                saveMessage(message, commitsList, assestsList, true, id_point);
                            }
                        }
                        // The data is read back from Realm, so messages stored earlier for the
                        // same point, transfer and title appear alongside the new ones.
                        showData();
                    }
                } catch (JSONException e) {
                    // A missing key stops the loop at that element; messages already saved stay in
                    // Realm and showData is not called.
                    e.printStackTrace();
                    System.out.println(e.getMessage());

                }
            }

            @Override
            public void onError(Exception error) {
                dialogLo.dismiss();
                error.printStackTrace();
                System.out.println("Error: " + error.getMessage());
            }
        });
    }

    /**
     * Upserts by primary key inside one transaction: each row is looked up by id, created with
     * that id if absent, and then has its fields copied from the given object. The objects passed
     * in are only read; the rows written are separate Realm-managed objects.
     */
    private void saveMessage(Message message, List<Commits> commitsList, List<Assests> assestsList, Boolean replace, String id_position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message messaged = realm.where(Message.class).equalTo("id", message.getId()).findFirst();
                if (messaged == null) {
                    messaged = realm.createObject(Message.class, message.getId());
                }
                messaged.setId_traslado(message.getId_traslado());
                messaged.setId_point(id_position);
                messaged.setTitle(message.getTitle());
                messaged.setExcerpt(message.getExcerpt());
                messaged.setContainer(message.getContainer());
                messaged.setDate(message.getDate());
                messaged.setType(message.getType());
                messaged.setGeoreference(message.getGeoreference());

                for (int i = 0; i < commitsList.size(); i++) {
                    Commits commit = commitsList.get(i);
                    Commits commits = realm.where(Commits.class).equalTo("id", commit.getId()).findFirst();

                    if (commits == null) {
                        commits = realm.createObject(Commits.class, commit.getId());
                    }

                    commits.setId_message(commit.getId_message());
                    commits.setType(commit.getType());
                    commits.setText(commit.getText());
                    commits.setDate(commit.getDate());

                    // The full asset list is written during every commit iteration. Because rows
                    // are upserted by id, repeated writes still leave one row per asset id.
                    for (int j = 0; j < assestsList.size(); j++) {
                        Assests asset = assestsList.get(j);
                        Assests assests = realm.where(Assests.class).equalTo("id", asset.getId()).findFirst();

                        if (assests == null) {
                            assests = realm.createObject(Assests.class, asset.getId());
                        }

                        assests.setId_commit(asset.getId_commit());
                        assests.setAsset(asset.getAsset());
                    }
                }
            }
        });
    }

    /**
     * Works as a join over three queries: messages matching point, transfer and stage title, then
     * the commits whose id_message is one of theirs, then the assets whose id_commit is one of
     * those.
     */
    private void showData() {
        String filter = "";
        if (this.id_point.charAt(0) == '0') {
            filter = "Recoleccion del contenedor en puerto";
        } else if (this.id_point.charAt(0) == '1') {
            filter = "Entrega con el cliente";
        } else if (this.id_point.charAt(0) == '2') {
            filter = "Tirado de contenedor en el puerto";
        }

        RealmResults<Message> messageList = realm.where(Message.class).equalTo("id_point", this.id_point).equalTo("id_traslado", this.id_transfer)
                .equalTo("title", filter).findAll();
        List<Commits> commitsList = new ArrayList<>();

        for (Message m : messageList) {
            commitsList.addAll(realm.where(Commits.class).equalTo("id_message", m.getId()).findAll());
        }

        List<Assests> assestsList = new ArrayList<>();
        for (Commits c : commitsList) {
            assestsList.addAll(realm.where(Assests.class).equalTo("id_commit", c.getId()).findAll());
        }

        // With no assets it shows a toast and closes the activity instead of showing an empty
        // carousel.
        if (assestsList.size() > 0) {
            List<String> url = new ArrayList<>();
            for (int i = 0; i < assestsList.size(); i++) {
                url.add(assestsList.get(i).getAsset());
            }

            // Cleared first so that bitmaps from an earlier load are not shown again.
            images.clear();
            // Runs like the incident path: download off the main thread, then replace the adapter
            // on the main thread.
            Thread threadLoad = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String p : url) {
                        Bitmap bitmap = getBitmapFromURL(p);
                        if (bitmap != null) {
                            images.add(bitmap);
                        }
                    }
                    runOnUiThread(() -> rv_images.setAdapter(new ImageAdapter(images, PopImagesCarrusel.this, true)));
                }
            });
            threadLoad.start();
        } else {
            Toast.makeText(this, "No se adjuntaron anexos", Toast.LENGTH_SHORT).show();
            dialogLo.dismiss();
            finish();
        }

        dialogLo.dismiss();
    }

    /**
     * Opens a connection to the URL, decodes the whole response stream, and scales the result into
     * a 400x680 box. Any IOException is printed and yields null, as does a response that is not an
     * image (a PDF, for example).
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            System.out.println("getBitMap: " + imageUrl);
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            return bitmap == null ? null : getResizedBitmap(bitmap, 400, 680);
        } catch (IOException e) {
            System.out.println("Catch: " + e.getMessage());
            return null;
        }
    }

    /**
     * ScaleToFit.CENTER applies a single scale factor, the smaller of maxWidth/width and
     * maxHeight/height, so the aspect ratio is kept. Example: 800x1360 gives min(0.5, 0.5) = 0.5,
     * so 400x680. 1000x500 gives min(0.4, 1.36) = 0.4, so 400x200. Smaller images are scaled up
     * the same way.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();

        RectF inRect = new RectF(0, 0, width, height);
        RectF outRect = new RectF(0, 0, maxWidth, maxHeight);
        matrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

        // createBitmap sizes the result to the matrix-mapped bounds, so the centering offset from
        // setRectToRect does not pad the output.
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }
}
