/*
 * Shows one transfer stored in Realm, found by the "id_trans" intent extra, with its container,
 * capacity, time, status, delay days and a load percentage derived from its route points. onCreate
 * inflates the layout and calls initComponents, which looks up the transfer, its optional port
 * transfer and its points, binds views and click handlers, then calls setData to fill in the text,
 * progress, status colour and points list. The Realm instance is taken when the activity object is
 * built and serves every query. Taps open the port detail screen, or the ground detail popup after
 * a GPS password dialog.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.PointsAdapter;
import com.welderix.maincontainer.views.pops.PopUpDetalleTerrestre;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class DetalleTrasladoClienteActivity extends AppCompatActivity {

    /**
     * Looked up once in initComponents and read later by both click handlers when tapped, so all
     * of them work on the same record.
     */
    private Transfers transfer;
    /**
     * Null when no PortTranfer row carries this transfer's id, and in that case the port
     * operations button is hidden.
     */
    private PortTranfer portTranfer;
    private TextView txt_title,dias_demoras_cliente,txt_id, txt_ubi, txt_carga, txt_chassis, txt_status, txt_date;
    private ImageView operaciones_puerto, img_ubi_mixto, img_terrestre, img_mix, img_circle_status, imageView_ubi, back;
    private Integer counter = 1;
    private List<Points> pointsList;
    private ConstraintLayout layout_ubi;
    private RecyclerView rv_points;
    private ProgressBar progressBar;
    private Realm realm = Realm.getDefaultInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_traslado_cliente);
        initComponents();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void initComponents() {

        // The same id selects the transfer by "id" and selects the port transfer and the points by
        // "id_trans".
        String id = getIntent().getStringExtra("id_trans");
        this.transfer = realm.where(Transfers.class).equalTo("id", id).findFirst();

        // Port transfer for this transfer, if one exists
        this.portTranfer = realm.where(PortTranfer.class).equalTo("id_trans", id).findFirst();

        this.pointsList = new ArrayList<>();
        this.rv_points = findViewById(R.id.rv_points);

        // Points with this transfer's id; the RecyclerView adapter shows this list, not the one
        // queried again in setData.
        pointsList = realm.where(Points.class).equalTo("id_trans", id).findAll();

        txt_title = findViewById(R.id.txt_title);
        dias_demoras_cliente = findViewById(R.id.dias_demoras_cliente);
        txt_id = findViewById(R.id.txt_contenedor);
        txt_chassis = findViewById(R.id.txt_chassis);
        txt_status = findViewById(R.id.txt_estatus);
        txt_date = findViewById(R.id.txt_date);
        txt_ubi = findViewById(R.id.txt_ubi_terrestre);
        operaciones_puerto = findViewById(R.id.operaciones_puerto);
        img_ubi_mixto = findViewById(R.id.img_ubi_mixto);
        layout_ubi = findViewById(R.id.layout_ubi);
        img_terrestre = findViewById(R.id.img_terrestre);
        img_mix = findViewById(R.id.img_mixto);
        img_circle_status = findViewById(R.id.img_circle_status);
        back = findViewById(R.id.arrow_back_clientTransfer);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a port transfer the port operations entry is removed from the layout with GONE,
        // so its click handler can never fire.
        if (portTranfer == null){

            operaciones_puerto.setVisibility(View.GONE);

        }

        progressBar = findViewById(R.id.progressCliente);
        progressBar.setMax(100);
        txt_carga = findViewById(R.id.txt_carga);

        operaciones_puerto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetallePuerto receives the transfer id plus a flag saying it was opened from the
                // client screen.
                Intent intent = new Intent(DetalleTrasladoClienteActivity.this, DetallePuerto.class);
                intent.putExtra("fromCliente", true );
                intent.putExtra("id_tranfer", id);
                // Any exception from starting the activity is swallowed, so a failed launch leaves
                // the user on this screen with no message.
                try {
                    startActivity(intent);
                }catch (Exception ignore){}
            }
        });

        imageView_ubi = findViewById(R.id.imageView_ubi);

        imageView_ubi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only collects the GPS password; nothing is checked here, and the
                // typed text is forwarded exactly as entered.
                final AlertDialog.Builder builder = new AlertDialog.Builder(DetalleTrasladoClienteActivity.this, R.style.AlertDialogTheme);
                View dialog = getLayoutInflater().inflate(R.layout.custom_dialog_gpspass, null);
                final EditText input = dialog.findViewById(R.id.gps_pass);

                builder.setView(dialog);

                // Custom title layout for the dialog
                View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);

                TextView title = dialogLayout.findViewById(R.id.titulo);

                title.setText("Ingresar contraseña de GPS");

                builder.setCustomTitle(dialogLayout);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // PopUpDetalleTerrestre gets the travel id, the transfer id and the
                        // password; an empty field sends an empty string.
                        Intent intent = new Intent(getApplicationContext(), PopUpDetalleTerrestre.class);
                        intent.putExtra("id_travel", transfer != null ? transfer.getId_travel() : "");
                        intent.putExtra("id_cnt", id);
                        intent.putExtra("password", input.getText().toString());
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        // Historical records get the HISTORIAL title, and the location row becomes INVISIBLE, so
        // it keeps its space in the layout but hides the GPS entry.
        if(transfer != null && transfer.getRecord()){

            txt_title.setText("HISTORIAL");
            layout_ubi.setVisibility(View.INVISIBLE);

        }

        // The layout manager is set here, before setData attaches the adapter.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rv_points.setLayoutManager(linearLayoutManager);

        // Without a stored transfer the screen keeps its layout values and shows no points.
        if (transfer != null)
            setData(transfer);
    }

    private void setData(Transfers transfer) {

        // Queried again here only to compute the percentage; the rows match the pointsList query
        // in initComponents.
        List<Points> realmResults = realm.where(Points.class).equalTo("id_trans", transfer.getId()).findAll();

        txt_id.setText(transfer.getContainer());
        txt_chassis.setText(transfer.getCapacidad());
        txt_date.setText(transfer.getTime_left());
        // The stored status "Entrego" is shown as "Concluido"; any other status is displayed as it
        // is.
        txt_status.setText(transfer.getStatus().equals("Entrego") ? "Concluido" : transfer.getStatus());
        dias_demoras_cliente.setText(transfer.getDias_de_demora());

        int porsentaje = 0;

        if (!transfer.getRecord()) {

            if(realmResults != null) {

                // Each point status counts 25; reused transfers average over two, others over three
                if (transfer.getTipo_reutilizar()) {

                    for (Points point : realmResults) {
                        porsentaje += (point.getStatus() * 25);
                    }
                    // Integer division: two points with status 2 give 50 + 50 = 100, and 100 / 2 =
                    // 50%.
                    porsentaje = porsentaje / 2;
                    progressBar.setProgress(porsentaje);

                } else {

                    for (Points point : realmResults) {
                        porsentaje += (point.getStatus() * 25);
                    }
                    // Three points with statuses 1, 0 and 0 sum to 25, and 25 / 3 truncates to 8%.
                    porsentaje = porsentaje / 3;
                    progressBar.setProgress(porsentaje);

                }
            }

        } else {

            // Record transfers are labelled 100% and coloured green without reading their points;
            // in this branch the progress bar keeps its initial value.
            porsentaje = 100;

        }

        txt_carga.setText(porsentaje + "%");

        // The colour follows the percentage: 0 is red, 1 to 99 the primary colour, exactly 100
        // green. A larger sum matches no branch and keeps the layout's colours; for example, three
        // status-4 points on a reused transfer give 300 / 2 = 150.
        if (porsentaje == 0){

            img_circle_status.setColorFilter(getResources().getColor(R.color.colorRed));
            txt_status.setTextColor(getResources().getColor(R.color.colorRed));

        }else if (porsentaje > 0 && porsentaje < 100){
            img_circle_status.setColorFilter(getResources().getColor(R.color.colorPrimary));
            txt_status.setTextColor(getResources().getColor(R.color.colorPrimary));

        }else if(porsentaje == 100){
            img_circle_status.setColorFilter(getResources().getColor(R.color.colorGreen));
            txt_status.setTextColor(getResources().getColor(R.color.colorGreen));
        }

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rv_points.getContext(),
                DividerItemDecoration.VERTICAL);

        // The adapter is built from pointsList, the results queried in initComponents.
        PointsAdapter pointsAdapter = new PointsAdapter(pointsList, this);

        rv_points.setAdapter(pointsAdapter);
        rv_points.addItemDecoration(dividerItemDecoration);

    }

}
