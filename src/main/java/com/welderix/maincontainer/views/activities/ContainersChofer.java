/*
 * Shows the containers assigned to the logged-in driver for one trip, refreshing from the server
 * on every resume and on swipe. serviceTransfers posts the driver and trip ids, then parses each
 * container and its route points from the reply. saveData writes them to Realm in a background
 * transaction. After the commit, showData re-reads the trip's containers from Realm and binds them
 * to the list, and checkList swaps in the empty-state layout when there are none. While saveData
 * walks the points, the lastPoint field carries the previous point's status so that defineStatus
 * can grade each one.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.TransferChoferAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainersChofer extends AppCompatActivity{
    private RecyclerView rv_containers;
    private LinearLayout ly_without_con,incidencia_button;
    private List<Transfers> listTrans;
    private List<Points> listPoints;
    private ImageView btn_back;
    String id_user;
    private AlertDialog dialogLo;
    private SwipeRefreshLayout SR_containers;
    /**
     * UI-thread Realm opened when the activity is constructed; it relies on the default
     * configuration set at application start.
     */
    private Realm realm = Realm.getDefaultInstance();
    private String id_travel = "";
    /**
     * Status given to the previous point of the same container; -1 means no point of that
     * container has been graded yet.
     */
    private int lastPoint = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume covers both the first display and returning from another screen.
        serviceTransfers(id_user, id_travel);
    }

    private void initComponents() {
        // Uses the id of the first stored user; requireNonNull throws if no user is stored.
        id_user = Objects.requireNonNull(realm.where(Users.class).findFirst()).getId();
        if (getIntent().getExtras() != null) {
            // Without extras, id_travel stays empty, and that empty string is both sent to the
            // server and used as the Realm filter.
            id_travel = getIntent().getExtras().getString("id_travel");
        }
        incidencia_button = findViewById(R.id.incidencia_button);

        dialogLo = new SpotsDialog.Builder().setContext(this).setMessage("Actualizando...").build();

        btn_back = findViewById(R.id.back_containers);

        SR_containers = findViewById(R.id.SR_containers_c);
        SR_containers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serviceTransfers(id_user, id_travel);
            }
        });

        rv_containers = findViewById(R.id.rv_containers);
        ly_without_con = findViewById(R.id.ly_without_containers);

        listTrans = new ArrayList<Transfers>();
        listPoints = new ArrayList<Points>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,  RecyclerView.VERTICAL,false);
        rv_containers.setLayoutManager(linearLayoutManager);

        getLayoutInflater();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        }

        private void showData () {
            SR_containers.setRefreshing(false);
            // Replaces the in-memory list with a Realm query for this trip, so the adapter shows
            // what saveData committed rather than the parsed objects.
            listTrans = realm.where(Transfers.class).equalTo("id_travel", id_travel).findAll();
            rv_containers.setAdapter(new TransferChoferAdapter(listTrans, this, id_travel));
            checkList();
        }

        private void checkList () {
            if (listTrans != null && listTrans.size() > 0) {
                rv_containers.setVisibility(View.VISIBLE);
                ly_without_con.setVisibility(View.GONE);
            } else {
                rv_containers.setVisibility(View.GONE);
                ly_without_con.setVisibility(View.VISIBLE);
            }
        }

        private void serviceTransfers (String id_user, String id_travel){
            // Both callbacks dismiss this dialog.
            dialogLo.show();

            Map<String, String> parametros = new HashMap<>();
            parametros.put("id_driver", id_user);
            parametros.put("id_viajes", id_travel);

            ApiConnection.getInstance().volleyPostRequest(this, "get_contenedores_viajes_conductor", parametros, new ApiInterface() {
                @Override
                public void onSuccess(JSONObject respuesta) {
                    dialogLo.dismiss();
                    try {
                        // Both lists are rebuilt on each reply, so a refresh does not append to
                        // the previous result.
                        listPoints.clear();
                        listTrans = new ArrayList<>();
                        //Obtener la lista de transfers
                        JSONArray jsonArrayTrans = respuesta.getJSONArray("contenedores");

                        for (int i = 0; i < jsonArrayTrans.length(); i++) {
                            JSONObject jsonObjectTrans = jsonArrayTrans.getJSONObject(i);

                            //Creación del objeto transfer
                            Transfers transfers = new Transfers();
                            transfers.setId(jsonObjectTrans.getString("id"));
                            transfers.setId_travel(id_travel);
                            transfers.setContainer(jsonObjectTrans.getString("contenedor"));
                            transfers.setInicio(jsonObjectTrans.getString("inicio"));
                            transfers.setFin(jsonObjectTrans.getString("fin"));
                            transfers.setBussiness_name(jsonObjectTrans.getString("business_name"));
                            transfers.setCarta_porte(jsonObjectTrans.getString("carta_porte") == null ? "" : jsonObjectTrans.getString("carta_porte"));

                            //Información a detalle de los transfers
                            JSONObject jsonObjectDetail = jsonObjectTrans.getJSONObject("detail");
                            transfers.setChassis(jsonObjectDetail.getString("chasis"));
                            transfers.setCapacidad(jsonObjectDetail.getString("capacidad"));
                            transfers.setTime_left(jsonObjectDetail.getString("time_left"));
                            transfers.setStatus(jsonObjectDetail.getString("status"));
                            transfers.setEstatus(jsonObjectDetail.getString("estatus"));
                            // getBoolean and getString throw when a key is missing or has the
                            // wrong type. That aborts the whole parse into the catch below, and
                            // nothing is saved.
                            transfers.setHasSello(jsonObjectDetail.getBoolean("hasSello"));
                            transfers.setPermisos_viaje_ida(jsonObjectDetail.getBoolean("permisos_viaje_ida"));
                            transfers.setPermisos_viaje_vuelta(jsonObjectDetail.getBoolean("permisos_viaje_vuelta"));
                            transfers.setTipo_reutilizar(jsonObjectDetail.getBoolean("tipo_reutilizar"));
                            transfers.setDias_de_demora(jsonObjectDetail.getString("dias_de_demora"));
                            transfers.setUltimo_dia_demoras(jsonObjectDetail.getString("ultimo_dia_demoras"));
                            transfers.setSetpoint(jsonObjectDetail.getString("setpoint"));

                            //Obtener la lista de puntos de cada Transfer
                            JSONArray jsonArrayPoints = jsonObjectDetail.getJSONArray("puntos");

                            //Listado de puntos
                            for (int j = 0; j < jsonArrayPoints.length(); j++) {
                                Points mPoint = new Points();
                                JSONObject jsonObjectPoint = jsonArrayPoints.getJSONObject(j);
                                // The point id is its index within the container followed by the
                                // container id; for example, index 2 of container "57" gives
                                // "257". saveData uses this id as the Realm key.
                                mPoint.setId(j + "" + jsonObjectTrans.getString("id"));
                                mPoint.setId_trans(jsonObjectTrans.getString("id"));
                                mPoint.setName(jsonObjectPoint.getString("nombre"));
                                mPoint.setDir(jsonObjectPoint.getString("dir"));
                                mPoint.setDiff_time(jsonObjectPoint.getString("diff_time"));
                                mPoint.setCheckin(jsonObjectPoint.getString("checkin"));
                                mPoint.setCheckout(jsonObjectPoint.getString("checkout"));
                                mPoint.setDate(jsonObjectPoint.getString("date"));
                                mPoint.setType_confirm(jsonObjectPoint.getString("type_confirm"));
                                // Points of all containers go into one flat list in container
                                // order, which lets saveData find where one container's points
                                // end.
                                listPoints.add(mPoint);
                            }
                            //Referencia para guardar registros en realm
                            listTrans.add(transfers);
                        }
                        saveData(listTrans, listPoints);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception error) {
                    dialogLo.dismiss();
                    // Only a toast is shown; the list is not redrawn on failure.
                    System.out.println("Service Transers ERROR: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "Error en el servicio", Toast.LENGTH_LONG).show();
                }
            });
        }

        private void saveData (List <Transfers> listTrans, List <Points> listPoints){
            // Runs on a Realm background thread, and the lambda's realm parameter is that thread's
            // instance, shadowing the field. showData runs on the UI thread after the commit.
            realm.executeTransactionAsync(realm -> {
                // All containers of this trip are deleted first, so ones the server no longer
                // returns disappear. The trip id comes from the first element because every parsed
                // transfer carries the same id_travel.
                if (listTrans.size() > 0) {
                    Transfers trans = realm.where(Transfers.class).equalTo("id_travel", listTrans.get(0).getId_travel()).findFirst();
                    if (trans != null) {
                        RealmResults<Transfers> transfersResults = realm.where(Transfers.class).equalTo("id_travel", trans.getId_travel()).findAll();
                        transfersResults.deleteAllFromRealm();
                    }
                }

                for (int i = 0; i < listTrans.size(); i++) {
                    Transfers transfer = listTrans.get(i);

                    // Looks up by primary key and creates with that key if absent; after the
                    // delete above, this usually creates.
                    Transfers currentTrasf = realm.where(Transfers.class).equalTo("id", transfer.getId()).findFirst();

                    if (currentTrasf == null) {
                        currentTrasf = realm.createObject(Transfers.class, transfer.getId());
                    }
                    currentTrasf.setId_travel(transfer.getId_travel());
                    currentTrasf.setContainer(transfer.getContainer());
                    currentTrasf.setInicio(transfer.getInicio());
                    currentTrasf.setFin(transfer.getFin());
                    currentTrasf.setCarta_porte(transfer.getCarta_porte());
                    currentTrasf.setBussiness_name(transfer.getBussiness_name());
                    currentTrasf.setChassis(transfer.getChassis());
                    currentTrasf.setTime_left(transfer.getTime_left());
                    currentTrasf.setStatus(transfer.getStatus());
                    currentTrasf.setCapacidad(transfer.getCapacidad());
                    currentTrasf.setHasSello(transfer.getHasSello());
                    currentTrasf.setEstatus(transfer.getEstatus());
                    currentTrasf.setPermisos_viaje_vuelta(transfer.getPermisos_viaje_vuelta());
                    currentTrasf.setPermisos_viaje_ida(transfer.getPermisos_viaje_ida());
                    currentTrasf.setTipo_reutilizar(transfer.getTipo_reutilizar());
                    currentTrasf.setUltimo_dia_demoras(transfer.getUltimo_dia_demoras());
                    currentTrasf.setDias_de_demora(transfer.getDias_de_demora());
                    currentTrasf.setSetpoint(transfer.getSetpoint());
                }

                for (int i = 0; i < listPoints.size(); i++) {
                    Points mPoint = listPoints.get(i);
                    // Points are upserted by id and not deleted here, so points from an earlier
                    // reply that are absent from this one stay stored.
                    Points currentPoint = realm.where(Points.class).equalTo("id", mPoint.getId()).findFirst();
                    if (currentPoint == null) {
                        currentPoint = realm.createObject(Points.class, mPoint.getId());
                    }
                    currentPoint.setId_trans(mPoint.getId_trans());
                    currentPoint.setName(mPoint.getName());
                    currentPoint.setDir(mPoint.getDir());
                    currentPoint.setDiff_time(mPoint.getDiff_time());
                    currentPoint.setCheckin(mPoint.getCheckin());
                    currentPoint.setCheckout(mPoint.getCheckout());
                    currentPoint.setDate(mPoint.getDate());
                    currentPoint.setType_confirm(mPoint.getType_confirm());
                    // Resets the chain at the first point of each container, so grading never
                    // carries over from the previous container.
                    if (i == 0 || !mPoint.getId_trans().equals(listPoints.get(i - 1).getId_trans()))
                        lastPoint = -1;
                    defineStatus(currentPoint);
                }
            }, () -> showData());
        }

        /**
         * Grades one point from its check-in, checkout and confirmation fields plus lastPoint,
         * then updates lastPoint for the next point. A point with both fields empty that follows a
         * pending one (lastPoint 0) matches no rule, so its status is left as it is.
         */
        private void defineStatus (Points currentPoint){
            // An empty point after an open one (1, 2 or 3) becomes pending (0). For example, a
            // completed point followed by two empty points grades as 4, 1, 0.
            if (currentPoint.getCheckin().equals("") && currentPoint.getCheckout().equals("") && (lastPoint > 0 && lastPoint != 4)) {
                currentPoint.setStatus(0);
                lastPoint = 0;
            }

            // An empty point at the start of a container, or right after a completed one (4),
            // becomes the next stop (1). This rule must follow the one above: the 0 set there
            // fails this test, but in the reverse order a fresh 1 would fall into the first rule
            // and become 0.
            if ((currentPoint.getCheckin().equals("") && currentPoint.getCheckout().equals("")) && (lastPoint < 0 || lastPoint == 4)) {
                currentPoint.setStatus(1);
                lastPoint = 1;
            }

            // Checked in without a checkout gives 2 when there is no confirmation type and 3 when
            // there is one; checked in and out gives 4.
            if (!currentPoint.getCheckin().equals("") && currentPoint.getCheckout().equals("") && currentPoint.getType_confirm().equals("")) {
                currentPoint.setStatus(2);
                lastPoint = 2;
            } else if (!currentPoint.getCheckin().equals("") && currentPoint.getCheckout().equals("") && !currentPoint.getType_confirm().equals("")) {
                lastPoint = 3;
                currentPoint.setStatus(3);
            } else if (!currentPoint.getCheckin().equals("") && !currentPoint.getCheckout().equals("")) {
                currentPoint.setStatus(4);
                lastPoint = 4;
            }
        }
    }
