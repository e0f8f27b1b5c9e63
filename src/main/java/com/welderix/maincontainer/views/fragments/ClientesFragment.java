/*
 * Fetches the driver's open trips from the server, stores them in Realm and lists them. onResume
 * builds the views and starts serviceViajes. A success parses trips, containers (Transfers), stops
 * (Points) and vouchers (Vale) into the field lists, and saveData writes them in one Realm
 * transaction before the list is redrawn. A failed request or a parse error instead redraws from
 * the trips already stored. The adapter, the swipe refresh and the empty-state view share the
 * listTravels field, and checkList decides which view shows.
 */
package com.welderix.maincontainer.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.Models.Vale;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.ViajesAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Realm instance for its whole life, taken when the fragment is built; every query and
 * transaction here goes through it.
 */
public class ClientesFragment extends Fragment {

    private Context context;
    private View vista;

    private RecyclerView rvClientes;
    private LinearLayout no_list;
    private AlertDialog dialogLo;
    private SwipeRefreshLayout SR_travels;

    private SharedPreferences sp;

    /**
     * Each request replaces listTravels with a new list, while listTransfers and listPoints are
     * cleared and reused.
     */
    private List<Travels> listTravels;
    private List<Transfers> listTransfers;
    private List<Points> listPoints;
    private List<Vale> listVale;

    // Realm DB
    private Realm realm = Realm.getDefaultInstance();
    /**
     * First stored user, if any; its id is the driver id sent to the server.
     */
    private Users user;
    private String id_user;
    private int lastPoint = -1;

    /**
     * The context is taken from the inflated view, so it exists only after this runs;
     * initComponets and the requests rely on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_clientes, container, false);
        context = view.getContext();

        return view;
    }

    /**
     * Keeps the view so onResume can rebuild the screen; onViewCreated runs before onResume, so
     * vista is set by then.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.vista = view;
    }

    /**
     * The fragment re-reads the user and calls the server on every resume, not just the first, so
     * returning to it refreshes the list.
     */
    @Override
    public void onResume() {

        super.onResume();

        initComponets(vista);
    }

    /**
     * Wires the screen, then starts the first request. It runs on each resume, so the dialog, the
     * layout manager and the refresh listener are built again each time.
     */
    private void initComponets(View view) {

        // Starts empty so that, with no stored user, the request still goes out, with an empty
        // id_driver.
        id_user = "";
        user = realm.where(Users.class).findFirst();
        if(user != null) {
            this.id_user = user.getId();
        }

        // Loading dialog shown by serviceViajes and dismissed in both callbacks.
        dialogLo = new SpotsDialog.Builder().setContext(getActivity()).setMessage("Actualizando...").build();

        sp = AppConfig.getInstance().getSettings(context);

        rvClientes = view.findViewById(R.id.rvClientes);
        no_list = view.findViewById(R.id.no_list);

        // Fresh lists per resume; onSuccess clears the two reused lists before filling them again.
        listTravels = new ArrayList<>();
        listTransfers = new ArrayList<>();
        listPoints = new ArrayList<>();

        LinearLayoutManager linear = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        rvClientes.setLayoutManager(linear);

        SR_travels = view.findViewById(R.id.SR_travels);
        // The listener captures the id as it is now, so every swipe refresh sends the same driver
        // id until the next resume rebuilds the listener.
        String finalId_user = id_user;
        SR_travels.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serviceViajes(finalId_user);
            }
        });

        // Id driver envia
        serviceViajes(id_user);
    }

    /**
     * Redraws from the database, not from the server reply: only stored trips with status false
     * are listed. Both error paths in serviceViajes use this to fall back on the last saved data.
     */
    public void showResults() {

        listTravels = realm.where(Travels.class).equalTo("status", false).findAll();

        // Pixel scroll offset before the adapter is replaced; setting a new adapter resets the
        // list to the top.
        int top = rvClientes.computeVerticalScrollOffset();
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvClientes.getLayoutManager();
        layoutManager.findFirstCompletelyVisibleItemPosition();
        SR_travels.setRefreshing(false);

        // A new adapter each time; it gets the fragment itself along with the list.
        rvClientes.setAdapter(new ViajesAdapter(listTravels, getActivity(), this));

        checkList();

        LinearLayoutManager ll = ((LinearLayoutManager)rvClientes.getLayoutManager());

        // Puts item 0 at minus the old offset to bring back the old scroll position, e.g. top =
        // 300 places item 0 300 px above the top edge.
        ll.scrollToPositionWithOffset(0, top*-1);
    }

    /**
     * Redraws from listTravels as it is in memory. After saveData that is the parsed trips in the
     * reversed order saveData leaves them in. When the reply lacks exito = 1, it is the empty list
     * made in onSuccess.
     */
    private void showResultsService() {

        int top = rvClientes.computeVerticalScrollOffset();
        SR_travels.setRefreshing(false);

        ViajesAdapter adapter = new ViajesAdapter(listTravels, getActivity(), this);
        adapter.notifyDataSetChanged();
        // Only the adapter passed here is attached to the list.
        rvClientes.setAdapter(new ViajesAdapter(listTravels, getActivity(), this));

        LinearLayoutManager ll = ((LinearLayoutManager)rvClientes.getLayoutManager());

        ll.scrollToPositionWithOffset(0, top*-1);

        checkList();
    }

    /**
     * A null or empty list hides the RecyclerView and shows the no_list view instead.
     */
    private void checkList() {
        if(listTravels != null && listTravels.size() > 0) {
            rvClientes.setVisibility(View.VISIBLE);
            no_list.setVisibility(View.GONE);
        } else {
            rvClientes.setVisibility(View.GONE);
            no_list.setVisibility(View.VISIBLE);
        }
    }

    // Services
    private void serviceViajes(String id_user) {

        // Shown before the request and dismissed first thing in onSuccess and in onError.
        dialogLo.show();

        String path = "get_viajes_conductor";

        Map<String, String> params = new HashMap<>();
        // Sent as a POST form field; an empty id is sent as is.
        params.put("id_driver", id_user);

        // Both callbacks touch the views and the fragment's lists, so they depend on the
        // fragment's views still being there when the reply arrives.
        ApiConnection.getInstance().volleyPostRequest(context, path, params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject result) {

                // Dismissed before parsing, so the dialog is closed even if parsing fails.
                dialogLo.dismiss();
                try {
                    System.out.println("El pepe: " + result);
                    // New lists for trips and vouchers, while transfers and points are cleared in
                    // place, so nothing from a previous reply is carried into this one.
                    listTravels = new ArrayList<>();
                    listVale = new ArrayList<>();
                    listTransfers.clear();
                    listPoints.clear();
                    // When "exito" is missing or not 1, nothing is saved and the empty list is
                    // shown.
                    if(result.has("exito") && result.getInt("exito") == 1) {

                        // getString, getJSONArray and getBoolean throw JSONException when a key is
                        // missing or has the wrong type. Any missing field in any trip aborts the
                        // whole reply, and the catch redraws the stored data.
                        JSONArray travels = result.getJSONArray("data");
                        for(int i = 0; i < travels.length(); i++) {

                            JSONObject objTravel = travels.getJSONObject(i);

                            Travels travel = new Travels();
                            Vale vale = new Vale();

                            travel.setStatus(false);
                            travel.setId(objTravel.getString("id"));
                            travel.setOperador_unidad(objTravel.getString("operador_unidad"));
                            travel.setUnidad(objTravel.getString("unidad"));
                            travel.setGps(objTravel.getString("gps"));
                            travel.setOperador(objTravel.getString("operador"));
                            travel.setDolly(objTravel.getString("dolly"));
                            travel.setSalida_ruta(objTravel.getString("salida_ruta"));
                            travel.setIncidente(objTravel.getString("incidentes"));
                            travel.setId_vale(objTravel.getString("id_vale"));

                            // Campos vale
                            travel.setKm_inicio(objTravel.getString("km_inicio"));
                            travel.setKm_fin(objTravel.getString("km_fin"));
                            travel.setCarga_diesel(objTravel.getString("carga_diesel"));
                            travel.setFolio_vale(objTravel.getString("folio_vale"));
                            travel.setGas(objTravel.getString("gas"));
                            travel.setCaja(objTravel.getString("caja"));
                            travel.setEstatus(objTravel.getString("estatus"));

                            vale.setFolio(objTravel.getString("folio_vale"));
                            vale.setCaja(objTravel.getString("caja"));
                            vale.setGas(objTravel.getString("gas"));
                            vale.setId_travel(objTravel.getString("id"));


                            // Each container of the trip becomes a Transfers row linked back to
                            // the trip by the trip's id.
                            JSONArray trans = objTravel.getJSONArray("contenedores");
                            for(int j = 0; j < trans.length(); j++) {

                                Transfers transfer = new Transfers();

                                JSONObject objTransfer = trans.getJSONObject(j);

                                transfer.setId(objTransfer.getString("id"));
                                transfer.setId_travel(objTravel.getString("id"));
                                transfer.setContainer(objTransfer.getString("contenedor"));
                                transfer.setInicio(objTransfer.getString("inicio"));
                                transfer.setFin(objTransfer.getString("fin"));
                                transfer.setBussiness_name(objTransfer.getString("business_name"));
                                // A transfer without "carta_porte" gets an empty one.
                                transfer.setCarta_porte(objTransfer.optString("carta_porte"));

                                // The container's detail object holds its flags and its stop list;
                                // it is required, like the other fields read with get.
                                JSONObject objTransDetail = objTransfer.getJSONObject("detail");
                                transfer.setTipo_reutilizar(objTransDetail.getBoolean("tipo_reutilizar"));
                                transfer.setPermisos_viaje_ida(objTransDetail.getBoolean("permisos_viaje_ida"));
                                transfer.setPermisos_viaje_vuelta(objTransDetail.getBoolean("permisos_viaje_vuelta"));
                                transfer.setChassis(objTransDetail.getString("chasis"));
                                transfer.setTime_left(objTransDetail.getString("time_left"));
                                transfer.setCapacidad(objTransDetail.getString("capacidad"));
                                transfer.setStatus(objTransDetail.getString("status"));
                                transfer.setEstatus(objTransDetail.getString("estatus"));
                                transfer.setHasSello(objTransDetail.getBoolean("hasSello"));
                                transfer.setDias_de_demora(objTransDetail.getString("dias_de_demora"));
                                transfer.setUltimo_dia_demoras(objTransDetail.getString("ultimo_dia_demoras"));
                                transfer.setSetpoint(objTransDetail.getString("setpoint"));

                                // Each stop becomes a Points row linked to its container.
                                JSONArray points = objTransDetail.getJSONArray("puntos");
                                for(int k = 0; k < points.length(); k++) {

                                    Points point = new Points();
                                    JSONObject objPoints = points.getJSONObject(k);
                                    // The id is the stop's index joined to the container id as
                                    // text, e.g. index 2 of container "15" gives "215". The stops
                                    // of one container share the suffix, so sorting by id in
                                    // saveData gives "015", "115", "215" for the first three.
                                    point.setId(k+objTransfer.getString("id"));
                                    point.setStatus(0);
                                    point.setId_trans(objTransfer.getString("id"));
                                    point.setName(objPoints.getString("nombre"));
                                    point.setDir(objPoints.getString("dir"));
                                    point.setDiff_time(objPoints.getString("diff_time"));
                                    point.setCheckin(objPoints.getString("checkin"));
                                    point.setCheckout(objPoints.getString("checkout"));
                                    point.setDate(objPoints.getString("date"));

                                    // Optional field: without it the point keeps whatever default
                                    // Points gives it.
                                    if(objPoints.has("puntos_intermedios")) {
                                        point.setPuntos_intermedios(objPoints.getString("puntos_intermedios"));
                                    }

                                    // Stop status is read from the server only while the
                                    // container's status is "On"; otherwise every stop of that
                                    // container is stored as 0.
                                    if(objTransDetail.getString("status").equals("On")) {
                                        // A status that is not a number is handled by the
                                        // catch below, as a parse error.
                                        point.setStatus(Integer.parseInt(objPoints.getString("status")));
                                    } else {
                                        point.setStatus(0);
                                    }
                                    point.setType_confirm(objPoints.getString("type_confirm"));

                                    listPoints.add(point);
                                }

                                listTransfers.add(transfer);
                            }

                            // Trip and voucher are added in the same step, so listVale is
                            // index-aligned with listTravels.
                            listTravels.add(travel);
                            listVale.add(vale);
                        }

                        // saveData ends by calling showResultsService, so the list is redrawn only
                        // after the transaction has run.
                        saveData(listTravels, listTransfers, listPoints, listVale);
                    } else {
                        // Reached when exito is absent or not 1, with listTravels still the empty
                        // list made above.
                        showResultsService();
                    }
                } catch (JSONException | NumberFormatException e) {

                    // Anything already parsed from this reply is dropped; the list comes from what
                    // Realm had before the call.
                    showResults();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {

                // Shows the stored trips so the screen still has data after a network or server
                // failure.
                showResults();

                dialogLo.dismiss();

                System.out.println("Service travels ERROR: " + error.getMessage());
                Toast.makeText(context, "Error en el servicio", Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Writes the reply into Realm in one transaction, then redraws. Trips are replaced outright,
     * while transfers, points and vouchers are inserted or updated by id. Rows of those three that
     * are absent from this reply stay stored.
     */
    private void saveData(List<Travels> listTravels, List<Transfers> listTranfers, List<Points> listPoints, List<Vale> listVale) {

        Realm.Transaction transaction = new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {

                Travels verifyT;
                Transfers verifyTr;
                Points verifyP;
                Vale verifyVale;

                // Borra todos los viajes guardados
                RealmResults<Travels> elements = realm.where(Travels.class).findAll();
                // Every stored trip is removed, so after the transaction the stored trips are
                // exactly this reply's trips.
                elements.deleteAllFromRealm();


                // Reverses the caller's list in place; saveData is given the listTravels field, so
                // the order later shown by showResultsService is reversed too.
                Collections.reverse(listTravels);

                for(int i = 0; i < listTravels.size(); i++) {

                    Travels travel = listTravels.get(i);

                    // With all trips deleted above, a row is found here only if the reply repeats
                    // an id; the later entry then overwrites the earlier one.
                    verifyT = realm.where(Travels.class).equalTo("id", travel.getId()).findFirst();
                    if(verifyT == null) {
                        verifyT = realm.createObject(Travels.class, travel.getId());
                    }

                    verifyT.setStatus(travel.getStatus());
                    verifyT.setOperador_unidad(travel.getOperador_unidad());
                    verifyT.setUnidad(travel.getUnidad());
                    verifyT.setGps(travel.getGps());
                    verifyT.setOperador(travel.getOperador());
                    verifyT.setDolly(travel.getDolly());
                    verifyT.setSalida_ruta(travel.getSalida_ruta());
                    verifyT.setIncidente(travel.getIncidente());
                    verifyT.setId_vale(travel.getId_vale());

                    // Campos vale
                    verifyT.setKm_inicio(travel.getKm_inicio());
                    verifyT.setKm_fin(travel.getKm_fin());
                    verifyT.setCarga_diesel(travel.getCarga_diesel());
                    verifyT.setFolio_vale(travel.getFolio_vale());
                    verifyT.setGas(travel.getGas());
                    verifyT.setCaja(travel.getCaja());
                    verifyT.setEstatus(travel.getEstatus());
                }

                // Transfers are upserted by id and every field is overwritten, so a container that
                // moves to another trip gets the new id_travel.
                for(int j = 0; j < listTranfers.size(); j++) {

                    Transfers transfer = listTranfers.get(j);
                    verifyTr = realm.where(Transfers.class).equalTo("id", transfer.getId()).findFirst();
                    if(verifyTr == null) {
                        verifyTr = realm.createObject(Transfers.class, transfer.getId());
                    }

                    verifyTr.setCarta_porte(transfer.getCarta_porte());
                    verifyTr.setTipo_reutilizar(transfer.getTipo_reutilizar());
                    verifyTr.setId_travel(transfer.getId_travel());
                    verifyTr.setContainer(transfer.getContainer());
                    verifyTr.setInicio(transfer.getInicio());
                    verifyTr.setFin(transfer.getFin());
                    verifyTr.setCapacidad(transfer.getCapacidad());
                    verifyTr.setBussiness_name(transfer.getBussiness_name());
                    verifyTr.setChassis(transfer.getChassis());
                    verifyTr.setTime_left(transfer.getTime_left());
                    verifyTr.setStatus(transfer.getStatus());
                    verifyTr.setEstatus(transfer.getEstatus());
                    verifyTr.setHasSello(transfer.getHasSello());
                    verifyTr.setPermisos_viaje_vuelta(transfer.getPermisos_viaje_vuelta());
                    verifyTr.setPermisos_viaje_ida(transfer.getPermisos_viaje_ida());
                    verifyTr.setUltimo_dia_demoras(transfer.getUltimo_dia_demoras());
                    verifyTr.setDias_de_demora(transfer.getDias_de_demora());
                    verifyTr.setSetpoint(transfer.getSetpoint());
                }

                // Points are processed in the order parsed, so within one container the previous
                // stop has been written before the next one is checked.
                for(int j = 0; j < listPoints.size(); j++) {

                    Points point = listPoints.get(j);

                    verifyP = realm.where(Points.class).equalTo("id", point.getId()).findFirst();
                    if(verifyP == null) {
                        verifyP = realm.createObject(Points.class, point.getId());
                    }

                    verifyP.setId_trans(point.getId_trans());
                    verifyP.setName(point.getName());
                    verifyP.setDir(point.getDir());
                    verifyP.setDiff_time(point.getDiff_time());
                    verifyP.setCheckin(point.getCheckin());
                    verifyP.setCheckout(point.getCheckout());
                    verifyP.setDate(point.getDate());
                    verifyP.setType_confirm(point.getType_confirm());
                    verifyP.setStatus(point.getStatus());
                    verifyP.setStatus(point.getStatus());
                    verifyP.setPuntos_intermedios(point.getPuntos_intermedios());

                    /** Se consultan los puntos del mismo traslado para definir el status de cada punto */
                    List<Points> pointsFilter = realm.where(Points.class).equalTo("id_trans", verifyP.getId_trans()).sort("id").findAll();
                    // Position of this stop among the stops of its container. The code subtracts
                    // one to get the previous stop; -1 means this is the first stop.
                    int indexPoint = pointsFilter.indexOf(verifyP);
                    indexPoint = indexPoint-1;
                    Points pointFound = null;
                    // Pondre para que no se salga el rango de la lista
                    if(indexPoint >= 0) {

                        // The previous stop's status, as already written in this transaction.
                        pointFound = pointsFilter.get(indexPoint);

                        if(pointFound != null) {
                            // A previous stop at status 4 and no check-in here sets this stop to
                            // 1, e.g. previous 4, checkin "" gives 1. By Java precedence the next
                            // test is (previous < 4) or (previous == 5 and no check-in). So a
                            // previous status of 0 to 3 sets this stop to 0 whatever its check-in,
                            // and other cases keep the server status.
                            if(pointFound.getStatus() == 4 && point.getCheckin().equals("")) {
                                verifyP.setStatus(1);
                            } else if(pointFound.getStatus() < 4 || pointFound.getStatus() == 5 && point.getCheckin().equals("")) {
                                verifyP.setStatus(0);
                            }
                        }
                    } else {
                        // Primer punto: status 5 sin checkin pasa a 1
                        if(point.getStatus() == 5 && point.getCheckin().equals("")) {
                            // Only a first stop at status 5 with an empty check-in changes; every
                            // other status of a first stop is kept as received.
                            verifyP.setStatus(1);
                        }
                    }
                }

                // Vouchers are keyed by folio, so two trips sharing a folio end with one Vale row
                // pointing at the trip processed last.
                for(int i = 0; i < listVale.size(); i++) {
                    Vale vale = listVale.get(i);

                    // The folio is both the primary key and the folio field.
                    verifyVale = realm.where(Vale.class).equalTo("id", vale.getFolio()).findFirst();
                    if(verifyVale == null) {
                        verifyVale = realm.createObject(Vale.class, vale.getFolio());
                    }

                    verifyVale.setId_travel(vale.getId_travel());

                    Log.d("idVale", vale.getFolio());

                    verifyVale.setGas(vale.getGas());
                    verifyVale.setCaja(vale.getCaja());
                    verifyVale.setFolio(vale.getFolio());
                }
            }
        };

        // Runs the transaction synchronously on this Realm; if it throws, none of its writes are
        // kept.
        realm.executeTransaction(transaction);
        Log.d("PoG", "PEPE SAD");
        // Redraws from the in-memory listTravels rather than querying Realm again.
        showResultsService();

    }

    /** Pone el status del punto en 1 si el punto anterior tiene status 4 */
    private void defineStatus(Points point) {

        // Sets a stop to 1 when the stop before it in its container has status 4, inside its own
        // transaction.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                Points pointFound = null;
                // Stops of the point's container in the order Realm returns them, with no sort.
                List<Points> pointsFilter = realm.where(Points.class).equalTo("id_trans", point.getId_trans()).findAll();
                // If the point is not in the results, indexOf gives -1, the index becomes -2 and
                // the status is left as it is. A point at index 0 also has no previous stop.
                int indexPoint = pointsFilter.indexOf(point);
                indexPoint = indexPoint-1;
                if(indexPoint >= 0) {
                    pointFound = pointsFilter.get(indexPoint);
                }

                if(pointFound != null) {
                    // Only status 4 on the previous stop triggers the change; a status of 1 is
                    // never lowered here.
                    if(pointFound.getStatus() == 4) {
                        point.setStatus(1);
                    }
                }
            }
        });
    }
}
