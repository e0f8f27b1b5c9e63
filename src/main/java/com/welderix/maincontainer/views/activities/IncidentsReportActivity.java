/*
 * Shows the start and end records of one incident on a travel and lets the user register either
 * end or begin a new incident. initComponets reads the intent extras and loads the incident from
 * Realm: the newest by started_at for the travel, or a given id when opened from the client side.
 * checkStatus then decides which fields show stored data and which stay editable. Tapping a
 * comment field opens RegistroIncidentActivity for result with request code 0, and
 * onActivityResult plus onResume reload the incident so the screen shows the saved record. The
 * new-incident dialog collects transfer ids into tranfers_id, which its positive button then
 * passes on.
 */
package com.welderix.maincontainer.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.pops.PopImagesCarrusel;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class IncidentsReportActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both start empty and are overwritten from the extras in initComponets; id_incident is read
     * only when fromClient is set.
     */
    private String travel_id="",id_incident="";
    private ImageView back,btnEdit,btnEditFinal;
    private TextView dateInit,dateFinal,geoInit,geoFinal,commitInit,commitFinal,btn_new_incident;
    private Realm realm;
    private Incidents incident;
    /**
     * Comes in as an extra, but configView replaces it with a fresh list each time the
     * new-incident dialog is built, so the dialog's checkboxes alone decide what is sent forward.
     */
    private ArrayList<String> tranfers_id;
    /**
     * newIncident skips every Realm lookup so a fresh screen starts blank until result code 1
     * clears it; fromClient switches the lookup to id_incident and keeps the finishing controls
     * disabled.
     */
    Boolean newIncident=false,fromClient=false;
    private LocationManager lm;
    private Location location;
    /**
     * Sent together as the "lat,lon" geoLoc extra; only checkPermission assigns them, otherwise
     * they keep the default 0.0.
     */
    double lon,lat;
    /**
     * The Realm instance is opened when the activity object is constructed, so it is ready before
     * onCreate and every query in this class uses it.
     */
    public IncidentsReportActivity(){ realm= Realm.getDefaultInstance(); }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_incidencia);
        initComponets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the first display goes through checkStatus twice; the reload
        // matters on return from RegistroIncidentActivity, which may have written the incident
        // meanwhile.
        if(!newIncident){
            if (!fromClient){
                incident=realm.where(Incidents.class).equalTo("id_travel",travel_id).sort("started_at", Sort.DESCENDING).findFirst();
            }else{
                incident=realm.where(Incidents.class).equalTo("id",id_incident).findFirst();
            }
            checkStatus(incident);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the only one used with startActivityForResult here. Result 1 clears
        // newIncident so the onResume that follows loads the stored record; result 0, which is
        // also Activity.RESULT_CANCELED, closes this screen, so backing out of the child closes it
        // as well.
        if(requestCode == 0) {
            if(resultCode==RESULT_FIRST_USER){
                newIncident=false;
            }
            if(resultCode==RESULT_CANCELED){
                onBackPressed();
            }
        }
    }

    private void initComponets() {
        if (getIntent() != null){
            fromClient=getIntent().getBooleanExtra("fromClient",false);
            if(fromClient) id_incident=getIntent().getStringExtra("id_incident");
            travel_id = getIntent().getStringExtra("travel_id");
            tranfers_id = getIntent().getStringArrayListExtra("tranfers_id");
            newIncident=getIntent().getBooleanExtra("new",false);
        }
        // In a new incident outside the client flow nothing is loaded, incident stays null, and
        // checkStatus shows the empty state with only the start comment usable.
        if(!newIncident && !fromClient) incident=realm.where(Incidents.class).equalTo("id_travel",travel_id).sort("started_at", Sort.DESCENDING).findFirst();
        else if(fromClient){
            incident=realm.where(Incidents.class).equalTo("id",id_incident).findFirst();
        }
        //inicializar Views
        dateInit = findViewById(R.id.date_commitInit);
        dateFinal = findViewById(R.id.date_commitFinal);
        geoInit = findViewById(R.id.txt_georeference_init);
        geoFinal = findViewById(R.id.txt_georeference_final);
        commitInit=findViewById(R.id.txt_commitInit);
        commitInit.setOnClickListener(this);
        commitFinal=findViewById(R.id.txt_commitFinal);
        commitFinal.setOnClickListener(this);
        btn_new_incident=findViewById(R.id.btn_new_incident);
        btn_new_incident.setOnClickListener(this);
        btnEdit=findViewById(R.id.btn_edit_commit);
        btnEdit.setOnClickListener(this);
        btnEditFinal=findViewById(R.id.btn_edit_commitFinal);
        btnEditFinal.setOnClickListener(this);
        back=findViewById(R.id.arrow_back_incidents);
        back.setOnClickListener(this);
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        //mostrar datos
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        dateInit.setText(date);
        dateFinal.setText(date);
        geoInit.setText("0,-0");
        geoFinal.setText("0,-0");
        //comprobar el estado del incidente:
        checkStatus(incident);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        AlertDialog.Builder builder;
        switch (v.getId()){
            case R.id.txt_commitInit:
                // initOrFin true marks a start entry; no incident id is sent because the start
                // entry is what creates it.
                intent = new Intent(this, RegistroIncidentActivity.class);
                intent.putExtra("travel_id",travel_id);
                intent.putExtra("geoLoc",lat+","+lon);
                intent.putExtra("tranfers_id",tranfers_id);
                intent.putExtra("initOrFin",true);
                intent.putExtra("fromMessage",false);
                startActivityForResult(intent,0);
                break;
            case R.id.txt_commitFinal:
                // A finishing entry carries the incident id. checkStatus enables commitFinal only
                // for an open incident outside the client flow, so incident is set whenever this
                // case runs.
                intent = new Intent(this, RegistroIncidentActivity.class);
                intent.putExtra("travel_id",travel_id);
                intent.putExtra("geoLoc",lat+","+lon);
                intent.putExtra("tranfers_id",tranfers_id);
                intent.putExtra("initOrFin",false);
                intent.putExtra("fromMessage",false);
                intent.putExtra("id_incident",incident.getId());
                startActivityForResult(intent,0);
                break;
            case R.id.arrow_back_incidents:
                onBackPressed();
                break;
            case R.id.btn_edit_commit:
                // btnEdit is visible only once checkStatus has found an incident; start=true makes
                // the carousel show the start attachments. id_incident is filled only in the
                // client flow, so the driver flow sends an empty id next to id_travel.
                if(incident.getStart_urls().size()>0){
                    intent = new Intent(this, PopImagesCarrusel.class);
                    intent.putExtra("incidents",true);
                    intent.putExtra("id_travel",travel_id);
                    intent.putExtra("start",true);
                    intent.putExtra("fromClient",fromClient);
                    intent.putExtra("id_incident",id_incident);
                    startActivity(intent);
                }else{
                    builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setTitle("Sin anexos");
                    builder.setMessage("No se proporcionaron anexos");
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case R.id.btn_edit_commitFinal:
                // Same as the start case but for the end attachments, and the button becomes
                // visible only for a finished incident.
                if(incident.getEnd_urls().size()>0){
                    intent = new Intent(this, PopImagesCarrusel.class);
                    intent.putExtra("incidents",true);
                    intent.putExtra("id_travel",travel_id);
                    intent.putExtra("start",false);
                    intent.putExtra("fromClient",fromClient);
                    intent.putExtra("id_incident",id_incident);
                    startActivity(intent);
                }else{
                    builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setTitle("Sin anexos");
                    builder.setMessage("No se proporcionaron anexos");
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();

                    dialog.show();
                }
                break;
            case R.id.btn_new_incident:
                builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                // This empty listener is replaced after show(): AlertDialog dismisses itself on
                // the positive button by default, and overriding the button afterwards keeps the
                // dialog open when nothing is selected. getButton returns a button only after
                // show().
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                LayoutInflater inflater = getLayoutInflater();
                // configView has to run here because it resets tranfers_id and wires the
                // checkboxes that fill it before the positive button reads the list.
                View vista = configView(R.layout.custom_dialog_incidents,inflater);
                //Create Custom Title
                View view = inflater.inflate(R.layout.custom_dialog_title, null);
                TextView textView = view.findViewById(R.id.titulo);
                textView.setText("Selecciona el contenedor afectado");
                builder.setCustomTitle(view);
                //config custom view
                builder.setView(vista);
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    // Lives on the listener object and stays true after a success, which is why
                    // the dismiss and finish below follow only a valid selection.
                    Boolean validate = false;
                    @Override
                    public void onClick(View v) {
                        // With at least one transfer chosen, a new instance of this screen opens
                        // with new=true and starts blank; this one is then finished. For example,
                        // two boxes ticked gives size 2, so the new screen opens; zero gives only
                        // the toast.
                        if (tranfers_id.size() > 0){
                            validate = true;
                            //ya se seleccionaron los contenedores poner la vista
                            Intent intent = new Intent(IncidentsReportActivity.this, IncidentsReportActivity.class);
                            intent.putExtra("travel_id", travel_id);
                            intent.putExtra("tranfers_id", tranfers_id);
                            intent.putExtra("new", true);
                            startActivity(intent);
                        } else {
                            Toast.makeText(IncidentsReportActivity.this, "Selecciona al menos un contenedor.", Toast.LENGTH_SHORT).show();
                        }
                        if(validate){
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds the dialog body. Each checkbox is labelled with a container name, and ticking it maps
     * that label back to a transfer id kept in tranfers_id.
     */
    private View configView(int layoutNewIncident, LayoutInflater inflater){
        View vista = inflater.inflate(layoutNewIncident,null);
        //get containers Transfer
        RealmResults<Transfers> transfers = realm.where(Transfers.class).equalTo("id_travel", travel_id).findAll();
        tranfers_id=new ArrayList<>();
        final CheckBox check1,check2,check3,check4,todos;
        check1=vista.findViewById(R.id.check_cnt1);
        check2=vista.findViewById(R.id.check_cnt2);
        check3=vista.findViewById(R.id.check_cnt3);
        check4=vista.findViewById(R.id.check_cnt4);
        todos=vista.findViewById(R.id.check_todos);
        CheckBox.OnCheckedChangeListener onCheckedChangeListener=new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Finds this travel's transfer whose container equals the checkbox label; if
                    // none matches, nothing is added, but the count check below still runs.
                    Transfers t=realm.where(Transfers.class).equalTo("id_travel", travel_id).equalTo("container",buttonView.getText().toString()).findFirst();
                    if (t != null) {
                        tranfers_id.add(t.getId());
                    }
                    if(tranfers_id.size()==transfers.size()){
                        todos.setChecked(true);
                    }
                } else {
                    // the list holds transfer ids, not container names
                    Transfers t=realm.where(Transfers.class).equalTo("id_travel", travel_id).equalTo("container",buttonView.getText().toString()).findFirst();
                    if (t != null) {
                        tranfers_id.remove(t.getId());
                    }
                    if(todos.isChecked()){
                        todos.setChecked(false);
                    }
                }

            }
        };
        check1.setOnCheckedChangeListener(onCheckedChangeListener);
        check2.setOnCheckedChangeListener(onCheckedChangeListener);
        check3.setOnCheckedChangeListener(onCheckedChangeListener);
        check4.setOnCheckedChangeListener(onCheckedChangeListener);

        todos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each setChecked fires the shared change listener, which adds or removes the
                // matching id. A box already in the target state fires nothing, so no id is added
                // twice.
                if(todos.isChecked()){
                    check1.setChecked(true);
                    check2.setChecked(true);
                    check3.setChecked(true);
                    check4.setChecked(true);
                }else{
                    check1.setChecked(false);
                    check2.setChecked(false);
                    check3.setChecked(false);
                    check4.setChecked(false);
                }
            }
        });

        // Only boxes 2 to 4 have their visibility changed here; boxes beyond the transfer count
        // keep their layout visibility, and with no transfers or more than four no label is set.
        if(transfers.size()==4){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());
            check3.setText(transfers.get(2).getContainer());
            check4.setText(transfers.get(3).getContainer());

            check2.setVisibility(View.VISIBLE);
            check3.setVisibility(View.VISIBLE);
            check4.setVisibility(View.VISIBLE);
        }else if(transfers.size()==3){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());
            check3.setText(transfers.get(2).getContainer());

            check2.setVisibility(View.VISIBLE);
            check3.setVisibility(View.VISIBLE);
        }else if(transfers.size()==2){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());

            check2.setVisibility(View.VISIBLE);
        }else if(transfers.size()==1){
            ((CheckBox) vista.findViewById(R.id.check_cnt1)).setText(transfers.get(0).getContainer());
        }
        return vista;
    }

    /**
     * Picks one of three states. Null means nothing is registered yet. An incident is open when
     * started_at is non-empty and ended_at holds the text "null", and it counts as finished when
     * ended_at holds anything else. An empty started_at matches neither branch and leaves the
     * views as they were.
     */
    private void checkStatus(Incidents i) {
        if(i==null){
            btnEdit.setVisibility(View.INVISIBLE);
            btnEditFinal.setVisibility(View.INVISIBLE);
            commitInit.setText("Agrega tu comentario aqui.");
            commitFinal.setText("Inicia el incidente.");
            commitFinal.setEnabled(false);
        }else{
            // For an open incident the start side shows the stored data and is locked; the end
            // side takes input only outside the client flow.
            if(!i.getStarted_at().equals("") && i.getEnded_at().equals("null")){
                dateInit.setText(i.getStarted_at());
                geoInit.setText(i.getStarted_geolocation());
                btnEdit.setVisibility(View.VISIBLE);
                btnEditFinal.setVisibility(View.INVISIBLE);
                commitInit.setText(i.getStarted_msg());
                if(!fromClient){
                    commitFinal.setEnabled(true);
                    commitFinal.setText("Agrega tu comentario aqui.");
                }else{
                    commitFinal.setText("El incidente no ha finalizado");
                    commitFinal.setEnabled(false);
                    // In the client flow the end date and location shown by initComponets are
                    // blanked, because the incident has no end yet.
                    dateFinal.setText("");
                    geoFinal.setText("");
                }
                commitInit.setEnabled(false);
            }else if(!i.getStarted_at().equals("") && !i.getEnded_at().equals("null")){
                btnEdit.setVisibility(View.VISIBLE);
                btnEditFinal.setVisibility(View.VISIBLE);
                dateInit.setText(i.getStarted_at());
                dateFinal.setText(i.getEnded_at());
                geoInit.setText(i.getStarted_geolocation());
                geoFinal.setText(i.getEnded_geolocation());
                commitInit.setText(i.getStarted_msg());
                commitFinal.setText(i.getEnded_msg());
                commitInit.setEnabled(false);
                commitFinal.setEnabled(false);
                if(!fromClient){
                    btn_new_incident.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns false right after asking for fine location, because the answer comes later in
     * onRequestPermissionsResult. Otherwise it reads the last known GPS fix into lat and lon,
     * falling back to the network provider when GPS has none.
     */
    private boolean checkPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getApplicationContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                return false;
            }else location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }else location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (location==null){
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lon = location.getLongitude();
            lat = location.getLatitude();
        }else{
            lon = location.getLongitude();
            lat = location.getLatitude();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 300 matches the request made in checkPermission. When permission is granted the
        // screen restarts with only travel_id and tranfers_id, so the new instance loads the
        // newest incident for the travel; when it is refused the screen is left.
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, IncidentsReportActivity.class);
                intent.putExtra("travel_id",travel_id);
                intent.putExtra("tranfers_id",tranfers_id);
                startActivity(intent);
                finish();
            } else {
                onBackPressed();
            }
        }
    }
}
