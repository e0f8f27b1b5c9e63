/*
 * Lists the driver's trip history. It posts the stored user's id to
 * "get_historico_viajes_conductor", builds a Travels and a Vale from each returned row and writes
 * both to Realm in one async transaction. Once that commits, it shows the parsed list through
 * ViajesAdapter. If the request fails or the JSON cannot be read, it shows the Travels already
 * stored in Realm with status true instead. checkList switches between the RecyclerView and the
 * no_list view, a SpotsDialog covers each request and a pull on SR_travels repeats it.
 */
package com.welderix.maincontainer.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensajesChoferFragment extends Fragment {
    private RecyclerView rvClientes;
    private Realm realm = Realm.getDefaultInstance();
    private LinearLayout no_list;
    private List<Transfers> listTransfers;
    private List<Points> listPoints;
    /**
     * Holds either the unmanaged list parsed from the last response or, after showResults, a Realm
     * query result; either one is passed to ViajesAdapter.
     */
    private List<Travels> listTravels;
        private List<Vale> listVale;
    private SharedPreferences sp;
    private SwipeRefreshLayout SR_travels;
    private int lastPoint = -1;
    /**
     * Taken from the inflated view in onCreateView and used for the preferences, the request and
     * the toasts.
     */
    private Context context;
    private AlertDialog dialogLo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clientes, container, false);
        context = view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponets(view);
    }

    private void initComponets(View view) {
        // Built once here, shown at the start of every serviceViajes call and dismissed by both
        // callbacks.
        dialogLo = new SpotsDialog.Builder().setContext(getActivity()).setMessage("Actualizando...").build();
        sp = AppConfig.getInstance().getSettings(context);
        rvClientes = view.findViewById(R.id.rvClientes);
        no_list = view.findViewById(R.id.no_list);
        listTravels = new ArrayList<>();
        listTransfers = new ArrayList<>();
        listPoints = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rvClientes.setLayoutManager(llm);
        SR_travels = view.findViewById(R.id.SR_travels);
        Users user = realm.where(Users.class).findFirst();
        // With no stored Users row, id_driver is sent empty; the refresh listener captures this
        // value, so every pull reuses the id read here.
        String id_user = (user != null) ? user.getId() : "";
        SR_travels.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serviceViajes(id_user);
            }
        });

        serviceViajes(id_user);
    }

    /**
     * Fallback path: reads every stored Travels with status true, stops the spinner and rebinds
     * the adapter to that result.
     */
    private void showResults() {
        listTravels = realm.where(Travels.class).equalTo("status", true).findAll();
        SR_travels.setRefreshing(false);
        rvClientes.setAdapter(new ViajesAdapter(listTravels, getActivity(), true));
        checkList();
    }

    /**
     * Shows listTravels as it is in memory; it runs from saveData's success callback, or directly
     * when exito is not 1, when the list is the fresh empty one.
     */
    private void showResultsService() {
        SR_travels.setRefreshing(false);
        rvClientes.setAdapter(new ViajesAdapter(listTravels, getActivity(), true));
        checkList();
    }

    private void checkList() {
        if (listTravels != null && listTravels.size() > 0) {
            rvClientes.setVisibility(View.VISIBLE);
            no_list.setVisibility(View.GONE);
        } else {
            rvClientes.setVisibility(View.GONE);
            no_list.setVisibility(View.VISIBLE);
        }
    }

    private void serviceViajes(final String id_user) {
        dialogLo.show();
        Map<String, String> params = new HashMap<>();
        params.put("id_driver", id_user);
        ApiConnection.getInstance().volleyPostRequest(context, "get_historico_viajes_conductor", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject object) {
                dialogLo.dismiss();
                try {
                    System.out.println("Json: " + object);
                    // Replaced on every response, so a response without exito == 1 shows an empty
                    // list.
                    listTravels = new ArrayList<>();
                    listVale = new ArrayList<>();
                    // A missing exito and an exito other than 1 take the same path.
                    if (object.has("exito") && object.getInt("exito") == 1) {
                        JSONArray jsonTravels = object.getJSONArray("data");
                        for (int j = 0; j < jsonTravels.length(); j++) {
                            JSONObject rowT = jsonTravels.getJSONObject(j);

                            Travels travel = new Travels();
                            Vale vale = new Vale();
                            // Every parsed trip gets status true, which is what showResults
                            // filters on, so trips saved here also appear in the fallback later.
                            travel.setStatus(true);
                            travel.setId(rowT.getString("id"));
                            travel.setOperador_unidad(rowT.getString("operador_unidad"));
                            travel.setUnidad(rowT.getString("unidad"));
                            travel.setGps(rowT.getString("gps"));
                            travel.setOperador(rowT.getString("operador"));
                            travel.setDolly(rowT.getString("dolly"));
                            travel.setSalida_ruta(rowT.getString("salida_ruta"));
                            travel.setIncidente(rowT.getString("incidentes"));
                            travel.setId_vale(rowT.getString("id_vale"));
                            travel.setKm_inicio(rowT.getString("km_inicio"));
                            travel.setKm_fin(rowT.getString("km_fin"));
                            travel.setComision_fecha_pagar(rowT.getString("comision_fecha_pagar"));
                            travel.setComision_monto(rowT.getString("comision_monto"));
                            travel.setMonto_liquidacion(rowT.getString("liquidacion_monto"));
                            travel.setEvidencia_monto(rowT.getString("evidencia_monto"));
                            travel.setCarga_diesel(rowT.getString("carga_diesel"));
                            travel.setFolio_vale(rowT.getString("folio_vale"));
                            travel.setGas(rowT.getString("gas"));
                            travel.setCaja(rowT.getString("caja"));
                            travel.setEstatus(rowT.getString("estatus"));
                            vale.setFolio(rowT.getString("folio_vale"));
                            vale.setCaja(rowT.getString("caja"));
                            vale.setGas(rowT.getString("gas"));
                            // The Vale is tied to its trip by the trip id, and its folio is the
                            // key saveData stores it under.
                            vale.setId_travel(rowT.getString("id"));
                            listTravels.add(travel);
                            listVale.add(vale);
                        }
                        // The list is shown only after the Realm write commits, through the
                        // success callback in saveData.
                        saveData(listTravels, listVale);
                    } else {
                        showResultsService();
                    }
                } catch (JSONException e) {
                    // A row with a missing or mistyped key lands here, and the stored trips are
                    // shown instead of the partly built list.
                    showResults();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                showResults();
                dialogLo.dismiss();
                System.out.println("Service travels ERROR: " + ex.getMessage());
                Toast.makeText(context, "Error en el servicio", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveData(final List<Travels> listTravels, final List<Vale> listVale) {
        realm.executeTransactionAsync(realm -> {
            // This reverses the same list object that showResultsService later hands to the
            // adapter, so trips appear in reverse response order; for example, rows A, B, C are
            // shown as C, B, A.
            Collections.reverse(listTravels);
            for (int i = 0; i < listTravels.size(); i++) {
                Travels travel = listTravels.get(i);
                //Creamos un objeto en Realm
                Travels travelRow = realm.where(Travels.class).equalTo("id", travel.getId()).findFirst();
                if (travelRow == null) {
                    travelRow = realm.createObject(Travels.class, travel.getId());
                }

                //Settings all values
                travelRow.setStatus(travel.getStatus());
                travelRow.setOperador_unidad(travel.getOperador_unidad());
                travelRow.setUnidad(travel.getUnidad());
                travelRow.setGps(travel.getGps());
                travelRow.setOperador(travel.getOperador());
                travelRow.setDolly(travel.getDolly());
                travelRow.setSalida_ruta(travel.getSalida_ruta());
                travelRow.setIncidente(travel.getIncidente());
                travelRow.setComision_fecha_pagar(travel.getComision_fecha_pagar());
                travelRow.setComision_monto(travel.getComision_monto());
                travelRow.setId_vale(travel.getId_vale());
                travelRow.setKm_inicio(travel.getKm_inicio());
                travelRow.setKm_fin(travel.getKm_fin());
                travelRow.setCarga_diesel(travel.getCarga_diesel());
                travelRow.setFolio_vale(travel.getFolio_vale());
                travelRow.setGas(travel.getGas());
                travelRow.setCaja(travel.getCaja());
                travelRow.setEstatus(travel.getEstatus());
                travelRow.setEvidencia_monto(travel.getEvidencia_monto());
                travelRow.setMonto_liquidacion(travel.getMonto_liquidacion());
            }


            for (int i = 0; i < listVale.size(); i++) {
                Vale val = listVale.get(i);
                //Creamos un objeto en Realm
                Vale vale = realm.where(Vale.class).equalTo("id", val.getFolio()).findFirst();
                if (vale == null) {
                    vale = realm.createObject(Vale.class, val.getFolio());
                }

                //Settings all values
                vale.setId_travel(val.getId_travel());
                vale.setGas(val.getGas());
                vale.setCaja(val.getCaja());
                vale.setFolio(val.getFolio());
            }
        }, () -> showResultsService());
    }

    /**
     * A synchronous transaction that sets a point's status to 1 when the point just before it,
     * among those with the same id_trans, has status 4; for example, at position 2 it checks index
     * 1, while the first point, or one that indexOf does not find (-1), is left unchanged.
     */
    private void defineStatus(Points point) {
        realm.executeTransaction(realm -> {
            List<Points> list = realm.where(Points.class).equalTo("id_trans", point.getId_trans()).findAll();
            int position = list.indexOf(point);
            Points previousPoint = null;

            int backPoint = position - 1;
            if (backPoint >= 0) {
                previousPoint = list.get(backPoint);
            }

            if (previousPoint != null) {
                if (previousPoint.getStatus() == 4) {
                    point.setStatus(1);
                }
            }
        });
    }
}
