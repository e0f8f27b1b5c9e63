/*
 * Records the start and the end of a break tied to a trip (id_travel), or shows one break
 * read-only when opened in client mode. initComponents reads the intent extras, picks a Break from
 * Realm (the newest for the trip, one chosen by id, or none for a new break) and fills the form
 * through setData or setDataClient. The send button looks at which timestamps are still empty to
 * decide between a start request and an end request. The server's reply is written into Realm
 * asynchronously, the "currentBreak" preference is set or cleared, and the screen closes. One
 * Realm instance, opened in the constructor, serves every query and write made on the UI thread.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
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

import com.welderix.maincontainer.Models.Break;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.ActivityExtKt;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DescansosActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView dateInit;
    private TextView sendData;
    private TextView geoInit;
    private TextView geoFinal;
    private TextView newDescanso;
    private EditText et_init;
    private EditText et_final;
    private LocalTime timeInit;
    private LocalTime timeFinal;
    /**
     * Written only by checkPermission, from the last known GPS fix or, failing that, the network
     * provider's fix.
     */
    double lat, lon;
    private String currentTime;
    private Realm realm;
    private AlertDialog dialog;
    /**
     * Stays empty when the intent carries no extras, so the trip query in initComponents then
     * finds no break.
     */
    private String id_travel = "";
    private ImageView back;
    private SharedPreferences sp;
    private String extraText;
    /**
     * Set to true by setData once the shown break has a start; sendMessage's parameter of the same
     * name shadows this field.
     */
    private Boolean isInit = false;
    private Boolean isFinal = false;
    private Break currentBreak;
    private Break aBreak;
    private TextView dateFinal;
    private Boolean fromCLient = false;
    private LinearLayout itemInit;
    private LinearLayout itemFinal;

    private LocationManager lm;
    private Location location;

    private int MY_PERMISSIONS_REQUEST_READ_CONTANCTS = 9999;

    /**
     * Realm is opened when the activity is constructed, before onCreate, so every method can query
     * it; the instance is bound to the thread that built it, which is the main thread.
     */
    public DescansosActivity() {
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportar_descanso);
        ActivityExtKt.configureKeyboard(this);
        initComponents();
    }

    private void initComponents() {
        dateInit = findViewById(R.id.date_commitInit_descanso);
        dateFinal = findViewById(R.id.date_commitFinal_descanso);
        sendData = findViewById(R.id.btn_send_descanso);
        sendData.setOnClickListener(this);
        newDescanso = findViewById(R.id.txt_new_descanso);
        newDescanso.setOnClickListener(this);
        geoInit = findViewById(R.id.txt_georeference_init_descanso);
        geoFinal = findViewById(R.id.txt_georeference_final_des);
        et_init = findViewById(R.id.txt_commitInit_des);
        et_final = findViewById(R.id.txt_commitFinal_des);
        back = findViewById(R.id.arrow_back_descanso);
        back.setOnClickListener(this);
        itemInit = findViewById(R.id.ly_blur_1);
        itemFinal = findViewById(R.id.ly_blur_2);
        sp = AppConfig.getInstance().getSettings(this);
        dialog = new SpotsDialog.Builder().setContext(this).setMessage("Cargando").setCancelable(false).build();

        // fromCLient switches the screen into read-only client mode and changes how the break is
        // looked up below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            id_travel = getIntent().getExtras().getString("id_travel");
            fromCLient = getIntent().getBooleanExtra("fromCLient", false);
        }

        // Formatted once, when the screen is built, as hours:minutes:seconds, for example
        // "14:05:09".
        currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        // Three cases. With new_break set, currentBreak is null so the form starts empty. In trip
        // mode, the trip's break with the highest id is taken, comparing the ids as numbers ("10"
        // after "9"). In client mode, the break whose id came in the "id_break" extra is taken.
        if (!getIntent().getBooleanExtra("new_break", false)) {
            if (!fromCLient) {
                for (Break b : realm.where(Break.class).equalTo("id_travel", id_travel).findAll())
                    if (currentBreak == null || toInt(b.getId()) > toInt(currentBreak.getId()))
                        currentBreak = b;
            } else
                currentBreak = realm.where(Break.class).equalTo("id", getIntent().getStringExtra("id_break")).findFirst();
        } else {
            currentBreak = null;
        }

        // Client mode always gets the locked view; only trip mode can send data.
        if (!fromCLient)
            setData(currentBreak);
        else
            setDataClient(currentBreak);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_back_descanso:
                onBackPressed();
                break;
            case R.id.btn_send_descanso:
                // With no break, or a break with an empty started_at, the button posts a start.
                // With a start but an empty ended_at, it posts an end. When both are set, nothing
                // is sent, and setData hides the button in that case anyway.
                if (currentBreak == null) {
                        sendMessage(true);
                }
                else {
                    if (currentBreak.getStarted_at().isEmpty())
                        sendMessage(true);
                    else if(currentBreak.getEnded_at().isEmpty())
                        sendMessage(false);
                }
                break;
            // Relaunches this screen with new_break set and the same trip id. Finishing this
            // instance means Back won't return to the completed break.
            case R.id.txt_new_descanso:
                Intent intent = new Intent(this, DescansosActivity.class);
                intent.putExtra("new_break", true);
                intent.putExtra("id_travel", id_travel);
                startActivity(intent);
                DescansosActivity.this.finish();
                break;
        }
    }

    /**
     * Handles request code 300 from checkPermission. When fine location is granted, it reopens the
     * screen as a new break for the same trip. On denial, or on an empty result array, it leaves
     * the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, DescansosActivity.class);
                intent.putExtra("new_break", true);
                intent.putExtra("id_travel", id_travel);
                startActivity(intent);
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Returns false after asking for fine location when it is not yet granted; the answer then
     * arrives in onRequestPermissionsResult. Otherwise it stores the coordinates in lat and lon,
     * preferring the GPS fix and falling back to the network fix. lm must already be assigned
     * before this runs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission((Objects.requireNonNull(getApplicationContext())), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                return false;
            }
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lon = location.getLongitude();
            lat = location.getLatitude();
        } else {
            lon = location.getLongitude();
            lat = location.getLatitude();
        }

        return true;
    }

    /**
     * Picks one of three states. A finished break fills both sections, locks both fields, shows
     * the new-break link and hides send. A started break locks only the start field and hides
     * itemFinal. With no break, the end field is disabled with a hint. The string getters are
     * called with isEmpty, so a stored break must hold non-null values.
     */
    private void setData(Break aBreak) {
        if (aBreak != null && !aBreak.getEnded_at().isEmpty()) {
            dateInit.setText(aBreak.getStarted_at());
            geoInit.setText(aBreak.getStarted_geolocation());
            et_init.setText(aBreak.getStarted_msg());
            dateFinal.setText(aBreak.getEnded_at());
            geoFinal.setText(aBreak.getEnded_geolocation());
            et_final.setText(aBreak.getEnded_msg());
            et_init.setEnabled(false);
            et_final.setEnabled(false);
            isInit = true;
            itemInit.setVisibility(View.VISIBLE);
            itemFinal.setVisibility(View.VISIBLE);
            newDescanso.setVisibility(View.VISIBLE);
            sendData.setVisibility(View.INVISIBLE);
        } else if(aBreak != null && !aBreak.getStarted_at().isEmpty()) {
            dateInit.setText(aBreak.getStarted_at());
            geoInit.setText(aBreak.getStarted_geolocation());
            et_init.setText(aBreak.getStarted_msg());
            et_init.setEnabled(false);
            isInit = true;
            itemInit.setVisibility(View.VISIBLE);
            itemFinal.setVisibility(View.INVISIBLE);
        }
        else {
            et_final.setEnabled(false);
            et_final.setHint("Aun no puedes agregar texto aqui.");
            itemFinal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every field is locked and the send button is hidden in both branches, so a client can only
     * view a break. The literal text "null" marks an end that hasn't happened yet.
     */
    private void setDataClient(Break aBreak) {
        if (aBreak != null ) {
            et_init.setEnabled(false);
            et_final.setEnabled(false);
            dateInit.setText(aBreak.getStarted_at());
            geoInit.setText(aBreak.getStarted_geolocation());
            et_init.setText(aBreak.getStarted_msg());
            // An ended_at of "null" shows an empty date, while an ended_msg of "null" is replaced
            // by a placeholder sentence.
            dateFinal.setText(!aBreak.getEnded_at().equals("null") ? aBreak.getEnded_at() : "");
            geoFinal.setText(!aBreak.getEnded_at().equals("null") ? aBreak.getEnded_geolocation() : "");
            et_final.setText(aBreak.getEnded_msg().equals("null") ? "Aun no finaliza el descanso" : aBreak.getEnded_msg());
            sendData.setVisibility(View.INVISIBLE);
        } else {
            dateInit.setText("");
            et_init.setText("Aun no se registra descanso");
            dateFinal.setText("");
            et_final.setText("Aun no se registra descanso");
            et_init.setEnabled(false);
            et_final.setEnabled(false);
            sendData.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The pattern begins with a space, so the sent date begins with one as well. A start posts
     * et_init's text with the trip id. An end posts et_final's text against currentBreak's id,
     * which onClick only allows when currentBreak is non-null.
     */
    private void sendMessage(boolean isInit) {
        String currentDate = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if (isInit)
            serviceBreak(id_travel, et_init.getText().toString(), currentDate);
        else
            serviceEditBreak(currentDate, et_final.getText().toString(), currentBreak.getId());
    }

    /**
     * Shows the blocking dialog, then posts fecha and msg to "terminar_descanso/" plus the break
     * id. On success, a detached Break holding only the end fields goes to saveEditBreak. A reply
     * without "id", a JSON error or a request error only dismisses the dialog, and the screen
     * stays open.
     */
    private void serviceEditBreak(String currentDate, String msg, String id) {

        dialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("fecha", currentDate);
        params.put("msg", msg);

        ApiConnection.getInstance().volleyPostRequest(this, "terminar_descanso/" + id, params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                try {
                    if (response.has("id")) {
                        Break aBreak = new Break();
                        aBreak.setId(response.getString("id"));
                        aBreak.setEnded_msg(response.getString("ended_msg"));
                        aBreak.setEnded_at(response.getString("ended_at"));
                        aBreak.setEnded_geolocation(response.getString("ended_geolocation"));


                        saveEditBreak(aBreak);
                        System.out.println(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("Cath edit: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                System.out.println("Erro edit" + e.getMessage());
            }

        });
    }

    /**
     * The async transaction finds the break by id, or creates it with that id as primary key, and
     * sets only the end fields, so the stored start fields are kept. The lambda's realm is the
     * background instance, which shadows the field. onSuccess runs back on the UI thread, clears
     * the preference, shows a toast and closes the screen.
     */
    private void saveEditBreak(Break aBreak) {
        realm.executeTransactionAsync(realm -> {
            Break saveBreak = realm.where(Break.class).equalTo("id", aBreak.getId()).findFirst();

            if (saveBreak == null) {
                saveBreak = realm.createObject(Break.class, aBreak.getId());
            }

            saveBreak.setEnded_at(aBreak.getEnded_at());
            saveBreak.setEnded_msg(aBreak.getEnded_msg());
            saveBreak.setEnded_geolocation(aBreak.getEnded_geolocation());
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                clearCurrentBreak();
                Toast.makeText(getApplicationContext(), "Los datos se han guardado con exito", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }

    /**
     * Writes an empty string instead of removing the key; apply saves in the background.
     */
    private void clearCurrentBreak() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("currentBreak", "");
        editor.apply();
    }

    /**
     * Mirrors serviceEditBreak for the start: posts viaje_id, msg and fecha to "iniciar_descanso",
     * and passes the start fields from a reply that has "id" on to saveData.
     */
    private void serviceBreak(String viaje_id, String msg, String currentDate) {

        dialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("viaje_id", viaje_id);
        params.put("msg", msg);
        params.put("fecha", currentDate);


        ApiConnection.getInstance().volleyPostRequest(this, "iniciar_descanso", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.has("id")) {
                        Break aBreak = new Break();
                        aBreak.setId(response.getString("id"));
                        aBreak.setId_travel(response.getString("viaje_id"));
                        aBreak.setStarted_at(response.getString("started_at"));
                        aBreak.setStarted_msg(response.getString("started_msg"));
                        aBreak.setStarted_geolocation(response.getString("started_geolocation"));

                        saveData(aBreak);
                        System.out.println(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        });

    }

    /**
     * Same lookup-or-create pattern as saveEditBreak, but it writes the trip id and the start
     * fields. Only after the commit succeeds is the new id stored under "currentBreak" and the
     * screen closed.
     */
    private void saveData(Break aBreak) {
        realm.executeTransactionAsync(realm -> {
            Break saveBreak = realm.where(Break.class).equalTo("id", aBreak.getId()).findFirst();
            if (saveBreak == null) {
                saveBreak = realm.createObject(Break.class, aBreak.getId());
            }

            saveBreak.setId_travel(aBreak.getId_travel());
            saveBreak.setStarted_msg(aBreak.getStarted_msg());
            saveBreak.setStarted_at(aBreak.getStarted_at());
            saveBreak.setStarted_geolocation(aBreak.getStarted_geolocation());
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                saveCurrentBreak(aBreak.getId(), aBreak.getStarted_msg());
                Toast.makeText(getApplicationContext(), "Los datos se han guardado con exito", Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        });
    }


    private int toInt(String value) {
        return Integer.parseInt(value);
    }

    private String getID_commit() {
        return sp.getString("id_commit", "");
    }

    /**
     * Only the id is written, under the same key that clearCurrentBreak empties after a break
     * ends.
     */
    private void saveCurrentBreak(String id, String message) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("currentBreak", id);
        editor.apply();
    }

}
