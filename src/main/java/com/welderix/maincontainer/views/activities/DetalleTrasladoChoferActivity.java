/*
 * Shows the stops of one container trip to its driver and lets the driver start that trip.
 * onCreate reads the trip keys from the intent, plus the first stored user and the stored transfer
 * from Realm, and fills the header. servicePoins posts to "get_contenedor_viajes_conductor" and
 * parses the transfer and its points. saveData writes them in an async Realm transaction,
 * adjusting each point's status, and then showData reloads the points for id_trans into a new
 * adapter. The switch calls serviceStart, whose "start_trip" success moves the first point from 0
 * to 1 through setFirstPoint, and onResume refreshes everything through updateData.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.PointChoferAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetalleTrasladoChoferActivity extends AppCompatActivity {

    /**
     * Opened when the activity object is constructed, before onCreate runs; the main-thread
     * queries and the async transactions here all start from this instance.
     */
    private Realm realm = Realm.getDefaultInstance();

    private SwipeRefreshLayout swipe;
    /**
     * Replaced several times: the Realm results for id_trans in initComponets and showData, and a
     * plain list of freshly parsed points while a server response is being saved.
     */
    private List<Points> listPoints;
    private RecyclerView rv_points;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private TextView statusBox, txtDate, txt_capacidad_cnt, numContainer, chassis, txtDiaDemoras;
    private Switch aSwitch;
    private AlertDialog dialogLo;

    /**
     * id_travel, id_trans and container come from the intent extras "id_travel", "id_trans" and
     * "contenedor"; id_user is the id of the first stored Users row.
     */
    private String id_trans, id_user, id_travel, container;

    private ImageView back;
    /**
     * The Realm-managed transfer for id_trans, read once in initComponets; null when none is
     * stored.
     */
    private Transfers transfers;
    /**
     * Unmanaged copy built from the last server response; null until servicePoins has parsed one.
     */
    private Transfers transfer;
    private int UPDATE_LIST = 999;


    /**
     * Null until showData first runs; updateData reattaches whatever adapter it holds.
     */
    private PointChoferAdapter pointChoferAdapter;

    /** The points screen open now, which the screens it opens refresh after a save. */
    public static DetalleTrasladoChoferActivity current;

    /**
     * Status of the previous point seen by defineStatus; -1 means no point has been seen yet.
     */
    private int lastPoint = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_traslado_chofer);
        // Cleared in onDestroy only while it still points at this instance, so an older screen
        // being destroyed does not clear a newer one.
        current = this;
        initComponets();
    }

    private void initComponets() {
        dialogLo = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Actualizando...")
                .build();
        id_travel = getIntent().getStringExtra("id_travel");
        id_trans = getIntent().getStringExtra("id_trans");
        container = getIntent().getStringExtra("contenedor");
        // requireNonNull throws NullPointerException when no Users row is stored, so this screen
        // needs a stored user before it opens.
        id_user = Objects.requireNonNull(realm.where(Users.class).findFirst()).getId();
        transfers = realm.where(Transfers.class).equalTo("id", id_trans).findFirst();

        listPoints = new ArrayList<>();
        rv_points = findViewById(R.id.rv_trans_detail_c);

        // A Realm query result for this trip, shown by the first adapter until showData swaps in a
        // new one.
        listPoints = realm.where(Points.class).equalTo("id_trans", id_trans).findAll();

        txtDiaDemoras = findViewById(R.id.dias_demoras);

        back = findViewById(R.id.btn_back_detalle_traslado);
        back.setOnClickListener(v -> onBackPressed());

        /*
         * Info *
         */
        numContainer = findViewById(R.id.txt_numContainer_c);
        chassis = findViewById(R.id.txt_chassis_c);
        txt_capacidad_cnt = findViewById(R.id.txt_capacidad_cnt);
        // With no stored transfer the header views keep their layout text.
        if (transfers != null) {
            numContainer.setText(transfers.getContainer());
            chassis.setText(transfers.getChassis());
            final String dia_demoras = transfers.getDias_de_demora();
            // Only exactly "1" or "-1" take the singular label: "-1" gives "-1 Dia", "2" gives "2
            // Dias".
            if (dia_demoras.equals("1") || dia_demoras.equals("-1")) {
                txtDiaDemoras.setText(dia_demoras + " Dia");
            } else {
                txtDiaDemoras.setText(dia_demoras + " Dias");
            }
        }

        // Starts the first fetch from the server; on success the parsed data goes through saveData
        // and then showData.
        servicePoins();

        /*
         * Status *
         */
        statusBox = findViewById(R.id.txt_status_detail_c);

        /*
         * Date *
         */
        txtDate = findViewById(R.id.txt_date_detail_c);

        /*
         * Switch *
         */

        aSwitch = findViewById(R.id.switch_c);
        if (transfers != null) {
            txtDate.setText(transfers.getTime_left());
            txt_capacidad_cnt.setText(transfers.getCapacidad());
        }
        // One builder is shared by every refusal; each refusal sets the custom title and message
        // again and creates a new dialog from it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Once a trip may be started, switching on calls serviceStart only when the stored status
        // is not yet "On". Switching off is undone by setting the switch back on, which fires this
        // listener again with isChecked true.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A trip that has no stored transfer, or no carta porte and is not already "On",
                // cannot be started. The switch is forced back off and an explanation dialog is
                // shown instead.
                if (transfers == null || transfers.getCarta_porte().equals("null") && !transfers.getStatus().equals("On")) {
                    aSwitch.setChecked(false);
                    View customTitleView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    TextView titulo = customTitleView.findViewById(R.id.titulo);
                    titulo.setText("No puedes iniciar este viaje");
                    builder.setCustomTitle(customTitleView);
                    builder.setMessage("No se ha generado una carta porte o no tienes permisos para iniciarlo");
                    builder.create().show();
                } else if (isChecked && !transfers.getStatus().equals("On")) {
                    serviceStart(id_trans, id_user);
                } else if (!isChecked) {
                    aSwitch.setChecked(true);
                }
            }
        });

        // setChecked(true) fires the listener, which does nothing for an "On" trip, so the direct
        // serviceStart call here is what posts "start_trip" again each time the screen is created.
        if (transfers != null && transfers.getStatus().equals("On")) {
            aSwitch.setChecked(true);
            serviceStart(id_trans, id_user);
        }
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_points.setLayoutManager(linearLayout);
        // This first adapter is not kept in pointChoferAdapter.
        rv_points.setAdapter(new PointChoferAdapter(listPoints, DetalleTrasladoChoferActivity.this));
        swipe = findViewById(R.id.swipe_points);
        // Pull to refresh hides the indicator at once and refetches from the server; progress is
        // shown by dialogLo instead.
        swipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipe.setRefreshing(false);
                        servicePoins();
                    }
                }
        );

        // Not attached to the swipe layout; it is a local reload that redraws the list from Realm
        // without a network call, used here and by updateData.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(false);
                showData();
            }
        };

        // Draws the stored points right away, without waiting for the server.
        onRefreshListener.onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a newly opened screen reloads and fetches
        // again on top of the calls made in initComponets.
        updateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this)
            current = null;
    }

    public void updateData() {
        // Posted to the swipe view so the work runs on the main thread after work already queued
        // there, such as pending layout.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                int posRv = 0;
                // Pixel scroll offset saved before the adapter is swapped; for example an offset
                // of 300 is restored by placing position 0 at -300, which matches the old view
                // while item heights stay the same.
                posRv = rv_points.computeVerticalScrollOffset();
                // The indicator turned on here is turned off at once by the listener, which also
                // rebuilds pointChoferAdapter through showData before it is reattached below.
                swipe.setRefreshing(true);
                onRefreshListener.onRefresh();
                servicePoins();
                // pointChoferAdapter is the adapter showData set last.
                rv_points.setAdapter(pointChoferAdapter);
                ((LinearLayoutManager) rv_points.getLayoutManager()).scrollToPositionWithOffset(0, -1 * posRv);
            }
        });
    }

    /**
     * Posts the driver, travel and container ids; dialogLo is shown here and dismissed in both
     * callbacks.
     */
    private void servicePoins() {
        dialogLo.show();
        final Map<String, String> params = new HashMap<>();
        params.put("id_driver", id_user);
        params.put("id_viajes", id_travel);
        params.put("id_cnt", container);

        ApiConnection.getInstance()
                .volleyPostRequest(this, "get_contenedor_viajes_conductor", params, new ApiInterface() {
                    @Override
                    public void onSuccess(JSONObject objectResponse) {
                        dialogLo.dismiss();
                        try {
                            // A new unmanaged list replaces the Realm results, so until showData
                            // runs again listPoints holds the parsed points.
                            listPoints = new ArrayList<>();
                            // getString and getBoolean throw JSONException on a missing or wrong
                            // key, which jumps to the catch and skips saveData, so nothing is
                            // saved from a partial response.
                            transfer = new Transfers();
                            transfer.setId(objectResponse.getString("id"));
                            transfer.setChassis(objectResponse.getString("chasis"));
                            transfer.setContainer(objectResponse.getString("contenedor"));
                            transfer.setTime_left(objectResponse.getString("time_left"));
                            transfer.setStatus(objectResponse.getString("status"));
                            transfer.setEstatus(objectResponse.getString("estatus"));
                            transfer.setHasSello(objectResponse.getBoolean("hasSello"));
                            transfer.setPermisos_viaje_ida(objectResponse.getBoolean("permisos_viaje_ida"));
                            transfer.setPermisos_viaje_vuelta(objectResponse.getBoolean("permisos_viaje_vuelta"));
                            transfer.setTipo_reutilizar(objectResponse.getBoolean("tipo_reutilizar"));
                            transfer.setDias_de_demora(objectResponse.getString("dias_de_demora"));
                            transfer.setUltimo_dia_demoras(objectResponse.getString("ultimo_dia_demoras"));

                            // The order of "puntos" is the order saveData uses to find each
                            // point's predecessor.
                            JSONArray jsonArr = objectResponse.getJSONArray("puntos");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                Points points = new Points();
                                JSONObject jsonObject = jsonArr.getJSONObject(i);
                                // Builds the point id by string concatenation of the index and the
                                // transfer id. For example, index 2 and transfer "57" give "257".
                                // saveData takes the order from this list, not from these ids,
                                // which sort as strings ("10" before "2").
                                points.setId(i + transfer.getId());
                                points.setId_trans(transfer.getId());
                                points.setName(jsonObject.getString("nombre"));
                                points.setDir(jsonObject.getString("dir"));
                                points.setDiff_time(jsonObject.getString("diff_time"));
                                points.setCheckin(jsonObject.getString("checkin"));
                                points.setCheckout(jsonObject.getString("checkout"));
                                points.setDate(jsonObject.getString("date"));
                                // The status arrives as text; a non-numeric value throws
                                // NumberFormatException, which is caught below and stops the save.
                                points.setStatus(Integer.parseInt(jsonObject.getString("status")));
                                points.setType_confirm(jsonObject.getString("type_confirm"));
                                // "puntos_intermedios" is optional; without it the point keeps the
                                // model's default value.
                                if (jsonObject.has("puntos_intermedios")) {
                                    points.setPuntos_intermedios(jsonObject.getString("puntos_intermedios"));
                                }
                                listPoints.add(points);
                            }
                            // Reached only when every field of the response parsed.
                            saveData(listPoints, transfer);
                        } catch (Exception e) {
                            // The failure is only printed; the user sees no message.
                            dialogLo.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        dialogLo.dismiss();
                        // The message goes to standard output; the user only sees the generic
                        // toast.
                        System.out.println("Service Transers ERROR: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), "Error en el servicio", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /*
     * Realm Save Data *
     */
    private void saveData(List<Points> points, Transfers tran) {
        // Realm runs the lambda on a background thread with its own instance bgRealm, so objects
        // are queried again there; this::showData runs after the commit.
        realm.executeTransactionAsync(bgRealm -> {
            // Finds the transfer by primary key, or creates it with that key, and then overwrites
            // its fields from the response.
            Transfers transfers = bgRealm.where(Transfers.class).equalTo("id", tran.getId()).findFirst();
            if (transfers == null) {
                transfers = bgRealm.createObject(Transfers.class, tran.getId());
            }

            transfers.setChassis(tran.getChassis());
            transfers.setContainer(tran.getContainer());
            transfers.setTime_left(tran.getTime_left());
            transfers.setStatus(tran.getStatus());
            transfers.setEstatus(tran.getEstatus());
            transfers.setPermisos_viaje_vuelta(tran.getPermisos_viaje_vuelta());
            transfers.setPermisos_viaje_ida(tran.getPermisos_viaje_ida());
            transfers.setTipo_reutilizar(tran.getTipo_reutilizar());
            transfers.setUltimo_dia_demoras(tran.getUltimo_dia_demoras());
            transfers.setDias_de_demora(tran.getDias_de_demora());
            transfers.setHasSello(tran.getHasSello());

            for (int i = 0; i < points.size(); i++) {
                Points point = points.get(i);
                Points pointsRealm = bgRealm.where(Points.class).equalTo("id", point.getId()).findFirst();
                if (pointsRealm == null) {
                    pointsRealm = bgRealm.createObject(Points.class, point.getId());
                }

                // Uses the screen's id_trans, not the response id, so showData's query by id_trans
                // finds these points.
                pointsRealm.setId_trans(id_trans);
                pointsRealm.setName(point.getName());
                pointsRealm.setDir(point.getDir());
                pointsRealm.setDiff_time(point.getDiff_time());
                pointsRealm.setCheckin(point.getCheckin());
                pointsRealm.setCheckout(point.getCheckout());
                pointsRealm.setDate(point.getDate());
                pointsRealm.setType_confirm(point.getType_confirm());
                pointsRealm.setPuntos_intermedios(point.getPuntos_intermedios());


                // Server statuses are kept only while the transfer is "On"; otherwise every point
                // is stored as 0. Example for an "On" trip: server statuses 4, 2, 0 with checkins
                // set, set and empty give 4, then 2 (predecessor 4 but checked in, so kept), then
                // 0 (predecessor 2 is below 4).
                if (tran.getStatus().equals("On")) {
                    pointsRealm.setStatus(point.getStatus());
                    // The previous point of the response, in its order, is each point's
                    // predecessor. The predecessor is read after its own status was written
                    // earlier in this loop, so statuses cascade down the list in order.
                    int index = i - 1;
                    if (index >= 0) {
                        final Points pointsPrev = bgRealm.where(Points.class).equalTo("id", points.get(index).getId()).findFirst();
                        if (pointsPrev != null) {
                            // A finished predecessor (4) makes a point with no checkin the current
                            // one: server 4 then 0 with an empty checkin stores 4 then 1.
                            if (pointsPrev.getStatus() == 4 && point.getCheckin().equals("")) {
                                pointsRealm.setStatus(1);
                            } else if (pointsPrev.getStatus() < 4 || (pointsPrev.getStatus() == 5 && point.getCheckin().equals(""))) {
                                pointsRealm.setStatus(0);
                            }
                        }
                    } else {
                        // First point of the response. A server status of 5 with no checkin is
                        // turned into 1.
                        if (point.getStatus() == 5 && point.getCheckin().equals("")) {
                            pointsRealm.setStatus(1);
                        }
                    }

                } else {
                    pointsRealm.setStatus(0);
                }

            }


            // transfers is the background copy whose status was just written from the response; a
            // first point still at 0 is made current.
            if (transfers.getStatus().equals("On")) {
                final Points pointsRealm = bgRealm.where(Points.class).equalTo("id", points.get(0).getId()).findFirst();
                if (pointsRealm != null) {
                    if (pointsRealm.getStatus() == 0) {
                        pointsRealm.setStatus(1);
                    }
                }
            }
        }, this::showData);
    }


    /*
     * Show Data *
     */
    private void showData() {
        // Reads from Realm, so the list reflects any write that has just committed.
        listPoints = realm.where(Points.class)
                .equalTo("id_trans", id_trans)
                .findAll();

        int posRv = 0;
        posRv = rv_points.computeVerticalScrollOffset();
        // A new adapter is built each time and kept in pointChoferAdapter for updateData.
        rv_points.setAdapter(pointChoferAdapter = new PointChoferAdapter(listPoints, DetalleTrasladoChoferActivity.this));
        ((LinearLayoutManager) rv_points.getLayoutManager()).scrollToPositionWithOffset(0, -1 * posRv);

        // transfer is set only after a successful parse, so the date stays as initComponets set it
        // until then.
        if (transfer != null) {
            txtDate.setText(transfer.getTime_left());
            if (transfers != null && transfers.getStatus().equals("On")) {
                // setChecked(true) fires the switch listener, which does nothing for an "On" trip.
                aSwitch.setChecked(true);
            }
        }
    }

    /**
     * Derives a point's status from its checkin and checkout, carrying the previous point's status
     * in lastPoint, which starts at -1. An empty point becomes 1 when it is the first or follows a
     * 4, and 0 after any other positive status. A point with a checkin but no checkout becomes 3
     * when it has a confirmation type and 2 otherwise, and one with both becomes 4.
     */
    private void defineStatus(Points point) {
        if (point.getCheckin().equals("") && point.getCheckout().equals("")) {
            if (lastPoint > 0 && lastPoint != 4) {
                point.setStatus(0);
                lastPoint = 0;
                return;
            }
        }

        // When lastPoint is 0 neither empty-point block matches and the branches below need a
        // checkin, so an empty point after a 0 keeps its status and lastPoint stays 0.
        if (point.getCheckin().equals("") && point.getCheckout().equals("")) {
            if (lastPoint < 0 || lastPoint == 4) {
                point.setStatus(1);
                lastPoint = 1;
                return;
            }
        }

        // A checkout without a checkin matches no branch, leaving both the point's status and
        // lastPoint unchanged.
        if (!point.getCheckin().equals("") && point.getCheckout().equals("")
                && point.getType_confirm().equals("")) {
            point.setStatus(2);

            lastPoint = 2;
        } else if (!point.getCheckin().equals("") && point.getCheckout().equals("")
                && !point.getType_confirm().equals("")) {
            lastPoint = 3;

            point.setStatus(3);
        } else if (!point.getCheckin().equals("") && !point.getCheckout().equals("")) {
            point.setStatus(4);

            lastPoint = 4;
        }
    }

    /*
     * Metodo para iniciar el viaje (Service)*
     */
    private void serviceStart(String id_contenedor, String id_driver) {
        // Both callers pass id_trans as id_contenedor, so "id_cnt" here carries the transfer id,
        // while servicePoins sends the "contenedor" extra under the same key.
        dialogLo.show();
        final Map<String, String> params = new HashMap<>();
        params.put("id_cnt", id_contenedor);
        params.put("id_driver", id_driver);

        ApiConnection.getInstance().volleyPostRequest(this, "start_trip", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject objectResponse) {
                dialogLo.dismiss();
                try {
                    // Only "exito" equal to 1 counts as success; any other value or a missing key
                    // changes nothing and shows no message.
                    if (objectResponse.has("exito")) {
                        int rep = objectResponse.getInt("exito");
                        if (rep == 1) {
                            // Takes the first entry of whichever list is current; when it is
                            // empty, get(0) throws and the catch below only prints it.
                            String id_point = listPoints.get(0).getId();
                            Toast.makeText(getApplicationContext(), "Se ha iniciado el viaje correctamente", Toast.LENGTH_LONG).show();
                            setFirstPoint(id_point);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                }
            }

            @Override
            public void onError(Exception error) {
                dialogLo.dismiss();
                error.printStackTrace();
                System.out.println("Service Transers ERROR: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Error en el servicio", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setFirstPoint(String id) {
        // The update runs asynchronously and only moves a pending point (0) to 1, so a point already
        // checked in keeps its status. showData refreshes the list once the write has committed.
        realm.executeTransactionAsync(bgRealm -> {
            // An id that matches no stored point changes nothing, but showData still redraws.
            Points points = bgRealm.where(Points.class).equalTo("id", id).findFirst();
            if (points != null && points.getStatus() == 0) {
                points.setStatus(1);
            }
        }, this::showData);
    }


}
