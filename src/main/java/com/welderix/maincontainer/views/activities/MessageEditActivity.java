/*
 * Records a check-in, check-out or confirmation for one point of a transfer: the text in the edit
 * box plus any photos taken with the camera or picked from the gallery. When opened with the
 * fromSeeDocs extra, it instead shows a read-only view of what was recorded before. initComponents
 * reads the intent extras into the id fields and picks a mode. In view mode, getMessages or
 * getMessagesClient fetch messages from the server, store them in Realm through the synchronous
 * saveMessage, and showData or showDataClient read them back and download their images. In edit
 * mode, the send button calls serviceCheck or serviceConfirmar, which post the record, write the
 * point status to Realm and upload each bitmap held in the shared images list, the same list that
 * camera and gallery results append to and that the RecyclerView adapter displays.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.ActivityExtKt;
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
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves both editing and viewing. Which one is decided once in initComponents from the
 * fromSeeDocs extra, and every later branch (send handler, showData, showDataClient) reads the
 * intent again instead of storing that choice in a field.
 */
public class MessageEditActivity extends AppCompatActivity {
    private RecyclerView rv_images;
    private ImageView back, addImage;
    private TextView send;

    private EditText et_msn;
    /**
     * In edit mode this holds the photos to upload; in view mode it holds the bitmaps downloaded
     * for stored assets, and it may contain null entries when a download fails. Each change is
     * shown by building a new ImageAdapter over this list rather than notifying the existing one.
     */
    private List<Bitmap> images;
    private ImageAdapter imageAdapter;

    /**
     * Filled by the fetch callbacks, serviceMessage and serviceConfirmar. getMessages and
     * getMessagesClient clear it at the start of each successful response, and its size after
     * parsing decides whether there is anything to show.
     */
    private List<Commits> commitsList;
    private List<Commits> commitsListImages;
    /**
     * Assets parsed from server responses are appended here by getMessages, getMessagesClient and
     * serviceConfirmar, and the first two then hand it to saveMessage.
     */
    private List<Assests> assestsList;
    private List<Assests> assestsListInit;
    private String textOLD = "";

    static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_CAMERA = 888;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the gallery picker. onActivityResult uses it to tell a picked image, read
     * from the returned data URI, apart from a camera shot, which is read from image_uri.
     */
    private static final int PICK_IMAGE_REQUEST = 777;
    /**
     * Obtained when the activity is constructed and used on the main thread for queries and for
     * the synchronous saveMessage. The async transactions do not touch it; each receives its own
     * Realm as the execute argument.
     */
    private Realm realm = Realm.getDefaultInstance();
    private Users users;
    /**
     * Copied from the first stored Users row. It is sent as id_driver by getMessages and as
     * id_customer by getMessagesClient.
     */
    private String id_driver = "";
    private String id_message = "";
    private String id_commit = "";
    private String id_transfer = "";
    private String id_user = "";
    /**
     * Taken from the "position" extra in edit mode only. It is what the server receives as the
     * id_point parameter in set_checkin, set_checkout and confirmar_cnt, while id_point is the
     * local Points key. The value "2" changes the check-out heading.
     */
    private String position = "";
    /**
     * Key of the Points row in Realm and the id_point stored on saved messages. getMessages and
     * getMessagesClient also read its first character as a digit.
     */
    private String id_point = "";
    /**
     * Id of the point that becomes CURRENT after a check-out. saveStatus treats the empty string
     * as "no next point", and check-in and confirmation always pass "".
     */
    private String id_next = "";
    private String currentPhotoPath;
    private Message message;
    private Commits commits;
    private TextView title, titleMessage, advice;
    private AlertDialog dialogLo;
    private LinearLayout blur1, blur2;
    /**
     * Status codes written into Points by saveStatus. A check-in stores CHECKIN, a check-out
     * stores CHECKOUT, a confirmation stores CONFIRM, and the point named by id_next is set to
     * CURRENT.
     */
    private int EMPTY = 0, CURRENT = 1, CHECKIN = 2, CONFIRM = 3, CHECKOUT = 4, FINISHED = 5;
    private int positionGlobal;
    private int PERMISSION_CODE = 1000;
    /**
     * Request code used when launching the camera. onActivityResult only decodes image_uri when it
     * sees this code together with a non-cancelled result.
     */
    private int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Set by openCamera before the camera intent starts, and read back in onActivityResult to
     * decode the shot. It stays null until the first camera launch.
     */
    private Uri image_uri = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_edit);
        // All view lookup and intent parsing happen in initComponents, so setContentView must come
        // first or every findViewById returns null.
        initComponents();
    }

    /**
     * Binds views and reads the intent extras into the id fields. It then either switches the
     * screen to read-only and starts a fetch (fromSeeDocs) or only stores the ids that the send
     * button will need. The "check" extra ("In", "Out" or "confirm") drives both the title and
     * which service runs.
     */
    private void initComponents() {

        // Pan mode shifts the window when the keyboard opens instead of resizing it, so the
        // horizontal image strip keeps its height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivityExtKt.configureKeyboard(this);

        // A single progress dialog shared by the fetches, showData, showDataClient, serviceCheck
        // and serviceConfirmar. Each of them is responsible for dismissing it on its own paths.
        dialogLo = new SpotsDialog.Builder().setContext(this)
                .setMessage("Actualizando...")
                .build();

        title = findViewById(R.id.txt_txt_msn_edit);

        et_msn = findViewById(R.id.et_registro);
        addImage = findViewById(R.id.btn_image_add_msn_edit);
        send = findViewById(R.id.btn_send_msn_edit);
        rv_images = findViewById(R.id.rv_msn_edit);
        back = findViewById(R.id.arrow_back_msn_edit);
        titleMessage = findViewById(R.id.titleMessage);
        advice = findViewById(R.id.advice);
        blur1 = findViewById(R.id.ms_blur1);
        blur2 = findViewById(R.id.ms_blur2);

        images = new ArrayList<>();
        commitsList = new ArrayList<>();
        commitsListImages = new ArrayList<>();
        assestsList = new ArrayList<>();
        assestsListInit = new ArrayList<>();

        et_msn.clearFocus();

        // The image strip scrolls horizontally, one bitmap after another.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_images.setLayoutManager(linearLayoutManager);

        // Requires at least one Users row in Realm. findFirst returns null when there is none, and
        // the getId call on the next line would then throw before the screen is set up.
        users = realm.where(Users.class).findFirst();
        id_driver = users.getId();

        if (getIntent() != null && getIntent().getExtras() != null) {

            // id_commit is only used to prefill the text box from a stored Commits row. If no row
            // has that id, the box stays empty.
            id_message = getIntent().getStringExtra("id_message");
            id_commit = getIntent().getStringExtra("id_commit");

            Commits commits = realm.where(Commits.class)
                    .equalTo("id", id_commit)
                    .findFirst();

            if (commits != null) {
                et_msn.setText(commits.getText());
            }

            // View mode disables editing and hides the add and send controls, so the user can only
            // look at stored text and images.
            if (getIntent().getBooleanExtra("fromSeeDocs", false)) {

                blur1.setVisibility(View.VISIBLE);
                advice.setVisibility(View.INVISIBLE);
                titleMessage.setText("Anexos");
                addImage.setVisibility(View.INVISIBLE);
                et_msn.setEnabled(false);
                send.setVisibility(View.INVISIBLE);

                id_point = getIntent().getStringExtra("id_point");
                id_transfer = getIntent().getStringExtra("id_transfer");

                // The "check" extra must be present; getStringExtra returns null for a missing
                // key, and calling equals on it would throw a NullPointerException.
                if (getIntent().getStringExtra("check").equals("In")) {
                    // true selects the check-in titles inside getMessages ("Llegada al puerto" and
                    // so on); false selects the check-out titles.
                    getMessages(true);
                    title.setText("Registro de check in");
                } else if (getIntent().getStringExtra("check").equals("Out")) {
                    getMessages(false);
                    title.setText("Registro de check out");

                    if (position.equals("2")) {
                        titleMessage.setText("Carta porte sellada");
                    }
                } else if (getIntent().getStringExtra("check").equals("confirm")) {
                    // Confirmations use a different endpoint and the fixed title "Entrega con el
                    // cliente" rather than the digit-based titles.
                    getMessagesClient();
                    title.setText("Registro de confirmaci\u00f3n");
                }
            } else {
                // In edit mode nothing is fetched; the extras are only stored so that the send
                // button can pass them to serviceCheck or serviceConfirmar.
                if (getIntent().getStringExtra("check").equals("In")) {
                    title.setText("Registro de check in");


                    id_point = getIntent().getStringExtra("id_point");
                    position = getIntent().getStringExtra("position");
                    id_transfer = getIntent().getStringExtra("id_transfer");
                    id_user = getIntent().getStringExtra("id_user");
                } else if (getIntent().getStringExtra("check").equals("Out")) {
                    title.setText("Registro de check out");

                    id_point = getIntent().getStringExtra("id_point");
                    position = getIntent().getStringExtra("position");
                    id_transfer = getIntent().getStringExtra("id_transfer");
                    id_user = getIntent().getStringExtra("id_user");
                    // Only check-out carries id_next, because only a check-out moves the route on
                    // to the following point.
                    id_next = getIntent().getStringExtra("id_next");


                    if (position.equals("2")) {
                        titleMessage.setText("Carta porte sellada");
                    }
                } else if (getIntent().getStringExtra("check").equals("confirm")) {

                    id_point = getIntent().getStringExtra("id_point");
                    position = getIntent().getStringExtra("position");
                    id_transfer = getIntent().getStringExtra("id_transfer");
                    id_user = getIntent().getStringExtra("id_user");

                    title.setText("Registro de confirmaci\u00f3n");
                }
            }
        }

        addImage.setOnClickListener(v -> takePhoto());

        // The "check" extra is read again at click time to pick the service. The id_user field is
        // what the check services receive as their driver id; the edit of a sent text uses the
        // id_driver field.
        send.setOnClickListener(v -> {

            byte[] utf8Bytes = et_msn.getText().toString().getBytes(StandardCharsets.UTF_8);
            String strFinalString = new String(utf8Bytes, Charset.forName("UTF-8"));

            if (id_commit != null) {
                // Opened from the message screen on a sent text (id_commit): only that text is
                // edited, and the photos go up to its message, as after a check.
                serviceMessage(id_driver, id_commit, strFinalString);
                for (Bitmap bitmap : images) {
                    serviceImages(id_driver, id_message, bitmap);
                }
                onBackPressed();
            } else if (getIntent().getStringExtra("check").equals("In")) {
                // Check-in passes an empty id_next so that saveStatus advances no other point, and
                // true so that serviceCheck posts to set_checkin.
                serviceCheck(id_point, position, id_transfer, id_user, CHECKIN, "", true);
            } else if (getIntent().getStringExtra("check").equals("Out")) {
                // Check-out passes id_next so that the next point becomes CURRENT, and false so
                // that serviceCheck posts to set_checkout.
                serviceCheck(id_point, position, id_transfer, id_user, CHECKOUT, id_next, false);
            } else if (getIntent().getStringExtra("check").equals("confirm")) {
                // Confirmation sends the text inside the multipart request itself, while check-in
                // and check-out send it afterwards through serviceMessage.
                serviceConfirmar(position, id_transfer, id_user, strFinalString);
            }
        });

        back.setOnClickListener(v -> onBackPressed());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Abrir camara
                openCamera();
            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates an empty temp .jpg in the external cache dir, turns it into a URI the camera app can
     * write to, and launches the camera. The shot is written straight into that file, and
     * onActivityResult later decodes it through image_uri.
     */
    private void openCamera() {
        File mediaStorageDir = getExternalCacheDir();
        try {
            // The random UUID prefix, plus the digits createTempFile adds, gives every shot its
            // own file, so earlier photos are not overwritten.
            File temp = File.createTempFile(UUID.randomUUID().toString(), ".jpg", mediaStorageDir);
            // Then we set our ImageUri to the FileProvider Uri
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                try {
                    image_uri = FileProvider.getUriForFile(MessageEditActivity.this, "com.welderix.maincontainer.provider", temp);
                } catch (IllegalArgumentException err) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File path = new File(getExternalCacheDir(), "Huawei");
                        File mfile = new File(path, temp.getName());
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(temp);
                            out = new FileOutputStream(mfile);

                            // The copy moves 1024-byte chunks until read returns a value of zero
                            // or less. Because the temp file was just created empty, the first
                            // read already ends the loop and the copy is an empty file too.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }

                            image_uri = FileProvider.getUriForFile(MessageEditActivity.this, "com.welderix.maincontainer.provider", mfile);
                        } catch (IOException exception) {
                            // The IOException is rethrown as an IllegalArgumentException, which
                            // the outer catch for IOException does not handle, so it propagates
                            // out of openCamera.
                            throw new IllegalArgumentException("Error dispositivos Huawei", exception);
                        } finally {
                            if (in != null && out != null) {
                                in.close();
                                out.close();
                            }
                        }
                    } else {
                        image_uri = Uri.fromFile(temp);
                    }
                }
            } else {
                image_uri = FileProvider.getUriForFile(MessageEditActivity.this, "com.welderix.maincontainer.provider", temp);
            }
            // Open the camera with the output uri; the flags grant read/write access to the file.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app where to write the full-size photo. Without it,
            // the camera returns only a small thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            // The grant flags only cover the intent's data and ClipData, not extras. Putting the
            // URI in ClipData is what lets the read/write flags reach the camera app for this URI.
            intent.setClipData(ClipData.newRawUri(null, image_uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, IMAGE_CAPTURE_CODE);
        } catch (IOException e) {
            // If the temp file cannot be created, the failure is only logged and the camera never
            // starts.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_CAPTURE_CODE || resultCode == RESULT_OK) {
            // The camera result intent carries no image; the photo lives in the file behind
            // image_uri that openCamera prepared.
            if (resultCode != RESULT_CANCELED && requestCode == IMAGE_CAPTURE_CODE) {
                try {
                    // decodeUri samples the file down to about 1080 pixels a side, so a camera
                    // photo is not held in memory at its full size until it is uploaded.
                    Bitmap bitmap = decodeUri(this, image_uri, 1080);

                    images.add(bitmap);
                    rv_images.setAdapter(new ImageAdapter(images, this));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error: ", e.getMessage());

                    AlertDialog.Builder ab = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    ab.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ab.setMessage("Ocurri\u00f3 un error al tomar la fotograf\u00eda, por favor intentalo de nuevo");

                    View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    TextView titileAl = dialogView.findViewById(R.id.titulo);
                    titileAl.setText("\u00a1Error!");

                    ab.setCustomTitle(dialogView);

                    Dialog dialog = ab.create();
                    dialog.show();
                }
            } else if (resultCode != RESULT_CANCELED && requestCode == PICK_IMAGE_REQUEST) {
                // The picker can return a null intent. In that case nothing is added and no dialog
                // is shown.
                if (data != null) {
                    try {
                        // The picked image arrives as a content URI in getData and is decoded
                        // through the content resolver, just like the camera file.
                        Bitmap bitmap = decodeUri(this, data.getData(), 1080);

                        images.add(bitmap);
                        rv_images.setAdapter(new ImageAdapter(images, this));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error: ", e.getMessage());

                        AlertDialog.Builder ab = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        ab.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ab.setMessage("Ocurri\u00f3 un error al tomar la fotograf\u00eda, por favor intentalo de nuevo");

                        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        TextView titileAl = dialogView.findViewById(R.id.titulo);
                        titileAl.setText("\u00a1Error!");

                        ab.setCustomTitle(dialogView);

                        Dialog dialog = ab.create();
                        dialog.show();
                    }
                }
            }

        }


    }

    /**
     * Rebinds the strip to the current contents of images. It can be called from outside the
     * activity because it is public.
     */
    public void updateUI() {
        rv_images.setAdapter(new ImageAdapter(images, this));
    }

    private void takePhoto() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        final CharSequence[] options = {"Camara", "Galeria", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una foto");
        builder.setItems(options, (dialog, which) -> {

            // The choice is matched by its label text, so the strings in options and in these
            // comparisons must stay identical.
            if (options[which].equals("Camara")) {

                //Check if system version is greater than or equal to 23 for run time permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Check whether the user already granted the required permission for open camera
                    if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //Request permission for open camera
                        String[] permission = {Manifest.permission.CAMERA};
                        // The answer arrives asynchronously in onRequestPermissionsResult, which
                        // opens the camera only if access was granted.
                        requestPermissions(permission, PERMISSION_CODE);
                    } else {
                        //Permission already granted for open camera
                        openCamera();
                    }
                } else {
                    openCamera();
                }
            } else if (options[which].equals("Galeria")) {
                // Up to KitKat, ACTION_GET_CONTENT with CATEGORY_OPENABLE is used; newer versions
                // use ACTION_PICK on the MediaStore external images. Both report back under
                // PICK_IMAGE_REQUEST.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    startActivityForResult(Intent.createChooser(intent, "Selecciona una foto"), PICK_IMAGE_REQUEST);

                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(Intent.createChooser(intent, "Selecciona una foto"), PICK_IMAGE_REQUEST);
                }
            } else if (options[which].equals("Cancelar")) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens the URI twice, because the first decode consumes its stream. The first pass, with
     * inJustDecodeBounds, only fills in the dimensions of o and returns no bitmap; the second
     * decodes sampled down while both halved sides stay at or above requiredSize (as
     * RegistroIncidentActivity.decodeUri does). openInputStream throws
     * FileNotFoundException when the URI cannot be opened, and the callers turn that into the
     * error dialog.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (width_tmp / 2 >= requiredSize && height_tmp / 2 >= requiredSize) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);
    }

    /**
     * Posts the edited text for one message body to edit_message_body. On exito 1, it parses the
     * body entries of the first data element into commitsList and passes that list to saveMessage,
     * which updates the text of matching stored Commits. serviceCheck calls this with the id of
     * the first commit it received, and the send button with id_commit when opened on a sent text.
     */
    private void serviceMessage(String id_driver, String id_message, String message) {
        Map<String, String> params = new HashMap<>();
        params.put("id_driver", id_driver);
        params.put("id_message_body", id_message);
        params.put("message", message);

        ApiConnection.getInstance()
                .volleyPostRequest(this, "edit_message_body", params, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // has is checked first so that a response without "exito" is simply
                            // ignored instead of throwing JSONException.
                            if (response.has("exito") && response.getInt("exito") == 1) {
                                JSONArray jsonArray = response.getJSONArray("data");

                                // Only the first element of data is read; any further elements are
                                // ignored.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                Message message = new Message();
                                message.setId(jsonObject.getString("id"));
                                JSONArray jsonArray1 = jsonObject.getJSONArray("body");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    Commits commits = new Commits();

                                    commits.setId(jsonObject1.getString("id"));
                                    commits.setText(jsonObject1.getString("text"));

                                    commitsList.add(commits);
                                }
                                // commitsList is appended to here without being cleared, so it
                                // also still holds whatever an earlier fetch left in it.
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
     * Runs asynchronously and only updates the text of Commits rows that already exist. Ids
     * missing from Realm are skipped rather than created, so this never adds rows.
     */
    private void saveMessage(List<Commits> commitsList) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {

                for (int j = 0; j < commitsList.size(); j++) {
                    Commits c = commitsList.get(j);

                    Commits commits = realm.where(Commits.class)
                            .equalTo("id", c.getId())
                            .findFirst();

                    if (commits != null) {
                        commits.setText(c.getText());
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
     * Uploads one bitmap as a multipart POST to the server's img_messages_img path, tagged with
     * the driver id and message body id. The callers send one request per bitmap, and each call
     * builds its own RequestQueue.
     */
    private void serviceImages(final String id_driver, final String id_message_body, final Bitmap data) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = ApiConnection.getServer() + "img_messages_img";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {

                    // new String(byte[]) uses the platform default charset, which is UTF-8 on
                    // Android.
                    String body = new String(response.data);
                    System.out.println("response = [" + body + "]");

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // getString returns a numeric 1 as the text "1", so both a string and a
                        // number in "exito" count as success. A missing key throws and ends up in
                        // the catch below.
                        if (jsonObject.getString("exito").equals("1")) {
                            Toast.makeText(this, "Los datos fueron guardados con exito", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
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

                // The image is compressed when Volley builds the request body, under the form
                // field "file".
                params.put("file", new DataPart("imagenMensaje.jpg", getFileDataFromDrawable(data), "image/jpeg"));

                return params;
            }
        };

        // Timeout of 20000 ms with 1 retry and a backoff multiplier of 1.0. The retry's timeout
        // becomes 20000 + 20000 × 1.0 = 40000 ms, so one upload can take about a minute before the
        // error callback runs.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f
        ));

        requestQueue.add(multipartRequest);
    }

    /*
     * Compresses the bitmap as JPEG and returns its bytes.
     * */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 50 on a scale of 0 to 100 trades detail for size. compress does not resize, so
        // the pixel dimensions of the bitmap are kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Upserts assets by id in an async transaction. Each row gets the id_commit passed in,
     * whatever id_commit the incoming object carries.
     */
    private void saveAssets(List<Assests> assestsList, String id_commit) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {
                for (int i = 0; i < assestsList.size(); i++) {
                    Assests a = assestsList.get(i);

                    Assests assests = realm.where(Assests.class)
                            .equalTo("id", a.getId())
                            .findFirst();

                    if (assests == null) {
                        assests = realm.createObject(Assests.class, a.getId());
                    }

                    assests.setId_commit(id_commit);
                    assests.setAsset(a.getAsset());
                }
            }
        });
    }

    /**
     * Performs a blocking HTTP GET, so it must run off the main thread; Android throws
     * NetworkOnMainThreadException otherwise, and the catch would then return null. It also
     * returns null when decodeStream yields null, because getResizedBitmap then throws on the null
     * bitmap.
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

            // Scales every downloaded image to fit inside 680×840, whatever its original size.
            myBitmap = getResizedBitmap(myBitmap, 680, 840);

            return myBitmap;
        } catch (Exception e) {
            System.out.println("Catch: " + e.getMessage());
            return null;
        }
    }

    /**
     * Computes one uniform scale that fits the source inside newWidth×newHeight, keeping the
     * aspect ratio. Example: a 1000×1000 source gives scale min(680/1000, 840/1000) = 0.68, so the
     * result is 680×680; a 340×420 source gives min(2, 2) = 2, so the result is 680×840 and small
     * images are enlarged. The centring translation does not change the size of the result.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, width, height),
                new RectF(0, 0, newWidth, newHeight),
                Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Asks get_message_chofer_dev for the messages of one point and keeps only the one whose title
     * matches the check-in or check-out title chosen by the first digit of id_point. Matching
     * messages are stored in Realm before showData reads them back.
     */
    public void getMessages(boolean check) {
        Map<String, String> params = new HashMap<>();
        params.put("id_driver", id_driver);
        params.put("id_cnt", id_transfer);
        // The server's point number is the first digit plus one: for id_point "1..." the request
        // sends "2". If the first character is not a digit, parseInt throws before any request is
        // made, and an empty id_point throws on charAt.
        params.put("id_point", String.valueOf((Integer.parseInt(String.valueOf(id_point.charAt(0))) + 1)));

        String titleFilter = "";
        // Digits 0, 1 and 2 map to the three stops. Any other digit leaves titleFilter empty, so
        // no message title matches and only the dialog is dismissed.
        if (check) {
            if (id_point.charAt(0) == '0') {
                titleFilter = "Llegada al puerto";
            } else if (id_point.charAt(0) == '1') {
                titleFilter = "Arribo con el cliente";
            } else if (id_point.charAt(0) == '2') {
                titleFilter = "Regreso al puerto";
            }
        } else {
            if (id_point.charAt(0) == '0') {
                titleFilter = "Salida del puerto";
            } else if (id_point.charAt(0) == '1') {
                titleFilter = "Salida de con el cliente";
            } else if (id_point.charAt(0) == '2') {
                titleFilter = "Finalizacion de la ruta";
            }
        }

        // A final copy is needed so that the anonymous callback below can read the chosen title.
        String finalTitleFilter = titleFilter;

        // Dismissed on an empty result, on a network error, or at the end of showData.
        dialogLo.show();
        ApiConnection.getInstance()
                .volleyPostRequest(this, "get_message_chofer_dev", params, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Cleared here so that the emptiness check after the loop reflects
                            // only this response.
                            commitsList.clear();
                            if (response.has("exito") && response.getInt("exito") == 1) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                JSONObject jsonObject = new JSONObject();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    if (jsonObject.getString("title").equals(finalTitleFilter)) {
                                        Message message = new Message();
                                        message.setId(jsonObject.getString("id"));
                                        message.setId_point(id_point);
                                        message.setTitle(jsonObject.getString("title"));
                                        message.setExcerpt(jsonObject.getString("excerpt"));
                                        message.setContainer(jsonObject.getString("container"));
                                        message.setDate(jsonObject.getString("date"));
                                        message.setType(jsonObject.getString("type"));
                                        // The server's id_cnt is stored as id_traslado; showData
                                        // filters on it with id_transfer.
                                        message.setId_traslado(jsonObject.getString("id_cnt"));
                                        message.setGeoreference(jsonObject.getString("georeference"));

                                        JSONArray jsonArray1 = jsonObject.getJSONArray("body");
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                            Commits commits = new Commits();

                                            commits.setId(jsonObject1.getString("id"));
                                            commits.setId_message(jsonObject.getString("id"));
                                            commits.setType(jsonObject1.getString("type"));
                                            commits.setText(jsonObject1.getString("text"));
                                            commits.setDate(jsonObject1.getString("date"));

                                            JSONArray jsonArray2 = jsonObject1.getJSONArray("assets");
                                            for (int k = 0; k < jsonArray2.length(); k++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                                Assests assests = new Assests();

                                                assests.setId(jsonObject2.getString("id"));
                                                assests.setId_commit(jsonObject1.getString("id"));

                                                // The asset URL comes from the first key present, in
                                                // the order jpg, jpeg, pdf, png. When none of them
                                                // is present, the asset is stored without a URL.
                                                if (jsonObject2.has("jpg")) {
                                                    assests.setAsset(jsonObject2.getString("jpg"));
                                                } else if (jsonObject2.has("jpeg")) {
                                                    assests.setAsset(jsonObject2.getString("jpeg"));
                                                } else if (jsonObject2.has("pdf")) {
                                                    assests.setAsset(jsonObject2.getString("pdf"));
                                                } else if (jsonObject2.has("png")) {
                                                    assests.setAsset(jsonObject2.getString("png"));
                                                }

                                                assestsList.add(assests);
                                            }

                                            commitsList.add(commits);
                                        }

                                        // The synchronous save is what lets showData, which runs
                                        // right after the loop, find these rows in Realm.
                                        saveMessage(message, commitsList, assestsList, check, id_point);
                                    }

                                }

                                // An empty list means no message matched the title, so there is
                                // nothing to show and only the dialog is closed.
                                if (commitsList.size() == 0) {
                                    dialogLo.dismiss();
                                } else {
                                    showData(check);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dialogLo.dismiss();
                        e.printStackTrace();
                        System.out.println("Error: " + e.getMessage());
                    }
                });

    }

    /**
     * Posts a check-in or check-out, stores the returned message and its commits and assets,
     * updates the point status, sends the edited text, uploads every photo, and closes the screen.
     * The id_driver parameter shadows the field; the send handler passes id_user into it.
     */
    public void serviceCheck(String id_point, String position, String idTransfer, String id_driver, int status, String id_next, boolean check) {
        List<Commits> commitsList = new ArrayList<>();
        List<Assests> assestsList = new ArrayList<>();

        // check picks the endpoint, and further down, which Points column receives the first body
        // text.
        String url = "";
        if (check) {
            url = "set_checkin";
        } else {
            url = "set_checkout";
        }

        // The timestamp uses the device's default time zone in the pattern year-month-day
        // hour:minute:second.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String creationDate = dateFormat.format(date);

        Map<String, String> params = new HashMap<>();
        // The server receives position as its id_point, while the id_point parameter stays the
        // local key for Points and Message.
        params.put("id_point", position);
        params.put("id_cnt", idTransfer);
        params.put("id_driver", id_driver);
        params.put("date", creationDate);

        byte[] utf8Bytes = et_msn.getText().toString().getBytes(StandardCharsets.UTF_8);
        String strFinalString = new String(utf8Bytes, Charset.forName("UTF-8"));


        String finalUrl = url;
        ApiConnection.getInstance()
                .volleyPostRequest(getApplicationContext(), url, params, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {

                            // The local lists are cleared so that only this response's commits and
                            // assets are saved.
                            assestsList.clear();
                            commitsList.clear();
                            Message message = new Message();

                            // Unlike the fetch endpoints, this response is the message object
                            // itself, not an exito/data wrapper.
                            message.setId(response.getString("id"));
                            message.setId_point(id_point);
                            message.setTitle(response.getString("title"));
                            message.setExcerpt(response.getString("excerpt"));
                            message.setContainer(response.getString("container"));
                            message.setDate(response.getString("date"));
                            message.setType(response.getString("type"));
                            message.setGeoreference(response.getString("georeference"));

                            JSONArray jsonArray = response.getJSONArray("body");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                Commits commits = new Commits();

                                commits.setId(jsonObject1.getString("id"));
                                commits.setId_message(response.getString("id"));
                                commits.setType(jsonObject1.getString("type"));
                                commits.setText(jsonObject1.getString("text"));
                                commits.setDate(jsonObject1.getString("date"));

                                JSONArray jsonArray2 = jsonObject1.getJSONArray("assets");
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                    Assests assests = new Assests();

                                    assests.setId(jsonObject2.getString("id"));
                                    assests.setId_commit(jsonObject1.getString("id"));

                                    // The lookup order here is jpeg, pdf, png. A "jpg" key is not
                                    // checked, so such an asset gets no URL.
                                    if (jsonObject2.has("jpeg")) {
                                        assests.setAsset(jsonObject2.getString("jpeg"));
                                    } else if (jsonObject2.has("pdf")) {
                                        assests.setAsset(jsonObject2.getString("pdf"));
                                    } else if (jsonObject2.has("png")) {
                                        assests.setAsset(jsonObject2.getString("png"));
                                    }

                                    assestsList.add(assests);
                                }

                                commitsList.add(commits);

                                // Only the text of the first body entry is copied into the point's
                                // checkin or checkout field.
                                if (j == 0 && finalUrl.equals("set_checkin")) {
                                    saveCheckin(id_point, jsonObject1.getString("text"));
                                }

                                if (j == 0 && finalUrl.equals("set_checkout")) {
                                    saveCheckout(id_point, jsonObject1.getString("text"));
                                }
                            }

                            // The status is written before the message. Both the status and the
                            // check text transactions run asynchronously, while saveMessage
                            // completes before the next line.
                            saveStatus(id_point, status, id_next);
                            saveMessage(message, commitsList, assestsList, check, id_point);

                            // Assumes the body has at least one entry. If it has none, get(0)
                            // throws; the catch below only logs it, so no images are uploaded and
                            // the screen stays open.
                            serviceMessage(id_driver, commitsList.get(0).getId(), strFinalString);

                            dialogLo.show();
                            // serviceImages only enqueues its request, so the dismiss that follows
                            // runs right after enqueueing, not after the uploads finish.
                            for (Bitmap bitmap : images) {
                                serviceImages(id_driver, message.getId(), bitmap);

                                System.out.println(bitmap.getByteCount());
                            }

                            dialogLo.dismiss();

                            // Cached files whose extension is exactly ".jpeg" are deleted after
                            // the send.
                            File file[] = getExternalCacheDir().listFiles();
                            for (File f : file) {
                                String extension = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("."));
                                if (extension.equals(".jpeg")) {
                                    f.delete();
                                }
                            }

                            // The screen closes on success; on an error (onError below) it stays,
                            // with the text and photos, so that the user can send again.
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MessageEditActivity.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Read-only display for check-in or check-out. It rebuilds the same title filter as
     * getMessages, then walks Realm from messages (matched on id_point, id_traslado and title) to
     * their commits by id_message, and from those to their assets by id_commit. Outside view mode
     * it only dismisses the dialog.
     */
    private void showData(boolean check) {
        if (getIntent().getBooleanExtra("fromSeeDocs", false)) {
            String titleFilter = "";
            if (check) {
                if (id_point.charAt(0) == '0') {
                    titleFilter = "Llegada al puerto";
                } else if (id_point.charAt(0) == '1') {
                    titleFilter = "Arribo con el cliente";
                } else if (id_point.charAt(0) == '2') {
                    titleFilter = "Regreso al puerto";
                }
            } else {
                if (id_point.charAt(0) == '0') {
                    titleFilter = "Salida del puerto";
                } else if (id_point.charAt(0) == '1') {
                    titleFilter = "Salida de con el cliente";
                } else if (id_point.charAt(0) == '2') {
                    titleFilter = "Finalizacion de la ruta";
                }
            }

            List<Message> messages = realm.where(Message.class)
                    .equalTo("id_point", id_point)
                    .equalTo("id_traslado", id_transfer)
                    .equalTo("title", titleFilter)
                    .findAll();

            List<Commits> commitsList = new ArrayList<>();
            for (Message m : messages) {
                commitsList.addAll(realm.where(Commits.class)
                        .equalTo("id_message", m.getId())
                        .findAll());
            }

            List<Assests> assestsList = new ArrayList<>();
            for (Commits c : commitsList) {
                assestsList.addAll(realm.where(Assests.class)
                        .equalTo("id_commit", c.getId())
                        .findAll());
            }

            // Each asset is downloaded on a new thread, so the main thread never waits for the
            // network; each image is added back on the main thread. A failed download adds null
            // to images.
            if (assestsList.size() > 0) {
                for (int i = 0; i < assestsList.size(); i++) {
                    String asset = assestsList.get(i).getAsset();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = getBitmapFromURL(asset);
                            runOnUiThread(() -> {
                                images.add(bitmap);
                                // The adapter is rebuilt after every image so that the strip shows
                                // the downloads one by one.
                                rv_images.setAdapter(new ImageAdapter(images, MessageEditActivity.this, true));
                            });
                        }
                    });

                    thread.start();
                }
            }

            if (commitsList.size() > 0) {
                // Only the first commit's text is shown in the box.
                et_msn.setText(commitsList.get(0).getText());
            }
        }
        // Reached on every path, so the dialog shown by getMessages always closes once display is
        // done.
        dialogLo.dismiss();
    }

    /**
     * Synchronous upsert of a message, its commits and assets, keyed by their ids. id_position
     * overrides the point id on the message. Every asset in the list is rewritten once per commit;
     * the values written are the same each time, so the final rows match a single pass.
     */
    private void saveMessage(Message message, List<Commits> commitsList, List<Assests> assestsList, Boolean check, String id_position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {
                // Looking the row up first and creating it only when missing lets a repeated fetch
                // update existing rows instead of failing on a duplicate primary key.
                Message m = realm.where(Message.class)
                        .equalTo("id", message.getId())
                        .findFirst();
                if (m == null) {
                    m = realm.createObject(Message.class, message.getId());
                }

                m.setId_traslado(message.getId_traslado());
                m.setId_point(id_position);
                m.setTitle(message.getTitle());
                m.setExcerpt(message.getExcerpt());
                m.setContainer(message.getContainer());
                m.setDate(message.getDate());
                m.setType(message.getType());
                m.setGeoreference(message.getGeoreference());

                for (int j = 0; j < commitsList.size(); j++) {
                    Commits c = commitsList.get(j);

                    Commits commits = realm.where(Commits.class)
                            .equalTo("id", c.getId())
                            .findFirst();
                    if (commits == null) {
                        commits = realm.createObject(Commits.class, c.getId());
                    }

                    commits.setId_message(c.getId_message());
                    commits.setType(c.getType());
                    commits.setText(c.getText());
                    commits.setDate(c.getDate());

                    for (int k = 0; k < assestsList.size(); k++) {
                        Assests a = assestsList.get(k);

                        Assests assests = realm.where(Assests.class)
                                .equalTo("id", a.getId())
                                .findFirst();
                        if (assests == null) {
                            assests = realm.createObject(Assests.class, a.getId());
                        }

                        assests.setId_commit(a.getId_commit());
                        assests.setAsset(a.getAsset());
                    }
                }

            }
        });
    }

    /**
     * Asynchronously stores the check-in text on the Points row with the given id. If no such row
     * exists, nothing is written.
     */
    private void saveCheckin(String idPoint, String text) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {
                Points point = realm.where(Points.class)
                        .equalTo("id", idPoint)
                        .findFirst();
                if (point != null) {
                    point.setCheckin(text);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (DetalleTrasladoChoferActivity.current != null) {
                    DetalleTrasladoChoferActivity activity = DetalleTrasladoChoferActivity.current;

                    activity.updateData();
                }
            }
        });
    }

    /**
     * Same as saveCheckin, but writes into the checkout field.
     */
    private void saveCheckout(String idPoint, String text) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {
                Points point = realm.where(Points.class)
                        .equalTo("id", idPoint)
                        .findFirst();
                if (point != null) {
                    point.setCheckout(text);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (DetalleTrasladoChoferActivity.current != null) {
                    DetalleTrasladoChoferActivity activity = DetalleTrasladoChoferActivity.current;

                    activity.updateData();
                }
            }
        });
    }

    /**
     * Sets the point's status and, when id_next is not empty, marks that next point CURRENT.
     * Missing rows are skipped. id_next must not be null, because equals is called on it inside
     * the background transaction.
     */
    private void saveStatus(String idPoint, int status, String id_next) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NotNull Realm realm) {
                Points point = realm.where(Points.class)
                        .equalTo("id", idPoint)
                        .findFirst();
                if (point != null) {
                    point.setStatus(status);
                }

                // Check-in and confirmation pass "", so only a check-out advances the route.
                if (!id_next.equals("")) {
                    Points pointNext = realm.where(Points.class)
                            .equalTo("id", id_next)
                            .findFirst();
                    if (pointNext != null) {
                        pointNext.setStatus(CURRENT);
                        positionGlobal = positionGlobal + 1;
                    }
                }

            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (DetalleTrasladoChoferActivity.current != null) {
                    DetalleTrasladoChoferActivity activity = DetalleTrasladoChoferActivity.current;

                    activity.updateData();
                }
            }
        });
    }

    /**
     * Sends the confirmation text and photos in one multipart POST to the server's confirmar_cnt
     * path. On exito "1", it parses the returned "msg" object into the shared commit and asset
     * lists, marks the point CONFIRM, uploads each photo again through serviceImages under the new
     * message id, and closes the screen. Every failure path dismisses the progress dialog.
     */
    private void serviceConfirmar(String position, String idCnt, String idDriver, String message) {
        dialogLo.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = ApiConnection.getServer() + "confirmar_cnt";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                response -> {

                    String body = new String(response.data);
                    System.out.println("response = [" + body + "]");

                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject.getString("exito").equals("1")) {

                            Message message1 = new Message();

                            // Here the message is nested under "msg", unlike set_checkin and
                            // set_checkout, which return it at the top level.
                            JSONObject jsonObject1 = jsonObject.getJSONObject("msg");
                            message1.setId(jsonObject1.getString("id"));
                            // The point id comes from the id_point field because it is not among
                            // this method's parameters.
                            message1.setId_point(id_point);
                            message1.setTitle(jsonObject1.getString("title"));
                            message1.setExcerpt(jsonObject1.getString("excerpt"));
                            message1.setContainer(jsonObject1.getString("container"));
                            message1.setDate(jsonObject1.getString("date"));
                            message1.setType(jsonObject1.getString("type"));
                            message1.setGeoreference(jsonObject1.getString("georeference"));

                            JSONArray jsonArray = jsonObject1.getJSONArray("body");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                Commits commits = new Commits();

                                commits.setId(jsonObject2.getString("id"));
                                commits.setId_message(jsonObject1.getString("id"));
                                commits.setType(jsonObject2.getString("type"));
                                commits.setText(jsonObject2.getString("text"));
                                commits.setDate(jsonObject2.getString("date"));

                                JSONArray jsonArray2 = jsonObject2.getJSONArray("assets");
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
                                    Assests assests = new Assests();

                                    assests.setId(jsonObject3.getString("id"));
                                    assests.setId_commit(jsonObject2.getString("id"));

                                    if (jsonObject3.has("jpeg")) {
                                        assests.setAsset(jsonObject3.getString("jpeg"));
                                    } else if (jsonObject3.has("pdf")) {
                                        assests.setAsset(jsonObject3.getString("pdf"));
                                    } else if (jsonObject3.has("png")) {
                                        assests.setAsset(jsonObject3.getString("png"));
                                    }

                                    assestsList.add(assests);
                                }

                                // Parsed commits and assets are appended to the shared fields. In
                                // this method only the point status is written to Realm.
                                commitsList.add(commits);
                            }

                            saveStatus(id_point, CONFIRM, "");

                            for (Bitmap bitmap : images) {
                                // Uploads use the id_driver field, not the idDriver argument that
                                // the multipart request carried.
                                serviceImages(id_driver, message1.getId(), bitmap);

                                System.out.println(bitmap.getByteCount());
                            }

                            dialogLo.dismiss();

                            onBackPressed();
                        } else {
                            dialogLo.dismiss();
                            Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialogLo.dismiss();
                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    dialogLo.dismiss();
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_point", position);
                params.put("id_cnt", idCnt);
                params.put("id_driver", idDriver);
                params.put("text", message);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                // The file parts are built from images when Volley serializes the request body,
                // not when this method is called.
                Map<String, DataPart> params = new HashMap<>();

                if (images.size() >= 1) {
                    params.put("file_1", new DataPart("imagenContainers.jpg",
                            getFileDataFromDrawable(images.get(0)), "image/jpeg"));
                }

                if (images.size() >= 2) {
                    params.put("file_2", new DataPart("imagenChasis.jpg",
                            getFileDataFromDrawable(images.get(1)), "image/jpeg"));
                }

                return params;
            }
        };

        // Same retry policy as serviceImages: 20000 ms, then one retry at 40000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f
        ));

        requestQueue.add(multipartRequest);
    }

    /**
     * Viewer fetch for confirmations. It sends id_driver as id_customer and asks get_message_dev
     * for the point whose number is the first digit of id_point, unchanged (for "1..." it sends
     * "1", not "2" as getMessages does). It keeps only messages titled "Entrega con el cliente"
     * and then hands over to showDataClient.
     */
    public void getMessagesClient() {
        Map<String, String> params = new HashMap<>();
        params.put("id_customer", id_driver);
        params.put("id_cnt", id_transfer);
        params.put("id_point", String.valueOf(Integer.parseInt(String.valueOf(id_point.charAt(0)))));

        dialogLo.show();
        ApiConnection.getInstance()
                .volleyPostRequest(this, "get_message_dev", params, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            commitsList.clear();
                            // A response without exito equal to 1 is ignored, and the dialog stays
                            // up.
                            if (response.has("exito") && response.getInt("exito") == 1) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                JSONObject jsonObject = new JSONObject();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    if (jsonObject.getString("title").equals("Entrega con el cliente")) {
                                        Message message = new Message();
                                        message.setId(jsonObject.getString("id"));
                                        message.setId_point(id_point);
                                        message.setTitle(jsonObject.getString("title"));
                                        message.setExcerpt(jsonObject.getString("excerpt"));
                                        message.setContainer(jsonObject.getString("container"));
                                        message.setDate(jsonObject.getString("date"));
                                        message.setType(jsonObject.getString("type"));
                                        message.setId_traslado(jsonObject.getString("id_cnt"));
                                        message.setGeoreference(jsonObject.getString("georeference"));

                                        JSONArray jsonArray1 = jsonObject.getJSONArray("body");
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                            Commits commits = new Commits();

                                            commits.setId(jsonObject1.getString("id"));
                                            commits.setId_message(jsonObject.getString("id"));
                                            commits.setType(jsonObject1.getString("type"));
                                            commits.setText(jsonObject1.getString("text"));
                                            commits.setDate(jsonObject1.getString("date"));

                                            JSONArray jsonArray2 = jsonObject1.getJSONArray("assets");
                                            for (int k = 0; k < jsonArray2.length(); k++) {
                                                JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                                Assests assests = new Assests();

                                                assests.setId(jsonObject2.getString("id"));
                                                assests.setId_commit(jsonObject1.getString("id"));

                                                if (jsonObject2.has("jpg")) {
                                                    assests.setAsset(jsonObject2.getString("jpg"));
                                                } else if (jsonObject2.has("jpeg")) {
                                                    assests.setAsset(jsonObject2.getString("jpeg"));
                                                } else if (jsonObject2.has("pdf")) {
                                                    assests.setAsset(jsonObject2.getString("pdf"));
                                                } else if (jsonObject2.has("png")) {
                                                    assests.setAsset(jsonObject2.getString("png"));
                                                }

                                                assestsList.add(assests);
                                            }

                                            commitsList.add(commits);
                                        }

                                        // Confirmations are always saved with check set to true.
                                        saveMessage(message, commitsList, assestsList, true, id_point);
                                    }
                                }

                                // No message carried the delivery title, so there is nothing to
                                // display.
                                if (commitsList.size() == 0) {
                                    dialogLo.dismiss();
                                } else {
                                    showDataClient();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        dialogLo.dismiss();
                        e.printStackTrace();
                        System.out.println("Error: " + e.getMessage());
                    }
                });
    }

    /**
     * Same as showData, except that the Realm query uses the fixed "Entrega con el cliente" title
     * instead of a digit-based one. Outside view mode it only dismisses the dialog.
     */
    private void showDataClient() {
        if (getIntent().getBooleanExtra("fromSeeDocs", false)) {
            List<Message> messages = realm.where(Message.class)
                    .equalTo("id_point", id_point)
                    .equalTo("id_traslado", id_transfer)
                    .equalTo("title", "Entrega con el cliente")
                    .findAll();

            List<Commits> commitsList = new ArrayList<>();
            for (Message m : messages) {
                commitsList.addAll(realm.where(Commits.class)
                        .equalTo("id_message", m.getId())
                        .findAll());
            }

            List<Assests> assestsList = new ArrayList<>();
            for (Commits c : commitsList) {
                assestsList.addAll(realm.where(Assests.class)
                        .equalTo("id_commit", c.getId())
                        .findAll());
            }

            // Downloads run on their own threads and are added back on the main thread, just as
            // in showData. Failed downloads add null entries to images.
            if (assestsList.size() > 0) {
                for (int i = 0; i < assestsList.size(); i++) {
                    String asset = assestsList.get(i).getAsset();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = getBitmapFromURL(asset);
                            runOnUiThread(() -> {
                                images.add(bitmap);
                                rv_images.setAdapter(new ImageAdapter(images, MessageEditActivity.this, true));
                            });
                        }
                    });

                    thread.start();
                }
            }

            if (commitsList.size() > 0) {
                // Only the first commit's text is shown in the box.
                et_msn.setText(commitsList.get(0).getText());
            }
        }
        // Closes the dialog that getMessagesClient opened, whatever was found.
        dialogLo.dismiss();
    }

}
