/*
 * Runs the screen that closes out a delivery point. It collects a drawn signature, the receiver's
 * name, an optional temperature, an ID photo (request code 100, kept in bitmap) and an optional
 * temperature photo (request code 200, kept in bitmap2). Each photo goes through takePhoto, then
 * openCamera, which points the camera at a cache file through image_uri; onActivityResult decodes
 * that file into the matching field. Sending posts the text and signature to confirmar_cnt. On
 * success it parses the returned message, uploads the captured images against its id through
 * serviceImages, and leaves the screen. The shared progress dialog is shown and dismissed across
 * these asynchronous requests.
 */
package com.welderix.maincontainer.views.pops;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.ActivityExtKt;
import com.welderix.maincontainer.Utils.SignatureView;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.api.ApiConnection;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: every clickable view set up in initComponents registers this activity,
 * and onClick dispatches on the view id.
 */
public class PopFinalizarPoint extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the body and asset arrays of a successful confirm response; entries accumulate
     * and the lists are never cleared.
     */
    private List<Assests> assestsList;
    private List<Commits> commitsList;

    private ImageView back, camara, erase;

    private LinearLayout btn_anexar, ly_paint;

    private TextView btn_enviar, number_photos;

    /**
     * Counts camera results that decoded successfully; the number_photos label shows it.
     */
    private int contador_photos = 0;

    /**
     * Filled from intent extras in initComponents; setpoint stays empty unless the caller passes
     * it, and empty means no temperature step.
     */
    private String id_cont = "", id_position = "", id_driver = "", setpoint = "";

    private EditText name;

    private AlertDialog dialog;

    private SignatureView signatureView;

    /**
     * bitmap is the ID photo (request code 100) and bitmap2 the temperature photo (request code
     * 200); null means that slot has no photo, and sending requires bitmap.
     */
    private Bitmap bitmap, bitmap2;

    /**
     * Each entry is uploaded by serviceLoop when sending; serviceConfirmar uploads the single
     * bitmaps itself only while this list is empty.
     */
    private List<Bitmap> listPhoto;

    /**
     * Obtained when the activity object is constructed and used by saveStatus for its async
     * transaction.
     */
    private Realm realm = Realm.getDefaultInstance();

    /**
     * Incremented by saveStatus each time it moves a next point to CURRENT.
     */
    private int positionGlobal = 0;

    /**
     * CURRENT is the status saveStatus writes to the next point.
     */
    private int CURRENT = 1, CONFIRM = 3, FINISHED = 5;

    private static final int REQUEST_CAMERA = 888;


    private int PERMISSION_CODE = 1000;
    private int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Set by openCamera before the camera starts and read back in onActivityResult. The camera
     * writes the full image to this URI through EXTRA_OUTPUT, so the result intent's data is never
     * used.
     */
    private Uri image_uri = null;


    private LinearLayout btn_temp;
    private LinearLayout ly_temp;
    private EditText et_temp;


    /**
     * Inflates the layout first, because initComponents looks up every view by id.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_finalizar_point);
        initComponents();
    }

    private void initComponents() {
        ActivityExtKt.configureKeyboard(this);

        commitsList = new ArrayList<>();
        assestsList = new ArrayList<>();

        // One modal, non-cancellable progress dialog shared by all upload methods, so any of them
        // can show or dismiss it.
        dialog = new SpotsDialog.Builder()
                .setMessage("Cargando")
                .setCancelable(false)
                .setContext(this)
                .build();

        signatureView = findViewById(R.id.signature_view);

        listPhoto = new ArrayList<>();

        back = findViewById(R.id.back_finalizar);
        back.setOnClickListener(this);

        number_photos = findViewById(R.id.number_photos);

        camara = findViewById(R.id.camara_finalizar);

        erase = findViewById(R.id.btn_erase);
        erase.setOnClickListener(this);

        btn_anexar = findViewById(R.id.btn_anexar_carta);
        btn_anexar.setOnClickListener(this);

        btn_enviar = findViewById(R.id.btn_enviar_finalizar);
        btn_enviar.setOnClickListener(this);

        ly_temp = findViewById(R.id.ly_temp);
        name = findViewById(R.id.et_name_recibe);
        et_temp = findViewById(R.id.et_temp);

        btn_temp = findViewById(R.id.btn_temp);
        btn_temp.setOnClickListener(this);


        // id_position is stored one-based as a string: an extra of 0 becomes "1". A missing int
        // extra reads as 0 and so also gives "1".
        if (getIntent().getExtras() != null) {
            id_position = Integer.toString(getIntent().getExtras().getInt("id_position") + 1);
            id_cont = getIntent().getExtras().getString("id_cont");
            id_driver = getIntent().getExtras().getString("id_driver");
            // Defaults to "" so the equals check below cannot meet null when the extra is absent.
            setpoint = getIntent().getExtras().getString("setpoint", "");
        }

        // Without a setpoint the temperature input and photo button are hidden, and getParams
        // sends only the name.
        if (setpoint.equals(""))
            ly_temp.setVisibility(View.GONE);


        // Shows the starting count of 0 before any photo is taken.
        number_photos.setText(String.valueOf(contador_photos));


    }

    /**
     * Routes clicks by view id: back, send, clear signature, ID photo and temperature photo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finalizar:
                onBackPressed();
                break;

            case R.id.btn_enviar_finalizar:

                // The ID photo is required: with no bitmap, an alert asks for it and nothing is
                // sent.
                if (bitmap == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    View customtitle = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    TextView titulo = customtitle.findViewById(R.id.titulo);
                    titulo.setText("Adjuntar ID");

                    builder.setCustomTitle(customtitle);
                    builder.setMessage("Por favor adjunta una imagen del ID de quien recibe");

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    // The confirm request and each listPhoto upload are queued one after another
                    // without waiting, so they run at the same time. The listPhoto uploads pass an
                    // empty message id because no confirm response exists yet.
                    serviceConfirmar(id_position, id_cont, id_driver, signatureView.getImage());

                    for (int i = 0; i < listPhoto.size(); i++) {

                        serviceLoop(id_driver, "", listPhoto.get(i));
                    }


                }

                break;

            case R.id.btn_erase:

                signatureView.clearSignature();

                break;


            case R.id.btn_anexar_carta:


                // The first tap takes a photo; once one exists, a tap opens the preview with
                // change and delete options instead.
                if (bitmap == null) {

                    takePhoto(100);

                } else {

                    popImage(bitmap, 100);

                }

                break;


            case R.id.btn_temp:

                // Same flow as the ID photo, but uses request code 200 so the result lands in
                // bitmap2.
                if (bitmap2 == null) {

                    takePhoto(200);

                } else {

                    popImage(bitmap2, 200);

                }

                break;


        }
    }

    /**
     * The bitmap parameter only feeds the preview; requestcode picks which field a delete clears
     * and which slot a retake refills.
     */
    private void popImage(Bitmap bitmap, int requestcode) {

        View view = View.inflate(this, R.layout.pop_change_image, null);
        ImageView imageView = view.findViewById(R.id.image_pop_mod);
        LinearLayout btn_change = view.findViewById(R.id.boton_cambiar);
        LinearLayout btn_delete = view.findViewById(R.id.boton_eliminar);

        androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(this).setView(view).show();

        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retaking reuses the same request code, so onActivityResult overwrites the same
                // slot.
                takePhoto(requestcode);
                alert.dismiss();
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (requestcode == 100) {

                    // Qualified with PopFinalizarPoint.this because the parameter named bitmap
                    // hides the field here.
                    PopFinalizarPoint.this.bitmap = null;

                } else {

                    bitmap2 = null;

                }

                // Sets the label to "0" whichever slot was deleted; contador_photos itself is left
                // unchanged.
                number_photos.setText("0");

                alert.dismiss();
            }
        });

        // A null bitmap shows a placeholder drawable in place of a preview.
        if (bitmap == null) {

            Picasso.get().load(R.drawable.icn_sin_elementos).into(imageView);

        } else {

            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Decodes the photo from image_uri, not from data, and stores it by request code: 100 goes to
     * bitmap, and any other code (in practice 200) goes to bitmap2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {

            try {

                // The image is decoded only after a non-cancelled result. On failure the slot
                // keeps its previous value and the counter is not incremented.
                Bitmap bitm = decodeUri(getApplicationContext(), image_uri, 1080);

                if (requestCode == 100) {

                    bitmap = bitm;

                } else {

                    bitmap2 = bitm;

                }

                contador_photos++;
                number_photos.setText(String.valueOf(contador_photos));

            } catch (Exception e) {

                e.printStackTrace();
                Log.e("Error: ", e.getMessage());

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");

                View customtitle = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                TextView titulo = customtitle.findViewById(R.id.titulo);
                titulo.setText("¡Error!");

                builder.setCustomTitle(customtitle);

                AlertDialog alert = builder.create();
                alert.show();

            }

        }

    }

    /**
     * takePhoto used the photo slot's code (100 or 200) as the permission request code, so a grant
     * opens the camera for that same slot.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {

            openCamera(requestCode);

        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Creates an empty, randomly named .jpg in the external cache and hands the camera a URI for
     * it. On failure it returns without launching the camera.
     */
    private void openCamera(int requestcode) {
        File cameraDir = getExternalCacheDir();

        try {

            File temporalFile = null;
            temporalFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", cameraDir);

            //real uri location

            Uri copyUri = null;

            // On the manufacturer named here, getUriForFile may throw IllegalArgumentException.
            // The fallback copies the file into a subfolder of the cache and asks for the URI
            // again; below API 24 it uses a plain file URI instead.
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {

                try {

                    copyUri = FileProvider.getUriForFile(this,
                            "com.welderix.maincontainer.provider",
                            temporalFile);

                    image_uri = copyUri;

                } catch (IllegalArgumentException ex) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        File outputDir = new File(getExternalCacheDir(), "Huawei");
                        outputDir.mkdirs();
                        File outputFile = new File(outputDir, temporalFile.getName());

                        OutputStream os = null;
                        InputStream in = null;

                        try {
                            in = new FileInputStream(temporalFile);
                            os = new FileOutputStream(outputFile);

                            byte[] buffer = new byte[1024];

                            int length;

                            while ((length = in.read(buffer)) > 0) {
                                os.write(buffer, 0, length);
                            }

                            copyUri = FileProvider.getUriForFile(this,
                                    "com.welderix.maincontainer.provider",
                                    outputFile);
                            image_uri = copyUri;

                        } catch (IOException e) {
                            // Wraps a copy failure as IllegalArgumentException. It is not caught
                            // by the outer IOException handler, so it propagates out of
                            // openCamera.
                            throw new IllegalArgumentException("Error dispositivos Huawei", e);
                        } finally {
                            if (in != null && os != null) {
                                in.close();
                                os.close();
                            }
                        }

                    } else {

                        copyUri = Uri.fromFile(temporalFile);
                        image_uri = copyUri;

                    }

                }

            } else {

                copyUri = FileProvider.getUriForFile(this,
                        "com.welderix.maincontainer.provider",
                        temporalFile);
                image_uri = copyUri;

            }
            // The ClipData plus the read and write grant flags let the camera app write to the
            // content URI.
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, copyUri);
            photoIntent.setClipData(ClipData.newRawUri(null, copyUri));
            photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(photoIntent, requestcode);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runtime permission applies only from API 23. Without the camera permission it requests it,
     * and onRequestPermissionsResult resumes with the same code.
     */
    private void takePhoto(int requestcode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {


                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestcode);

            } else {

                openCamera(requestcode);

            }

        } else {

            openCamera(requestcode);
        }

    }

    /**
     * Posts the multipart confirm request. The bitmap parameter is the signature image, while
     * PopFinalizarPoint.this.bitmap is the ID photo. A new RequestQueue is created on every call.
     */
    private void serviceConfirmar(final String id_p, final String id_c, final String id_d, final Bitmap bitmap) {

        dialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + "confirmar_cnt";

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response -> {

            String resultResponse = new String(response.data);
            System.out.println("response = [" + resultResponse + "]");

            try {

                JSONObject jsonObject = new JSONObject(resultResponse);

                // Only exito equal to "1" counts as success. Any other value, or a missing or
                // malformed key, shows the upload error toast and dismisses the dialog.
                if (jsonObject.getString("exito").equals("1")) {

                    Message message = new Message();
                    JSONObject msg = jsonObject.getJSONObject("msg");

                    message.setId(msg.getString("id"));
                    message.setId_point(id_p);
                    message.setTitle(msg.getString("title"));
                    message.setExcerpt(msg.getString("excerpt"));
                    message.setContainer(msg.getString("container"));
                    message.setDate(msg.getString("date"));
                    message.setType(msg.getString("type"));
                    message.setGeoreference(msg.getString("georeference"));

                    JSONArray bodyArray = msg.getJSONArray("body");
                    for (int i = 0; i < bodyArray.length(); i++) {

                        JSONObject object = bodyArray.getJSONObject(i);
                        Commits commits = new Commits();
                        commits.setId(object.getString("id"));
                        commits.setId_message(msg.getString("id"));

                        commits.setType(object.getString("type"));
                        commits.setText(object.getString("text"));
                        commits.setDate(object.getString("date"));

                        JSONArray objectAssests = object.getJSONArray("assets");

                        for (int a = 0; a < objectAssests.length(); a++) {

                            JSONObject assestObject = objectAssests.getJSONObject(a);
                            Assests assests = new Assests();
                            assests.setId(assestObject.getString("id"));
                            assests.setId_commit(object.getString("id"));

                            // An asset takes the first of jpeg, pdf or png present. If none is
                            // present, setAsset is never called for that entry.
                            if (assestObject.has("jpeg")) {

                                assests.setAsset(assestObject.getString("jpeg"));
                            } else if (assestObject.has("pdf")) {

                                assests.setAsset(assestObject.getString("pdf"));
                            } else if (assestObject.has("png")) {

                                assests.setAsset(assestObject.getString("png"));
                            }


                            assestsList.add(assests);

                        }

                        commitsList.add(commits);

                    }


                    // Uploads the signature (parameter bitmap), the temperature photo and the ID
                    // photo (field bitmap) against the new message id, each only when non-null and
                    // only while listPhoto is empty.
                    if (bitmap != null && listPhoto.size() == 0) {
                        serviceImages(id_driver, message.getId(), bitmap, true);
                    }

                    if (bitmap2 != null && listPhoto.size() == 0) {
                        serviceImages(id_driver, message.getId(), bitmap2, true);
                    }

                    if (this.bitmap != null && listPhoto.size() == 0) {
                        serviceImages(id_driver, message.getId(), this.bitmap, true);
                    }

                    // Deletes cached files ending in .jpg, the photos taken here, before leaving the
                    // screen.
                    for (File file : getExternalCacheDir().listFiles()) {
                        if (file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")).equals(".jpg")) {
                            file.delete();
                        }
                    }

                    onBackPressed();


                } else {

                    dialog.dismiss();
                    Toast.makeText(PopFinalizarPoint.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();

                }


            } catch (JSONException e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(PopFinalizarPoint.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
            }


        }, error -> {
            // A network failure only logs and hides the progress dialog; the user sees no message.
            error.printStackTrace();
            dialog.dismiss();

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_point", id_p);
                params.put("id_cnt", id_c);
                params.put("id_driver", id_d);

                // Builds the text field. With no setpoint it is just the name. Otherwise, a name
                // of Ana and a temperature of 4 give "Recibió: Ana \nTemperatura:4". The UTF-8
                // bytes-to-String round trip returns the same text.
                byte[] bytes = (setpoint.equals("") ? name.getText().toString() : "Recibió: " + name.getText().toString() + " \nTemperatura:" + et_temp.getText().toString()).getBytes(StandardCharsets.UTF_8);
                String utf8EncodedString = new String(bytes, Charset.forName("UTF-8"));


                params.put("text", utf8EncodedString);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                // file_1 is the signature at JPEG quality 90, and file_2 is the ID photo at
                // quality 80 through getFileDataFromDrawable. The temperature photo is not part of
                // this request.
                if (bitmap != null) {

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

                    params.put("file_1", new DataPart("imagenFirma.jpg", byteArrayOutputStream.toByteArray(), "image/jpeg"));
                }

                if (PopFinalizarPoint.this.bitmap != null) {

                    params.put("file_2", new DataPart("imagen.jpg", getFileDataFromDrawable(PopFinalizarPoint.this.bitmap), "image/jpeg"));

                }

                return params;
            }
        };

        // Allows 20 s per attempt, with Volley's default retry count and backoff.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(multipartRequest);
    }

    /**
     * Uploads one extra photo with a fixed id_message_body. The response is only logged, and the
     * dialog is dismissed here only on error.
     */
    private void serviceLoop(final String id_driver, final String id_message, final Bitmap bitmapAux) {

        dialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + "img_messages_img";

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response -> {

            String resultResponse = new String(response.data);
            System.out.println("response = [" + resultResponse + "]");


        }, error -> {
            error.printStackTrace();
            dialog.dismiss();
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_driver", id_driver);
                params.put("id_message_body", "28");

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                params.put("file", new DataPart("imagenFirma.jpg", getFileDataFromDrawable(bitmapAux), "image/jpeg"));

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(multipartRequest);
    }

    /**
     * Compresses the whole bitmap to JPEG quality 80 in memory and returns the bytes. A null
     * bitmap throws.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Opens the URI twice. The first pass uses inJustDecodeBounds, so o gets only the dimensions
     * and no pixels are allocated; the second pass decodes the image halved while both sides stay
     * at least requiredSize.
     */
    public static Bitmap decodeUri(Context context, Uri uri, final int requiredSize) throws Exception {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, o);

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

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver()
                .openInputStream(uri), null, o2);
    }

    /**
     * Runs on Realm's background thread. It sets status on point id_p, and if id_next is non-empty
     * it marks that point CURRENT; missing points are skipped. The toast appears only after the
     * commit succeeds.
     */
    private void saveStatus(String id_p, int status, String id_next) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                Points points = realm.where(Points.class).equalTo("id", id_p).findFirst();
                if (points != null) {
                    points.setStatus(status);
                }

                if (!id_next.equals("")) {
                    Points point = realm.where(Points.class).equalTo("id", id_next).findFirst();
                    if (point != null) {
                        point.setStatus(CURRENT);
                        positionGlobal++;
                    }

                }


            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                Toast.makeText(PopFinalizarPoint.this.getApplicationContext(), "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * The notifyUser flag controls the progress dialog and the result toasts. With notifyUser
     * false, the upload gives no visible feedback at all.
     */
    private void serviceImages(final String id_driver, final String id_message_body, final Bitmap bitmap, boolean notifyUser) {

        if (notifyUser)
            dialog.show();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + "img_messages_img";


        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response -> {

            String resultResponse = new String(response.data);
            System.out.println("response = [" + resultResponse + "]");


            try {

                JSONObject jsonObject = new JSONObject(resultResponse);

                if (jsonObject.getString("exito").equals("1")) {

                    if (notifyUser) {

                        Toast.makeText(this, "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();

                    }

                } else {

                    if (notifyUser) {

                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();

                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
                if (notifyUser) {

                    Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();

                }
            }


        }, error -> {
            // Upload errors are only logged, even when notifyUser is true.
            error.printStackTrace();

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_driver", id_driver);
                params.put("id_message_body", id_message_body);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                params.put("file", new DataPart("imagenMensaje.jpg", getFileDataFromDrawable(bitmap), "image/jpeg"));

                return params;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(multipartRequest);

        // Enqueueing returns at once, so with notifyUser the dialog is dismissed before the
        // response arrives. The toasts in the response listener come later.
        if (notifyUser)
            dialog.dismiss();
    }
}
