/*
 * Collects a trip's odometer reading and two photos, one of the odometer and one of the diesel
 * level, for either the start or the end of the trip, and uploads them. initComponents reads the
 * trip from Realm and decides the stage: start if km_inicio is "0", end if km_fin is "0",
 * otherwise everything is locked. The photo buttons launch the camera through takePhoto and
 * openCamera, or preview an existing photo with popImage, and the from* flags record which slot a
 * pending camera result belongs to. onActivityResult stores the resized photo in bitmap1
 * (odometer) or bitmap2 (diesel), shared by the start and end buttons. send validates the input
 * and calls serviceKM, which posts a multipart request; on success saveViaje writes the returned
 * reading to Realm and leaves the screen.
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
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.adapters.ViajesAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.views.activities.LiquidacionActivity;
import com.welderix.maincontainer.views.fragments.ClientesFragment;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PopKilometraje extends AppCompatActivity implements View.OnClickListener{

    /**
     * Photo buttons double as status icons: they show a camera icon when empty and a "sent" icon
     * once a photo is held or the stage is already stored.
     */
    private ImageView btnImgkmInicio, btnImgkmFin, btnImgDieselInicio, btnImgDieselFin, back_pop_km;
    private EditText kmInicio, kmFin;
    /**
     * bitmap1 holds the odometer photo and bitmap2 the diesel photo for whichever stage is active;
     * send requires both to be non-null before uploading.
     */
    private Bitmap bitmap1, bitmap2;
    private TextView btn_send_km;
    /**
     * Both come from intent extras; id_travel is the Realm primary lookup value and is appended to
     * the upload URL.
     */
    private String id_travel, id_driver;

    /**
     * Obtained when the activity is constructed on the UI thread; used for the synchronous trip
     * query in initComponents and to start the async transaction in saveViaje.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Built once in initComponents; serviceKM shows it and the failure paths of the request
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * fromFinalizar blocks back navigation; the four slot flags mark the target of the next camera
     * result or preview action; start selects which EditText is sent, the endpoint and the
     * multipart field names, and stays true when no trip is found.
     */
    private boolean fromFinalizar, fromKmInicio = false, fromKMFin = false,
            fromDieselInicio = false, fromDieselFin = false, start = true;

    /**
     * Set by openCamera before the capture intent launches and read by onActivityResult, because
     * the camera app writes the full image to this URI rather than returning it.
     */
    private Uri image_uri;
    /**
     * Passed to startActivityForResult; onActivityResult does not compare the request code, so any
     * result is treated as a capture.
     */
    private final int IMAGE_CAPTURE_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_kilometraje);
        initComponents();
    }

    /**
     * Routes every click registered in initComponents; the photo buttons either request a new
     * photo or open the preview dialog for the photo already held.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_image_kmInicio:
                // The slot flag is set after takePhoto returns, which is enough because the camera
                // result arrives asynchronously later and onActivityResult reads the flag then.
                if (bitmap1 == null){
                    takePhoto(100);
                    fromKmInicio = true;
                } else {
                    popImage(bitmap1, 1);
                }
                break;

            case R.id.btn_add_imagekmFin:
                if (bitmap1 == null){
                    takePhoto(100);
                    fromKMFin = true;
                } else {
                    popImage(bitmap1, 2);
                }
                break;

            case R.id.btn_add_dieselInicio:
                if (bitmap2 == null){
                    takePhoto(100);
                    fromDieselInicio = true;
                } else {
                    popImage(bitmap2, 3);
                }
                break;

            case R.id.btn_add_dieselFin:
                if (bitmap2 == null){
                    takePhoto(100);
                    fromDieselFin = true;
                } else {
                    popImage(bitmap2, 4);
                }
                break;

            case R.id.btn_send_km:
                send();
                break;

            case R.id.back_pop_km:
                onBackPressed();
                break;

        }
    }

    /**
     * Marks the slot for origin 1 to 4 so the delete button knows which bitmap and icon to reset,
     * then shows a dialog with the photo, a change button and a delete button.
     */
    private void popImage(Bitmap image, final int origin){
        switch (origin){
            case 1:
                fromKmInicio = true;
                break;

            case 2:
                fromKMFin = true;
                break;

            case 3:
                fromDieselInicio = true;
                break;

            case 4:
                fromDieselFin = true;
                break;
        }

        View layout = View.inflate(this, R.layout.pop_change_image, null);
        ImageView imageView = layout.findViewById(R.id.image_pop_mod);
        LinearLayout btnCamara = layout.findViewById(R.id.boton_cambiar);
        LinearLayout btnBorrar = layout.findViewById(R.id.boton_eliminar);
        // The fully qualified AppCompat AlertDialog is used here because the platform AlertDialog
        // is already imported under the same simple name.
        final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(layout)
                .show();

        btnCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(300);
                // The new photo is for this slot, so closing must leave its flag set.
                alert.setOnDismissListener(null);
                alert.dismiss();
            }
        });

        btnBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are tested in a fixed order and only the first true one is handled, so
                // exactly one bitmap is cleared and its icon is set back to the camera.
                if (fromKmInicio){
                    bitmap1 = null;
                    fromKmInicio = false;
                    btnImgkmInicio.setImageResource(R.drawable.ic_camara_white);
                } else if (fromKMFin) {
                    fromKMFin = false;
                    bitmap1 = null;
                    btnImgkmFin.setImageResource(R.drawable.ic_camara_white);
                } else if (fromDieselInicio) {
                    fromDieselInicio = false;
                    bitmap2 = null;
                    btnImgDieselInicio.setImageResource(R.drawable.ic_camara_white);
                } else if (fromDieselFin) {
                    fromDieselFin = false;
                    bitmap2 = null;
                    btnImgDieselFin.setImageResource(R.drawable.ic_camara_white);
                }
                alert.dismiss();
            }
        });

        // Runs on every way the dialog closes but a change, including a tap outside, and clears
        // only the flag for this origin.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (origin){
                    case 1:
                        fromKmInicio = false;
                        break;

                    case 2:
                        fromKMFin = false;
                        break;

                    case 3:
                        fromDieselInicio = false;
                        break;

                    case 4:
                        fromDieselFin = false;
                        break;
                }
                Log.d("Dissmiss", "Yes");
            }
        });

        // A null bitmap shows a placeholder drawable loaded through Picasso instead of an empty
        // view.
        if (image == null){
            Picasso.get()
                    .load(R.drawable.icn_sin_elementos)
                    .into(imageView);
        } else {
            imageView.setImageBitmap(image);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the finalizing flow, back navigation is refused with a toast so the
        // driver must submit the readings.
        if (!fromFinalizar){
            super.onBackPressed();
        }else {
            Toast.makeText(this, "Por favor, llena y envia los datos solicitados.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the extras and the stored trip, wires the click listeners, then locks the fields that
     * belong to stages already saved.
     */
    private void initComponents() {
        id_travel = getIntent().getStringExtra("id_travel");
        id_driver = getIntent().getStringExtra("id_driver");
        fromFinalizar = getIntent().getBooleanExtra("fromFinalizar", false);

        // findFirst returns null when no trip has this id; then no field is locked and start keeps
        // its default of true.
        Travels viaje = realm.where(Travels.class).equalTo("id", id_travel).findFirst();

        dialog = new SpotsDialog.Builder()
                .setMessage("Cargando")
                .setCancelable(false)
                .setContext(this).build();

        btn_send_km = findViewById(R.id.btn_send_km);
        btnImgkmInicio = findViewById(R.id.btn_add_image_kmInicio);
        btnImgkmFin = findViewById(R.id.btn_add_imagekmFin);
        btnImgDieselInicio = findViewById(R.id.btn_add_dieselInicio);
        btnImgDieselFin = findViewById(R.id.btn_add_dieselFin);
        back_pop_km = findViewById(R.id.back_pop_km);
        kmInicio = findViewById(R.id.kmInicio);
        kmFin = findViewById(R.id.kmFin);

        btnImgkmInicio.setOnClickListener(this);
        btnImgkmFin.setOnClickListener(this);
        btnImgDieselInicio.setOnClickListener(this);
        btnImgDieselFin.setOnClickListener(this);
        back_pop_km.setOnClickListener(this);

        btn_send_km.setOnClickListener(this);

        // Stage is chosen by string comparison with "0": km_inicio "0" gives the start stage with
        // the end inputs disabled; km_inicio "12500" and km_fin "0" gives the end stage with
        // "12500" shown read-only; both non-zero shows both readings read-only and hides the send
        // button. getKm_inicio and getKm_fin must be non-null or equals throws.
        if (viaje != null){
            if (viaje.getKm_inicio().equals("0")){
                start = true;
                btnImgDieselFin.setEnabled(false);
                btnImgkmFin.setEnabled(false);
                kmFin.setEnabled(false);
                kmFin.setBackgroundResource(R.drawable.rectangle_gray);
            } else if (viaje.getKm_fin().equals("0")){
                start = false;
                kmInicio.setText(viaje.getKm_inicio());
                kmInicio.setBackgroundResource(R.drawable.rectangle_gray);
                btnImgDieselInicio.setEnabled(false);
                btnImgkmInicio.setEnabled(false);
                btnImgkmInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                btnImgDieselInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                kmInicio.setEnabled(false);

            } else {
                kmInicio.setEnabled(false);
                kmInicio.setText(viaje.getKm_inicio());
                kmInicio.setBackgroundResource(R.drawable.rectangle_gray);
                btnImgkmInicio.setEnabled(false);
                btnImgkmInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);

                kmFin.setText(viaje.getKm_fin());
                kmFin.setEnabled(false);
                kmFin.setBackgroundResource(R.drawable.rectangle_gray);
                btnImgkmFin.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                btnImgkmFin.setEnabled(false);

                btnImgDieselInicio.setEnabled(false);
                btnImgDieselFin.setEnabled(false);
                btnImgDieselInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                btnImgDieselFin.setImageResource(R.drawable.icn_imagenes_enviadas_new);

                btn_send_km.setVisibility(View.GONE);

                // When finalizing a trip whose readings are both already stored, the app moves
                // straight on to LiquidacionActivity with the same ids.
                if (fromFinalizar) {
                    Intent intent = new Intent(getApplicationContext(), LiquidacionActivity.class);
                    intent.putExtra("id_travel", id_travel);
                    intent.putExtra("id_driver", id_driver);
                    intent.putExtra("fromKilometraje", true);
                    startActivity(intent);
                }
            }
        }

        // Number-only input, so the reading sent to the server is a string of digits or empty.
        kmInicio.setInputType(InputType.TYPE_CLASS_NUMBER);
        kmFin.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Reads the reading for the current stage, then checks in order: reading non-empty, odometer
     * photo present, diesel photo present. The first failed check shows its message; only when all
     * pass is serviceKM called. Example: "12500" with only the odometer photo shows the diesel
     * message.
     */
    private void send() {
        String kilomentraje = start ? kmInicio.getText().toString() : kmFin.getText().toString();
        // One builder serves all three failure messages; its OK button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        View titulo = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        TextView titleTV = titulo.findViewById(R.id.titulo);
        titleTV.setText("Adjuntar imagen");
        builder.setCustomTitle(titulo);

        if (!kilomentraje.equals("")){
            if (bitmap1 != null){
                if (bitmap2 != null){
                    serviceKM(id_travel, kilomentraje, start);
                } else {
                    builder.setMessage("Por favor adjunta una imagen del nivel de diesel");
                    builder.create().show();
                }
            } else {
                builder.setMessage("Por favor adjunta una imagen del kilometraje");
                builder.create().show();
            }

        } else {
            builder.setMessage("Por favor llena el campo de kilometraje");
            builder.create().show();
        }
    }

    /**
     * From API 23 the camera permission is checked at runtime and requested with the given code
     * when missing; below that it is granted at install, so the camera opens directly.
     */
    private void takePhoto(int code){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, code);
            } else{
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Creates an empty ".jpg" temp file in the external cache directory, exposes it through the
     * app's FileProvider authority, stores the URI in image_uri and launches the capture intent.
     * An IOException from file creation is only logged, so no camera opens.
     */
    private void openCamera() {

        File cacheDir = getExternalCacheDir();

        try {

            // The UUID prefix gives each capture a distinct file name in addition to the random
            // part createTempFile adds.
            File outputFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", cacheDir);
            Uri outputFileUri;

            // arreglo Dispositivos Huawei
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)){
                try {
                    outputFileUri = FileProvider.getUriForFile(
                            this,
                            "com.welderix.maincontainer.provider",
                            outputFile);

                    image_uri = outputFileUri;

                } catch (IllegalArgumentException e) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                        outputFileUri = Uri.fromFile(outputFile);

                        image_uri = outputFileUri;

                    } else {

                        InputStream is = null;
                        OutputStream os = null;

                        try {

                            File dir = new File(getExternalCacheDir(), "Huawei");
                            dir.mkdirs();
                            File destFile = new File(dir, outputFile.getName());

                            is = new FileInputStream(outputFile);
                            os = new FileOutputStream(destFile);
                            // Copies in 1 KB chunks until read returns zero or -1.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) > 0) {
                                os.write(buf, 0, len);
                            }

                            outputFileUri = FileProvider.getUriForFile(
                                    this,
                                    "com.welderix.maincontainer.provider",
                                    destFile);

                            image_uri = outputFileUri;

                        } catch (IOException e2) {

                            // Wrapped as IllegalArgumentException, which the outer IOException
                            // catch does not handle, so a copy failure propagates out of
                            // openCamera.
                            throw new IllegalArgumentException("Error dispositivos Huawei", e2);

                        } finally {

                            if (is != null && os != null){
                                is.close();
                                os.close();
                            }
                        }
                    }
                }

            } else {

                outputFileUri = FileProvider.getUriForFile(
                        this,
                        "com.welderix.maincontainer.provider",
                        outputFile);

                image_uri = outputFileUri;

            }

            // EXTRA_OUTPUT makes the camera app write the full-size image to the URI instead of
            // returning a thumbnail in the result intent.
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // The ClipData carries the URI so the read and write grant flags below apply to it and
            // the camera app may write through the content URI.
            imageCaptureIntent.setClipData(ClipData.newRawUri(null, outputFileUri));

            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(imageCaptureIntent, IMAGE_CAPTURE_CODE);

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

    /**
     * Any result other than 0 (RESULT_CANCELED) is processed: the file at image_uri is decoded,
     * scaled to fit 680x840, stored in bitmap1 or bitmap2 according to the first set slot flag,
     * and that flag is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED){
            try {

                Bitmap bitmap = decodeUri(getApplicationContext(), image_uri, 680);
                Log.d("uri", image_uri.toString());

                // If no flag is set the decoded photo is discarded and neither bitmap changes.
                if (fromKmInicio){
                    bitmap1 = getResizedBitmap(bitmap, 680, 840);
                    fromKmInicio = false;
                    btnImgkmInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);


                } else if (fromKMFin) {
                    fromKMFin = false;
                    bitmap1 = getResizedBitmap(bitmap, 680, 840);
                    btnImgkmFin.setImageResource(R.drawable.icn_imagenes_enviadas_new);

                } else if (fromDieselInicio) {
                    fromDieselInicio = false;
                    bitmap2 = getResizedBitmap(bitmap, 680, 840);
                    btnImgDieselInicio.setImageResource(R.drawable.icn_imagenes_enviadas_new);

                } else if (fromDieselFin) {
                    fromDieselFin = false;
                    bitmap2 = getResizedBitmap(bitmap, 680, 840);
                    btnImgDieselFin.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                }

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
                View titulo = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                ((TextView) titulo.findViewById(R.id.titulo)).setText("¡Error!");
                builder.setCustomTitle(titulo);
                builder.create().show();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // takePhoto asks with code 100 (new photo) or 300 (change from the preview); either opens
        // the camera when the first grant result is granted and shows a toast otherwise.
        switch (requestCode){
            case 100:
            case 300:
                if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                } else {
                    Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 into a byte array for a multipart part; it is
     * called for each part every time the request body is built.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The first decode only reads the image bounds without allocating pixels; the second decodes
     * the image halved while both sides stay at least factor. The stream is opened twice since the
     * first one is consumed. openInputStream throws when the URI cannot be opened, and
     * decodeStream returns null when the data is not an image.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int factor) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, options);
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < factor || height_tmp / 2 < factor) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null,
                options);
    }

    /**
     * ScaleToFit.CENTER scales uniformly by the smaller ratio, so the result fits inside newWidth
     * x newHeight with its aspect kept. Example: 3000x4000 gives min(0.2267, 0.21) = 0.21, so
     * 630x840; 4000x3000 gives min(0.17, 0.28) = 0.17, so 680x510. createBitmap sizes the output
     * from the mapped bounds, and the false filter means nearest-pixel sampling.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Shows the progress dialog and posts a multipart request with the reading and both photos to
     * viajes_iniciar/ or viajes_finalizar/ plus the trip id. A fresh request queue is created on
     * every call.
     */
    private void serviceKM(final String id, final String km, final boolean isStart) {
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String endpoint = isStart? "viajes_iniciar/" : "viajes_finalizar/";
        String url = ApiConnection.getServer() + endpoint + id;
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The body is decoded with the platform default charset and must be a JSON object
                // with an "exito" string; "1" means success and "data" carries the stored values.
                String resultResponse = new String(response.data);
                System.out.println("response = [" + resultResponse + "]");
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);

                    if (jsonObject.getString("exito").equals("1")){

                        // An unmanaged Travels carries only the id and the reading for this stage,
                        // and saveViaje copies just that reading onto the stored record, so its
                        // other fields stay untouched.
                        Travels viaje = new Travels();
                        JSONObject jsonData = jsonObject.getJSONObject("data");

                        viaje.setId(jsonData.getString("id"));

                        if(isStart){
                            viaje.setKm_inicio(jsonData.getString("km_inicio"));
                        } else {
                            viaje.setKm_fin(jsonData.getString("km_fin"));
                        }

                        saveViaje(viaje, isStart);

                        // Walks the external cache directory, takes each file's extension as the
                        // text from the last dot, and deletes the files whose extension is
                        // ".jpg", the photos taken here.
                        for (File file : getExternalCacheDir().listFiles()){
                            String extension = file.getAbsolutePath()
                                    .substring(file.getAbsolutePath()
                                    .lastIndexOf("."));
                            if (extension.equals(".jpg")){
                                file.delete();
                            }
                        }
                    } else {
                        // A response whose "exito" is not "1", or whose JSON cannot be parsed,
                        // dismisses the dialog and shows an upload error toast; a network error
                        // only dismisses the dialog.
                        dialog.dismiss();
                        Toast.makeText(PopKilometraje.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Toast.makeText(PopKilometraje.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                if (isStart){
                    params.put("km_inicio_value", km);
                } else {
                    params.put("km_fin_value", km);
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                String param1 = "km_inicio_img";
                String param2 = "diesel_inicio_img";
                if (!isStart){
                    param1 = "km_fin_img";
                    param2 = "diesel_fin_img";
                }

                if (bitmap1 != null){
                    params.put(param1, new DataPart("imagenKM.jpg", getFileDataFromDrawable(bitmap1), "image/jpeg"));
                }

                if (bitmap2 != null){
                    params.put(param2, new DataPart("imagenDiesel.jpg", getFileDataFromDrawable(bitmap2), "image/jpeg"));
                }

                return params;
            }
        };
        // A 20000 ms initial timeout with Volley's default retry count and backoff multiplier, so
        // slow uploads of two photos get time before a retry.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(multipartRequest);
    }

    /**
     * The async transaction runs on a background thread with its own Realm, passed to execute, so
     * the trip is looked up again by id there. Only the field for this stage is written; if no row
     * matches, nothing changes but onSuccess still runs.
     */
    private void saveViaje(final Travels viaje, final boolean isStart){
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Travels travel = realm.where(Travels.class).equalTo("id", viaje.getId()).findFirst();
                if (travel != null) {
                    if (isStart){
                        travel.setKm_inicio(viaje.getKm_inicio());
                    } else {
                        travel.setKm_fin(viaje.getKm_fin());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            // Runs on the calling UI thread after the commit: it opens LiquidacionActivity when
            // finalizing, casts ViajesAdapter.fragment to ClientesFragment to refresh the list
            // (this throws if the field is null or another type), shows a success toast and goes
            // back through onBackPressed.
            @Override
            public void onSuccess() {
                if (fromFinalizar) {
                    Intent intent = new Intent(getApplicationContext(), LiquidacionActivity.class);
                    intent.putExtra("id_travel", id_travel);
                    intent.putExtra("id_driver", id_driver);
                    intent.putExtra("fromKilometraje", true);
                    startActivity(intent);
                }

                ((ClientesFragment)ViajesAdapter.fragment).showResults();
                Toast.makeText(getApplicationContext(), "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });

    }
}
