/*
 * Shows the start and end records of one port incident for a transfer and operation, and sends the
 * user to the screens that write or view them. Extras read in initComponets decide how the
 * incident is looked up in Realm. Without fromClient it is the newest record for the transfer and
 * operation, ordered by started_at; with fromClient it is a single record by id. checkStatus then
 * puts the shared views into one of three states, and onResume repeats the lookup each time the
 * screen returns. A result of 1 from the registration screen clears newIncident so that reload
 * happens, and a result of 0 closes this screen.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.pops.PopImagesCarrusel;

import io.realm.Realm;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IncidentsReportPuerto extends AppCompatActivity implements View.OnClickListener {

    private TextView btn_new_incident;
    private TextView dateInit;
    private TextView dateFinal;
    private TextView geoInit;
    private TextView geoFinal;
    private TextView commitInit;
    private TextView commitFinal;
    private ImageView back;
    private ImageView btnEdit, btnEditFinal;
    /**
     * Record id, read from the intent only when fromClient is true; otherwise it stays an empty
     * string.
     */
    private String id_incident = "";
    private String nombre_operacion = "";
    private Realm realm = Realm.getDefaultInstance();
    /**
     * fromClient switches the lookup to id_incident and locks the end half; newIncident skips
     * every lookup so a blank form is shown, and stays true until a result of 1 arrives.
     */
    Boolean fromClient = false, newIncident = false;
    private String tranfer_id;
    private LocationManager lm;
    /**
     * Joined with a comma into the geoLoc extra for the registration screen, e.g. 20.6 and -105.2
     * give "20.6,-105.2".
     */
    double lat, lon;
    private Location location;
    /**
     * Incident on screen. It is null when nothing matches or newIncident is set, which checkStatus
     * renders as the empty form.
     */
    private Incidents incident;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_incidencia);
        initComponets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new-incident screen keeps its blank form. Otherwise the record is re-read on every
        // return, so whatever is now stored for the transfer and operation, or for the id, is
        // shown.
        if (!newIncident) {
            // Sorting started_at descending and taking the first gives the record whose started_at
            // sorts last for this transfer and operation.
            if (!fromClient)
                incident = realm.where(Incidents.class).equalTo("id_trans", tranfer_id).equalTo("nombre_operacion", nombre_operacion).sort("started_at", Sort.DESCENDING).findFirst();
            else
                incident = realm.where(Incidents.class).equalTo("id", id_incident).findFirst();
            checkStatus(incident);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the code both comment taps use. onActivityResult runs before onResume, so
        // clearing newIncident here lets the following onResume query and show the stored
        // incident. A result of 0 leaves the screen instead.
        if (requestCode == 0) {
            if (resultCode == RESULT_FIRST_USER)
                newIncident = false;
            if (resultCode == RESULT_CANCELED){
                onBackPressed();
            }
        }
    }

    private void initComponets() {
        if(getIntent()!=null){
            fromClient = getIntent().getBooleanExtra("fromClient",false);
            if(fromClient)
                id_incident = getIntent().getStringExtra("id_incident");
            nombre_operacion = getIntent().getStringExtra("nombre_operacion");
            tranfer_id= getIntent().getStringExtra("tranfer_id");
            // Set by btn_new_incident and absent from the permission-result relaunch, so only the
            // former opens a blank form.
            newIncident = getIntent().getBooleanExtra("new",false);
        }
        // Same lookup as onResume, done here so checkStatus at the end of setup has the record;
        // with newIncident true and fromClient false, incident stays null.
        if (!newIncident && !fromClient)
            incident = realm.where(Incidents.class).equalTo("id_trans", tranfer_id).equalTo("nombre_operacion", nombre_operacion).sort("started_at", Sort.DESCENDING).findFirst();
        else if (fromClient)
            incident = realm.where(Incidents.class).equalTo("id", id_incident).findFirst();

        dateInit = findViewById(R.id.date_commitInit);
        dateFinal = findViewById(R.id.date_commitFinal);
        geoInit = findViewById(R.id.txt_georeference_init);
        geoFinal = findViewById(R.id.txt_georeference_final);
        commitInit = findViewById(R.id.txt_commitInit);
        commitInit.setOnClickListener(this);
        commitFinal = findViewById(R.id.txt_commitFinal);
        commitFinal.setOnClickListener(this);
        btn_new_incident = findViewById(R.id.btn_new_incident);
        btn_new_incident.setOnClickListener(this);
        btnEdit = findViewById(R.id.btn_edit_commit);
        btnEdit.setOnClickListener(this);
        btnEditFinal = findViewById(R.id.btn_edit_commitFinal);
        btnEditFinal.setOnClickListener(this);
        back = findViewById(R.id.arrow_back_incidents);
        back.setOnClickListener(this);

        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Defaults shown until checkStatus overwrites them: the current time as yyyy-MM-dd
        // HH:mm:ss in both date fields and "0,-0" in both location fields.
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        dateInit.setText(currentDateTimeString);
        dateFinal.setText(currentDateTimeString);
        geoInit.setText("0,-0");
        geoFinal.setText("0,-0");
        // Must come after every findViewById above, because checkStatus writes to those views.
        checkStatus(incident);
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.arrow_back_incidents:
                onBackPressed();
                break;

            // Asks the registration screen for the start half (initOrFin true) without an incident
            // id. commitInit stays enabled only while no incident is shown, since checkStatus
            // disables it in both other states.
            case R.id.txt_commitInit:
                intent = new Intent(this, RegistroIncidentPuertoActivity.class);
                intent.putExtra("nombre_operacion", nombre_operacion);
                intent.putExtra("geoLoc", lat + "," + lon);
                intent.putExtra("tranfer_id", tranfer_id);
                intent.putExtra("initOrFin", true);
                intent.putExtra("fromMessage", false);
                startActivityForResult(intent,0);
                break;
            // Opens a fresh copy of this screen with new set, which skips the lookup and shows the
            // empty form for the same transfer and operation. checkStatus shows this button only
            // after a non-client's incident has ended.
            case R.id.btn_new_incident:
                intent = new Intent(this, IncidentsReportPuerto.class);
                intent.putExtra("nombre_operacion", nombre_operacion);
                intent.putExtra("tranfer_id", tranfer_id);
                intent.putExtra("new", true);
                startActivity(intent);
                break;
            // Targets the end half (initOrFin false) and passes the current incident's id.
            // checkStatus enables commitFinal only for a started, unfinished incident viewed by a
            // non-client.
            case R.id.txt_commitFinal:
                intent = new Intent(this, RegistroIncidentPuertoActivity.class);
                intent.putExtra("nombre_operacion", nombre_operacion);
                intent.putExtra("geoLoc", lat + "," + lon);
                intent.putExtra("tranfer_id", tranfer_id);
                intent.putExtra("initOrFin", false);
                intent.putExtra("fromMessage", false);
                intent.putExtra("id_incident", incident.getId());
                startActivityForResult(intent,0);
                break;
            // Visible only when an incident exists. It opens the image carousel for the start
            // attachments (start true), or a "no attachments" dialog when that list is empty.
            case R.id.btn_edit_commit:
                    if (incident.getStart_urls().size()>0) {
                        intent = new Intent(this, PopImagesCarrusel.class);
                        intent.putExtra("fromPort", true);
                        intent.putExtra("incidents",true);
                        intent.putExtra("nombre_operacion", nombre_operacion);
                        intent.putExtra("start",true);
                        intent.putExtra("fromClient", fromClient);
                        intent.putExtra("id_incident",incident.getId());
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        builder.setTitle("Sin anexos");
                        builder.setMessage("No se proporcionaron anexos");
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                break;
            // Same as the start button, but it checks the end attachment list and sends start
            // false.
            case R.id.btn_edit_commitFinal:
                    if (incident.getEnd_urls().size()>0) {
                        intent = new Intent(this, PopImagesCarrusel.class);
                        intent.putExtra("fromPort", true);
                        intent.putExtra("incidents",true);
                        intent.putExtra("nombre_operacion", nombre_operacion);
                        intent.putExtra("start", false);
                        intent.putExtra("fromClient", fromClient);
                        intent.putExtra("id_incident",incident.getId());
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        builder.setTitle("Sin anexos");
                        builder.setMessage("No se proporcionaron anexos");
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();

                    }

                break;
        }
    }

    /**
     * Chooses the view state from the record. Null gives an empty form where only the start
     * comment can be entered. A non-empty started_at with ended_at equal to the text "null" is an
     * open incident, and both set is a closed, fully read-only one. A record with an empty
     * started_at matches no branch and leaves the views unchanged.
     */
    private void checkStatus(Incidents incidents) {
        if (incidents==null) {
            btnEdit.setVisibility(View.INVISIBLE);
            btnEditFinal.setVisibility(View.INVISIBLE);
            commitInit.setText("Agrega tu comentario aqui.");
            commitFinal.setText("Inicia el incidente.");
            commitFinal.setEnabled(false);
        } else if (!incidents.getStarted_at().equals("") && incidents.getEnded_at().equals("null")) {
            dateInit.setText(incidents.getStarted_at());
            geoInit.setText(incidents.getStarted_geolocation());
            btnEdit.setVisibility(View.VISIBLE);
            btnEditFinal.setVisibility(View.INVISIBLE);
            commitInit.setText(incidents.getStarted_msg());
            if(!fromClient) {
                commitFinal.setEnabled(true);
                commitFinal.setText("Agrega tu comentario aqui.");
            }else {
                commitFinal.setText("El incidente no ha finalizado");
                commitFinal.setEnabled(false);
                dateFinal.setText("");
                geoFinal.setText("");
            }

            commitInit.setEnabled(false);

        } else if (!incidents.getStarted_at().equals("") && !incidents.getEnded_at().equals("null")) {
            // Closed incident: both halves are filled and locked, and a non-client may begin
            // another incident.
            btnEdit.setVisibility(View.VISIBLE);
            btnEditFinal.setVisibility(View.VISIBLE);
            dateInit.setText(incidents.getStarted_at());
            dateFinal.setText(incidents.getEnded_at());
            geoInit.setText(incidents.getStarted_geolocation());
            geoFinal.setText(incidents.getEnded_geolocation());
            commitInit.setText(incidents.getStarted_msg());
            commitFinal.setText(incidents.getEnded_msg());
            commitInit.setEnabled(false);
            commitFinal.setEnabled(false);
            if (!fromClient)
                btn_new_incident.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant of request 300, the screen restarts with operation and transfer but without new
        // or fromClient, so it loads the latest incident. A denial or an empty result array leaves
        // the screen.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, IncidentsReportPuerto.class);
                intent.putExtra("nombre_operacion", nombre_operacion);
                intent.putExtra("tranfer_id", tranfer_id);
                startActivity(intent);
                finish();
            } else onBackPressed();
        }
    }
}
