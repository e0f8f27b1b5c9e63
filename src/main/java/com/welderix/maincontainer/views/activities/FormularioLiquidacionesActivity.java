/*
 * Collects a travel expense form (amount, authorizer, description, an expense type from a
 * server-loaded list, and up to 20 photos) and posts it as one multipart request to either a
 * create or an edit endpoint. initComponents wires the views, starts loading the expense types and
 * reads the launching intent. In edit mode loadData fills the form from the stored Liquidation and
 * downloads its photos on a worker thread; otherwise the folio of the trip's Vale is shown. Photos
 * from the camera or gallery pass through takePhoto, openCamera and onActivityResult into the
 * shared images list, which the RecyclerView shows and serviceLiquidation encodes as JPEG parts. A
 * success reply ends the activity with RESULT_OK.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.Liquidation;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.Models.Vale;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.adapters.ImageAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormularioLiquidacionesActivity extends AppCompatActivity {

    private Spinner spinner;
    private EditText etMonto, etAuto, etDesc;
    private Button sendLiqui;
    private ImageView backForm;
    private TextView txtFolio;
    private Vale vale;
    /**
     * Trip id sent as "id_viaje"; it comes from the intent extras in both create and edit mode,
     * and it also selects the Vale whose folio is displayed.
     */
    private String id_travel = "";
    private String folio = "";
    /**
     * Id of the expense being edited; filled only when FromEdit is true, and then sent as
     * "id_gasto" and used to look up the stored Liquidation.
     */
    private String id_li = "";
    private String id_driver = "";
    /**
     * Chooses between the create and edit endpoints, decides whether "id_gasto" is sent, and picks
     * the success toast text.
     */
    private boolean fromEdit = false;
    /**
     * Expense type labels shown by the spinner, in server order; getConceptos appends to it, so it
     * must be created before that call.
     */
    private List<String> arrayType;
    private Users user = new Users();
    /**
     * Default Realm instance obtained when the activity object is built; every local lookup in
     * this class (Users, Vale, Liquidation) goes through it on the main thread.
     */
    private Realm realm = Realm.getDefaultInstance();
    private Dialog dialog;
    private RecyclerView rv_images;
    private EditText et_cantidad_li;
    private ImageView addImage;
    private LinearLayout buttonDel;

    /**
     * Every photo attached to the form, whether downloaded in edit mode or newly picked; its size
     * drives the 20-photo limit and its order fixes the multipart part numbers.
     */
    private List<Bitmap> images;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_liquidacion);
        initComponents();
    }

    private void initComponents() {
        // Blocking progress dialog shared by loadData and serviceLiquidation; each path that shows
        // it is expected to dismiss it when its work ends.
        dialog = new SpotsDialog.Builder().setContext(this)
                .setMessage("Actualizando...")
                .build();
        txtFolio = findViewById(R.id.txt_folio_li);
        spinner = findViewById(R.id.spinner_liqui);
        etMonto = findViewById(R.id.et_monto_li);
        etAuto = findViewById(R.id.et_auto_li);
        sendLiqui = findViewById(R.id.btn_enviar_liqui);
        backForm = findViewById(R.id.back_formulario);
        etDesc = findViewById(R.id.et_desc_li);
        rv_images = findViewById(R.id.rv_msn_edit);
        buttonDel  = findViewById(R.id.buttonDelImage);
        addImage = findViewById(R.id.btn_image_add_msn_edit);
        et_cantidad_li = findViewById(R.id.et_cantidad_li);

        // Forces upper-case letters for the authorizer and description fields through the soft
        // keyboard's cap-characters flag.
        etAuto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etDesc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal list, so attached photos scroll sideways in a single row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_images.setLayoutManager(linearLayoutManager);

        // First stored Users row; in edit mode its id becomes the driver id sent to the server.
        user = realm.where(Users.class).findFirst();

        // Values are read at click time and passed straight to serviceLiquidation; only a missing
        // type is checked locally before the request is queued.
        sendLiqui.setOnClickListener(view -> {
            if (spinner.getSelectedItem() == null)
                Toast.makeText(this, "Selecciona un tipo de liquidación", Toast.LENGTH_LONG).show();
            else
                serviceLiquidation(etMonto.getText().toString(),
                        spinner.getSelectedItem().toString(), etAuto.getText().toString(), etDesc.getText().toString());
        });

        backForm.setOnClickListener(view -> onBackPressed());

        addImage.setOnClickListener(view -> {
            // The limit of 20 matches the twenty photo slots (foto to foto20) that getImages reads
            // back from a stored liquidation; the check counts downloaded photos too, since they
            // share the same list.
            if (images.size() < 20) {
                takePhoto();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(FormularioLiquidacionesActivity.this);
                dialog.setTitle("Máximo de imágenes alcanzado");
                dialog.setMessage("Solo se permite un máximo de 20 imágenes por registro");
                dialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        // Both lists are created here, before getConceptos fills arrayType and before the
        // add-image click can read images.size().
        arrayType = new ArrayList<>();
        images = new ArrayList<>();
        getConceptos();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a "DIESEL" type (any letter case) shows the diesel quantity field; its text
                // is still sent as "cantidad_diesel" for every type.
                if(spinner.getItemAtPosition(position).toString().equalsIgnoreCase("DIESEL")) {
                    et_cantidad_li.setVisibility(View.VISIBLE);
                } else {
                    et_cantidad_li.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (getIntent() != null)
            if (getIntent().getExtras() != null) {
                // A missing FromEdit extra reads as false, so any other launch is treated as a new
                // expense.
                fromEdit = getIntent().getExtras().getBoolean("FromEdit");
                if (fromEdit) {
                    id_li = getIntent().getExtras().getString("id");
                    // In edit mode the driver id comes from the locally stored user, not from the
                    // intent.
                    id_driver = user.getId();
                    id_travel = getIntent().getExtras().getString("id_travel");
                } else {
                    id_travel = getIntent().getExtras().getString("id_travel");
                    id_driver = getIntent().getExtras().getString("id_driver");
                    // The Vale lookup can find nothing; then the folio label keeps its layout text
                    // and the folio field stays empty.
                    vale = realm.where(Vale.class).equalTo("id_travel", id_travel).findFirst();
                    if (vale != null) {
                        folio = vale.getFolio();
                        txtFolio.setText(folio);
                    }
                }
            }
    }

    /**
     * Posts "get_gastos_tipo" with no parameters and fills the spinner from the "value" field of
     * each entry in the reply's "data" array. For a reply like
     * {"data":[{"value":"DIESEL"},{"value":"CASETAS"}]} the spinner offers those two labels in
     * that order. A malformed reply only prints the stack trace, leaving the spinner without an
     * adapter.
     */
    private void getConceptos() {
        HashMap<String, String> params = new HashMap<>();
        ApiConnection.getInstance().volleyPostRequest(this, "get_gastos_tipo", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayType.add(jsonArray.getJSONObject(i).getString("value"));
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(FormularioLiquidacionesActivity.this, android.R.layout.simple_spinner_dropdown_item, arrayType);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter is set inside runOnUiThread, so the spinner is touched on the
                    // main thread whichever thread runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinner.setAdapter(spinnerArrayAdapter);
                            if (fromEdit)
                                loadData(id_li);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception exception) {
                // Errors are only printed; the spinner then stays empty and the user gets no
                // message.
                exception.printStackTrace();
            }
        });
    }

    /**
     * Request code that marks a camera result in onActivityResult; PICK_IMAGE_REQUEST marks a
     * gallery result.
     */
    private int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Set by openCamera before the camera starts and read back in onActivityResult, because the
     * capture intent writes to this Uri instead of returning the image in its data.
     */
    private Uri image_uri = null;
    Bitmap bitmap = null;

    /**
     * Creates an empty, uniquely named .jpg in the external cache dir, exposes it through the
     * app's FileProvider authority, and starts a capture intent that writes the photo into it. The
     * ClipData and the read and write grant flags pass that Uri's permissions to the camera app.
     */
    private void openCamera() {
        File file = getExternalCacheDir();

        try {
            File photoFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", file);
            // Only devices whose manufacturer reports "Huawei" take the guarded path; all others
            // go straight to the FileProvider Uri.
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    image_uri = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);
                } catch (IllegalArgumentException e) {
                    // Fallback: copy the photo into a "Huawei" subfolder and expose that copy instead
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File myDir = new File(getExternalCacheDir(), "Huawei");
                        File file2 = new File(myDir, photoFile.getName());
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(photoFile);
                            out = new FileOutputStream(file2);

                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }

                            image_uri = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", file2);
                        } catch (IOException exception) {
                            // A copy failure is rethrown as IllegalArgumentException; it is not an
                            // IOException, so the outer catch does not handle it.
                            throw new IllegalArgumentException("Error dispositivos Huawei", exception);
                        } finally {
                            if (in != null && out != null) {
                                in.close();
                                out.close();
                            }
                        }
                    } else image_uri = Uri.fromFile(photoFile);
                }
            } else image_uri = FileProvider.getUriForFile(this, "com.welderix.maincontainer.provider", photoFile);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            ClipData clip =
                    ClipData.newRawUri(null, image_uri);

            takePictureIntent.setClipData(clip);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, IMAGE_CAPTURE_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final int PICK_IMAGE_REQUEST = 777;
    /**
     * Shows a three-option chooser (camera, gallery, cancel) and starts the matching intent. The
     * camera path may first request the CAMERA permission, in which case no camera is opened by
     * that tap.
     */
    private void takePhoto() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        final CharSequence[] options = {"Camara", "Galeria", "Cancelar"};
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
        builderAlert.setTitle("Selecciona una foto");

        builderAlert.setItems(options, (dialog, item) -> {
            if (options[item].equals("Camara")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Runtime permission exists only from API 23; the request uses code 300
                        // and returns without opening the camera.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }
            } else if (options[item].equals("Galeria")) {
                // On API 19 and below the document picker (ACTION_GET_CONTENT, openable items
                // only) is used; newer versions pick straight from the external image store. Both
                // results arrive with PICK_IMAGE_REQUEST.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, "Selecciona una foto"), PICK_IMAGE_REQUEST);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(intent, "Selecciona una foto"), PICK_IMAGE_REQUEST);
                }
            } else if (options[item].equals("Cancelar")) {
                dialog.dismiss();
            }
        });
        builderAlert.show();
    }

    /**
     * Rebuilds the adapter from scratch on the full images list, in the same form onActivityResult
     * uses.
     */
    public void updateUI() {
        ImageAdapter imageAdapter = new ImageAdapter(images, this, false, true);
        rv_images.setAdapter(imageAdapter);
    }

    /**
     * Opens the Uri twice through the content resolver: a bounds-only pass fills o, then a second
     * decode samples the bitmap down while both halved sides stay at or above REQUIRED_SIZE (as
     * RegistroIncidentActivity.decodeUri does). Any exception from opening or decoding goes to the
     * caller.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, final int REQUIRED_SIZE) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_CANCELED counts, and the request code decides the source:
        // a camera photo is read back from image_uri, a gallery photo from the returned data Uri.
        if (resultCode != Activity.RESULT_CANCELED && requestCode == IMAGE_CAPTURE_CODE) {
            try {
                Bitmap bitmap = decodeUri(this, image_uri, 1080);
                images.add(bitmap);
                // The adapter is replaced rather than notified, so the row always redraws from the
                // whole images list.
                rv_images.setAdapter(new ImageAdapter(images, this, false, true));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());
                // A decode failure leaves images unchanged and shows a themed dialog whose title
                // comes from the custom_dialog_title layout.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");
                View viewCustom = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                ((TextView) viewCustom.findViewById(R.id.titulo)).setText("¡Error!");
                builder.setCustomTitle(viewCustom);
                builder.create().show();
            }


        } else if (resultCode != Activity.RESULT_CANCELED && requestCode == PICK_IMAGE_REQUEST) {
            // A gallery result without an intent adds nothing and shows nothing.
            if (data != null) {
                try {
                    Bitmap bitmap = decodeUri(this, data.getData(), 1080);
                    images.add(bitmap);
                    rv_images.setAdapter(new ImageAdapter(images, this, false, true));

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
                    View viewCustom = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    ((TextView) viewCustom.findViewById(R.id.titulo)).setText("¡Error!");
                    builder.setCustomTitle(viewCustom);
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Scales the image to fit inside maxWidth by maxHeight while keeping its aspect ratio, via a
     * CENTER rect-to-rect matrix. Example: 1920x1080 into 640x480 uses scale min(640/1920,
     * 480/1080) = 0.333, giving 640x360; a 1000x2000 image uses min(0.64, 0.24) = 0.24 and gives
     * 240x480. createBitmap applies only the scale, so no padding is added.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxWidth, int maxHeight) {

        int width = image.getWidth();
        int height = image.getHeight();

        Matrix matrix = new Matrix();
        RectF src = new RectF(0f, 0f, (float) width, (float) height);
        RectF dest = new RectF(0f, 0f, (float) maxWidth, (float) maxHeight);
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    /**
     * Downloads one stored photo by file name from the fixed uploads base URL and shrinks it with
     * getResizedBitmap to fit 640x480. It does blocking network I/O, so it runs only on loadData's
     * worker thread; an IOException or data that does not decode returns null.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            System.out.println("getBitMap: " + src);
            URL url = new URL(System.getProperty("media.server", "https://media.example/assets/uploads/contenedores/") + src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            connection.disconnect();
            return bitmap == null ? null : getResizedBitmap(bitmap, 640, 480);
        } catch (IOException e) {
            System.out.println("Catch: " + e.getMessage());
            return null;
        }
    }

    /**
     * Gathers the non-empty photo names from the twenty photo slots in slot order, skipping both a
     * null and the literal text "null". Example: foto "a.jpg", foto2 "null", foto3 "b.jpg" and the
     * rest null yield [a.jpg, b.jpg].
     */
    private ArrayList<String> getImages(Liquidation liquidation) {
        ArrayList<String> images = new ArrayList<>();
        if (liquidation.getFoto() != null)
            if (!liquidation.getFoto().equals("null"))
                images.add(liquidation.getFoto());
        if (liquidation.getFoto2() != null)
            if (!liquidation.getFoto2().equals("null"))
                images.add(liquidation.getFoto2());
        if (liquidation.getFoto3() != null)
            if (!liquidation.getFoto3().equals("null"))
                images.add(liquidation.getFoto3());
        if (liquidation.getFoto4() != null)
            if (!liquidation.getFoto4().equals("null"))
                images.add(liquidation.getFoto4());
        if (liquidation.getFoto5() != null)
            if (!liquidation.getFoto5().equals("null"))
                images.add(liquidation.getFoto5());
        if (liquidation.getFoto6() != null)
            if (!liquidation.getFoto6().equals("null"))
                images.add(liquidation.getFoto6());
        if (liquidation.getFoto7() != null)
            if (!liquidation.getFoto7().equals("null"))
                images.add(liquidation.getFoto7());
        if (liquidation.getFoto8() != null)
            if (!liquidation.getFoto8().equals("null"))
                images.add(liquidation.getFoto8());
        if (liquidation.getFoto9() != null)
            if (!liquidation.getFoto9().equals("null"))
                images.add(liquidation.getFoto9());
        if (liquidation.getFoto10() != null)
            if (!liquidation.getFoto10().equals("null"))
                images.add(liquidation.getFoto10());
        if (liquidation.getFoto11() != null)
            if (!liquidation.getFoto11().equals("null"))
                images.add(liquidation.getFoto11());
        if (liquidation.getFoto12() != null)
            if (!liquidation.getFoto12().equals("null"))
                images.add(liquidation.getFoto12());
        if (liquidation.getFoto13() != null)
            if (!liquidation.getFoto13().equals("null"))
                images.add(liquidation.getFoto13());
        if (liquidation.getFoto14() != null)
            if (!liquidation.getFoto14().equals("null"))
                images.add(liquidation.getFoto14());
        if (liquidation.getFoto15() != null)
            if (!liquidation.getFoto15().equals("null"))
                images.add(liquidation.getFoto15());
        if (liquidation.getFoto16() != null)
            if (!liquidation.getFoto16().equals("null"))
                images.add(liquidation.getFoto16());
        if (liquidation.getFoto17() != null)
            if (!liquidation.getFoto17().equals("null"))
                images.add(liquidation.getFoto17());
        if (liquidation.getFoto18() != null)
            if (!liquidation.getFoto18().equals("null"))
                images.add(liquidation.getFoto18());
        if (liquidation.getFoto19() != null)
            if (!liquidation.getFoto19().equals("null"))
                images.add(liquidation.getFoto19());
        if (liquidation.getFoto20() != null)
            if (!liquidation.getFoto20().equals("null"))
                images.add(liquidation.getFoto20());

        return images;
    }

    /**
     * Fills the form from the stored Liquidation with the given id; if none exists nothing
     * changes. Text fields are set at once, while photos are fetched on a new thread that appends
     * each one that downloads and decodes to images in order and then, back on the main thread, sets the adapter and
     * dismisses the progress dialog.
     */
    private void loadData(String id) {
        Liquidation liquidation = realm.where(Liquidation.class).equalTo("id", id).findFirst();
        if (liquidation != null) {
            txtFolio.setText(liquidation.getFolio());
            etMonto.setText(liquidation.getAmount());
            etAuto.setText(liquidation.getAuthorize());
            etDesc.setText(liquidation.getDescription());
            et_cantidad_li.setText(liquidation.getCantidad_diesel());

            dialog.show();
            // The progress dialog stays up until every download finishes, so the form cannot be
            // sent with only part of the photos loaded.
            final ArrayList<String> url = getImages(liquidation);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < url.size(); i++) {
                        Bitmap bitmap = getBitmapFromURL(url.get(i));
                        if (bitmap != null)
                            images.add(bitmap);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This adapter uses the three-argument constructor, unlike the one
                            // used after picking a photo.
                            rv_images.setAdapter(new ImageAdapter(images, FormularioLiquidacionesActivity.this, true));
                            dialog.dismiss();
                        }
                    });
                }
            });
            thread.start();

            Log.d("Tipo liquidacion", liquidation.getType());
            // Selects the spinner entry whose label equals the stored type, comparing exact text;
            // loadData runs from getConceptos's callback, once arrayType holds every type.
            for (int i = 0; i < this.arrayType.size(); i++) {
                if (this.arrayType.get(i).equals(liquidation.getType())) {
                    spinner.setSelection(i);
                }
                Log.d("Arreglo liquidacion", this.arrayType.get(i));
            }
        }

    }

    private void sendLiqui() {
        if (etMonto.getText().toString().equals("")) {
            etMonto.setText("*Monto");
            etMonto.setTextColor(getResources().getColor(R.color.colorRed));
        } else if (etAuto.getText().toString().equals("")) {
            etAuto.setText("*Autorización");
            etAuto.setTextColor(getResources().getColor(R.color.colorRed));
        } else if (spinner.getSelectedItem().toString().equals("")) {
            Toast.makeText(this, "Selecciona un tipo de liquidación", Toast.LENGTH_LONG).show();
        } else {
            String monto = etMonto.getText().toString();
            String type = spinner.getSelectedItem().toString();
            String auto = etAuto.getText().toString();
        }
    }

    /**
     * Builds and queues one multipart POST to the create or edit endpoint: form fields from
     * getParams plus one JPEG part per photo from getByteData. An "exito" of 1 shows a toast and
     * ends with RESULT_OK; 0 shows the server's "data" text and keeps the form; unparsable JSON
     * dismisses the dialog, with a toast only in create mode. Network errors dismiss the dialog
     * and print the stack trace.
     */
    private void serviceLiquidation(final String monto, final String type, final String auto, final String desc) {
        dialog.show();
        String dir;
        if (!fromEdit)
            dir = "create_gastos_viaje";
        else
            dir = "edit_gastos_viaje";

        // A new RequestQueue is created on every send instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + dir;
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String responseString = new String(response.data);
                System.out.println("response = [" + responseString + "]");
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.has("exito") && jsonObject.getInt("exito") == 1) {
                        if (!fromEdit) {
                            Toast.makeText(getApplicationContext(), "Gasto guardado con exito", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Gasto editado con exito", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (jsonObject.has("exito") && jsonObject.getInt("exito") == 0) {
                        Toast.makeText(FormularioLiquidacionesActivity.this,jsonObject.getString("data"),Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    if (!fromEdit) {
                        Toast.makeText(getApplicationContext(), "Ocurrio un error al guardar los gastos, intentelo mas tarde", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("id_driver", id_driver);
                params.put("id_viaje", id_travel);
                // An empty description is replaced by the type label, so "descripcion" is always
                // sent.
                if (!desc.equals(""))
                    params.put("descripcion", desc);
                else
                    params.put("descripcion", type);
                params.put("tipo", type);
                try {
                    // Truncate the amount to two decimals
                    double numdec = new BigDecimal(monto).setScale(2, RoundingMode.DOWN).doubleValue();
                    // Locale.US keeps a dot as the decimal separator whatever the device locale.
                    params.put("monto", String.format(Locale.US, "%.2f", numdec));
                    Log.d("Params", params.get("monto")) ;
                } catch (Exception exception) {
                    // Text that is not a number, such as an empty field, raises
                    // NumberFormatException here and is sent to the server unchanged.
                    params.put("monto", monto);
                    Log.e("Params", exception.getMessage());
                }
                params.put("cantidad_diesel",et_cantidad_li.getText().toString());
                params.put("autoriza", auto);
                // Every expense is sent with "cobrar_a_cliente" fixed to "Si".
                params.put("cobrar_a_cliente","Si");
                if (fromEdit)
                    params.put("id_gasto", id_li);
                return params;
            }

            // Adds one part per bitmap, keyed file_1 to file_n with file names imagenMensaje1.jpg
            // onward, in the order of images. Three photos give file_1, file_2 and file_3; an
            // empty list sends no file parts.
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                final Map<String, DataPart> dataMap = new HashMap<>();
                int j = 1;
                if (!images.isEmpty()) {
                    while (images.size() >= j) {
                        dataMap.put("file_" + j, new DataPart("imagenMensaje" + j + ".jpg", getFileDataFromDrawable(images.get(j - 1)), "image/jpeg"));
                        j++;
                    }
                }
                return dataMap;
            }
        };
        // 20 s socket timeout and one retry; with backoff multiplier 1 Volley doubles the timeout
        // to 40 s for that retry.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1f));
        requestQueue.add(multipartRequest);
    }

    /**
     * Encodes the bitmap as JPEG at quality 95 into memory; the same bitmap always gives the same
     * bytes, recomputed each time the request body is built.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Upserts a Liquidation in a background Realm transaction: it finds the row by the given
     * object's id or creates one with that primary key, then copies the trip id, type, amount,
     * authorizer and folio into it.
     */
    private void saveLiquidation(final String id_travel, final Liquidation liquidationSV) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Liquidation liquidation = realm.where(Liquidation.class).equalTo("id", liquidationSV.getId()).findFirst();
                if (liquidation == null)
                    liquidation = realm.createObject(Liquidation.class, liquidationSV.getId());
                liquidation.setId_travel(id_travel);
                liquidation.setType(liquidationSV.getType());
                liquidation.setAmount(liquidationSV.getAmount());
                liquidation.setAuthorize(liquidationSV.getAuthorize());
                liquidation.setFolio(liquidationSV.getFolio());
            }
        });
    }
}
