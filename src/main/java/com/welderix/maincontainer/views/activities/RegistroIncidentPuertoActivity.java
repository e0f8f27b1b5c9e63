/*
 * Records the start or the end of a port-operation incident. The user writes a comment and
 * attaches photos from the camera or gallery, and the activity posts them with a timestamp and the
 * last known location. onCreate reads the intent extras to choose between start mode, end mode,
 * and a message mode that shows the newest stored incident for the operation instead of
 * submitting. A submit runs sendData, then serviceIncident (multipart POST), then serviceTransfers
 * (GET of the image URLs), then saveIncident (Realm write); only a finished write returns result
 * code 1, while a rejected or failed incident POST returns 0. bitmapList is shared by the pickers,
 * the URL download and the upload, and the location callbacks fill posx/posY asynchronously.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.adapters.ImageAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the back arrow, the add-image button and the send button;
 * onClick routes by view id.
 */
public class RegistroIncidentPuertoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageAdd;
    private EditText et_commit;
    private TextView btnSendRegistro;
    /**
     * Request code for the gallery chooser, matched in onActivityResult.
     */
    private final static int PICK_IMAGE_REQUEST = 777;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private final static int REQUEST_CAMERA = 888;
    private RecyclerView lista_imagenes;
    private List<Bitmap> images;
    private final static int
            REQUEST_LOCATION = 123;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Created only once location permission is known to be granted, either at startup or in
     * onRequestPermissionsResult.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Default Realm instance opened when the activity is constructed. onCreate uses it to look up
     * incidents and saveIncident uses it for the async write.
     */
    private Realm realm = Realm.getDefaultInstance();
    private ImageView imageWar;
    private ImageView imageMessage;
    private String nombre_operacion = "";
    private String geoLoc = "";
    private String id_incident = "";
    /**
     * True means the screen records the start of an incident and false means the end. It selects
     * the endpoint, the parameters and which URL list is used.
     */
    private Boolean initOrFin = false;
    /**
     * Holds the fields copied from the incident POST response until serviceTransfers adds the URL
     * lists and saveIncident persists them. In message mode onCreate replaces it with the stored
     * Realm object, or null when no match exists.
     */
    private Incidents incident = new Incidents();
    private TextView txt_caja;
    /**
     * Transfer id from the intent. It is sent as the cnt field when starting an incident and
     * appended to the incidencias_cnt path to fetch image URLs.
     */
    private String tranfer_id;
    /**
     * Non-cancelable progress dialog, shown only by serviceImage.
     */
    private AlertDialog dialog;
    /**
     * Latitude and longitude from the last known location. They stay 0.0 until a location callback
     * delivers a non-null fix, so the geolocation field is then sent as "0.0,0.0".
     */
    private Double posx, posY;
    private ImageView arrow_back_incidents;
    /**
     * Photos in display and upload order. Index i becomes the multipart part imgs[i] in
     * serviceIncident.
     */
    private List<Bitmap> bitmapList;
    private String currentPhotoPath;

    {
        // Instance initializer that gives both coordinates a value before any location arrives, so
        // String.valueOf never produces "null" for them.
        posx = posY = 0.0;
    }

    private int IMAGE_CAPTURE_CODE = 1001;
    private Uri image_uri = null;

    /**
     * Dialog created by popImage and kept so it stays referenced after it is shown.
     */
    private AlertDialog popImage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout already being set.
        setContentView(R.layout.activity_regristro_incidents);
        et_commit = findViewById(R.id.et_registro);
        imageAdd = findViewById(R.id.btn_image_add);
        imageAdd.setOnClickListener(this);

        btnSendRegistro = findViewById(R.id.btn_send_registro);
        btnSendRegistro.setOnClickListener(this);
        imageWar = findViewById(R.id.img_war_reg);
        imageMessage = findViewById(R.id.img_comentario);
        txt_caja = findViewById(R.id.txt_texto_cajas);
        arrow_back_incidents = findViewById(R.id.arrow_back_incidents);
        bitmapList = new ArrayList<>();
        arrow_back_incidents.setOnClickListener(this);
        // Asks for location early so a fix can arrive before the user presses send; a denied
        // request closes the screen.
        requestPermission();

        //resycler imagenes
        lista_imagenes = findViewById(R.id.lista_imagenes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Thumbnails scroll sideways in a single row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        lista_imagenes.setLayoutManager(linearLayoutManager);

        dialog = new SpotsDialog.Builder()
                .setContext(this)
                .setCancelable(false)
                .setMessage("Cargando")
                .build();

        // Without extras the screen keeps its defaults: start flag false, empty operation name and
        // null transfer id.
        if (getIntent() != null && getIntent().getExtras() != null) {
            nombre_operacion = getIntent().getExtras().getString("nombre_operacion");
            geoLoc = getIntent().getExtras().getString("geoLoc");
            tranfer_id = getIntent().getExtras().getString("tranfer_id");
            initOrFin = getIntent().getBooleanExtra("initOrFin", false);

            // Message mode loads the most recent incident for this operation, ordered by
            // started_at descending, and shows its saved comment and photos instead of preparing a
            // new submission.
            if (getIntent().getBooleanExtra("fromMessage", false)) {
                incident = realm.where(Incidents.class).equalTo("nombre_operacion", nombre_operacion).sort("started_at", Sort.DESCENDING).findFirst();
                if (incident != null)
                    setData(incident);
            } else {
                // In start mode only the title changes. End mode also needs id_incident, which
                // serviceIncident appends to the termination URL, and it swaps the warning icon
                // for the comment icon.
                if (initOrFin) {
                    txt_caja.setText("Inicio de incidencia");
                } else {
                    id_incident = getIntent().getExtras().getString("id_incident");
                    txt_caja.setText("Final de incidencia");
                    imageWar.setVisibility(View.GONE);
                    imageMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_back_incidents:
                onBackPressed();
                break;

            case R.id.btn_image_add:
                camaraOGaleria(false);
                break;

            case R.id.btn_send_registro:
                // In message mode the send button does not submit; only the other modes reach
                // sendData.
                if (getIntent().getBooleanExtra("fromMessage", false)) {
                    System.out.println("Hola");
                } else {
                    sendData();
                }
                break;
        }
    }

    /**
     * With onlyCamera false the user picks Camara, Galeria or Cancelar from a dialog; with true
     * the camera intent starts directly.
     */
    private void camaraOGaleria(boolean onlyCamera) {
        if (!onlyCamera) {
            CharSequence[] options = {"Camara", "Galeria", "Cancelar"};
            new AlertDialog.Builder(this)
                    .setTitle("Selecciona una foto")
                    .setItems(options, (dialog, item) -> {
                        if (options[item].equals("Camara")) {
                            // From API 23 the camera permission is requested at runtime with code
                            // 300. onRequestPermissionsResult does not act on that code, so after
                            // granting, the user must choose Camara again to take the photo.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(RegistroIncidentPuertoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                                } else {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // resolveActivity returns null when no app can handle image
                                    // capture; in that case nothing starts.
                                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                                    }
                                }
                            } else {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                                }
                            }
                        } else if (options[item].equals("Galeria")) {
                            // ACTION_PICK on external images returns a content Uri in
                            // data.getData(), which onActivityResult decodes.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(Intent.createChooser(intent, "Selecciona una foto"), PICK_IMAGE_REQUEST);
                        } else if (options[item].equals("Cancelar")) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch requires a returned Uri but does not check resultCode.
        if (requestCode == PICK_IMAGE_REQUEST && data != null && data.getData() != null) {
            Uri thumbnailUri = data.getData();
            try {
                // Decodes a downsampled copy, with a sample size chosen so the smaller side stays
                // at least 200 px, to keep memory use low.
                Bitmap imBitmap = decodeUri(RegistroIncidentPuertoActivity.this, thumbnailUri, 200);
                bitmapList.add(imBitmap);
                // A new adapter is built on every addition so the row reflects the whole list.
                lista_imagenes.setAdapter(new ImageAdapter(bitmapList, RegistroIncidentPuertoActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());

                // Any failure while reading or decoding the picked image is reported in a dialog,
                // and the list is left unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setPositiveButton("Aceptar", new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.custom_dialog_title, null);
                TextView title = view.findViewById(R.id.titulo);
                title.setText("¡Error!");
                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");
                builder.setCustomTitle(view);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        } else if (requestCode == REQUEST_CAMERA && resultCode != RESULT_CANCELED) {
            try {
                System.out.println("DESDE CAMARA");
                // ACTION_IMAGE_CAPTURE without an output Uri returns a small thumbnail Bitmap
                // under the "data" extra. requireNonNull throws when no extras came back, and the
                // catch below swallows it.
                Bitmap imageBitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
                bitmapList.add(imageBitmap);
                lista_imagenes.setAdapter(new ImageAdapter(bitmapList, RegistroIncidentPuertoActivity.this));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which is fine location in the array requested by
        // requestPermission.
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("Location permissions granted, starting location");
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                // getLastLocation can succeed with null when the device has no cached fix; the
                // coordinates then keep their previous values.
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            posx = location.getLatitude();
                            posY = location.getLongitude();
                        }
                    }
                });

            } else {
                // Permission was denied or request was cancelled
                finish();
            }
        }
    }

    /**
     * Reads the comment at press time and starts the upload chain. The only difference between the
     * branches is the start flag passed on.
     */
    private void sendData() {
        String commit = et_commit.getText().toString();

        if (initOrFin) {
            serviceIncident(nombre_operacion, commit, tranfer_id, true);
        } else {
            serviceIncident(nombre_operacion, commit, tranfer_id, false);
        }
    }

    /**
     * Fills the screen from a stored incident. The add-image button is hidden, so no photos can be
     * added in this view.
     */
    private void setData(Incidents i) {
        if (!(initOrFin && i.getStart_urls().equals("")) && !(!initOrFin && i.getEnd_urls().equals(""))) {
            if ((initOrFin && !i.getStart_urls().equals("")) || (!initOrFin && !i.getEnd_urls().equals(""))) {
                imageAdd.setVisibility(View.GONE);
                // Plain copies of the list this mode reads: a Realm list can't be read on the
                // worker thread.
                final List<String> start = initOrFin ? new ArrayList<>(i.getStart_urls()) : new ArrayList<>();
                final List<String> end = initOrFin ? new ArrayList<>() : new ArrayList<>(i.getEnd_urls());
                // The download runs off the main thread, and the comment and adapter are set back
                // on the main thread only after bitmapList is complete.
                Thread getImageList = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (initOrFin) {
                            for (String url : start) {
                                // Each entry is whatever getBitmapFromURL returns, including null
                                // when a download fails.
                                bitmapList.add(getBitmapFromURL(url));
                            }
                        } else {
                            for (String url : end) {
                                bitmapList.add(getBitmapFromURL(url));
                            }
                        }
                        runOnUiThread(() -> {
                            if (initOrFin) {
                                et_commit.setText(i.getStarted_msg());
                            } else {
                                et_commit.setText(i.getEnded_msg());
                            }
                            lista_imagenes.setAdapter(new ImageAdapter(bitmapList, RegistroIncidentPuertoActivity.this));
                        });
                    }
                });
                getImageList.start();
            }
        }
    }

    /**
     * Location starts immediately only when fine location and both Bluetooth permissions are
     * already granted. Otherwise fine and coarse location are requested, and the fix is taken in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission
                .BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission
                .BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {

            System.out.println("Location permissions available, starting location");
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        posx = location.getLatitude();
                        posY = location.getLongitude();
                    }
                }
            });

        } else {
            ActivityCompat.requestPermissions(this, new String[]
                            {
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                            },
                    REQUEST_LOCATION);
        }
    }

    /**
     * Second step after a successful incident POST. It fetches the image URL lists for the
     * transfer, attaches them to the incident and then persists it.
     */
    private void serviceTransfers(String id_transfer, final Incidents incidents, final Boolean inicio) {

        String path = "incidencias_cnt/" + id_transfer;

        ApiConnection
                .getInstance()
                .volleyGetRequest(this, path, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Without an exito key nothing is saved and the screen stays open.
                        if (result.has("exito")) {
                            try {
                                if (result.getInt("exito") == 1) {
                                    System.out.println("Json: " + result);
                                    JSONArray array = result.getJSONArray("data");
                                    // When several entries carry images, later entries overwrite
                                    // the URL lists set by earlier ones, so the last entry with
                                    // each key wins.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject entry = array.getJSONObject(i);
                                        try {
                                            // A JSONException for one entry, such as a missing
                                            // imgs object, is caught here so the remaining entries
                                            // are still read.
                                            JSONObject imgs = entry.getJSONObject("imgs");
                                            if (imgs.length() > 0) {

                                                if (imgs.has("start_urls")) {
                                                    JSONArray urlArray = imgs.getJSONArray("start_urls");
                                                    // Rebuilds the list as a RealmList in server order
                                                    // so it can be stored on the Incidents object.
                                                    RealmList<String> urls = new RealmList<>();
                                                    for (int j = 0; j < urlArray.length(); j++) {
                                                        urls.add(urlArray.getString(j));
                                                    }
                                                    incidents.setStart_urls(urls);
                                                }


                                                if (imgs.has("end_urls")) {
                                                    JSONArray urlArray = imgs.getJSONArray("end_urls");
                                                    RealmList<String> urls = new RealmList<>();
                                                    for (int j = 0; j < urlArray.length(); j++) {
                                                        urls.add(urlArray.getString(j));
                                                    }
                                                    incidents.setEnd_urls(urls);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The save runs only when exito is 1, even if no entry had
                                    // images; the URL lists then keep whatever the incident
                                    // already held.
                                    saveIncident(incidents, inicio);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                System.out.println("Error service transfer" + e.getLocalizedMessage());
                            }
                        } else {
                            System.out.println("DATA different ZERO");
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                        System.out.println("OnError Translados: " + error.getMessage());
                        // The server has the incident already: it is kept without its URL lists.
                        saveIncident(incidents, inicio);

                    }
                });
    }

    /**
     * Downloads an image over HTTP and scales it to fit within 680×840. Any exception, including a
     * stream that does not decode (decodeStream returns null and the resize then fails), yields
     * null.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            System.out.println("getBitMap: " + src);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return getResizedBitmap(myBitmap, 680, 840);
        } catch (Exception e) {
            System.out.println("Catch: " + e.getMessage());
            return null;
        }
    }

    /**
     * Scales the bitmap uniformly to fit inside newWidth×newHeight while keeping its aspect ratio.
     * For example, 1360×1000 into 680×840 uses min(0.5, 0.84) = 0.5 and gives 680×500.
     * createBitmap applies only the scale to the pixels, and the output is sized to the scaled
     * bounds.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        RectF inRect = new RectF(0, 0, width, height);
        RectF outRect = new RectF(0, 0, newWidth, newHeight);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * First step of a submission: a multipart POST with the comment, timestamp, location and
     * photos. On exito "1" the response fields are copied into incident and serviceTransfers
     * continues. Any other answer, a parse failure or a network error sets result 0 and leaves the
     * screen.
     */
    private void serviceIncident(final String nombre_operacion, final String uncodedmsg, final String cnts, final Boolean inicio) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Timestamp in local time using the device's default locale, formatted as yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String date = sdf.format(new Date());
        // Starting posts to iniciar_incidencia_operacion_puerto; ending posts to
        // terminar_incidencia_operacion_puerto/ followed by id_incident.
        String url = inicio ? ApiConnection.getServer() + "iniciar_incidencia_operacion_puerto" : ApiConnection.getServer() + "terminar_incidencia_operacion_puerto/" + id_incident;

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");

                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        if (result.has("exito") && result.getString("exito").equals("1")) {
                            JSONObject allIncidents = result.getJSONObject("data");

                            // The id is always taken because saveIncident uses it as the primary
                            // key to find or create the stored row.
                            incident.setId(allIncidents.getString("id"));

                            // Only the fields of the current phase are copied, so an end response
                            // never overwrites the start data.
                            if (inicio) {
                                incident.setStarted_at(allIncidents.getString("started_at"));
                                incident.setStarted_msg(allIncidents.getString("started_msg"));
                                incident.setStarted_geolocation(allIncidents.getString("started_geolocation"));
                                incident.setId_trans(allIncidents.getString("cnts"));
                            } else {
                                incident.setEnded_at(allIncidents.getString("ended_at"));
                                incident.setEnded_msg(allIncidents.getString("ended_msg"));
                                incident.setEnded_geolocation(allIncidents.getString("ended_geolocation"));
                            }

                            serviceTransfers(cnts, incident, inicio);
                        } else {
                            setResult(RESULT_CANCELED, getIntent());
                            onBackPressed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, getIntent());
                        onBackPressed();
                    }

                },
                error -> {
                    error.printStackTrace();
                    setResult(RESULT_CANCELED, getIntent());
                    onBackPressed();
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Encodes the message to UTF-8 bytes and decodes it back before sending it as msg.
                byte[] bytes = uncodedmsg.getBytes(StandardCharsets.UTF_8);
                String msg = new String(bytes, Charset.forName("UTF-8"));
                // A start sends the operation name and transfer id (cnt) as well. An end sends
                // only date, message and location, because the incident is identified in the URL.
                if (inicio) {
                    params.put("nombre_operacion", nombre_operacion);
                    params.put("fecha", date);
                    params.put("msg", msg);
                    // Latitude and longitude joined with a comma, for example "19.1,-104.3".
                    params.put("geolocation", String.valueOf(posx) + "," + String.valueOf(posY));
                    params.put("cnt", cnts);
                } else {
                    params.put("fecha", date);
                    params.put("msg", msg);
                    params.put("geolocation", String.valueOf(posx) + "," + String.valueOf(posY));

                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Each photo becomes a JPEG part keyed imgs[0], imgs[1] and so on, in bitmapList
                // order. With no photos the map is empty.
                if (bitmapList.size() > 0) {
                    ArrayList img = new ArrayList();
                    int i = 0;
                    img = getFileDataFromDrawable(bitmapList);

                    for (Object imagePart : img) {
                        params.put("imgs[" + i + "]", new DataPart("imagen.jpg", (byte[]) imagePart, "image/jpeg"));
                        i++;
                    }
                }
                return params;
            }
        };

        //adding the request to volley
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        requestQueue.add(request);
    }

    /**
     * Upserts the incident by id in a background Realm transaction. Start writes the operation
     * name and start fields; end writes only the end fields, leaving the start data of an existing
     * row untouched.
     */
    private void saveIncident(final Incidents i, final Boolean inicio) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Incidents in = realm.where(Incidents.class).equalTo("id", i.getId()).findFirst();
                if (in == null) {
                    in = realm.createObject(Incidents.class, i.getId());
                }

                if (inicio) {
                    in.setNombre_operacion(nombre_operacion);
                    in.setStarted_at(i.getStarted_at());
                    in.setStarted_msg(i.getStarted_msg());
                    in.setStarted_geolocation(i.getStarted_geolocation());
                    in.setId_trans(i.getId_trans());
                    in.setStart_urls(i.getStart_urls());
                } else {
                    in.setEnded_at(i.getEnded_at());
                    in.setEnded_msg(i.getEnded_msg());
                    in.setEnded_geolocation(i.getEnded_geolocation());
                    in.setEnd_urls(i.getEnd_urls());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                setResult(RESULT_FIRST_USER, getIntent());
                onBackPressed();
            }
        });
    }


    public void updateUI() {
        lista_imagenes.setAdapter(new ImageAdapter(bitmapList, RegistroIncidentPuertoActivity.this));
    }


    /**
     * Compresses each bitmap to JPEG at quality 80 and returns one byte array per bitmap, in input
     * order.
     */
    public static ArrayList<byte[]> getFileDataFromDrawable(List<Bitmap> imagen) {

        ArrayList imagenes = new ArrayList();

        for (Bitmap aImagen : imagen) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            aImagen.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
            imagenes.add(byteArrayOutputStream.toByteArray());
        }
        return imagenes;
    }

    /**
     * Reads only the image bounds first, then decodes with a power-of-two sample size. The size is
     * halved while both sides would stay at or above requiredSize. For example, 1600×1200 with 200
     * passes 800×600 and 400×300, then stops because 150 < 200, so the sample size is 4 and the
     * result is about 400×300. A second stream is opened because the bounds pass consumed the
     * first.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri),
                null, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(c.getContentResolver()
                .openInputStream(uri), null, o2);
    }


    /**
     * Encodes the bitmap as PNG, where the quality value has no effect, then as Base64 with
     * DEFAULT flags, which insert line breaks.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Inverse of BitMapToString. It returns null when the Base64 is malformed, and decodeByteArray
     * also returns null when the bytes are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }


    /**
     * Inflates pop_image into a cancelable dialog whose image view shows the launcher icon, and
     * keeps the dialog in popImage.
     */
    private void popImage(String img) {
        LayoutInflater layoutInflater
                = LayoutInflater.from(this);
        View popupView = layoutInflater.inflate(R.layout.pop_image, null, false);

        ImageView imageMedia = popupView.findViewById(R.id.image_pop);
        BitmapDrawable backgroundDrawable = new BitmapDrawable(imageMedia.getResources(), StringToBitMap(img));
        imageMedia.setImageDrawable(getDrawable(R.mipmap.ic_launcher));

        //Building the alert dialog
        AlertDialog.Builder alertDialogBuilder
                = new AlertDialog.Builder(this)
                .setView(popupView)
                .setCancelable(true);
        popImage = alertDialogBuilder.create();
        popImage.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the driver and message-body ids to img_messages_img with no file parts while the
     * progress dialog is shown. On exito "1" it leaves the screen with a success toast. Otherwise
     * it dismisses the dialog, and shows an error toast for a failed or unparseable reply.
     */
    private void serviceImage(final String id_d, final String id_message, final Bitmap bitmap) {
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + "img_messages_img";

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");

                    try {
                        JSONObject result = new JSONObject(resultResponse);

                        // getString throws when exito is missing, and that case is handled by the
                        // JSONException branch below.
                        if (result.getString("exito").equals("1")) {
                            onBackPressed();
                            Toast.makeText(this, "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                    }

                },
                error -> {
                    error.printStackTrace();
                    // Network errors only close the progress dialog, with no toast.
                    dialog.dismiss();
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                {
                    params.put("id_driver", id_d);
                    params.put("id_message_body", id_message);
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        //adding the request to volley
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        requestQueue.add(request);
    }
}
