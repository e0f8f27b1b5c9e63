/*
 * Lets a user record the start or the end of an incident on a travel: a comment text plus photos
 * from the camera or the gallery, shown in a horizontal list. onCreate reads the travel id,
 * transfer ids and start/end flag from the intent extras; with "fromMessage" it instead loads the
 * newest stored incident of that travel from Realm and shows its saved message and images. Sending
 * chains serviceIncident (multipart POST) into serviceTransfers (GET of the travel's image URLs)
 * and then saveIncident (async Realm write), which returns RESULT_FIRST_USER and goes back.
 * bitmapList is the shared state: onActivityResult or setData fill it, and getByteData reads it at
 * upload time.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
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
import java.text.DateFormat;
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

public class RegistroIncidentActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView imageAdd, imageWar;
    private TextView btnSendRegistro;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int PICK_IMAGE_REQUEST = 777;
    private static final int REQUEST_CAMERA = 888;
    private AlertDialog dialog;
    private RecyclerView lista_imagenes;
    /**
     * Images shown in the list and uploaded on send; the order in which they are added is the
     * order of the imgs[n] parts.
     */
    private List<Bitmap> bitmapList;
    /**
     * Default Realm instance, opened when the activity is constructed; it serves the synchronous
     * query in onCreate and the async write in saveIncident.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Filled from intent extras; id_incident is read only in end mode, where it is appended to the
     * terminar_incidencia URL.
     */
    private String travel_id = "", geoLoc = "", id_incident = "";
    private ArrayList<String> tranfers_id;
    /**
     * true means start of incident, false means end; it picks the endpoint, the form fields, the
     * URL list shown and the fields copied into Realm.
     */
    private Boolean initOrFin = false;
    /**
     * Receives the fields parsed from the server reply before they are persisted; in fromMessage
     * mode it is replaced by the Realm query result, which may be null.
     */
    private Incidents incident = new Incidents();
    private EditText et_commit;
    private List<Bitmap> images;
    private AlertDialog popImage;
    private ImageView imageMessage;
    private ImageView arrow_back_incidents;
    private TextView txt_caja;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        lista_imagenes = findViewById(R.id.lista_imagenes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lista_imagenes.setLayoutManager(linearLayoutManager);
        // Non-cancelable loading indicator; only serviceImage shows it.
        dialog = new SpotsDialog.Builder().setContext(this).setCancelable(false).setMessage("Cargando").build();


        // Si el inicio es diferente a null, entonces ponemos data en los campos necesarios...
        if(getIntent() != null && getIntent().getExtras() != null){
           travel_id = getIntent().getExtras().getString("travel_id");
           geoLoc = getIntent().getExtras().getString("geoLoc");
           tranfers_id = getIntent().getExtras().getStringArrayList("tranfers_id");
           // getBooleanExtra defaults to false, so a missing "initOrFin" extra puts the screen in
           // end mode.
           initOrFin = getIntent().getBooleanExtra("initOrFin", false);

            if (!getIntent().getBooleanExtra("fromMessage", false)) {
                if (initOrFin) {
                    txt_caja.setText("Inicio de incidencia");
                } else {
                    // End mode needs the id of the incident being closed, because serviceIncident
                    // builds the end URL from it.
                    id_incident = getIntent().getExtras().getString("id_incident");
                    txt_caja.setText("Final de incidencia");
                    imageWar.setVisibility(View.GONE);
                    imageMessage.setVisibility(View.VISIBLE);
                }
            } else {
                // Takes the incident of this travel with the greatest started_at; findFirst
                // returns null when none is stored, and the form then stays empty.
                incident = realm.where(Incidents.class).equalTo("id_travel", travel_id).sort("started_at", Sort.DESCENDING).findFirst();
                if (incident != null) {
                    setData(incident);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.btn_send_registro:
               // With "fromMessage" set, the send button uploads nothing and only prints to
               // standard output.
               if (getIntent().getBooleanExtra("fromMessage", false)) {
                   System.out.println("Hola");
               } else {
                   sendData();
               }
               break;
           case R.id.btn_image_add:
               camaraOGaleria(false);
               break;
           case R.id.arrow_back_incidents:
               onBackPressed();
               break;
       }
    }




    private int PERMISSION_CODE = 1000;
    private int IMAGE_CAPTURE_CODE = 1001;
    private Uri image_uri = null;

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode, intent);

        // The gallery branch doesn't check resultCode; a cancelled pick arrives with a null intent
        // or null data and is skipped by these checks.
        if (requestCode == PICK_IMAGE_REQUEST && intent != null && intent.getData() != null) {
            Uri filePath = intent.getData();
            try {
                // Decodes a downsampled copy whose sides stay at or above 200 pixels (see
                // decodeUri), so large photos don't load at full size.
                Bitmap bitmap = decodeUri(this, filePath, 200);
                bitmapList.add(bitmap);
                // A new adapter is set on every addition, so the whole list is rebound rather than
                // only the new item.
                lista_imagenes.setAdapter(new ImageAdapter(bitmapList, this));

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                //set listeners for dialog buttons
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");
                View view = getLayoutInflater().inflate(R.layout.custom_dialog_title,null);
                TextView txt = view.findViewById(R.id.titulo);
                txt.setText("¡Error!");
                builder.setCustomTitle(view);

                //create the alert dialog and show it
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode != RESULT_CANCELED){
            try {
                System.out.println("DESDE CAMARA");
                // requireNonNull turns missing extras into a NullPointerException; the catch below
                // swallows it, so no image is added and no message is shown.
                Bitmap imageBitmap = (Bitmap) Objects.requireNonNull(intent.getExtras()).get("data");
                bitmapList.add(imageBitmap);
                lista_imagenes.setAdapter(new ImageAdapter(bitmapList, this));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendData() {
        // Encoding the text to UTF-8 and decoding it again yields the same string that was typed.
        byte[] byteSend = et_commit.getText().toString().getBytes(StandardCharsets.UTF_8);
        String msg = new String(byteSend, Charset.forName("UTF-8"));
        if (initOrFin) {
            serviceIncident(travel_id, msg, tranfers_id, true);
        } else {
            serviceIncident(travel_id, msg, tranfers_id, false);
        }
    }


    private void setData(Incidents incidents) {
        // Acts only when the URL list for the current mode passes this check; the add button is
        // then hidden, so stored images can't be extended here.
        if ((initOrFin && !incidents.getStart_urls().equals("")) || (!initOrFin && !incidents.getEnd_urls().equals("")) ) {
            if ((initOrFin && !incidents.getStart_urls().equals("")) || (!initOrFin && !incidents.getEnd_urls().equals("")) ) {
                imageAdd.setVisibility(View.GONE);

                // Plain copies of the list this mode reads: a Realm list can't be read on the
                // worker thread.
                List<String> start = initOrFin ? new ArrayList<>(incidents.getStart_urls()) : new ArrayList<>();
                List<String> end = initOrFin ? new ArrayList<>() : new ArrayList<>(incidents.getEnd_urls());


                // The downloads run on a worker thread because Android forbids network access on
                // the main thread.
                Thread getIMGS = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (initOrFin) {

                            for (String url : start) {
                                // getBitmapFromURL yields null on any failure, and that null is
                                // added to the list as is.
                                bitmapList.add(getBitmapFromURL(url));
                            }
                        } else {
                            for (String url : end) {
                                bitmapList.add(getBitmapFromURL(url));
                            }
                        }
                        // Back on the main thread once every image has downloaded, so the message
                        // and adapter are set only after bitmapList is complete.
                        runOnUiThread(() -> {
                            if (initOrFin) {
                                et_commit.setText(incidents.getStarted_msg());
                            } else {
                                et_commit.setText(incidents.getEnded_msg());
                            }
                            lista_imagenes.setAdapter(new ImageAdapter(bitmapList, RegistroIncidentActivity.this));
                        });
                    }
                });

                getIMGS.start();


            }
        }
    }


    /**
     * Fetches all incidents of the travel and copies their image URL lists into the given
     * incident, then hands it to saveIncident with the same flag.
     */
    private void serviceTransfers(String id, Incidents incident, Boolean flag) {
        String url = "incidencias_viaje/" + id;
        ApiConnection.getInstance().volleyGetRequest(this, url, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.has("exito")) {
                    try {
                        // Only "exito" equal to 1 leads to saving; any other reply sets no result
                        // and leaves the screen open.
                        if (response.getInt("exito") == 1) {
                            System.out.println("Json: " + response);
                            JSONArray array = response.getJSONArray("data");
                            // Every element writes into the same incident, so when several
                            // incidents carry URL lists the last element's lists are the ones
                            // kept.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                try {
                                    JSONObject object2 = object.getJSONObject("imgs");
                                    if (object2.length() > 0) {
                                        if (object2.has("start_urls")) {
                                            JSONArray array2 = object2.getJSONArray("start_urls");
                                            RealmList<String> list = new RealmList<>();
                                            for (int j = 0; j < array2.length(); j++) {
                                                list.add(array2.getString(j));
                                            }
                                            incident.setStart_urls(list);
                                        }
                                        if (object2.has("end_urls")) {
                                            JSONArray array2 = object2.getJSONArray("end_urls");
                                            RealmList<String> list = new RealmList<>();
                                            for (int j = 0; j < array2.length(); j++) {
                                                list.add(array2.getString(j));
                                            }
                                            incident.setEnd_urls(list);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Called once, after all elements have been read, so the Realm write
                            // sees the final URL lists.
                            saveIncident(incident, flag);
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
            public void onError(Exception e) {
                e.printStackTrace();
                System.out.println("OnError Translados: " + e.getMessage());
                // The server has the incident already: it is kept without its URL lists.
                saveIncident(incident, flag);
            }
        });

    }


    /**
     * Downloads an image over HTTP and scales it to fit 680x840. Any exception, including the one
     * from getResizedBitmap when decodeStream returns null for undecodable data, gives null.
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
     * Scales uniformly by the smaller of newWidth/width and newHeight/height, keeping the aspect
     * ratio. Example: 1000x1000 into 680x840 uses min(0.68, 0.84) = 0.68 and gives 680x680;
     * 340x420 is scaled up by 2 to 680x840. Filtering is off, so pixels are not smoothed.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);

        // "RECREATE" THE NEW BITMAP
       return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }



    private void serviceIncident(String id, String msg, ArrayList<String> ids_tranfers, Boolean flag) {
        // A new request queue is created for every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The date sent is the device's local time in "yyyy-MM-dd HH:mm:ss".
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String dateC = dateFormat.format(date);


        String url = "";

        // Start posts to iniciar_incidencia; end posts to terminar_incidencia/ followed by
        // id_incident, which must have come from the extras.
        if (flag) {
            url = ApiConnection.getServer() + "iniciar_incidencia";
        } else {
            url = ApiConnection.getServer() + "terminar_incidencia/" + id_incident;
        } // Solo se envia el mensaje y la lista

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");
                    JSONObject result = null;
                    try {
                        result = new JSONObject(resultResponse);
                        // "exito" is compared here as the string "1"; a missing key or any other
                        // value takes the cancel path.
                        if (result.has("exito") && result.getString("exito").equals("1")) {
                            JSONObject object;
                            object = result.getJSONObject("data");
                            // The server's id becomes the Realm primary key used by saveIncident
                            // to find or create the record.
                            incident.setId(object.getString("id"));
                            if (flag) {
                                // Solo si es de inicio se llenan todos los datos incluyendo los id's
                                incident.setId_travel(object.getString("viaje_id"));
                                incident.setStarted_at(object.getString("started_at"));
                                incident.setStarted_msg(object.getString("started_msg"));
                                incident.setStarted_geolocation(object.getString("started_geolocation"));
                                incident.setId_trans(object.getString("cnts"));
                            } else {
                                // si es de final solo los textos
                                incident.setEnded_at(object.getString("ended_at"));
                                incident.setEnded_msg(object.getString("ended_msg"));
                                incident.setEnded_geolocation(object.getString("ended_geolocation"));
                            }

                            // The travel's image URLs are fetched only after the POST succeeds, so
                            // the saved record gets both the reply fields and the URL lists.
                            serviceTransfers(id, incident, flag);

                        } else {

                            // Every failure in this request (unsuccessful reply, bad JSON, network
                            // error) returns RESULT_CANCELED to the caller and leaves the screen.
                            setResult(Activity.RESULT_CANCELED, getIntent());
                            onBackPressed();
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        setResult(Activity.RESULT_CANCELED, getIntent());
                        onBackPressed();
                    }
                }, error -> {

            error.printStackTrace();
            setResult(Activity.RESULT_CANCELED, getIntent());
            onBackPressed();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (flag) {
                    // Joins the transfer ids with commas and no trailing comma: ["4","9","12"]
                    // gives "4,9,12"; an empty list gives "".
                    StringBuilder listIDS = new StringBuilder();
                    for (int i = 0; i < ids_tranfers.size(); i++) {
                        if (i < ids_tranfers.size()-1) {
                            listIDS.append(ids_tranfers.get(i)).append(",");
                        } else if (i == ids_tranfers.size()-1){
                            listIDS.append(ids_tranfers.get(i));
                        }
                    }
                    params.put("viaje_id", id);
                    params.put("fecha", dateC);
                    params.put("msg", msg);
                    params.put("cnts", listIDS.toString());
                } else {
                    params.put("fecha", dateC);
                    params.put("msg", msg);
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Each bitmap becomes a JPEG part named imgs[0], imgs[1] and so on in list order,
                // all with the file name imagen.jpg; an empty list sends no file parts.
                if (bitmapList.size() > 0) {
                    ArrayList<byte[]> images = new ArrayList<>();
                    int pos = 0;
                    for (byte[] data : getFileDataFromDrawable(bitmapList)) {
                        params.put("imgs["+pos+"]", new DataPart("imagen.jpg", data, "image/jpeg"));
                        pos++;
                    }
                }
                return params;
            }
        };

        // 20-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
    }

    /**
     * Writes in a background Realm transaction: finds the record by id or creates it with that
     * primary key, then copies only the start or only the end fields, so closing an incident
     * doesn't overwrite its start data.
     */
    private void saveIncident(Incidents incident, Boolean flag) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Incidents in = realm.where(Incidents.class).equalTo("id", incident.getId()).findFirst();

                if (in == null) {
                    in = realm.createObject(Incidents.class, incident.getId());
                }
                if (flag) {
                    in.setId_travel(incident.getId_travel());
                    in.setStarted_at(incident.getStarted_at());
                    in.setStarted_msg(incident.getStarted_msg());
                    in.setStarted_geolocation(incident.getStarted_geolocation());
                    in.setId_trans(incident.getId_trans());
                    in.setStart_urls(incident.getStart_urls());
                } else {
                    in.setEnded_at(incident.getEnded_at());
                    in.setEnded_msg(incident.getEnded_msg());
                    in.setEnded_geolocation(incident.getEnded_geolocation());
                    in.setEnd_urls(incident.getEnd_urls());

                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                setResult(Activity.RESULT_FIRST_USER, getIntent());
                onBackPressed();
            }
        });
    }

    public void updateUI(){
        lista_imagenes.setAdapter(new ImageAdapter(bitmapList, this));

    }

    /**
     * The click handler passes false, which shows a Camera/Gallery/Cancel chooser; true launches
     * the camera straight away, without the permission and resolver checks of the dialog path.
     */
    private void camaraOGaleria(boolean direct){
        if(!direct){
            final CharSequence[] items = {"Camara", "Galeria","Cancelar"};//Defining Opcions in Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this); //Call Alert Dialog
            builder.setTitle("Selecciona una foto"); //Title of the Dialog
            builder.setItems(items,(dialog, item) -> {
                if(items[item].equals("Camara")){ //if the user select choose camara, go to CAMARA CODE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 the camera needs a runtime grant; when it is missing this
                        // tap only requests it with code 300 and doesn't open the camera.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},300);
                        }else{
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // resolveActivity returns null when no app can handle image capture,
                            // and then nothing is launched.
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(takePictureIntent, REQUEST_CAMERA);

                            }
                        }
                    }else{
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                        }
                    }

                }else if (items[item].equals("Galeria")) { //If the user select choose galeria, go to GALERIA CODE
                    // Picks from the shared external image store, wrapped in a chooser so the user
                    // can choose the gallery app.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(
                            Intent.createChooser(intent, "Selecciona una foto"),
                            PICK_IMAGE_REQUEST);
                } else if (items[item].equals("Cancelar")) { //Cancel Button
                    dialog.dismiss(); //Close popap
                }
            }).show(); //Show the popap
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Two passes: the first decodes only the bounds, then the stream is opened again because the
     * first one has been consumed. The loop doubles the sample size while both halved sides stay
     * at or above requiredSize. Example: 3000x4000 with 200 gives 1500x2000, 750x1000, 375x500,
     * then stops because 187 < 200, so scale is 8. If the bounds can't be read, outWidth is -1,
     * the loop stops at once and scale stays 1.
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

        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri),
                null, o2);

    }
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private String currentPhotoPath;
    /**
     * PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT inserts line breaks
     * into the result.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    /**
     * Inverse of BitMapToString; input that isn't valid Base64 throws inside the try and gives
     * null, and bytes that don't decode as an image also give null.
     */
    public Bitmap StringToBitMap(String encodedString){

        try{
            byte [] encodeByte=Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch(Exception e){
            e.getMessage();
            return null;
        }
    }

    /**
     * Inflates pop_image, shows the launcher icon in it and opens it as a cancelable dialog kept
     * in popImage.
     */
    private void popImage(String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_image, null, false);
        ImageView imageView = view.findViewById(R.id.image_pop);
        BitmapDrawable urlImage = new BitmapDrawable(imageView.getResources(), StringToBitMap(url));

        imageView.setImageDrawable(getDrawable(R.mipmap.ic_launcher));


        popImage = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create();
        popImage.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    /**
     * Shows the loading dialog and posts id_driver and id_message_body to img_messages_img as form
     * fields, with no file parts.
     */
    private void serviceImage(String id_d, String id_message, Bitmap bitmap) {
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = ApiConnection.getServer() + "img_messages_img";



        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");
                    JSONObject result = null;
                    try {
                        result = new JSONObject(resultResponse);
                        // getString throws when "exito" is absent, which takes the catch path with
                        // the same error toast as an unsuccessful reply.
                        if (result.getString("exito").equals("1")) {
                            onBackPressed();
                            Toast.makeText(this, "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();
                        }else{

                            dialog.dismiss();
                            Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                    }
                }, error -> {

            error.printStackTrace();
            dialog.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_driver", id_d);
                params.put("id_message_body", id_message);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                return params;
            }
        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
    }

    /**
     * Compresses each bitmap to JPEG at quality 80 and returns the bytes in the same order; an
     * empty list gives an empty result.
     */
    public static ArrayList<byte[]> getFileDataFromDrawable( List<Bitmap> bitmap) {
        ArrayList<byte[]> images = new ArrayList<>();
        for (Bitmap b : bitmap) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

            images.add(byteArrayOutputStream.toByteArray());
        }
        return images;
    }
}
