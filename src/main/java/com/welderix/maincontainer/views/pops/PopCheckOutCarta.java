/*
 * Drives a driver's checkout at one point: it requires a photo of the stamped carta porte, and a
 * seal photo unless the launching Intent says one already exists, then posts the checkout and
 * stores the server's reply locally. The camera is launched with a file URI kept in image_uri, and
 * onActivityResult reads that file back and scales it into images or images2, depending on the
 * request code. Pressing send calls serviceCheck, which uploads the seal photo with the checkout
 * fields. On success it writes the point's checkout text, status and returned message into Realm.
 * It then sends the typed observations through serviceMessage and the carta porte photo through
 * serviceImages, clears cached photos and closes the screen.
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
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.DetalleTrasladoChoferActivity;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopCheckOutCarta extends AppCompatActivity implements View.OnClickListener {

    //Variables Botones / Layout
    private TextView btn_enviar_checkout;
    /**
     * Hidden in initComponents when the hasSello extra is true, since the seal photo is then not
     * required.
     */
    private LinearLayout btn_anexar_sello;
    private ImageView camara_checkout, back_cartaPorte, camara_checkout_sello;
    private EditText et_observaciones;

    //AlertDialog
    private AlertDialog dialogLo;

    //Variables Modelo
    private List<Commits> commitsList;

    //Variables globales
    private String textOLD = "";
    /**
     * Filled from the launching Intent in initComponents; getStringExtra returns null for a
     * missing extra, which would replace these empty defaults.
     */
    private String id_driver = "", id_message = "", id_commit = "", id_transfer = "", id_user = "", position = "", id_point = "",
            id_next = "";
    /**
     * One Realm opened when the activity is constructed and shared by every save method; async
     * transactions receive their own Realm in execute, so only the synchronous saveMessage writes
     * through this instance.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Incremented in saveStatus each time a next point is promoted to CURRENT.
     */
    private int positionGlobal = 0;

    /**
     * Status codes written to Points.status: CHECKOUT for the point being checked out, CURRENT for
     * the next point passed to saveStatus.
     */
    private int CURRENT = 1;
    private int CHECKOUT = 4;

    /**
     * Both bitmaps stay null until a capture succeeds; onClick treats null as "photo still
     * missing", and serviceCheck and serviceImages compress them for upload.
     */
    private Bitmap images = null; //Imagen de la carta porte sellada
    private Bitmap images2 = null; //Imagen del sello

    /**
     * True when the caller reports the seal already exists; it hides the seal button and lets send
     * skip the seal-photo check.
     */
    private boolean _hasSello = false;

    /**
     * Request code used only by the no-argument openCamera.
     */
    private final int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Shared between a camera launch and its result: openCamera stores the output URI here and
     * onActivityResult decodes from it, so only the most recent launch can be read back.
     */
    private Uri image_uri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pop_check_out_carta);

        // Progress dialog that serviceCheck shows and dismisses around the image upload call.
        dialogLo = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Actualizando...")
                .build();

        commitsList = new ArrayList<>();

        camara_checkout_sello = findViewById(R.id.camara_checkout_sello);
        camara_checkout = findViewById(R.id.camara_checkout);
        btn_enviar_checkout = findViewById(R.id.btn_enviar_checkout);
        et_observaciones = findViewById(R.id.et_observaciones);
        back_cartaPorte = findViewById(R.id.back_cartaPorte);
        btn_anexar_sello = findViewById(R.id.btn_anexar_sello);

        // One listener, this activity, handles every tap and dispatches on the view id in onClick.
        camara_checkout_sello.setOnClickListener(this);
        camara_checkout.setOnClickListener(this);
        btn_enviar_checkout.setOnClickListener(this);
        back_cartaPorte.setOnClickListener(this);

        // Runs after the views are looked up because it may hide btn_anexar_sello.
        initComponents();
    }

    private void initComponents() {

        id_point = getIntent().getStringExtra("id_point");
        position = getIntent().getStringExtra("position");
        id_transfer = getIntent().getStringExtra("id_transfer");
        id_user = getIntent().getStringExtra("id_user");
        id_next = getIntent().getStringExtra("id_next");

        _hasSello = getIntent().getBooleanExtra("hasSello", false);

        if (_hasSello){
            btn_anexar_sello.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        // Request codes 100 and 200 return in onActivityResult and decide whether the photo fills
        // images (carta porte) or images2 (seal).
        switch (view.getId()) {

            case R.id.camara_checkout:
                this.takePhoto(100);
                break;

            case R.id.camara_checkout_sello:
                this.takePhoto(200);
                break;

            case R.id.back_cartaPorte:
                onBackPressed();
                break;

            case R.id.btn_enviar_checkout:

                // The carta porte photo is checked first; only once it exists is the seal photo
                // checked, so the user sees one missing-photo dialog at a time.
                if (images != null) {

                    // The seal photo is needed only when _hasSello is false; otherwise the
                    // checkout goes ahead without it.
                    if (!_hasSello && images2 == null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        View lpView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);

                        TextView title = lpView.findViewById(R.id.titulo);

                        title.setText("Fotografía de sello");

                        builder.setCustomTitle(lpView);

                        builder.setMessage("Por favor adjunta una fotografía del sello");

                        AlertDialog dialog = builder.create();

                        dialog.show();

                    } else {

                        // id_point is the Realm key of the point and position is sent as the
                        // server's id_point field; id_next becomes the current point.
                        serviceCheck(id_point, position, id_transfer, id_user, CHECKOUT, id_next);

                    }

                } else {

                    // Shown when the carta porte photo has not been captured yet, whether or not
                    // the seal photo exists.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    View lpView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);

                    TextView title = lpView.findViewById(R.id.titulo);

                    title.setText("Fotografía de carta porte sellada");

                    builder.setCustomTitle(lpView);

                    builder.setMessage("Por favor adjunta una fotografía de la carta porte sellada");

                    AlertDialog dialog = builder.create();

                    dialog.show();

                }

                break;
        }
    }

    private void takePhoto(int requestCode) {

        // Before API 23 the camera permission is granted at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, this only shows the system prompt with the same
                // request code; the camera does not open from this call.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                this.openCamera(requestCode);
            }
        } else {
            this.openCamera(requestCode);
        }

    }

    private void openCamera(int request) {

        // Photos go to a uniquely named temp .jpg in the app's external cache; the camera app
        // writes the full image into it through the URI passed below.
        File photoDirectory = getExternalCacheDir();
        try {
            File photoFile = File
                    .createTempFile(UUID.randomUUID().toString(), ".jpg", photoDirectory);

            Uri photoURI;

            //VALIDA SI ES HUAWEI
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {

                try {
                    // The FileProvider authority must match a provider declared for the app, or
                    // getUriForFile throws IllegalArgumentException, the case handled by the catch
                    // below.
                    photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);
                    image_uri = photoURI;
                } catch (IllegalArgumentException e) {

                    //VALIDA SI ES ANDROID 7 O MAYOR
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // On API 24 and up a plain file URI cannot be handed to another app, so
                        // the empty temp file is copied into a "Huawei" subfolder of the cache and
                        // a content URI is requested for that copy.
                        File dpath = new File(getExternalCacheDir(), "Huawei");
                        dpath.mkdirs();
                        File folderfile = new File(dpath, photoFile.getName()); //PATH

                        InputStream in = null;
                        OutputStream out = null;

                        try {

                            in = new FileInputStream(photoFile);
                            out = new FileOutputStream(folderfile);

                            byte[] buf = new byte[1024];
                            int len;

                            // read returns -1 at end of stream; with a 1024-byte buffer a
                            // 3000-byte file is copied in three writes of 1024, 1024 and 952
                            // bytes.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }

                            photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", folderfile);

                            image_uri = photoURI;

                        } catch (IOException e2) {
                            // Rethrown as IllegalArgumentException, so it is not caught by the
                            // outer IOException handler and leaves the method.
                            throw new IllegalArgumentException("Error dispositivos Huawei", e2);
                        } finally {
                            if (in != null && out != null) {
                                in.close();
                                out.close();

                            }
                        }
                    } else {
                        // Below API 24 a file URI can still be given to the camera app.
                        photoURI = Uri.fromFile(photoFile);
                        image_uri = photoURI;
                    }
                }

            } else {

                photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);
                image_uri = photoURI;

            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // EXTRA_OUTPUT makes the camera save into photoURI; ClipData plus the read and write
            // grant flags let the camera app access that content URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.setClipData(ClipData.newRawUri(null, photoURI));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The request code (100 or 200) comes back unchanged in onActivityResult to select the
            // target bitmap.
            startActivityForResult(intent, request);

        } catch (IOException e) {
            // If the temp file cannot be created, the error is only printed and no camera opens.
            e.printStackTrace();
        }

    }

    /**
     * Same file and URI preparation as openCamera(int), but the result returns under
     * IMAGE_CAPTURE_CODE, which onActivityResult does not handle.
     */
    private void openCamera() {

        File photoDirectory = getExternalCacheDir();
        try {
            File photoFile = File
                    .createTempFile(UUID.randomUUID().toString(), ".jpg", photoDirectory);

            Uri photoURI;

            //VALIDA SI ES HUAWEI
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {

                try {
                    photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);
                    image_uri = photoURI;
                } catch (IllegalArgumentException e) {

                    //VALIDA SI ES ANDROID 7 O MAYOR
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        File dpath = new File(getExternalCacheDir(), "Huawei");
                        dpath.mkdirs();
                        File folderfile = new File(dpath, photoFile.getName()); //PATH

                        InputStream in = null;
                        OutputStream out = null;

                        try {

                            in = new FileInputStream(photoFile);
                            out = new FileOutputStream(folderfile);

                            byte[] buf = new byte[1024];
                            int len;

                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }

                            photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", folderfile);

                            image_uri = photoURI;

                        } catch (IOException e2) {
                            throw new IllegalArgumentException("Error dispositivos Huawei", e2);
                        } finally {
                            if (in != null && out != null) {
                                in.close();
                                out.close();

                            }
                        }
                    } else {
                        photoURI = Uri.fromFile(photoFile);
                        image_uri = photoURI;
                    }
                }

            } else {

                photoURI = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);
                image_uri = photoURI;

            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            intent.setClipData(ClipData.newRawUri(null, photoURI));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Result arrives with request code 1001.
            startActivityForResult(intent, IMAGE_CAPTURE_CODE);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so any other result proceeds to read the file behind
        // image_uri; the Intent data is not used because the photo was written to that file.
        if (resultCode != RESULT_CANCELED) {
            try {
                if (requestCode == 100) {
                    // The photo is decoded near 680 pixels, then fitted into a 680 by 840 box; the
                    // camera icon is replaced to show the photo was taken.
                    images = getResizedBitmap(decodeUri(getApplicationContext(), this.image_uri, 680), 680, 840);
                    camara_checkout.setImageResource(R.drawable.icn_imagenes_enviadas);
                } else if (requestCode == 200) {
                    images2 = getResizedBitmap(decodeUri(getApplicationContext(), this.image_uri, 680), 680, 840);
                    camara_checkout_sello.setImageResource(R.drawable.icn_imagenes_enviadas);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");

                View lpView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                TextView title = lpView.findViewById(R.id.titulo);
                title.setText("¡Error!");

                builder.setCustomTitle(lpView);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // takePhoto asks with the photo's own code (100 or 200): a grant opens the camera for that
        // photo, and a denial or an empty result array shows a toast.
        if (requestCode == 100 || requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openCamera(requestCode);
            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Two passes over the same URI, each opening a fresh stream because a stream can be read only
     * once; the first reads only the dimensions, the second decodes the image halved while both
     * sides stay at least requiredSize.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws Exception {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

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

        // BitmapFactory returns null for data it cannot decode; openInputStream throws if the URI
        // cannot be opened.
        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);

    }

    /**
     * Scales bm to fit inside newWidth by newHeight while keeping its aspect ratio, centred in
     * that box.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        //calc the scale
        Matrix m = new Matrix();

        RectF inRect = new RectF(0, 0, width, height);
        RectF outRect = new RectF(0, 0, newWidth, newHeight);
        // CENTER uses the smaller of the two scale factors: a 3000x4000 photo into 680x840 gives
        // min(0.2267, 0.21) = 0.21, so the result is 630x840. Smaller images are scaled up the
        // same way.
        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

        // The output size comes from the matrix-mapped rectangle; filter false means no bilinear
        // smoothing while scaling.
        return Bitmap.createBitmap(bm, 0, 0, width, height, m, false);

    }

    /**
     * Posts the checkout as a multipart request and, on a success reply, chains the local Realm
     * writes and the follow-up uploads; status is written to the point identified by id_position.
     */
    public void serviceCheck(String id_position, String position, String id_transfer, String id_user, int status, String id_next) {

        List<Commits> commits_list = new ArrayList<>();
        List<Assests> assests_list = new ArrayList<>();

        String SUrl;
        // A new Volley queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);

        SUrl = ApiConnection.getServer() + "set_checkout";
        // The timestamp is taken when the request is built, in the device's default locale and
        // time zone.
        String fh = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        // Encoding the observations to UTF-8 and decoding with the same charset returns the same
        // text for well-formed input.
        byte[] utf8Bytes = et_observaciones.getText().toString().getBytes(StandardCharsets.UTF_8);

        String messageString = new String(utf8Bytes, Charset.forName("UTF-8"));

        // Volley delivers this callback on the main thread, so the UI and the activity's Realm can
        // be used here.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, SUrl, response -> {

            String resultResponse = new String(response.data);

            System.out.println("response = [" + resultResponse + "]");

            try {
                assests_list.clear();
                commits_list.clear();

                JSONObject jsonObject = new JSONObject(resultResponse);
                // Only exito equal to 1 proceeds; any other reply, a parse error or a network
                // error leaves the screen open with nothing saved.
                if (jsonObject.has("exito") && jsonObject.getInt("exito") == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    Message message = new Message();

                    message.setId(data.getString("id"));
                    message.setId_point(id_position);
                    message.setTitle(data.getString("title"));
                    message.setExcerpt(data.getString("excerpt"));

                    message.setContainer(data.getString("container"));
                    message.setDate(data.getString("date"));
                    message.setType(data.getString("type"));
                    message.setGeoreference(data.getString("georeference"));

                    // Each body entry becomes a Commits row tied to the returned message id, and
                    // each of its assets becomes an Assests row tied to that commit id.
                    JSONArray body = data.getJSONArray("body");

                    for (int i = 0; i < body.length(); i++) {

                        JSONObject commit = body.getJSONObject(i);
                        Commits pojoCommits = new Commits();
                        pojoCommits.setId(commit.getString("id"));
                        pojoCommits.setId_message(data.getString("id"));
                        pojoCommits.setType(commit.getString("type"));
                        pojoCommits.setText(commit.getString("text"));
                        pojoCommits.setDate(commit.getString("date"));

                        JSONArray assets = commit.getJSONArray("assets");
                        for (int j = 0; j < assets.length(); j++) {

                            JSONObject asset = assets.getJSONObject(j);
                            Assests assest = new Assests();
                            assest.setId(asset.getString("id"));
                            assest.setId_commit(commit.getString("id"));
                            // The asset link is read from the first key present, in order jpeg,
                            // pdf, png; with none of them the asset string stays unset.
                            if (asset.has("jpeg")) {
                                assest.setAsset(asset.getString("jpeg"));
                            } else if (asset.has("pdf")) {
                                assest.setAsset(asset.getString("pdf"));
                            } else if (asset.has("png")) {
                                assest.setAsset(asset.getString("png"));
                            }
                            assests_list.add(assest);

                        }
                        commits_list.add(pojoCommits);

                        // Runs once per body entry, each as its own async transaction on the same
                        // point, so with several entries the point ends up with the text of the
                        // last transaction to commit.
                        saveCheckout(id_position, commit.getString("text"));

                    }

                    // Status and message are saved before the follow-up requests; saveMessage is
                    // synchronous, so the Commits rows exist when serviceMessage's reply later
                    // updates their text.
                    saveStatus(id_position, status, id_next);
                    saveMessage(message, commits_list, assests_list, id_position);
                    // The observations are attached to the first returned commit by its id.
                    serviceMessage(id_user, commits_list.get(0).getId(), messageString); //ENVIO DEL COMENTARIO , EL ID DEL MENSAJE

                    dialogLo.show();

                    // Uploads the carta porte photo against the returned message id; it always has
                    // a bitmap here, because onClick calls serviceCheck only when images is set.
                    serviceImages(id_user, message.getId(), images);

                    dialogLo.dismiss();

                    // Deletes cached files whose name ends in ".jpg", the photos taken here; the
                    // extension is taken after the last dot of the full path.
                    File directory = getExternalCacheDir();
                    File[] files = directory.listFiles();

                    for (File file : files) {

                        String name = file.getAbsolutePath();
                        int index = name.lastIndexOf(".");
                        name = name.substring(index);

                        if (name.equals(".jpg")) {
                            file.delete();
                        }

                    }

                    // Closes the screen right after queuing the follow-up requests; their replies
                    // are handled by their own callbacks.
                    onBackPressed();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            error.printStackTrace();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Text fields of the multipart request: the point's position as id_point, the
                // transfer as id_cnt, the user as id_driver, and the timestamp.
                Map<String, String> params = new HashMap<>();
                params.put("id_point", position);
                params.put("id_cnt", id_transfer);
                params.put("id_driver", id_user);
                params.put("date", fh);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                // The seal photo is sent as file_1 only when one was captured; with _hasSello true
                // no file part is sent.
                if (images2 != null){
                    params.put("file_1", new DataPart("imagenMensaje.jpg", getFileDataFromDrawable(images2), "image/jpeg"));
                }

                return params;
            }
        };

        // 20-second timeout with one retry and backoff multiplier 1.0.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0f));
        queue.add(volleyMultipartRequest);

    }

    /**
     * Asynchronously sets the checked-out point's status and, when id_next names another point,
     * marks that point CURRENT.
     */
    private void saveStatus(String id_position, int status, String id_next) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {

                Points point = realm.where(Points.class)
                        .equalTo("id", id_position)
                        .findFirst();
                // A point id missing from Realm is skipped without error.
                if (point != null) {
                    point.setStatus(status);
                }

                // The last point has no next one (an empty id_next).
                if (!id_next.equals("")) {
                    Points nextPoint = realm.where(Points.class)
                            .equalTo("id", id_next)
                            .findFirst();
                    if (nextPoint != null) {
                        nextPoint.setStatus(CURRENT);
                        positionGlobal++;
                    }
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                if (DetalleTrasladoChoferActivity.current != null) {
                    DetalleTrasladoChoferActivity.current.updateData();
                }

            }
        });

    }

    /**
     * Asynchronously stores the commit text as the point's checkout text; a missing point is
     * skipped.
     */
    private void saveCheckout(String id_position, String text) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {

                Points point = realm.where(Points.class)
                        .equalTo("id", id_position)
                        .findFirst();
                if (point != null) {
                    point.setCheckout(text);
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                if (DetalleTrasladoChoferActivity.current != null) {
                    DetalleTrasladoChoferActivity.current.updateData();
                }

            }
        });

    }

    /**
     * Upserts the returned message, its commits and their assets by primary key: each row is
     * looked up by id and created with that id when absent, then its fields are overwritten.
     */
    private void saveMessage(final Message message, final List<Commits> commits_list, final List<Assests> assests_list, final String id_position) {

        // Runs synchronously on the calling thread, so all rows are written before serviceCheck
        // continues.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {

                Message message2 = realm.where(Message.class)
                        .equalTo("id", message.getId())
                        .findFirst();
                if (message2 == null) {
                    // createObject takes the primary key value, so the id itself is never set
                    // through a setter.
                    message2 = realm.createObject(Message.class, message.getId());
                }

                message2.setId_traslado(message.getId_traslado());
                message2.setId_point(id_position);
                message2.setTitle(message.getTitle());
                message2.setExcerpt(message.getExcerpt());
                message2.setContainer(message.getContainer());
                message2.setDate(message.getDate());
                message2.setType(message.getType());
                message2.setGeoreference(message.getGeoreference());

                for (int i = 0; i < commits_list.size(); i++) {

                    Commits commit = commits_list.get(i);
                    Commits commit2 = realm.where(Commits.class)
                            .equalTo("id", commit.getId())
                            .findFirst();

                    if (commit2 == null) {
                        commit2 = realm.createObject(Commits.class, commit.getId());
                    }

                    commit2.setId_message(commit.getId_message());
                    commit2.setType(commit.getType());
                    commit2.setText(commit.getText());
                    commit2.setDate(commit.getDate());

                    // The full asset list is written inside every commit's pass; since each asset
                    // is looked up by its id, repeated passes overwrite the same rows rather than
                    // adding new ones.
                    for (int j = 0; j < assests_list.size(); j++) {

                        Assests asset = assests_list.get(j);
                        Assests asset2 = realm.where(Assests.class)
                                .equalTo("id", asset.getId())
                                .findFirst();
                        if (asset2 == null) {
                            asset2 = realm.createObject(Assests.class, asset.getId());
                        }

                        asset2.setId_commit(asset.getId_commit());
                        asset2.setAsset(asset.getAsset());

                    }

                }

            }
        });

    }

    /**
     * Sends the observation text for one message body, then copies the texts returned by the
     * server into the matching local Commits rows.
     */
    private void serviceMessage(String id_driver, String id_message_body, String message) {

        Map<String, String> params = new HashMap<>();
        params.put("id_driver", id_driver);
        params.put("id_message_body", id_message_body);
        params.put("message", message);

        ApiConnection.getInstance().volleyPostRequest(PopCheckOutCarta.this, "edit_message_body", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Only exito equal to 1 is processed, reading the body of the first element of
                    // data.
                    if (response.has("exito") && response.getInt("exito") == 1) {
                        JSONArray data = response.getJSONArray("data");
                        JSONObject data_object = data.getJSONObject(0);

                        Message message = new Message();
                        message.setId(data_object.getString("id"));

                        JSONArray body = data_object.getJSONArray("body");
                        for (int i = 0; i < body.length(); i++) {
                            JSONObject commit = body.getJSONObject(i);
                            Commits commits = new Commits();
                            commits.setId(commit.getString("id"));
                            commits.setText(commit.getString("text"));

                            // commitsList is an activity field that is never cleared, so entries
                            // from earlier replies stay in it and are written again.
                            commitsList.add(commits);

                        }

                        // Calls the one-argument saveMessage overload, which only updates text on
                        // existing rows.
                        saveMessage(commitsList);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }

            }

            @Override
            public void onError(Exception e) {

                e.printStackTrace();
                System.out.println("Error: " + e.getMessage());

            }
        });

    }

    /**
     * Uploads one photo, compressed to JPEG, for a message body and reports the outcome with a
     * toast.
     */
    private void serviceImages(String id_driver, String id_message_body, Bitmap images) {

        String SUrl;
        RequestQueue queue = Volley.newRequestQueue(this);

        SUrl = ApiConnection.getServer() + "img_messages_img";

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, SUrl, response -> {

            String resultResponse = new String(response.data);

            System.out.println("response = [" + resultResponse + "]");

            try {

                JSONObject jsonObject = new JSONObject(resultResponse);

                // On Android, getString also accepts a numeric 1 and returns "1"; a missing exito
                // key throws and ends in the error toast.
                if (jsonObject.getString("exito").equals("1")) {

                    Toast.makeText(this, "Los datos fueron guardados con exito", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();

                Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_SHORT).show();
            }

        }, error -> {

            error.printStackTrace();

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // id_message_body receives whatever id the caller passes; serviceCheck passes the
                // message id.
                params.put("id_driver", id_driver);
                params.put("id_message_body", id_message_body);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // The photo is always sent as the single part "file", named imagenMensaje.jpg.
                params.put("file", new DataPart("imagenMensaje.jpg", getFileDataFromDrawable(images), "image/jpeg"));
                return params;
            }
        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0f));
        queue.add(volleyMultipartRequest);

    }

    /**
     * Updates only the text of Commits rows that already exist; ids not found locally are skipped,
     * and no rows are created.
     */
    private void saveMessage(final List<Commits> commits_list) {

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {

                for (int i = 0; i < commits_list.size(); i++) {

                    Commits commit = commits_list.get(i);
                    Commits commit2 = realm.where(Commits.class)
                            .equalTo("id", commit.getId())
                            .findFirst();

                    if (commit2 != null) {
                        commit2.setText(commit.getText());
                    }

                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        });

    }

    /**
     * Compresses at JPEG quality 50 into memory and returns the bytes; the bitmap itself is not
     * changed.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

}
