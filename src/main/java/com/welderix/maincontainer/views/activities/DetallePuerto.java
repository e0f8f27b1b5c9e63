/*
 * Shows the port-stage checklist for one container transfer and records timestamps against it. The
 * transfer and the signed-in user are read from Realm when the screen is built. The checklist rows
 * come from initPaso_1 or initPaso_4, chosen by the transfer's step, and each row gets an incident
 * count from the incidents map. getContainers downloads the user's port operations, parses them
 * into PortTranfer objects and refills incidents; savePOrtTransfer then upserts them into Realm
 * and updateInfo rebuilds the list. Ticking a cage checkbox posts a timestamp through
 * serviceOpUpdate, and only when the server's answer carries an id does updateCheck write the same
 * timestamp locally and lock the box.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.ChecksPort;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.adapters.ContainersPortAdapter;
import com.welderix.maincontainer.api.ApiConnection;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so both cage checkboxes share the single onClick below, which
 * branches on the clicked view's id.
 */
public class DetallePuerto extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rv_checks;
    private ContainersPortAdapter containersPortAdapter;
    private CheckBox checkBox_jaulaentrada, checkBox_jaulasalida;
    private ImageView btn_back_detalle_traslado;
    private TextView dias_demoras_title, dias_demoras, txt_capacidad_cnt, txt_numContainer_c;
    private LinearLayout jaula_layout, chasis_ly, layoutReg, switch_layout;
    /**
     * Operation id read from the launching intent in initComponents; the cage dialogs pass it to
     * serviceOpUpdate, which uses it as the last URL segment and as the Realm lookup key
     * afterwards.
     */
    private String op_id = "";

    /**
     * Scratch list refilled by each getContainers response; savePOrtTransfer copies it before the
     * async write, so a later response clearing it cannot change the list being saved.
     */
    private List<PortTranfer> listTransfers = new ArrayList<>();
    private List<ChecksPort> checkList = new ArrayList<>();

    /**
     * Realm instance opened when the activity object is constructed, on the UI thread; tranfer and
     * user are managed objects from it, so their getters reflect commits made by the async
     * transactions below once those succeed.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * When non-null at request time, getByteData in serviceOpUpdate attaches it as a JPEG; it is a
     * different field from the static ContainersPortAdapter.bitmap that onActivityResult fills.
     */
    public Bitmap bitmap = null;
    /**
     * True while a cage entry is recorded without a matching exit; computed in initComponents and
     * flipped by updateCheck on the jaula_entra and jaula_sale checks.
     */
    public boolean en_jaula = false;
    /**
     * Incident counts keyed by check name followed by container id, so "sello" for container "57"
     * is stored under "sello57"; a row whose key is absent shows 0.
     */
    Map<String, Integer> incidents = new HashMap<>();

    private SwipeRefreshLayout swipe;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * First Users row in Realm; its type decides whether the screen fetches in onCreate or in
     * onResume, and whether the cage checkboxes stay editable.
     */
    public Users user;
    /**
     * The transfer shown on this screen, found in initComponents; every comparison of its
     * timestamps with the text "null" treats that text as a step not yet recorded.
     */
    private PortTranfer tranfer;
    /**
     * Button whose background switches to the blue check drawable once a captured photo has
     * decoded in onActivityResult.
     */
    public Button holder;
    /**
     * Filled only by checkPermission from a cached fix; they keep their default 0 when neither
     * provider had one.
     */
    double lat, lon;


    private int PERMISSION_CODE = 1000;
    /**
     * onActivityResult matches this request code before decoding the photo at image_uri.
     */
    private int IMAGE_CAPTURE_CODE = 1001;
    /**
     * Where the camera writes its photo; onActivityResult decodes from this URI, so it has to be
     * set before the capture intent starts.
     */
    public Uri image_uri = null;

    private Location location;
    private LocationManager lm;
    private LocationListener locationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_traslado_chofer);
        initComponents();

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Keeps only the newest fix in location; lat and lon are not refreshed from here,
                // only from checkPermission.
                DetallePuerto.this.location = location;
                Log.d("Uni", DetallePuerto.this.location.toString());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        checkPermission();
        // Non-client users fetch once here, and clients fetch in onResume, which also runs right
        // after onCreate, so each user type gets exactly one fetch when the screen first opens.
        if (!user.getType().equals("CLIENTE"))
            getContainers(user.getId(), user.getType());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clients fetch again each time the screen returns to the foreground, for example when
        // coming back from the camera.
        if (user.getType().equals("CLIENTE"))
            getContainers(user.getId(), user.getType());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the network-provider updates registered in checkPermission; the anonymous listener
        // holds a reference to this activity, so leaving it registered would keep the activity
        // reachable.
        lm.removeUpdates(locationListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the static photo shared with ContainersPortAdapter so a later screen built with
        // that adapter does not start out holding this screen's image.
        ContainersPortAdapter.bitmap = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //called when image was captured from camera intent
        if (requestCode == IMAGE_CAPTURE_CODE || resultCode == RESULT_OK) {
            //hand the captured image to the adapter and mark the check button
            if (resultCode != RESULT_CANCELED) {
                if (requestCode == IMAGE_CAPTURE_CODE) {
                    try {

                        // decodeUri shows its own error dialog and returns null on failure, so the
                        // null check below is the only handling this caller needs.
                        Bitmap bitmap = decodeUri(image_uri, 720);
                        if (bitmap != null) {
                            ContainersPortAdapter.bitmap = bitmap;
                            holder.setBackgroundResource(R.drawable.button_check_blue);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        if (v.getId() == R.id.checkBox_jaulaentrada) {

            builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The box stays ticked while the request runs; serviceOpUpdate or updateCheck
                    // unticks it if the request or the local write fails.
                    serviceOpUpdate("jaula_entra", op_id, checkBox_jaulaentrada, tranfer.getTipo());
                }

            });
            builder.setNegativeButton("Cencelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A CheckBox toggles itself before its click listener runs, so cancelling has
                    // to undo that tick by hand.
                    checkBox_jaulaentrada.setChecked(false);
                    dialogInterface.dismiss();

                }

            });
            builder.setMessage("Estas a punto de registrar una entrada a jaula.\nNo se podra realizar ningun avance hasta que se registre una salida de jaula");
            View custom = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
            TextView titulo = custom.findViewById(R.id.titulo);
            titulo.setText("¡Alerta!");
            builder.setCustomTitle(custom);
            builder.create().show();
        } else if (v.getId() == R.id.checkBox_jaulasalida) {
            // An entry that has not been recorded is stored as the text "null", so this test tells
            // whether the cage was already entered.
            if (!tranfer.getJaula_entra().equals("null")) {
                serviceOpUpdate("jaula_sale", op_id, checkBox_jaulasalida, tranfer.getTipo());

            } else {
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Undoes the tick the click already applied, since no exit can be recorded
                        // without an entry.
                        checkBox_jaulasalida.setChecked(false);
                    }
                });
                builder.setMessage("No se ha regitrado una entrada a jaula");
                View custom = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                TextView titulo = custom.findViewById(R.id.titulo);
                titulo.setText("¡Aviso!");
                builder.setCustomTitle(custom);
                builder.create().show();
            }
        }
    }

    /**
     * Makes sure location access is granted and seeds lat and lon from a cached fix. From Android
     * M the permission is checked at run time; if it is missing it is requested with code 300 and
     * the method returns false without reading any location. Otherwise network updates are
     * registered and the cached GPS fix is read, falling back to the cached network fix, and the
     * method returns true.
     */
    private boolean checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checking Permissions
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                return false;
            } else {
                // Live updates come from the network provider, while the immediate value is the
                // GPS provider's cached fix; either one may be null.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        // A null here means no GPS fix was cached, so the network provider's cached fix is tried
        // next.
        if (location == null) {
            try {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // If that fix is null too, this line throws and the catch shows the GPS message,
                // leaving lat and lon unchanged.
                lon = location.getLongitude();
                lat = location.getLatitude();
            } catch (NullPointerException ex) {

                Toast.makeText(this, "No se pudo completar, asegurate de tener encendido el sensor GPS", Toast.LENGTH_LONG).show();
            }

        } else {
            lon = location.getLongitude();
            lat = location.getLatitude();
        }

        return true;
    }


    /**
     * Returns a downsampled Bitmap of the image at selectedImage, or null after showing the error
     * in a dialog. inSampleSize is a power of two chosen so neither side drops below
     * REQUIRED_SIZE: for a 3000x4000 image and 720, halving gives 1500x2000, then 750x1000, and
     * the next halving to 375 is under 720, so scale is 4. An image whose shorter side is under
     * twice REQUIRED_SIZE keeps scale 1.
     */
    public Bitmap decodeUri(Uri selectedImage, int REQUIRED_SIZE) throws Exception {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth and outHeight and allocates no
        // pixels, which is why a second stream is opened for the real decode.
        o.inJustDecodeBounds = true;
        try {

            // The first pass only reads the image bounds into o; the second decode reads the
            // stream again, sampled down while both halved sides stay at or above REQUIRED_SIZE
            // (as RegistroIncidentActivity.decodeUri does).
            BitmapFactory.decodeStream(getApplicationContext().getContentResolver().openInputStream(selectedImage), null, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE) {
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // When the original is at least REQUIRED_SIZE on both sides, the decoded shorter side
            // ends up between REQUIRED_SIZE and just under twice that, so between 720 and 1439
            // pixels for a 720 target.
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
        } catch (Exception e) {
            Log.d("Error: ", e.getMessage());

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setMessage(e.getMessage());
            View custom = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
            TextView titulo = custom.findViewById(R.id.titulo);
            titulo.setText("¡Error!");
            builder.setCustomTitle(custom);
            builder.create().show();
            // Callers read null as a failed decode; the dialog above has already told the user
            // why.
            return null;
        }
    }

    /**
     * Loads the transfer and the user from Realm, binds the views, hides the sections this screen
     * does not use and builds the checklist. The transfer is matched by op_id unless the intent's
     * fromCliente flag is set, in which case its id_tranfer extra is matched against id_trans. The
     * intent must name a stored transfer, since tranfer is dereferenced right after the lookup.
     */
    private void initComponents() {
        op_id = getIntent().getStringExtra("op_id");
        if (!getIntent().getBooleanExtra("fromCliente", false)) {
            tranfer = realm.where(PortTranfer.class).equalTo("op_id", op_id).findFirst();
        } else {
            tranfer = realm.where(PortTranfer.class).equalTo("id_trans", getIntent().getStringExtra("id_tranfer")).findFirst();
        }
        // The first Users row is taken as the signed-in user; one must exist, because its type is
        // read here and again in onCreate.
        user = realm.where(Users.class).findFirst();

        txt_capacidad_cnt = findViewById(R.id.txt_capacidad_cnt);
        checkBox_jaulaentrada = findViewById(R.id.checkBox_jaulaentrada);
        checkBox_jaulasalida = findViewById(R.id.checkBox_jaulasalida);
        jaula_layout = findViewById(R.id.jaula_layout);
        chasis_ly = findViewById(R.id.chasis_ly);
        switch_layout = findViewById(R.id.switch_layout);
        dias_demoras_title = findViewById(R.id.dias_demoras_title);
        dias_demoras = findViewById(R.id.dias_demoras);
        layoutReg = findViewById(R.id.layoutReg);
        rv_checks = findViewById(R.id.rv_trans_detail_c);
        btn_back_detalle_traslado = findViewById(R.id.btn_back_detalle_traslado);
        txt_numContainer_c = findViewById(R.id.txt_numContainer_c);

        // INVISIBLE keeps a view's space in the layout, while GONE collapses it.
        chasis_ly.setVisibility(View.GONE);
        jaula_layout.setVisibility(View.INVISIBLE);

        dias_demoras.setVisibility(View.INVISIBLE);
        switch_layout.setVisibility(View.GONE);
        dias_demoras_title.setVisibility(View.INVISIBLE);
        layoutReg.setVisibility(View.INVISIBLE);

        txt_numContainer_c.setText(tranfer.getCnt_name());

        checkBox_jaulaentrada.setOnClickListener(this);
        checkBox_jaulasalida.setOnClickListener(this);

        txt_capacidad_cnt.setText(tranfer.getCapacity());
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_checks.setLayoutManager(llm);

        // Only steps "1" and "4" have a checklist; any other step leaves the RecyclerView without
        // an adapter.
        if (tranfer.getStep().equals("1")) {
            rv_checks.setAdapter(initPaso_1());
        } else if (tranfer.getStep().equals("4")) {
            rv_checks.setAdapter(initPaso_4());
        }
        swipe = findViewById(R.id.swipe_points);
        // A recorded timestamp ticks and locks its checkbox so the same cage event cannot be sent
        // twice.
        if (!tranfer.getJaula_entra().equals("null")) {
            checkBox_jaulaentrada.setChecked(true);
            checkBox_jaulaentrada.setEnabled(false);
        }
        if (!tranfer.getJaula_sale().equals("null")) {
            checkBox_jaulasalida.setChecked(true);
            checkBox_jaulasalida.setEnabled(false);
        }
        // Clients only view progress, so both cage boxes are locked whatever their recorded state.
        if (user.getType().equals("CLIENTE")) {
            checkBox_jaulasalida.setEnabled(false);
            checkBox_jaulaentrada.setEnabled(false);
        }
        // Inside the cage means an entry recorded and no exit: entra set with sale "null" gives
        // true, while both set or both "null" give false.
        en_jaula = (!tranfer.getJaula_entra().equals("null") && tranfer.getJaula_sale().equals("null"));
        // Pulling down downloads everything again; the spinner is stopped at once instead of when
        // the response arrives.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(false);
                getContainers(user.getId(), user.getType());
            }
        });
        // Rebuilds the adapter from the stored transfer without a network call; it is run once
        // straight away below.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(false);
                if (tranfer.getStep().equals("1")) {
                    rv_checks.setAdapter(initPaso_1());
                } else if (tranfer.getStep().equals("4")) {
                    rv_checks.setAdapter(initPaso_4());
                }
            }
        };
        onRefreshListener.onRefresh();

        btn_back_detalle_traslado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Rebuilds the checklist and the cage checkboxes from the live tranfer after a Realm commit,
     * keeping the scroll position. A fresh LinearLayoutManager and adapter reset scrolling, so the
     * pixel offset is read first and then applied as a negative offset for item 0: with 300 pixels
     * scrolled, item 0 is placed 300 pixels above the top. Boxes are only ever ticked here, never
     * unticked.
     */
    public void updateInfo() {

        int position = rv_checks.computeVerticalScrollOffset();
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_checks.setLayoutManager(llm);
        if (tranfer.getStep().equals("1")) {
            rv_checks.setAdapter(initPaso_1());
        } else if (tranfer.getStep().equals("4")) {
            rv_checks.setAdapter(initPaso_4());
        }
        if (!tranfer.getJaula_entra().equals("null")) {
            checkBox_jaulaentrada.setChecked(true);
            checkBox_jaulaentrada.setEnabled(false);
        }
        if (!tranfer.getJaula_sale().equals("null")) {
            checkBox_jaulasalida.setChecked(true);
            checkBox_jaulasalida.setEnabled(false);
        }
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv_checks.getLayoutManager();
        mLayoutManager.scrollToPositionWithOffset(0, position * -1);

    }


    /**
     * Builds the step-1 rows for the transfer's type in display order, each with its stored
     * timestamp and its incident count. impo gives thirteen rows, or fourteen with setpoint
     * validation when a setpoint exists; expo gives six, or seven with the same condition. The
     * eir_de_lleno, eir_de_vacio and sello rows also carry their image value, and the setpoint row
     * carries the setpoint. A type other than impo or expo gives an empty list.
     */
    private ContainersPortAdapter initPaso_1() {
        List<ChecksPort> listComponentes = new ArrayList<>();
        if (tranfer.getTipo().equals("impo")) {
            // Every row uses the same lookup, check name plus id_trans; getContainers filled
            // id_trans from cnt_id, the same id it appended to the incident keys, so the two
            // match. A missing key gives 0.
            listComponentes.add(new ChecksPort("entrada_a_puerto", tranfer.getEntrada_a_puerto(), (incidents.containsKey("entrada_a_puerto" + tranfer.getId_trans())) ? incidents.get("entrada_a_puerto" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("carga_en_puerto", tranfer.getCarga_en_puerto(), (incidents.containsKey("carga_en_puerto" + tranfer.getId_trans())) ? incidents.get("carga_en_puerto" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("modulacion", tranfer.getModulacion(), (incidents.containsKey("modulacion" + tranfer.getId_trans())) ? incidents.get("modulacion" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("modulacion_fin", tranfer.getModulacion_fin(), (incidents.containsKey("modulacion_fin" + tranfer.getId_trans())) ? incidents.get("modulacion_fin" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("jaula_entra", tranfer.getJaula_entra(), (incidents.containsKey("jaula_entra" + tranfer.getId_trans())) ? incidents.get("jaula_entra" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("jaula_sale", tranfer.getJaula_sale(), (incidents.containsKey("jaula_sale" + tranfer.getId_trans())) ? incidents.get("jaula_sale" + tranfer.getId_trans()) : 0));
            // The setpoint is text; both the empty string and the text "null" mean there is no
            // setpoint, so no validation row is added.
            if (!tranfer.getSetpoint().equals("") && !tranfer.getSetpoint().equals("null"))
                listComponentes.add(new ChecksPort("validacion_de_setpoint", tranfer.getValidacion_de_setpoint(), (incidents.containsKey("validacion_de_setpoint" + tranfer.getId_trans())) ? incidents.get("validacion_de_setpoint" + tranfer.getId_trans()) : 0, tranfer.getSetpoint()));
            listComponentes.add(new ChecksPort("salida_de_puerto", tranfer.getSalida_de_puerto(), (incidents.containsKey("salida_de_puerto" + tranfer.getId_trans())) ? incidents.get("salida_de_puerto" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("eir_de_lleno", tranfer.getEir_de_lleno(), (incidents.containsKey("eir_de_lleno" + tranfer.getId_trans())) ? incidents.get("eir_de_lleno" + tranfer.getId_trans()) : 0, tranfer.getEir_de_lleno_img()));
            listComponentes.add(new ChecksPort("llegada_a_patio", tranfer.getLlegada_a_patio(), (incidents.containsKey("llegada_a_patio" + tranfer.getId_trans())) ? incidents.get("llegada_a_patio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("sello", tranfer.getSello(), (incidents.containsKey("sello" + tranfer.getId_trans())) ? incidents.get("sello" + tranfer.getId_trans()) : 0, tranfer.getSello_img()));
            listComponentes.add(new ChecksPort("bajada_en_patio", tranfer.getBajada_en_patio(), (incidents.containsKey("bajada_en_patio" + tranfer.getId_trans())) ? incidents.get("bajada_en_patio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("subida_a_chasis", tranfer.getSubida_a_chasis(), (incidents.containsKey("subida_a_chasis" + tranfer.getId_trans())) ? incidents.get("subida_a_chasis" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("fin_paso_1", tranfer.getFin_paso_1(), (incidents.containsKey("fin_paso_1" + tranfer.getId_trans())) ? incidents.get("fin_paso_1" + tranfer.getId_trans()) : 0));
        } else if (tranfer.getTipo().equals("expo")) {
            listComponentes.add(new ChecksPort("tomar_vacio", tranfer.getTomar_vacio(), (incidents.containsKey("tomar_vacio" + tranfer.getId_trans())) ? incidents.get("tomar_vacio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("eir_de_vacio", tranfer.getEir_de_vacio(), (incidents.containsKey("eir_de_vacio" + tranfer.getId_trans())) ? incidents.get("eir_de_vacio" + tranfer.getId_trans()) : 0, tranfer.getEir_de_vacio_img()));
            if (!tranfer.getSetpoint().equals("") && !tranfer.getSetpoint().equals("null"))
                listComponentes.add(new ChecksPort("validacion_de_setpoint", tranfer.getValidacion_de_setpoint(), (incidents.containsKey("validacion_de_setpoint" + tranfer.getId_trans())) ? incidents.get("validacion_de_setpoint" + tranfer.getId_trans()) : 0, tranfer.getSetpoint()));
            listComponentes.add(new ChecksPort("bajada_en_patio", tranfer.getBajada_en_patio(), (incidents.containsKey("bajada_en_patio" + tranfer.getId_trans())) ? incidents.get("bajada_en_patio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("subida_a_chasis", tranfer.getSubida_a_chasis(), (incidents.containsKey("subida_a_chasis" + tranfer.getId_trans())) ? incidents.get("subida_a_chasis" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("sello", tranfer.getSello(), (incidents.containsKey("sello" + tranfer.getId_trans())) ? incidents.get("sello" + tranfer.getId_trans()) : 0, tranfer.getSello_img()));
            listComponentes.add(new ChecksPort("fin_paso_1", tranfer.getFin_paso_1(), (incidents.containsKey("fin_paso_1" + tranfer.getId_trans())) ? incidents.get("fin_paso_1" + tranfer.getId_trans()) : 0));
        }

        // The new adapter also replaces the containersPortAdapter field, so the field refers to
        // the list built most recently.
        containersPortAdapter = new ContainersPortAdapter(listComponentes, this, tranfer.getOp_id(), tranfer.getTipo(), user.getType(), tranfer.getId_trans(), tranfer.getStep());
        return containersPortAdapter;
    }

    /**
     * Builds the step-4 rows: impo gets three fixed rows, and expo gets eleven, or twelve with the
     * vgm row when proveedorVgm is not empty. Unlike the setpoint test in step 1, proveedorVgm is
     * compared only with the empty string, so the text "null" still adds the vgm row.
     */
    private ContainersPortAdapter initPaso_4() {
        List<ChecksPort> listComponentes = new ArrayList<>();
        if (tranfer.getTipo().equals("impo")) {
            listComponentes.add(new ChecksPort("tirado_en_patio", tranfer.getTirado_en_patio(), (incidents.containsKey("tirado_en_patio" + tranfer.getId_trans())) ? incidents.get("tirado_en_patio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("eir_de_vacio", tranfer.getEir_de_vacio(), (incidents.containsKey("eir_de_vacio" + tranfer.getId_trans())) ? incidents.get("eir_de_vacio" + tranfer.getId_trans()) : 0, tranfer.getEir_de_vacio_img()));
            listComponentes.add(new ChecksPort("fin_paso_4", tranfer.getFin_paso4(), (incidents.containsKey("fin_paso_4" + tranfer.getId_trans())) ? incidents.get("fin_paso_4" + tranfer.getId_trans()) : 0));
        } else if (tranfer.getTipo().equals("expo")) {
            if (!tranfer.getProveedorVgm().equals(""))
                listComponentes.add(new ChecksPort("vgm", tranfer.getVgm(), (incidents.containsKey("vgm" + tranfer.getId_trans())) ? incidents.get("vgm" + tranfer.getId_trans()) : 0, tranfer.getVgm_img()));
            listComponentes.add(new ChecksPort("bajada_en_patio_previo_a_ingreso", tranfer.getBajada_en_patio_previo_a_ingreso(), (incidents.containsKey("bajada_en_patio_previo_a_ingreso" + tranfer.getId_trans())) ? incidents.get("bajada_en_patio_previo_a_ingreso" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("subida_a_chasis_previo_a_ingreso", tranfer.getSubida_a_chasis_previo_a_ingreso(), (incidents.containsKey("subida_a_chasis_previo_a_ingreso" + tranfer.getId_trans())) ? incidents.get("subida_a_chasis_previo_a_ingreso" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("entrada_a_puerto", tranfer.getEntrada_a_puerto(), (incidents.containsKey("entrada_a_puerto" + tranfer.getId_trans())) ? incidents.get("entrada_a_puerto" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("modulacion", tranfer.getModulacion(), (incidents.containsKey("modulacion" + tranfer.getId_trans())) ? incidents.get("modulacion" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("modulacion_fin", tranfer.getModulacion_fin(), (incidents.containsKey("modulacion_fin" + tranfer.getId_trans())) ? incidents.get("modulacion_fin" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("jaula_entra", tranfer.getJaula_entra(), (incidents.containsKey("jaula_entra" + tranfer.getId_trans())) ? incidents.get("jaula_entra" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("jaula_sale", tranfer.getJaula_sale(), (incidents.containsKey("jaula_sale" + tranfer.getId_trans())) ? incidents.get("jaula_sale" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("salida_de_puerto", tranfer.getSalida_de_puerto(), (incidents.containsKey("salida_de_puerto" + tranfer.getId_trans())) ? incidents.get("salida_de_puerto" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("eir_de_lleno", tranfer.getEir_de_lleno(), (incidents.containsKey("eir_de_lleno" + tranfer.getId_trans())) ? incidents.get("eir_de_lleno" + tranfer.getId_trans()) : 0, tranfer.getEir_de_lleno_img()));
            listComponentes.add(new ChecksPort("entrada_a_patio", tranfer.getEntrada_a_patio(), (incidents.containsKey("entrada_a_patio" + tranfer.getId_trans())) ? incidents.get("entrada_a_patio" + tranfer.getId_trans()) : 0));
            listComponentes.add(new ChecksPort("fin_paso_4", tranfer.getFin_paso4(), (incidents.containsKey("fin_paso_4" + tranfer.getId_trans())) ? incidents.get("fin_paso_4" + tranfer.getId_trans()) : 0));
        }
        containersPortAdapter = new ContainersPortAdapter(listComponentes, this, tranfer.getOp_id(), tranfer.getTipo(), user.getType(), tranfer.getId_trans(), tranfer.getStep());
        return containersPortAdapter;
    }


    /**
     * Downloads every port operation for the given user id and type; with id_service 12 and
     * service CLIENTE the path is port_operations?user_id=12&type=CLIENTE on the configured
     * server. The response replaces listTransfers and incidents wholesale, the parsed transfers go
     * to savePOrtTransfer, and that save's success callback calls updateInfo.
     */
    public void getContainers(String id_service, String service) {
        String collector_service = "port_operations?user_id=" + id_service + "&type=" + service;

        // Each call creates its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String getUrl = ApiConnection.getServer() + collector_service;

        final StringRequest stringRequest = new StringRequest(
                Request.Method.GET, getUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Cleared before parsing so counts from an earlier response do not
                            // linger; a parse error partway through leaves both collections partly
                            // filled and nothing saved.
                            listTransfers.clear();
                            incidents.clear();
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                // Local unmanaged object that shadows the tranfer field; it only
                                // carries parsed values to savePOrtTransfer.
                                PortTranfer tranfer = new PortTranfer();

                                String setpoint = object.getString("setpoint");

                                tranfer.setOp_id(object.getString("op_id"));
                                tranfer.setId_trans(object.getString("cnt_id"));
                                tranfer.setTipo(object.getString("tipo"));
                                tranfer.setStep(object.getString("step"));
                                tranfer.setCnt_name(object.getString("cnt_name"));
                                tranfer.setCapacity(object.getString("capacity"));
                                tranfer.setSetpoint(setpoint);
                                tranfer.setProveedorTerminal(object.getString("proveedorTerminal"));


                                // The server nests fields under step_1 and step_4 differently for
                                // each type; any tipo other than impo is parsed with the expo
                                // layout, which also reads proveedorVgm.
                                if (tranfer.getTipo().equals("impo")) {
                                    JSONObject json_step_1_impo = object.getJSONObject("step_1");
                                    tranfer.setEntrada_a_puerto(json_step_1_impo.getString("entrada_a_puerto"));
                                    tranfer.setCarga_en_puerto(json_step_1_impo.getString("carga_en_puerto"));
                                    tranfer.setModulacion(json_step_1_impo.getString("modulacion"));
                                    tranfer.setModulacion_fin(json_step_1_impo.getString("modulacion_fin"));
                                    tranfer.setJaula_entra(json_step_1_impo.getString("jaula_entra"));
                                    tranfer.setJaula_sale(json_step_1_impo.getString("jaula_sale"));
                                    // validacion_de_setpoint is read only when a setpoint exists,
                                    // so its absence otherwise does not abort parsing; the field
                                    // then keeps whatever the new object held.
                                    if (!setpoint.equals("") && !setpoint.equals("null"))
                                        tranfer.setValidacion_de_setpoint(json_step_1_impo.getString("validacion_de_setpoint"));
                                    tranfer.setSalida_de_puerto(json_step_1_impo.getString("salida_de_puerto"));
                                    tranfer.setEir_de_lleno(json_step_1_impo.getString("eir_de_lleno"));
                                    tranfer.setLlegada_a_patio(json_step_1_impo.getString("llegada_a_patio"));
                                    tranfer.setSello(json_step_1_impo.getString("sello"));
                                    tranfer.setBajada_en_patio(json_step_1_impo.getString("bajada_en_patio"));
                                    tranfer.setSubida_a_chasis(json_step_1_impo.getString("subida_a_chasis"));
                                    tranfer.setEir_de_lleno_img(json_step_1_impo.getString("eir_de_lleno_img"));
                                    tranfer.setSello_img(json_step_1_impo.getString("sello_img"));
                                    tranfer.setFin_paso_1(json_step_1_impo.getString("fin_paso_1"));


                                    JSONObject json_step_4_impo = object.getJSONObject("step_4");
                                    tranfer.setFin_paso4(json_step_4_impo.getString("fin_paso_4"));
                                    tranfer.setTirado_en_patio(json_step_4_impo.getString("tirado_en_patio"));
                                    tranfer.setEir_de_vacio(json_step_4_impo.getString("eir_de_vacio"));
                                    tranfer.setEir_de_vacio_img(json_step_4_impo.getString("eir_de_vacio_img"));
                                } else {
                                    tranfer.setProveedorVgm(object.getString("proveedorVgm"));
                                    JSONObject json_step_1_expo = object.getJSONObject("step_1");
                                    tranfer.setTomar_vacio(json_step_1_expo.getString("tomar_vacio"));
                                    tranfer.setEir_de_vacio(json_step_1_expo.getString("eir_de_vacio"));
                                    if (!setpoint.equals("") && !setpoint.equals("null"))
                                        tranfer.setValidacion_de_setpoint(json_step_1_expo.getString("validacion_de_setpoint"));
                                    tranfer.setSello(json_step_1_expo.getString("sello"));
                                    tranfer.setFin_paso_1(json_step_1_expo.getString("fin_paso_1"));
                                    tranfer.setBajada_en_patio(json_step_1_expo.getString("bajada_en_patio"));
                                    tranfer.setSubida_a_chasis(json_step_1_expo.getString("subida_a_chasis"));
                                    tranfer.setEir_de_vacio_img(json_step_1_expo.getString("eir_de_vacio_img"));
                                    tranfer.setSello_img(json_step_1_expo.getString("sello_img"));

                                    JSONObject json_step_4_expo = object.getJSONObject("step_4");
                                    tranfer.setFin_paso4(json_step_4_expo.getString("fin_paso_4"));
                                    tranfer.setVgm(json_step_4_expo.getString("vgm"));
                                    tranfer.setModulacion(json_step_4_expo.getString("modulacion"));
                                    tranfer.setModulacion_fin(json_step_4_expo.getString("modulacion_fin"));
                                    tranfer.setJaula_entra(json_step_4_expo.getString("jaula_entra"));
                                    tranfer.setJaula_sale(json_step_4_expo.getString("jaula_sale"));
                                    tranfer.setSalida_de_puerto(json_step_4_expo.getString("salida_de_puerto"));
                                    tranfer.setSubida_a_chasis_previo_a_ingreso(json_step_4_expo.getString("subida_a_chasis_previo_a_ingreso"));
                                    tranfer.setBajada_en_patio_previo_a_ingreso(json_step_4_expo.getString("bajada_en_patio_previo_a_ingreso"));
                                    tranfer.setEntrada_a_puerto(json_step_4_expo.getString("entrada_a_puerto"));
                                    tranfer.setEir_de_lleno(json_step_4_expo.getString("eir_de_lleno"));
                                    // The expo image key is eir_lleno_img, while the impo branch
                                    // reads eir_de_lleno_img.
                                    tranfer.setEir_de_lleno_img(json_step_4_expo.getString("eir_lleno_img"));
                                    tranfer.setEntrada_a_patio(json_step_4_expo.getString("entrada_a_patio"));
                                    tranfer.setVgm_img(json_step_4_expo.getString("vgm_img"));
                                }

                                // Each incident key gets the container id appended, matching the
                                // lookups in initPaso_1 and initPaso_4; incidencias has to be
                                // present, or getJSONObject throws and the whole response is
                                // dropped.
                                JSONObject incidencias = object.getJSONObject("incidencias");
                                Iterator<String> iterator = incidencias.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    incidents.put(key + object.getString("cnt_id"), incidencias.getInt(key));
                                }
                                listTransfers.add(tranfer);
                            }
                            // Reached only when every object parsed, so the save always receives
                            // the complete response.
                            savePOrtTransfer(listTransfers);

                        } catch (JSONException e) {
                            // Any missing key or malformed JSON lands here: nothing is saved and a
                            // connectivity message is shown.
                            Log.e("ERROR", e.getMessage());
                            Toast.makeText(DetallePuerto.this, "Por favor revise su conexión a internet", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; the screen keeps showing what Realm
                        // already held.
                        Log.d("Error.Response", "Error while getting the service", error);
                    }
                }
        );

        // 20-second timeout and zero retries, so a slow or failed fetch is not repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Upserts each downloaded transfer into Realm on a background thread, keyed by op_id: an
     * existing row is updated, otherwise one is created with op_id as its primary key. The input
     * is copied first because the next response clears and refills listTransfers while this
     * transaction may still be iterating. Only the fields of the row's own type are copied, so an
     * impo row keeps any expo-only values it held, and the reverse. updateInfo runs on success,
     * after the UI realm has seen the commit.
     */
    private void savePOrtTransfer(List<PortTranfer> listTransfers) {
        List<PortTranfer> transfers = new ArrayList<>(listTransfers);
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    for (PortTranfer transferAPI : transfers) {
                        // Uses the execute parameter, the background Realm; the outer realm field
                        // stays unused in here because Realm instances are confined to the thread
                        // that opened them.
                        PortTranfer transferDB = realm.where(PortTranfer.class).equalTo("op_id", transferAPI.getOp_id()).findFirst();
                        if (transferDB == null)
                            transferDB = realm.createObject(PortTranfer.class, transferAPI.getOp_id());

                        transferDB.setId_trans(transferAPI.getId_trans());
                        transferDB.setTipo(transferAPI.getTipo());
                        transferDB.setStep(transferAPI.getStep());
                        transferDB.setCnt_name(transferAPI.getCnt_name());
                        transferDB.setCapacity(transferAPI.getCapacity());
                        transferDB.setSetpoint(transferAPI.getSetpoint());

                        // Written for both types; for impo rows the parser never set proveedorVgm,
                        // so whatever the new object held is stored.
                        transferDB.setProveedorVgm(transferAPI.getProveedorVgm());
                        transferDB.setProveedorTerminal(transferAPI.getProveedorTerminal());
                        if (transferAPI.getTipo().equals("impo")) {
                            transferDB.setEntrada_a_puerto(transferAPI.getEntrada_a_puerto());
                            transferDB.setCarga_en_puerto(transferAPI.getCarga_en_puerto());
                            transferDB.setModulacion(transferAPI.getModulacion());
                            transferDB.setModulacion_fin(transferAPI.getModulacion_fin());
                            transferDB.setJaula_entra(transferAPI.getJaula_entra());
                            transferDB.setJaula_sale(transferAPI.getJaula_sale());
                            transferDB.setSalida_de_puerto(transferAPI.getSalida_de_puerto());
                            transferDB.setEir_de_lleno(transferAPI.getEir_de_lleno());
                            transferDB.setLlegada_a_patio(transferAPI.getLlegada_a_patio());
                            transferDB.setSello(transferAPI.getSello());
                            transferDB.setBajada_en_patio(transferAPI.getBajada_en_patio());
                            transferDB.setSubida_a_chasis(transferAPI.getSubida_a_chasis());
                            transferDB.setEir_de_lleno_img(transferAPI.getEir_de_lleno_img());
                            transferDB.setSello_img(transferAPI.getSello_img());
                            transferDB.setFin_paso_1(transferAPI.getFin_paso_1());
                            // Copied even when no setpoint existed; the parser then left this
                            // field unset on the downloaded object.
                            transferDB.setValidacion_de_setpoint(transferAPI.getValidacion_de_setpoint());
                            transferDB.setFin_paso4(transferAPI.getFin_paso4());
                            transferDB.setTirado_en_patio(transferAPI.getTirado_en_patio());
                            transferDB.setEir_de_vacio(transferAPI.getEir_de_vacio());
                            transferDB.setEir_de_vacio_img(transferAPI.getEir_de_vacio_img());
                        } else {
                            transferDB.setTomar_vacio(transferAPI.getTomar_vacio());
                            transferDB.setEir_de_vacio(transferAPI.getEir_de_vacio());
                            transferDB.setSello(transferAPI.getSello());
                            transferDB.setBajada_en_patio(transferAPI.getBajada_en_patio());
                            transferDB.setSubida_a_chasis(transferAPI.getSubida_a_chasis());
                            transferDB.setEir_de_vacio_img(transferAPI.getEir_de_vacio_img());
                            transferDB.setSello_img(transferAPI.getSello_img());
                            transferDB.setFin_paso_1(transferAPI.getFin_paso_1());
                            transferDB.setValidacion_de_setpoint(transferAPI.getValidacion_de_setpoint());
                            transferDB.setVgm(transferAPI.getVgm());
                            transferDB.setModulacion_fin(transferAPI.getModulacion_fin());
                            transferDB.setModulacion(transferAPI.getModulacion());
                            transferDB.setJaula_entra(transferAPI.getJaula_entra());
                            transferDB.setJaula_sale(transferAPI.getJaula_sale());
                            transferDB.setSalida_de_puerto(transferAPI.getSalida_de_puerto());
                            transferDB.setSubida_a_chasis_previo_a_ingreso(transferAPI.getSubida_a_chasis_previo_a_ingreso());
                            transferDB.setBajada_en_patio_previo_a_ingreso(transferAPI.getBajada_en_patio_previo_a_ingreso());
                            transferDB.setEntrada_a_puerto(transferAPI.getEntrada_a_puerto());
                            transferDB.setEir_de_lleno(transferAPI.getEir_de_lleno());
                            transferDB.setEntrada_a_patio(transferAPI.getEntrada_a_patio());
                            transferDB.setVgm_img(transferAPI.getVgm_img());
                            transferDB.setEir_de_lleno_img(transferAPI.getEir_de_lleno_img());
                            transferDB.setFin_paso4(transferAPI.getFin_paso4());
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    // Logs and stops the loop; rows already written in this transaction are still
                    // committed, because execute returns normally.
                    Log.e("Error, mod lista", e.getMessage());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                updateInfo();
            }
        });
    }

    /**
     * Sends one check timestamp for the operation as a multipart POST and, once confirmed, mirrors
     * it into Realm. The URL is server plus type plus "_port_operations_update/" plus id, so impo
     * with 15 gives impo_port_operations_update/15. The form carries check_name set to the current
     * local time, plus a JPEG part when the bitmap field is set. Every failure path unticks the
     * checkbox passed in.
     */
    private void serviceOpUpdate(String check_name, String id_service, CheckBox holder, String service) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The timestamp is formatted once, before the request, so the server form and the Realm
        // write in updateCheck get the identical string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String fecha = sdf.format(new Date());
        StringBuilder new_url = new StringBuilder().append(ApiConnection.getServer()).append(service).append("_port_operations_update/").append(id_service);
        String updatePortService = new_url.toString();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, updatePortService,
                response -> {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");

                    try {

                        JSONObject result = new JSONObject(resultResponse);
                        // A JSON body with an id is the only success signal; any other JSON
                        // object, or a body that is not JSON, unticks the box.
                        if (result.has("id")) {
                            updateCheck(id_service, fecha, check_name, holder);
                        } else {
                            Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                            holder.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        holder.setChecked(false);
                    }

                }, error -> {
            // Transport errors only untick the box; no message is shown to the user.
            error.printStackTrace();
            holder.setChecked(false);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sent as a single field named after the check, for example jaula_entra with the
                // formatted time as its value.
                params.put(check_name, fecha);

                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>(); //Create a new HashMap object
                // The activity's bitmap field is read when Volley builds the body; the part name
                // follows the check, so jaula_sale uploads jaula_sale_img.
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(); // Create new ByteArrayOutputStream object
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    params.put(check_name + "_img", new DataPart("imagenCheck.jpg", stream.toByteArray(), "image/jpeg")); //Specify the image to be upload here
                }
                return params;
            }

        };

        // 20-second timeout with Volley's default retry count, unlike getContainers, which makes a
        // single attempt.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(multipartRequest);

    }

    /**
     * Writes the server-accepted timestamp into the stored transfer's column named by check_name,
     * inside a background transaction. A check name outside the switch, or no transfer for op_id,
     * changes nothing, yet the success callback still runs. On success the checkbox is disabled
     * and updateInfo ticks it from the stored value; on error the box is unticked.
     */
    private void updateCheck(String op_id, String date, String check_name, CheckBox holder) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                PortTranfer transfer = realm.where(PortTranfer.class).equalTo("op_id", op_id).findFirst();
                if (transfer != null) {
                    switch (check_name) {
                        case "entrada_a_puerto":
                            transfer.setEntrada_a_puerto(date);
                            break;
                        case "carga_en_puerto":
                            transfer.setCarga_en_puerto(date);
                            break;
                        case "modulacion":
                            transfer.setModulacion(date);
                            break;
                        case "modulacion_fin":
                            transfer.setModulacion_fin(date);
                            break;
                        case "jaula_entra":
                            // Cage entry and exit also update en_jaula, which tracks an open cage
                            // visit for this screen.
                            en_jaula = true;
                            transfer.setJaula_entra(date);
                            break;
                        case "jaula_sale":
                            en_jaula = false;
                            transfer.setJaula_sale(date);
                            break;
                        case "salida_de_puerto":
                            transfer.setSalida_de_puerto(date);
                            break;
                        case "eir_de_lleno":
                            transfer.setEir_de_lleno(date);
                            break;
                        case "llegada_a_patio":
                            transfer.setLlegada_a_patio(date);
                            break;
                        case "sello":
                            transfer.setSello(date);
                            break;
                        case "bajada_en_patio":
                            transfer.setBajada_en_patio(date);
                            break;
                        case "subida_a_chasis":
                            transfer.setSubida_a_chasis(date);
                            break;
                        case "fin_paso_4":
                            transfer.setFin_paso4(date);
                            break;
                        case "fin_paso_1":
                            transfer.setFin_paso_1(date);
                            break;
                        case "tirado_en_patio":
                            transfer.setTirado_en_patio(date);
                            break;
                        case "eir_de_vacio":
                            transfer.setEir_de_vacio(date);
                            break;
                        case "tomar_vacio":
                            transfer.setTomar_vacio(date);
                            break;
                        case "vgm":
                            transfer.setVgm(date);
                            break;
                        case "subida_a_chasis_previo_a_ingreso":
                            transfer.setSubida_a_chasis_previo_a_ingreso(date);
                            break;
                        case "bajada_en_patio_previo_a_ingreso":
                            transfer.setBajada_en_patio_previo_a_ingreso(date);
                            break;
                        case "eir_de_lleno_final":
                            // This column has a case here but no checklist row in initPaso_1 or
                            // initPaso_4.
                            transfer.setEir_de_lleno_final(date);
                            break;
                        case "entrada_a_patio":
                            transfer.setEntrada_a_patio(date);
                            break;
                        case "validacion_de_setpoint":
                            transfer.setValidacion_de_setpoint(date);
                            break;
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Disabling first locks the box; updateInfo then ticks it and locks it again when
                // the stored timestamp is no longer "null".
                holder.setEnabled(false);
                updateInfo();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                holder.setChecked(false);
            }
        });

    }

}
