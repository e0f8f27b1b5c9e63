/*
 * Shows the signed-in user's transfer history. On view creation it reads the user id from Realm,
 * posts it to the "traslados_his" endpoint and turns each returned row into an unmanaged Transfers
 * plus a list of Points. Each point list is written to Realm in its own async transaction, and the
 * transfers are written in one more. The parsed in-memory list feeds a new TransfersAdapter.
 * checkList then switches between two SwipeRefreshLayouts, one wrapping the RecyclerView and one
 * wrapping the empty-state view, and a pull on either reloads the history.
 */
package com.welderix.maincontainer.views.fragments;

import android.content.Intent;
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
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.TransfersAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;
import com.welderix.maincontainer.views.activities.LoginActivity;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorialFragment extends Fragment {
    private RecyclerView rv_historial;
    private LinearLayout ly_without_trans;
    /**
     * swipeRefreshLayout wraps the list and swipeRefreshLayoutHis wraps the empty-state view;
     * checkList keeps only one visible at a time, and since a pull on either may start a request,
     * the callbacks stop the spinner on both.
     */
    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayoutHis;
    private SharedPreferences sp;
    /**
     * Stays empty when no session is found, and is then still sent as the "id" parameter.
     */
    private String id_user = "";
    /**
     * The Realm instance is opened when the fragment is constructed, on the thread that builds it;
     * it is used from that thread, and the async transactions get their own instance. It is closed
     * in onDestroy.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Unmanaged list of the last parsed transfers; checkList reads its size to pick which layout
     * shows, and the same list goes to the adapter and to saveRecord.
     */
    private RealmList<Transfers> listTransfers;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historial, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponents must run first: it finds the views and sets id_user, which
        // serviceHistorial reads when it builds its parameters.
        initComponents(view);
        serviceHistorial();
    }

    private void initComponents(View view) {
        sp = AppConfig.getInstance().getSettings(getContext());

        //Validar si ya hay sesion
        if (sp.getBoolean("inLogin", false) && realm.where(Users.class).findFirst() != null) {
            Users user = realm.where(Users.class).findFirst();
            id_user = user.getId();
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("inLogin", false);
            editor.apply();
        }

        swipeRefreshLayout = view.findViewById(R.id.SR_historial);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serviceHistorial();
            }
        });

        swipeRefreshLayoutHis = view.findViewById(R.id.without_his);
        swipeRefreshLayoutHis.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serviceHistorial();
            }
        });

        // Starts empty, so the checkList call below shows the empty-state layout until a response
        // with rows arrives.
        listTransfers = new RealmList<>();
        ly_without_trans = view.findViewById(R.id.ly_without_historial);
        rv_historial = view.findViewById(R.id.rvHistorial);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv_historial.setLayoutManager(llm);
        checkList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs in onDestroy rather than onDestroyView, so the instance outlives the view when the
        // view is recreated.
        realm.close();
    }

    /**
     * Posts {"id": id_user} to "traslados_his" through ApiConnection and handles the reply in the
     * ApiInterface callbacks; it runs once from onViewCreated and again from either
     * pull-to-refresh listener.
     */
    private void serviceHistorial() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id_user);
        ApiConnection.getInstance().volleyPostRequest(getContext(), "traslados_his", params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject object) {
                // A reply without "exito" only stops both spinners; the list and the visible
                // layout stay as they were.
                if (object.has("exito")) {

                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayoutHis.setRefreshing(false);
                    // A new list for each response: one that fails partway leaves the shown list
                    // and its adapter as they were.
                    listTransfers = new RealmList<>();

                    try {
                        // Only exito == 1 parses data; any other value leaves listTransfers as the
                        // fresh empty list, so checkList shows the empty-state layout while the
                        // adapter keeps its previous list.
                        if (object.getInt("exito") == 1) {
                            JSONArray transfers = object.getJSONArray("data");

                            // getString and getJSONArray throw on a missing key, so such a row
                            // jumps to the catch below before saveRecord and the adapter swap run,
                            // while savePoints calls for earlier rows still go ahead.
                            for (int j = 0; j < transfers.length(); j++) {
                                Transfers transfer = new Transfers();
                                JSONObject row = transfers.getJSONObject(j);

                                transfer.setId(row.getString("id"));
                                transfer.setContainer(row.getString("contenedor"));
                                transfer.setNatural_last_date(row.getString("ultima_fecha_natural"));
                                transfer.setManeuver(row.getString("maniobra"));
                                transfer.setPort_exit(row.getString("salida_pto"));
                                transfer.setOrigin(row.getString("origen"));
                                transfer.setPer(row.getString("per"));
                                transfer.setTime_left(row.getString("time_left"));
                                transfer.setStatus(row.getString("estatus"));
                                transfer.setRecord(true);

                                // Points are not attached to the transfer object; they are tied to
                                // it only through id_trans when savePoints stores them.
                                RealmList<Points> listPoint = new RealmList<>();
                                JSONArray points = row.getJSONArray("puntos");
                                for (int i = 0; i < points.length(); i++) {
                                    JSONObject jsonPoint = points.getJSONObject(i);

                                    Points point = new Points();
                                    point.setName(jsonPoint.getString("nombre"));
                                    point.setAddress(jsonPoint.getString("dir"));
                                    point.setDiff_time(jsonPoint.getString("diff_time"));
                                    point.setCheckin(jsonPoint.getString("checkin"));
                                    point.setCheckout(jsonPoint.getString("checkout"));

                                    listPoint.add(point);
                                }
                                // Starts one async transaction per row before the whole response
                                // is parsed; for example, 3 rows start 3 point transactions and
                                // then 1 transfer transaction in saveRecord.
                                savePoints(listPoint, row.getString("id"));
                                listTransfers.add(transfer);
                            }

                            saveRecord(listTransfers);
                            // The adapter gets the unmanaged list, so the RecyclerView shows the
                            // parsed rows in response order whether or not the Realm writes have
                            // finished.
                            rv_historial.setAdapter(new TransfersAdapter(listTransfers, getActivity()));
                            checkList();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            System.out.println("exito diferente de 0");
                            checkList();
                        }
                    } catch (Exception ex) {
                        swipeRefreshLayout.setRefreshing(false);
                        ex.printStackTrace();
                        System.out.println("Error service historial" + ex.getLocalizedMessage());
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayoutHis.setRefreshing(false);
                    System.out.println("DATA DIFFERENT ZERO");
                }
            }

            @Override
            public void onError(Exception ex) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayoutHis.setRefreshing(false);
                Toast.makeText(rv_historial.getContext(), "Error en el servicio", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the list wrapper when listTransfers has at least one entry, and the empty-state
     * wrapper otherwise, including when the list is null.
     */
    private void checkList() {
        if (listTransfers != null && listTransfers.size() > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayoutHis.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayoutHis.setVisibility(View.VISIBLE);
        }
    }

    private void saveRecord(List<Transfers> listTransfers) {
        // The transaction runs on a Realm background thread with its own Realm passed as the
        // parameter, which shadows the field; it reads the unmanaged objects in the list handed
        // in, and OnSuccess only logs.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < listTransfers.size(); i++) {
                    //Creamos un objeto en Realm
                    Transfers transfers = realm.where(Transfers.class).equalTo("id", listTransfers.get(i).getId()).findFirst();
                    if (transfers == null) {
                        transfers = realm.createObject(Transfers.class, listTransfers.get(i).getId());
                    }

                    //Settings all values
                    transfers.setContainer(listTransfers.get(i).getContainer());
                    transfers.setNatural_last_date(listTransfers.get(i).getNatural_last_date());
                    transfers.setManeuver(listTransfers.get(i).getManeuver());
                    transfers.setPort_exit(listTransfers.get(i).getPort_exit());
                    transfers.setOrigin(listTransfers.get(i).getOrigin());
                    transfers.setDestiny(listTransfers.get(i).getDestiny());
                    transfers.setPer(listTransfers.get(i).getPer());
                    transfers.setTime_left(listTransfers.get(i).getTime_left());
                    transfers.setStatus(listTransfers.get(i).getStatus());
                    transfers.setChassis(listTransfers.get(i).getChassis());
                    transfers.setRecord(listTransfers.get(i).getRecord());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.i("SUCCESS", "TRANSFER SAVE SUCCESSFULLY");
                System.out.println("TRANSFER SAVE SUCCESSFULLY");
            }
        });
    }

    /**
     * Stores one transfer's points under id_trans in an async transaction of its own; nothing is
     * deleted, so a stored point whose name is absent from a later response stays in Realm.
     */
    private void savePoints(List<Points> listPoints, String id_trans) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < listPoints.size(); i++) {
                    Points point = listPoints.get(i);
                    // Point id is the transfer id followed by the point name
                    Points points = realm.where(Points.class).equalTo("id", id_trans + point.getName()).findFirst();
                    if (points == null) {
                        points = realm.createObject(Points.class, id_trans + point.getName());
                    }

                    points.setId_trans(id_trans);
                    //Settings all values
                    points.setName(point.getName());
                    points.setAddress(point.getAddress());
                    points.setDiff_time(point.getDiff_time());
                    points.setCheckin(point.getCheckin());
                    points.setCheckout(point.getCheckout());
                    points.setCommint(point.getCommint());
                }
            }
        });
    }

}
