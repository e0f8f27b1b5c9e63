/*
 * Shows a form in which a driver either confirms a container's number, chassis number and optional
 * set-point temperature against a stored transfer record, or records a trip's start and end
 * kilometre readings, attaching camera photos in both cases. initComponents reads the intent
 * extras and Realm to choose between the two modes and to lock fields that are already filled.
 * Taps go through onClick to takePhoto, the permission callback and openCamera, or to the popImage
 * preview. onActivityResult decodes the photo from image_uri into one of three bitmap slots,
 * picked by the fromCon/fromCha/fromTemp flags, so a flag must be set before the camera returns.
 * In container mode, sending validates the input, posts it to confirmar_cnt through
 * serviceConfirmar, then marks the point with saveStatus and uploads each photo again through
 * serviceImages.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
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
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.ActivityExtKt;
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
 * Clase que sirve para mostrar el layout pop_chofer_formulario que es un formulario el cual  sirve
 * para hacer validaciones sobre el numero de chasis y contenedor, ademas de enviar las imagenes
 * tomadas directamente desde la camara.
 */
public class PopChoferCheckOut extends AppCompatActivity implements View.OnClickListener
{
    //Botones e imagenes del layout
    private ImageView btnImgContainer, btnImgChasis, btnImgSetPoint, back;
    private TextView btnSend;
    //EditText del layout
    private EditText numContainer, numChasis, numSetPoint;
    /**
     * Row for the set-point entry and photo; initComponents hides it when the stored set point is
     * empty or a literal "null" form, and always hides it in kilometre mode.
     */
    private LinearLayout set_point_layout;

    //Codigos de solicitud de imagenes
    private static final int PICK_IMAGE_REQUEST = 777;
    private static final int REQUEST_CAMERA = 888;
    /**
     * Point status values written by saveStatus: CONFIRM for the point just confirmed, CURRENT for
     * a following point.
     */
    private int CURRENT = 1, CONFIRM = 3;
    /**
     * Photo slots: container or start-reading photo, chassis or diesel photo, and temperature
     * photo. Null means no photo has been taken yet, and the send checks and upload branches test
     * these for null.
     */
    private Bitmap bitmap1 = null, bitmap2 = null, bitmap3 = null;
    private TextView txt_temp, title_container, title_chasis, message_footer, number_photos_km, number_photos_kmE;
    /**
     * Ids read from the intent in container mode, except id_travel, which is read in kilometre
     * mode; position holds the int extra as text because it is sent as the id_point form field.
     */
    private String id_cnt, id_driver, position, id_p, id_travel;
    /**
     * Read from the intent and incremented by saveStatus only when it marks a following point as
     * current.
     */
    private int positionGlobal;
    /**
     * Filled from the confirmar_cnt response in serviceConfirmar; both lists are created empty in
     * initComponents before any add.
     */
    private List<Assests> assestsList;
    private List<Commits> commitsList;
    private AlertDialog dialog;
    /**
     * Realm instance opened when the activity object is built, on the main thread; it is used for
     * the lookups in initComponents and to start saveStatus's transaction.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Transfer record matched by id_cnt; the container, chassis and set-point checks on send
     * compare the input against it, and when it is null the send button does nothing.
     */
    private Transfers transfers;
    private List<Bitmap> listPhoto;
    /**
     * Starts as "" so the visibility check in initComponents can compare it even when the intent
     * carries no extras.
     */
    private String set_point = "";
    /**
     * fromKM selects kilometre mode. start is true while the start reading is still to be
     * recorded. fromCon, fromCha and fromTemp mark which slot the next camera result fills.
     */
    private boolean fromKM, start = false, fromCon = false, fromCha = false, fromTemp = false;

    /**
     * Codigos para el permiso y la captura de la camara
     */
    private int PERMISSION_CODE = 1000;
    private int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Where the camera app writes the photo; set by openCamera and read back by onActivityResult.
     */
    private Uri image_uri = null;

    /**
     * Funcion principal que se despliega al iniciar el pop layout
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_chofer_formulario);
        // Must run after setContentView, since every findViewById inside it needs the inflated
        // layout.
        initComponents();
    }

    /**
     * Metodo que sirve para configurar todos los elementos que seran utilizados en el creado
     * y obtener datos de la vista anterior.
     */
    private void initComponents()
    {
        commitsList = new ArrayList<>();
        assestsList = new ArrayList<>();
        ActivityExtKt.configureKeyboard(this);
        // Built as non-cancelable, so once shown it stays until code dismisses it or the screen
        // closes.
        dialog = new SpotsDialog.Builder()
                .setMessage("Cargando")
                .setCancelable(false)
                .setContext(this)
                .build();

        back = findViewById(R.id.back_pop_confirmar);
        back.setOnClickListener(this);

        btnImgContainer = findViewById(R.id.btn_add_image);
        btnImgContainer.setOnClickListener(this);
        btnImgChasis = findViewById(R.id.btn_add_image_chasis);
        btnImgChasis.setOnClickListener(this);
        btnSend = findViewById(R.id.btn_send_change);
        btnSend.setOnClickListener(this);

        numContainer = findViewById(R.id.et_num_container_CR);
        numChasis = findViewById(R.id.et_num_chasis_CR);
        numSetPoint = findViewById(R.id.et_num_setpoint);
        // Capital-letter keyboard so typed letters can pass the watcher's [A-Z] checks; kilometre
        // mode later switches this field to numeric input.
        numContainer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        set_point_layout = findViewById(R.id.set_point_layout);
        btnImgSetPoint = findViewById(R.id.btn_add_imagepoint);
        btnImgSetPoint.setOnClickListener(this);
        txt_temp = findViewById(R.id.txt_temp);
        title_container = findViewById(R.id.title_container);
        title_chasis = findViewById(R.id.title_chasis);
        message_footer = findViewById(R.id.message_footer);
        number_photos_km = findViewById(R.id.number_photos_km);
        number_photos_kmE = findViewById(R.id.number_photos_kmE);

        listPhoto = new ArrayList<>();
        listPhoto.clear();

        InputFilter filter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                if (dend < 4)
                {
                    if (source.toString().matches("[A-Z]{1,4}"))
                        return null;
                }
                else if (end > 4)
                    if (source.toString().matches("[A-Z]{1,4}[0-9]{1,7}"))
                        return null;
                return "";
            }
        };
        // The letter-and-digit watcher is attached only in container mode, where this field holds
        // a container number.
        if (!getIntent().getBooleanExtra("fromKM", false))
        {
            numContainer.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    // An empty field is left alone, so clearing it is always allowed.
                    if (editable.length() > 0)
                    {
                        // Up to three characters must be letters only, e.g. "AB1" fails
                        // [A-Z]{1,4}. A value of exactly four characters is not checked by either
                        // branch.
                        if (editable.length() < 4)
                        {
                            if (!editable.toString().matches("[A-Z]{1,4}"))
                            {
                                // Drops only the last character, e.g. "AB1" becomes "AB". setText
                                // below runs the watcher again, so trimming repeats until the text
                                // matches or reaches four characters.
                                editable.delete(editable.length() - 1, editable.length());
                                numContainer.setText(editable);
                                // Moves the cursor to the end, since setText resets it and the
                                // user would otherwise type at the start.
                                numContainer.setSelection(numContainer.getText().length());
                            }
                        }
                        else if (editable.length() > 4)
                        {
                            // Past four characters the value must be one to four letters and then
                            // digits, e.g. "ABCD12" passes while "ABCD1X" is cut back to "ABCD1".
                            if (!editable.toString().matches("[A-Z]{1,4}[0-9]{1,7}"))
                            {
                                editable.delete(editable.length() - 1, editable.length());
                                numContainer.setText(editable);
                                numContainer.setSelection(numContainer.getText().length());
                            }
                        }
                    }
                }
            });
        }
        // The same extra picks the data source: transfer extras and the Transfers table in
        // container mode, and the Travels table in kilometre mode.
        if (!getIntent().getBooleanExtra("fromKM", false))
        {
            // Without extras the ids stay null and set_point keeps its initial "".
            if (getIntent().getExtras() != null)
            {
                positionGlobal = getIntent().getIntExtra("positionGlobal", 0);
                // A missing "position" extra yields "0".
                position = Integer.toString(getIntent().getIntExtra("position", 0));
                id_cnt = getIntent().getStringExtra("id_cnt");
                id_driver = getIntent().getStringExtra("id_driver");
                id_p = getIntent().getStringExtra("id_point");
                set_point = getIntent().getStringExtra("set_point");
            }
            // The set-point row is shown only when the transfer actually has a temperature,
            // matching the set-point test in onClick.
            if (set_point.equals("null") || set_point.equals("null,°C") || set_point.equals(""))
            {
                set_point_layout.setVisibility(View.GONE);
            }
            // When no transfer matches id_cnt, transfers stays null, the temperature label keeps
            // its layout text and sending shows nothing.
            transfers = realm.where(Transfers.class).equalTo("id",
                    id_cnt).findFirst();
            if (transfers != null)
            {
                // Shows the stored set point as is, unit suffix included, unless it is the literal
                // "null".
                if (!transfers.getSetpoint().equals("null"))
                    txt_temp.setText(transfers.getSetpoint());
            }
        }
        else
        {
            // Kilometre mode: the screen state comes from the travel's recorded start and end
            // readings, where "0" means not yet recorded.
            id_travel = getIntent().getStringExtra("id_travel");
            Travels travels = realm.where(Travels.class)
                    .equalTo("id", id_travel)
                    .findFirst();
            if (travels != null)
            {
                message_footer.setText("Adjunta una foto del kilometraje y otra más del nivel de diesel");
                // No start reading yet: only the start field and its photo button stay usable, and
                // start marks that phase for onActivityResult.
                if (travels.getKm_inicio().equals("0"))
                {
                    start = true;
                    numChasis.setEnabled(false);
                    btnImgChasis.setEnabled(false);
                }
                else
                {
                    // Start recorded but no end: the start field shows the saved value read-only
                    // and only the end field and its button stay usable.
                    if (travels.getKm_fin().equals("0"))
                    {
                        start = false;
                        numContainer.setText(travels.getKm_inicio());
                        numContainer.setEnabled(false);
                        btnImgContainer.setEnabled(false);
                        btnImgContainer.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                    }
                    else
                    {
                        // Both readings recorded: every field and button is locked with the saved
                        // values and the send button is hidden.
                        numChasis.setEnabled(false);
                        numChasis.setText(travels.getKm_fin());
                        btnImgChasis.setEnabled(false);
                        btnImgChasis.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                        numContainer.setText(travels.getKm_inicio());
                        numContainer.setEnabled(false);
                        btnImgContainer.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                        btnImgContainer.setEnabled(false);
                        btnSend.setVisibility(View.GONE);
                        message_footer.setText("El kilometraje de este viaje ha sido registrado por completo");
                    }
                }
                // fromKM is set only when the travel exists, so a missing travel leaves the screen
                // in container-mode behaviour with container-mode labels.
                fromKM = getIntent().getBooleanExtra("fromKM", false);
                set_point_layout.setVisibility(View.GONE);
                title_container.setText("Kilometraje inicio");
                title_chasis.setText("Kilometraje fin");

                // Readings are numbers, which replaces the capital-letter input set above.
                numContainer.setInputType(InputType.TYPE_CLASS_NUMBER);
                numChasis.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * Funcion para abrir un pop out layout que muestra la imagen tomada y permite cambiarla
     * o eliminarla
     * @param bitmap imagen a mostrar
     * @param buttonType 1 contenedor, 2 chasis, 3 temperatura
     */
    private void popImage(Bitmap bitmap, final int buttonType) {
        // Marks the previewed slot as the target, so a photo taken through "change" replaces this
        // slot's bitmap in onActivityResult.
        if (buttonType == 1) {
            fromCon = true;
        } else if (buttonType == 2) {
            fromCha = true;
        } else if (buttonType == 3) {
            fromTemp = true;
        }
        final View mView = View.inflate(this, R.layout.pop_change_image, null);

        ImageView imagePop = mView.findViewById(R.id.image_pop_mod);
        LinearLayout btnChange = mView.findViewById(R.id.boton_cambiar);
        LinearLayout btnDelete = mView.findViewById(R.id.boton_eliminar);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this).setView(mView);
        // show() builds and displays the dialog and returns it, which lets the listeners below
        // dismiss it.
        final androidx.appcompat.app.AlertDialog alert = builder.show();

        btnChange.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts the camera while this slot's flag is still set, so the result is stored
                // back into the same slot.
                takePhoto(300);
                // The new photo is for this slot, so closing must leave its flag set.
                alert.setOnDismissListener(null);
                alert.dismiss();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears the first flag found set, checked in the order container, chassis,
                // temperature; popImage has just set the flag for its own buttonType, along with
                // any flag still set from an earlier tap.
                if (fromCon)
                {
                    bitmap1 = null;
                    fromCon = false;
                    btnImgContainer.setImageResource(R.drawable.ic_camara_white);
                }
                else if (fromCha)
                {
                    fromCha = false;
                    bitmap2 = null;
                    btnImgChasis.setImageResource(R.drawable.ic_camara_white);
                }
                else if (fromTemp)
                {
                    fromTemp = false;
                    bitmap3 = null;
                    btnImgSetPoint.setImageResource(R.drawable.ic_camara_white);
                }
                // Dismissing also runs the dismiss listener below, which clears this buttonType's
                // flag once more.
                alert.dismiss();
            }
        });

        // Closing the preview (other than to change the photo) clears the flag for its own button
        // type, so a later camera result is not assigned to that slot by mistake.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (buttonType == 1) {
                    fromCon = false;
                } else if (buttonType == 2) {
                    fromCha = false;
                } else if (buttonType == 3) {
                    fromTemp = false;
                }
                Log.d("Dissmiss", "Yes");
            }
        });

        // A null bitmap shows a placeholder drawable loaded through Picasso instead of an empty
        // view.
        if (bitmap == null)
            Picasso.get().load(R.drawable.icn_sin_elementos).into(imagePop);
        else
            imagePop.setImageBitmap(bitmap);
    }

    /**
     * Funcion para identificar cual boton fue precionado en el pop out layout y asi poder darle
     * una determinada función
     * @param v boton pulsado por el usuario
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_add_imagepoint:
                // The flag is set after takePhoto returns, which is still before any camera
                // result, since the camera or the permission prompt answers later through a
                // callback.
                if (bitmap3 == null) {
                    takePhoto(300);
                    fromTemp = true;
                } else {
                    popImage(bitmap3, 3);
                }
                break;
            case R.id.btn_add_image:
                // Container mode: each button owns its slot and shows its preview once a photo
                // exists.
                if (!fromKM) {
                    if (bitmap1 == null) {
                        takePhoto(100);
                        fromCon = true;
                    } else {
                        popImage(bitmap1, 1);
                    }
                } else {
                    // One photo a tap: the reading's photo first, then the diesel one.
                    if (bitmap1 == null) {
                        takePhoto(100);
                        fromCon = true;
                    } else if (bitmap2 == null) {
                        takePhoto(100);
                        fromCha = true;
                    } else {
                        // When both photos exist, both previews are opened, the second over the
                        // first.
                        popImage(bitmap1, 1);
                        popImage(bitmap2, 2);
                    }
                }
                break;
            case R.id.btn_add_image_chasis:
                // Container mode: the chassis button fills and previews bitmap2 only.
                if (!fromKM) {
                    if (bitmap2 == null) {
                        takePhoto(200);
                        fromCha = true;
                    } else {
                        popImage(bitmap2, 2);
                    }
                } else {
                    // One photo a tap: the reading's photo first, then the diesel one.
                    if (bitmap1 == null) {
                        // In kilometre mode this button fills the same two slots in the same order
                        // as the container button, so either button takes the next photo.
                        takePhoto(200);
                        fromCon = true;
                    } else if (bitmap2 == null) {
                        takePhoto(200);
                        fromCha = true;
                    } else {
                        popImage(bitmap1, 1);
                        popImage(bitmap2, 2);
                    }
                }
                break;
            case R.id.btn_send_change:
                if (!fromKM) {
                    // Input is uppercased, and so is the stored value it is compared with, so
                    // letter case never causes a mismatch.
                    String num_con = numContainer.getText().toString().toUpperCase();
                    String num_chasis = numChasis.getText().toString().toUpperCase();
                    String num_setpoint = numSetPoint.getText().toString().toUpperCase();
                    // One builder serves whichever message applies; each failing check sets its
                    // own text and shows it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    View view = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    TextView title = view.findViewById(R.id.titulo);

                    if (transfers != null) {
                        // Container and chassis must both equal the stored values before the set
                        // point or photos are looked at.
                        if (num_con.equals(transfers.getContainer().toUpperCase()) && num_chasis.equals(transfers.getChassis().toUpperCase())) {
                            // A transfer with a real set point needs a matching temperature and
                            // all three photos.
                            if (!transfers.getSetpoint().equals("") && !transfers.getSetpoint().equals("null,°C") && !transfers.getSetpoint().equals("null")) {
                                // Only the part before the first comma is compared, e.g. stored
                                // "-18,°C" gives "-18", so entering "-18" passes.
                                if (num_setpoint.equals(transfers.getSetpoint().toUpperCase().split(",")[0])) {
                                    // Both fields already equal the stored values here, so this
                                    // guard fails only when a stored value is itself empty, and
                                    // then no message is shown.
                                    if (!numContainer.getText().toString().equals("") && !numChasis.getText().toString().equals("")) {
                                        // Photos are checked in the order container, chassis,
                                        // temperature, and only the first missing one is reported.
                                        if (bitmap1 != null) {
                                            if (bitmap2 != null) {
                                                if (bitmap3 != null) {
                                                    serviceConfirmar(position, id_cnt, id_driver, bitmap1, bitmap2, bitmap3, numContainer.getText().toString(), numChasis.getText().toString());
                                                } else {
                                                    title.setText("Llenar campos e imagenes");
                                                    builder.setCustomTitle(view);
                                                    builder.setMessage("Por favor agrega una imagen de la temperatura");
                                                    builder.create().show();
                                                }
                                            } else {
                                                title.setText("Llenar campos e imagenes");
                                                builder.setCustomTitle(view);
                                                builder.setMessage("Por favor agrega una imagen de chasis");
                                                builder.create().show();
                                            }
                                        } else {
                                            title.setText("Llenar campos e imagenes");
                                            builder.setCustomTitle(view);
                                            builder.setMessage("Por favor agrega una imagen de contenedor");
                                            builder.create().show();
                                        }
                                    }
                                } else {
                                    // An empty or "null" temperature entry shows no message; only
                                    // a wrong non-empty value is reported.
                                    if (!num_setpoint.equals("null") && !num_setpoint.equals("null,°C") && !num_setpoint.equals("")) {
                                        if (!num_setpoint.equals(transfers.getSetpoint().split(",")[0])) {
                                            title.setText("Llenar campos e imagenes");
                                            builder.setCustomTitle(view);
                                            builder.setMessage("La temperatura del contenedor es incorrecta");
                                            builder.create().show();
                                        }
                                    }
                                }
                            } else {
                                // A transfer without a set point needs only the container and
                                // chassis photos, and bitmap3 is passed on as it is, possibly
                                // null.
                                if (!numContainer.getText().toString().equals("") && !numChasis.getText().toString().equals("")) {
                                    if (bitmap1 != null) {
                                        if (bitmap2 != null) {
                                            serviceConfirmar(position, id_cnt, id_driver, bitmap1, bitmap2, bitmap3, numContainer.getText().toString(), numChasis.getText().toString());
                                        } else {
                                            title.setText("Llenar campos e imagenes");
                                            builder.setCustomTitle(view);
                                            builder.setMessage("Por favor agrega una imagen de chasis");
                                            builder.create().show();
                                        }
                                    } else {
                                        title.setText("Llenar campos e imagenes");
                                        builder.setCustomTitle(view);
                                        builder.setMessage("Por favor agrega una imagen de contenedor");
                                        builder.create().show();
                                    }
                                }
                            }
                        } else {
                            if (transfers != null) {
                                // The container mismatch is reported first; the chassis mismatch
                                // is shown only when the container matches.
                                if (!num_con.equals(transfers.getContainer().toUpperCase())) {
                                    title.setText("Llenar campos e imagenes");
                                    builder.setCustomTitle(view);
                                    builder.setMessage("El numero de contenedor esta incorrecto");
                                    builder.create().show();
                                } else if (!num_chasis.equals(transfers.getChassis().toUpperCase())) {
                                    title.setText("Llenar campos e imagenes");
                                    builder.setCustomTitle(view);
                                    builder.setMessage("El numero del chasis es incorrecto");
                                    builder.create().show();
                                }
                            }
                        }
                    }
                } else {
                    String value = start ? numContainer.getText().toString() : numChasis.getText().toString();
                }
                break;
            case R.id.back_pop_confirmar:
                // Closes the screen without saving anything.
                finish();
                break;
        }
    }

    /**
     * Esta función recibe el resultado de la camara:
     * decodifica la imagen guardada en image_uri, la redimensiona y la asigna a la imagen
     * de contenedor, chasis o temperatura segun el boton que la solicito.
     * Si ocurre un error se muestra un dialogo al usuario.
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than a cancel is processed, and the target slot is chosen from the
        // flags, not from requestCode.
        if (resultCode != RESULT_CANCELED)
        {
            try
            {
                // decodeUri decodes the photo at no less than 680 pixels a side.
                Bitmap mBitmap = decodeUri(getApplicationContext(), image_uri, 680);
                // Flags are checked in the order container, chassis, temperature, and only the
                // first set one gets the photo; that flag is then cleared so the next result goes
                // elsewhere.
                if(fromCon){
                    // Scales to fit inside 680 by 840 while keeping the aspect ratio, e.g. a 1000
                    // by 750 decode becomes 680 by 510.
                    bitmap1 = getResizedBitmap(mBitmap, 680, 840);
                    fromCon = false;
                    if(!fromKM){
                        btnImgContainer.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                    }else{
                        // In kilometre mode the first photo reveals the counter for the current
                        // phase, start or end.
                        if(start){
                            number_photos_km.setVisibility(View.VISIBLE);
                        }else{
                            number_photos_kmE.setVisibility(View.VISIBLE);
                        }
                    }
                }else if(fromCha){
                    fromCha = false;
                    bitmap2 = getResizedBitmap(mBitmap, 680, 840);
                    if(!fromKM){
                        btnImgChasis.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                    }else{
                        if(start){
                            // The second photo of a kilometre phase sets that phase's counter to
                            // "2".
                            number_photos_km.setText("2");
                        }else{
                            number_photos_kmE.setText("2");
                        }
                    }
                }else if(fromTemp){
                    fromTemp = false;
                    // The temperature slot is only reachable from the set-point button, so no
                    // kilometre-mode branch is needed.
                    bitmap3 = getResizedBitmap(mBitmap, 680, 840);
                    btnImgSetPoint.setImageResource(R.drawable.icn_imagenes_enviadas_new);
                }
            }
            catch (Exception e)
            {
                // Any failure while decoding or scaling lands here, such as a missing photo file,
                // and the slot and its flag are left unchanged.
                e.printStackTrace();
                Log.e("Error: ", e.getMessage());
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage("Ocurrió un error al tomar la fotografía, por favor intentalo de nuevo");
                View view = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);

                TextView title = view.findViewById(R.id.titulo);
                title.setText("¡Error!");
                builder.setCustomTitle(view);
                builder.create().show();
            }
        }
    }

    /**
     * Metodo que recibe el resultado de la solicitud del permiso de camara y abre la camara
     * si fue concedido
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission request is handled, and only the first result is checked.
        if (requestCode == PERMISSION_CODE)
        {
            // On a grant the camera opens at once, and the flag set by onClick is still in place
            // for the result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();
            else
                Toast.makeText(PopChoferCheckOut.this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Metodo para abrir la camara del dispositivo guardando la foto en un archivo temporal
     * compartido mediante FileProvider
     */
    private void openCamera()
    {
        // Each photo gets its own temp file with a random name in the external cache, the same
        // folder serviceConfirmar later cleans of .jpg files.
        File cacheDir = getExternalCacheDir();
        try
        {
            File file = File.createTempFile(UUID.randomUUID().toString(), ".jpg", cacheDir);
            // One manufacturer gets a fallback path, used only when FileProvider rejects the file.
            if ("Huawei".equalsIgnoreCase(Build.MANUFACTURER))
            {

                InputStream in = null;
                OutputStream out = null;
                try
                {
                    // The authority string must equal the provider declared in the app manifest,
                    // or getUriForFile throws.
                    image_uri = FileProvider.getUriForFile(this,
                            "com.welderix.maincontainer.provider",
                            file);
                }
                catch (IllegalArgumentException e)
                {
                    // On API 24 and up a file URI cannot be handed to another app, so the file is
                    // copied into a subfolder and a content URI is built for the copy.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // Copia el archivo a la carpeta Huawei para obtener una uri valida
                        File dir = new File(getExternalCacheDir(), "Huawei");
                        // The subfolder may not exist yet; mkdirs creates it and does nothing if
                        // it is already there.
                        dir.mkdirs();
                        File newFile = new File(dir, file.getName());

                        try
                        {
                            in = new FileInputStream(file);
                            out = new FileOutputStream(newFile);
                            byte[] buffer = new byte[1024];
                            int len;
                            // Copies in 1024-byte chunks until read reports no more data.
                            while ((len = in.read(buffer)) > 0)
                            {
                                out.write(buffer, 0, len);
                            }
                            image_uri = FileProvider.getUriForFile(this,
                                    "com.welderix.maincontainer.provider",
                                    newFile);
                        }
                        catch (IOException ioException)
                        {
                            // A copy failure is rethrown as IllegalArgumentException, which the
                            // IOException catch below does not handle.
                            throw new IllegalArgumentException("Error dispositivos Huawei", ioException);
                        }
                        finally
                        {
                            // The streams are closed only when both were opened.
                            if (in != null && out != null)
                            {
                                in.close();
                                out.close();
                            }
                        }
                    }
                    else
                    {
                        // Before API 24 a plain file URI can still be passed to the camera app.
                        image_uri = Uri.fromFile(file);
                    }
                }
            }
            else
            {
                image_uri = FileProvider.getUriForFile(this,
                        "com.welderix.maincontainer.provider",
                        file);
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full photo to image_uri instead of returning
            // a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            // ClipData together with the grant flags gives the camera app read and write access to
            // the content URI.
            cameraIntent.setClipData(ClipData.newRawUri(null, image_uri));
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, IMAGE_CAPTURE_CODE);

        }
        catch (IOException ex)
        {
            // If the temp file cannot be created, the camera is not opened and the user gets no
            // message.
            ex.printStackTrace();
        }
    }

    /**
     * Funcion para tomar una foto desde un pop out layout
     * @param RequestCode Codigo de la foto solicitada; el permiso de camara se pide con
     *                    PERMISSION_CODE
     */
    private void takePhoto(int RequestCode)
    {
        // From API 23 camera access is a runtime permission; when it is missing, the camera is
        // opened later by onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //Permisos de camara
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]
                        {Manifest.permission.CAMERA}, PERMISSION_CODE);
            else
                openCamera();
        }
        else
            openCamera();
    }

    /**
     * Metodo para devolver el bitmap (imagen tomada con la camara) escalado
     * @param bm imagen tomada con la camara
     * @param newWidth ancho de la imagen
     * @param newHeight alto de la imagen
     * @return imagen escalada al ancho y alto indicados
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
    {
        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();
        // CENTER picks the smaller of the two scale factors so the image fits inside the target
        // box, e.g. 1020 by 1360 scales by 840/1360 to about 630 by 840.
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        // createBitmap applies only the scale part of the matrix, so the result has the scaled
        // size.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Este metodo consume el servicio confirmar_cnt para confirmar el contenedor y chasis
     * y despues sube las imagenes tomadas
     * @param position Contiene el numero de posición
     * @param id_c Contiene el id del contenedor
     * @param id_d Contiene el id del conductor
     */
    private void serviceConfirmar(String position, String id_c, String id_d, Bitmap bit1, Bitmap bit2,
                                  Bitmap bit3, String contenedor, String chasis)
    {
        // Kept up through the request; the failure paths dismiss it, and on success the last
        // serviceImages call that shows it also dismisses it.
        dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The endpoint is appended to the server base, so that base must end with a path
        // separator.
        String url = ApiConnection.getServer() + "confirmar_cnt";

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response ->
        {
            String resultResponse = new String(response.data);
            System.out.println("response = [" + resultResponse + "]");
            try
            {
                JSONObject rootObj = new JSONObject(resultResponse);
                // The response counts as success only when "exito" is the string "1"; anything
                // else shows the error toast.
                if (rootObj.getString("exito").equals("1"))
                {
                    Message msg = new Message();
                    // The message id returned here is the key serviceImages attaches each photo
                    // to.
                    JSONObject response_msgs = rootObj.getJSONObject("msg");
                    msg.setId(response_msgs.getString("id"));
                    msg.setId_point(id_p);
                    msg.setTitle(response_msgs.getString("title"));
                    msg.setExcerpt(response_msgs.getString("excerpt"));
                    msg.setContainer(response_msgs.getString("container"));
                    msg.setDate(response_msgs.getString("date"));
                    msg.setType(response_msgs.getString("type"));
                    msg.setGeoreference(response_msgs.getString("georeference"));

                    // Each body entry becomes a Commits object, and each of its assets an Assests
                    // object linked to it by commit id.
                    JSONArray body_msg = response_msgs.getJSONArray("body");
                    for (int j = 0; j < body_msg.length(); j++)
                    {
                        JSONObject bodyO = body_msg.getJSONObject(j);
                        Commits commits = new Commits();
                        commits.setId(bodyO.getString("id"));
                        commits.setId_message(response_msgs.getString("id"));
                        commits.setType(bodyO.getString("type"));
                        commits.setText(bodyO.getString("text"));
                        commits.setDate(bodyO.getString("date"));

                        JSONArray assets = bodyO.getJSONArray("assets");

                        for (int n = 0; n < assets.length(); n++)
                        {
                            JSONObject assetO = assets.getJSONObject(n);
                            Assests assests = new Assests();
                            assests.setId(assetO.getString("id"));
                            assests.setId_commit(bodyO.getString("id"));
                            // The asset value is taken from the first key present, in the order
                            // jpeg, pdf, png; with none of them the asset is added unset.
                            if (assetO.has("jpeg"))
                                assests.setAsset(assetO.getString("jpeg"));
                            else if (assetO.has("pdf"))
                                assests.setAsset(assetO.getString("pdf"));
                            else if (assetO.has("png"))
                                assests.setAsset(assetO.getString("png"));
                            assestsList.add(assests);
                        }
                        commitsList.add(commits);
                    }
                    // The empty id_next means only this point is set to CONFIRM. saveStatus closes
                    // the screen when its transaction succeeds, while the uploads below are
                    // already queued.
                    saveStatus(id_p, CONFIRM, "");
                    // Each image is uploaded in its own request. The last upload in each branch
                    // gets notifyUser=true, so only that upload reports success or failure to
                    // the user.
                    if(bit1 != null && bit2 != null && bit3 != null){
                        // Every photo present is sent again, one request each, attached to the
                        // returned message id.
                        serviceImages(id_d, msg.getId(), bit1, false);
                        serviceImages(id_d, msg.getId(), bit2, false);
                        serviceImages(id_d, msg.getId(), bit3, true);
                    }else if(bit1 != null && bit2 == null && bit3 == null){
                        serviceImages(id_d, msg.getId(), bit1, true);
                    }else if(bit2 != null && bit1 == null && bit3 == null){
                        serviceImages(id_d, msg.getId(), bit2, true);
                    }else if(bit2 == null && bit1 == null && bit3 != null){
                        serviceImages(id_d, msg.getId(), bit3, false);
                    }else if(bit2 != null && bit1 != null && bit3 == null){
                        serviceImages(id_d, msg.getId(), bit1, false);
                        serviceImages(id_d, msg.getId(), bit2, true);
                    }else if(bit2 == null && bit1 != null && bit3 != null){
                        serviceImages(id_d, msg.getId(), bit1, false);
                        serviceImages(id_d, msg.getId(), bit3, true);
                    }else if(bit2 != null && bit1 == null && bit3 != null){
                        serviceImages(id_d, msg.getId(), bit2, false);
                        serviceImages(id_d, msg.getId(), bit3, true);
                    }else {
                        // With no photos there is nothing to upload, so the screen closes at once.
                        onBackPressed();
                    }

                    // The bitmaps are already in memory, so the photo files can be removed now;
                    // only .jpg files at the top of the cache folder are deleted, not its
                    // subfolders.
                    File[] files = getExternalCacheDir().listFiles();
                    for (File file : files)
                        if (file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")).equals(".jpg"))
                            file.delete();
                }
                else
                {
                    dialog.dismiss();
                    Toast.makeText(PopChoferCheckOut.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(PopChoferCheckOut.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
            }
        },
                error ->
                {
                    // A network or server error only hides the dialog; the form stays filled so
                    // the user can send again.
                    error.printStackTrace();
                    dialog.dismiss();
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                // The screen's position, not the point id, is sent under the id_point key.
                params.put("id_point", position);
                params.put("id_cnt", id_c);
                params.put("id_driver", id_d);
                // The typed container and chassis are inserted as typed, inside single quotes, to
                // form the text field.
                params.put("text", "{'contenedor':'"+contenedor+"','chasis':'"+chasis+"'}");
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError
            {
                Map<String, DataPart> params = new HashMap<>();

                // Each photo becomes its own part with a fixed file name, and a null slot is left
                // out.
                if(bit1 != null){
                    params.put("file_1",
                            new DataPart("imagenContainers.jpg", getFileDataFromDrawable(bit1),
                                    "image/jpeg"));
                }
                if(bit2 != null){
                    params.put("file_2",
                            new DataPart("imagenChasis.jpg", getFileDataFromDrawable(bit2),
                                    "image/jpeg"));
                }
                if(bit3 != null){
                    params.put("file_3",
                            new DataPart("imagenSetPoint.jpg", getFileDataFromDrawable(bit3),
                                    "image/jpeg"));
                }
                return params;
            }
        };
        // Each attempt may wait 20 seconds, with Volley's default retry count and backoff.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(multipartRequest);
    }

    /**
     * Comprime el mapa de bits en un formato JPG y devuelve sus bytes
     * @param bitmap bitmap de la imagen
     * @return byte array de la imagen
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap)
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // JPEG at quality 80; compress writes into the in-memory stream, whose bytes form the
        // upload part.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Decodifica la imagen guardada en la uri
     * @param context Contexto de la aplicacion
     * @param selectedImage La url del uri guardado para obtener el bitmap
     * @param n Tamaño solicitado: la imagen se reduce a la mitad mientras ambos lados sigan >= n
     * @return retorna la imagen decodificada
     * @throws Exception Error al realizar la creación de la imagen con su direción
     */
    public static Bitmap decodeUri(Context context, Uri selectedImage, int n) throws Exception
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        o.inJustDecodeBounds = true;
        // Stream is opened twice because the first decode consumes it.
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Stops as soon as halving would take either side below n, e.g. 4000 by 3000 with n
            // 680 halves twice to scale 4 and a 1000 by 750 decode; an image under 2n on a side
            // keeps scale 1.
            if (width_tmp / 2 < n || height_tmp / 2 < n) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The image is halved while both sides stay at least n, and shrunk the rest of the way
        // afterwards.
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o2);
    }

    /**
     * Guarda el estado del punto y, si hay un siguiente punto, lo marca como actual
     * @param id_p El id del punto
     * @param state Estado del punto
     * @param id_next El id del siguiente punto, vacio si no hay
     */
    private void saveStatus(final String id_p, final int state, final String id_next)
    {
        // The transaction runs on a background thread with its own Realm, passed in as the
        // parameter, which shadows the field; the field instance belongs to the main thread and
        // must not be used inside execute.
        realm.executeTransactionAsync(new Realm.Transaction()
        {
            @Override
            public void execute(Realm realm)
            {
                Points points = realm.where(Points.class)
                        .equalTo("id", id_p).findFirst();
                // An unknown point id is skipped without error and the transaction still succeeds.
                if (points != null)
                    points.setStatus(state);
                // An empty id_next means no following point, as in serviceConfirmar's call.
                if(!id_next.equals("")){
                    Points points_next = realm.where(Points.class)
                            .equalTo("id", id_next).findFirst();
                    if (points_next != null)
                    {
                        points_next.setStatus(CURRENT);
                        // Advances positionGlobal only when the following point exists.
                        positionGlobal += 1;

                    }
                }
            }
        }, new Realm.Transaction.OnSuccess()
        {
            @Override
            public void onSuccess()
            {
                // onSuccess runs back on the calling thread, so it can show a toast and close the
                // screen.
                Toast.makeText(getApplicationContext(), "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Servicio para subir la imagen a la BD
     * @param id_driver El id del conductor
     * @param id_message_body El id del commit
     * @param bit Mapa de bits de la imagen
     * @param notifyUser Para volver a mostrar el dialogo a cargar si es el ultimo servicio por
     *                   consumir
     */
    private void serviceImages(final String id_driver, final String id_message_body, final Bitmap bit, final boolean notifyUser){
        // Only the last upload of a batch touches the dialog and reports its outcome.
        if(notifyUser)
            dialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = ApiConnection.getServer() + "img_messages_img";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, response -> {
            String resultResponse = new String(response.data);
            System.out.println("response = [" + resultResponse + "]");
            try
            {
                JSONObject rootObj = new JSONObject(resultResponse);
                // Success means "exito" equals "1"; only a notifying request shows either outcome.
                if (rootObj.getString("exito").equals("1"))
                {
                    if(notifyUser)
                        Toast.makeText(PopChoferCheckOut.this, "Los datos fueron guardados con exito", Toast.LENGTH_LONG).show();
                }else{
                    if(notifyUser)
                        Toast.makeText(PopChoferCheckOut.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e){
                e.printStackTrace();
                if(notifyUser)
                    Toast.makeText(PopChoferCheckOut.this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
            }
        },
        error ->
        {
            // Upload errors are only printed, so a failed non-final photo goes unreported.
            error.printStackTrace();
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("id_driver", id_driver);
                // Links the uploaded photo to the message returned by confirmar_cnt.
                params.put("id_message_body", id_message_body);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError
            {
                Map<String, DataPart> params = new HashMap<>();
                // Every image goes under the same "file" key and file name; one request carries
                // one image.
                params.put("file",
                        new DataPart("imagenMensaje.jpg", getFileDataFromDrawable(bit),
                                "image/jpeg"));

                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(multipartRequest);
        // add only queues the request, so the dialog closes here before any response, and the
        // toast is what reports the result.
        if(notifyUser)
            dialog.dismiss();
    }
}
