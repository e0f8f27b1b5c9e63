/*
 * Lists the user's port operations in a swipe-to-refresh RecyclerView, loading them on every
 * resume and every swipe. getContainers sends a GET request through a lazily built Volley queue
 * and parses the JSON array into PortTranfer objects, reading fields from step_1 and step_4 in a
 * way that depends on tipo. savePOrtTransfer then upserts a copy into Realm on a background
 * thread, and showInfo binds listTransfers only from the commit's success callback. onCreateView
 * must set context and initComponets must load user before any load runs. onDestroy cancels the
 * queue before closing the fragment's single Realm instance.
 */
package com.welderix.maincontainer.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.TransferChoferAdapter;
import com.welderix.maincontainer.api.ApiConnection;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuertoFragment extends Fragment {

    /**
     * Its spinner is stopped in three places: showInfo, the JSON failure branch and the Volley
     * error listener.
     */
    private SwipeRefreshLayout SR_puerto;
    private RecyclerView rv_containersPuerto;
    Map<String, Integer> incidents = new HashMap<>();
    /*INICIO REALM*/
    private Realm realm = Realm.getDefaultInstance();
    /**
     * The first Users row in Realm, read once in initComponets; while it is null, no request is
     * ever sent.
     */
    private Users user;
    /**
     * Refilled on each successful response; showInfo hands this same list object to the adapter.
     */
    private List<PortTranfer> listTransfers = new ArrayList<>();
    /**
     * Taken from the inflated view, then used to build the queue and to show every toast.
     */
    private Context context;
    /**
     * Created by the first getContainers call and kept for all later loads until onDestroy stops
     * it.
     */
    private RequestQueue queue;

    /**
     * The framework recreates fragments through this no-argument constructor, so any state has to
     * come from the lifecycle methods, not from constructor parameters.
     */
    public PuertoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_puerto, container, false);
        // This is set here, before onViewCreated runs, because initComponets needs context for the
        // layout manager and getContainers needs it for the queue.
        context = view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs here rather than in onCreateView so that findViewById works on a view that is
        // fully built.
        initComponets(view);
    }

    private void initComponets(View view) {
        // findFirst returns null when Realm has no Users row; onResume and the refresh listener
        // both check for this.
        user = realm.where(Users.class).findFirst();
        rv_containersPuerto = view.findViewById(R.id.rv_containersPuerto);
        // Vertical orientation, not reversed, so the first parsed entry appears at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv_containersPuerto.setLayoutManager(linearLayoutManager);

        SR_puerto = view.findViewById(R.id.SR_puerto);
        SR_puerto.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe refresh reuses the user loaded at view creation; with no Users row
                // there is nothing to load, as in onResume.
                if (user != null) {
                    getContainers(user.getId(),user.getType());
                } else {
                    SR_puerto.setRefreshing(false);
                }
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so user is already loaded here; the list reloads on
        // the first display and on every return to the fragment.
        if (user!= null){
            getContainers(user.getId(),user.getType());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled requests deliver nothing, so no reply reaches the closed Realm.
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
        // The Realm is closed after the queue is stopped, so a request that is cancelled can no
        // longer reach it through savePOrtTransfer.
        realm.close();
    }

    /**
     * A new adapter is built on every load over the shared listTransfers; the meaning of the third
     * argument, true, belongs to TransferChoferAdapter.
     */
    private void showInfo(){
        TransferChoferAdapter transferChoferAdapter = new TransferChoferAdapter(listTransfers,getActivity(),true);
        rv_containersPuerto.setAdapter(transferChoferAdapter);
        SR_puerto.setRefreshing(false);
    }


    /**
     * The query values are concatenated without encoding; for example, userId 7 and type 2 give
     * port_operations?user_id=7&type=2 after the server prefix.
     */
    private void getContainers(String userId, final String type) {

        String url = "port_operations?user_id=" + userId + "&type=" + type;
        // One Volley queue serves every load, from onResume and from each swipe refresh.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The server base from ApiConnection is prepended only after the relative path is
        // complete.
        url = ApiConnection.getServer() + url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is cleared first, so each response replaces the previous entries
                    // instead of adding to them.
                    listTransfers.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PortTranfer portTranfer = new PortTranfer();
                        // The setpoint is read once; the check on it below decides whether
                        // validacion_de_setpoint is read from step_1.
                        String setPoint = jsonObject.getString("setpoint");

                        portTranfer.setOp_id(jsonObject.getString("op_id"));
                        portTranfer.setId_trans(jsonObject.getString("cnt_id"));
                        portTranfer.setTipo(jsonObject.getString("tipo"));
                        portTranfer.setStep(jsonObject.getString("step"));
                        portTranfer.setCnt_name(jsonObject.getString("cnt_name"));
                        portTranfer.setCapacity(jsonObject.getString("capacity"));
                        portTranfer.setSetpoint(jsonObject.getString("setpoint"));
                        portTranfer.setSetpoint(setPoint);
                        portTranfer.setProveedorTerminal(jsonObject.getString("proveedorTerminal"));
                        // Only the exact string impo takes this branch; every other tipo value
                        // goes to the else branch, which reads a different set of keys from step_1
                        // and step_4.
                        if (portTranfer.getTipo().equals("impo")){
                            JSONObject jsonObject1 = jsonObject.getJSONObject("step_1");
                            portTranfer.setEntrada_a_puerto(jsonObject1.getString("entrada_a_puerto"));
                            portTranfer.setCarga_en_puerto(jsonObject1.getString("carga_en_puerto"));
                            portTranfer.setModulacion(jsonObject1.getString("modulacion"));
                            portTranfer.setModulacion_fin(jsonObject1.getString("modulacion_fin"));
                            portTranfer.setJaula_entra(jsonObject1.getString("jaula_entra"));
                            portTranfer.setJaula_sale(jsonObject1.getString("jaula_sale"));
                            // Android's org.json returns the string null for a JSON null, so both
                            // an empty setpoint and a null one skip this key and leave the field
                            // unset.
                            if (!setPoint.equals("") && !setPoint.equals("null")) {
                                portTranfer.setValidacion_de_setpoint(jsonObject1.getString("validacion_de_setpoint"));
                            }
                            portTranfer.setSalida_de_puerto(jsonObject1.getString("salida_de_puerto"));
                            portTranfer.setEir_de_lleno(jsonObject1.getString("eir_de_lleno"));
                            portTranfer.setLlegada_a_patio(jsonObject1.getString("llegada_a_patio"));
                            portTranfer.setSello(jsonObject1.getString("sello"));
                            portTranfer.setBajada_en_patio(jsonObject1.getString("bajada_en_patio"));
                            portTranfer.setSubida_a_chasis(jsonObject1.getString("subida_a_chasis"));
                            portTranfer.setEir_de_lleno_img(jsonObject1.getString("eir_de_lleno_img"));
                            portTranfer.setSello_img(jsonObject1.getString("sello_img"));
                            portTranfer.setFin_paso_1(jsonObject1.getString("fin_paso_1"));


                            // Any required key that is missing in step_1 or step_4 throws
                            // JSONException, which stops the parse for the whole response.
                            JSONObject jsonObject4 = jsonObject.getJSONObject("step_4");
                            portTranfer.setFin_paso4(jsonObject4.getString("fin_paso_4"));
                            portTranfer.setTirado_en_patio(jsonObject4.getString("tirado_en_patio"));
                            portTranfer.setEir_de_vacio(jsonObject4.getString("eir_de_vacio"));
                            portTranfer.setEir_de_vacio_img(jsonObject4.getString("eir_de_vacio_img"));

                        } else {
                            // proveedorVgm is read only for non-impo entries, although
                            // savePOrtTransfer copies it for both kinds.
                            portTranfer.setProveedorVgm(jsonObject.getString("proveedorVgm"));
                            JSONObject jsonObject1 = jsonObject.getJSONObject("step_1");
                            portTranfer.setTomar_vacio(jsonObject1.getString("tomar_vacio"));
                            portTranfer.setEir_de_vacio(jsonObject1.getString("eir_de_vacio"));
                            if (!setPoint.equals("") && !setPoint.equals("null")) {
                                portTranfer.setValidacion_de_setpoint(jsonObject1.getString("validacion_de_setpoint"));
                            }
                            portTranfer.setSello(jsonObject1.getString("sello"));
                            portTranfer.setFin_paso_1(jsonObject1.getString("fin_paso_1"));
                            portTranfer.setBajada_en_patio(jsonObject1.getString("bajada_en_patio"));
                            portTranfer.setSubida_a_chasis(jsonObject1.getString("subida_a_chasis"));
                            portTranfer.setEir_de_vacio_img(jsonObject1.getString("eir_de_vacio_img"));
                            portTranfer.setSello_img(jsonObject1.getString("sello_img"));

                            JSONObject jsonObject4 = jsonObject.getJSONObject("step_4");
                            portTranfer.setFin_paso4(jsonObject4.getString("fin_paso_4"));
                            portTranfer.setVgm(jsonObject4.getString("vgm"));
                            portTranfer.setModulacion(jsonObject4.getString("modulacion"));
                            portTranfer.setModulacion_fin(jsonObject4.getString("modulacion_fin"));
                            portTranfer.setJaula_entra(jsonObject4.getString("jaula_entra"));
                            portTranfer.setJaula_sale(jsonObject4.getString("jaula_sale"));
                            portTranfer.setSalida_de_puerto(jsonObject4.getString("salida_de_puerto"));
                            portTranfer.setSubida_a_chasis_previo_a_ingreso(jsonObject4.getString("subida_a_chasis_previo_a_ingreso"));
                            portTranfer.setBajada_en_patio_previo_a_ingreso(jsonObject4.getString("bajada_en_patio_previo_a_ingreso"));
                            portTranfer.setEntrada_a_puerto(jsonObject4.getString("entrada_a_puerto"));
                            portTranfer.setEir_de_lleno(jsonObject4.getString("eir_de_lleno"));
                            // In this branch the image is read from the key eir_lleno_img, while
                            // the impo branch uses eir_de_lleno_img.
                            portTranfer.setEir_de_lleno_img(jsonObject4.getString("eir_lleno_img"));
                            portTranfer.setEntrada_a_patio(jsonObject4.getString("entrada_a_patio"));
                            portTranfer.setVgm_img(jsonObject4.getString("vgm_img"));

                        }
                        listTransfers.add(portTranfer);
                    }
                    // The list is shown only after the Realm transaction commits, through
                    // onSuccess, so the adapter is never set from a parse alone. The transaction
                    // gets its own copy, as a later load clears and refills listTransfers.
                    savePOrtTransfer(new ArrayList<>(listTransfers));

                } catch (JSONException e) {
                    Log.e("ERROR", "ERROR while getting the JSON");
                    SR_puerto.setRefreshing(false);
                    try {
                        // A non-array body is retried as an object: a data value of Empty shows
                        // the no-containers toast, and any other data value shows nothing.
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        if (data.equals("Empty")){
                            Toast.makeText(context,"No hay contenedores asignados",Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e1){
                        // A body that is neither an array nor an object with data falls through to
                        // the connection toast.
                        Toast.makeText(context,"Por favor revise su conexión a internet",Toast.LENGTH_SHORT).show();
                    }

                }
                // The raw body is logged on every response, whether or not the parse succeeded.
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error leaves the list unchanged; the refresh stops and the
                // user is told to check the connection.
                Log.d("Error.Response", "Error while getting the service", error);
                SR_puerto.setRefreshing(false);
                Toast.makeText(context,"Por favor revise su conexión a internet",Toast.LENGTH_SHORT).show();

            }
        });

        // 20000 ms timeout with 0 retries: one attempt that waits at most 20 seconds before
        // onErrorResponse fires.
        int socketTime = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);

        // Requests are not deduplicated, so a swipe made during a resume load queues a second
        // request.
        queue.add(stringRequest);
    }

    /**
     * Upserts each entry into Realm keyed by op_id; rows whose op_id is absent from the response
     * are never deleted.
     */
    private void savePOrtTransfer(final List<PortTranfer> list){
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (PortTranfer portTranfer:list){
                    // The lookup uses op_id; when one response holds two entries with the same
                    // op_id, the later one overwrites the fields of the earlier.
                    PortTranfer tranfer = realm.where(PortTranfer.class).equalTo("op_id",portTranfer.getOp_id()).findFirst();
                    if (tranfer == null){
                        // createObject is passed op_id as its key value, so a new row exists only
                        // when the lookup above found none.
                        tranfer = realm.createObject(PortTranfer.class,portTranfer.getOp_id());
                    }
                    tranfer.setId_trans(portTranfer.getId_trans());
                    tranfer.setTipo(portTranfer.getTipo());
                    tranfer.setStep(portTranfer.getStep());
                    tranfer.setCnt_name(portTranfer.getCnt_name());
                    tranfer.setCapacity(portTranfer.getCapacity());
                    tranfer.setSetpoint(portTranfer.getSetpoint());
                    // This copy runs for both tipo values; for impo entries it stores whatever
                    // proveedorVgm the parse left unset.
                    tranfer.setProveedorVgm(portTranfer.getProveedorVgm());
                    tranfer.setProveedorTerminal(portTranfer.getProveedorTerminal());
                    // The fields are copied in the same per-tipo split as the parse, so each row
                    // keeps only the fields that its branch filled.
                    if (portTranfer.getTipo().equals("impo")){
                        tranfer.setEntrada_a_puerto(portTranfer.getEntrada_a_puerto());
                        tranfer.setCarga_en_puerto(portTranfer.getCarga_en_puerto());
                        tranfer.setModulacion(portTranfer.getModulacion());
                        tranfer.setModulacion_fin(portTranfer.getModulacion_fin());
                        tranfer.setJaula_entra(portTranfer.getJaula_entra());
                        tranfer.setJaula_sale(portTranfer.getJaula_sale());
                        tranfer.setSalida_de_puerto(portTranfer.getSalida_de_puerto());
                        /*PASO 1*/
                        tranfer.setEir_de_lleno(portTranfer.getEir_de_lleno());
                        tranfer.setLlegada_a_patio(portTranfer.getLlegada_a_patio());
                        tranfer.setSello(portTranfer.getSello());
                        tranfer.setBajada_en_patio(portTranfer.getBajada_en_patio());
                        tranfer.setSubida_a_chasis(portTranfer.getSubida_a_chasis());
                        tranfer.setEir_de_lleno_img(portTranfer.getEir_de_lleno_img());
                        tranfer.setSello_img(portTranfer.getSello_img());
                        tranfer.setFin_paso_1(portTranfer.getFin_paso_1());
                        tranfer.setValidacion_de_setpoint(portTranfer.getValidacion_de_setpoint());
                        /*PASO 4*/
                        tranfer.setFin_paso4(portTranfer.getFin_paso4());
                        tranfer.setTirado_en_patio(portTranfer.getTirado_en_patio());
                        tranfer.setEir_de_vacio(portTranfer.getEir_de_vacio());
                        tranfer.setEir_de_vacio_img(portTranfer.getEir_de_vacio_img());
                    } else {
                        /*PASO 1*/
                        tranfer.setTomar_vacio(portTranfer.getTomar_vacio());
                        tranfer.setEir_de_vacio(portTranfer.getEir_de_vacio());
                        tranfer.setSello(portTranfer.getSello());
                        tranfer.setBajada_en_patio(portTranfer.getBajada_en_patio());
                        tranfer.setSubida_a_chasis(portTranfer.getSubida_a_chasis());
                        tranfer.setEir_de_vacio_img(portTranfer.getEir_de_vacio_img());
                        tranfer.setSello_img(portTranfer.getSello_img());
                        tranfer.setFin_paso_1(portTranfer.getFin_paso_1());
                        tranfer.setValidacion_de_setpoint(portTranfer.getValidacion_de_setpoint());

                        /*PASO 4*/
                        tranfer.setVgm(portTranfer.getVgm());
                        tranfer.setModulacion_fin(portTranfer.getModulacion_fin());
                        tranfer.setModulacion(portTranfer.getModulacion());
                        tranfer.setJaula_entra(portTranfer.getJaula_entra());
                        tranfer.setJaula_sale(portTranfer.getJaula_sale());
                        tranfer.setSalida_de_puerto(portTranfer.getSalida_de_puerto());
                        tranfer.setSubida_a_chasis_previo_a_ingreso(portTranfer.getSubida_a_chasis_previo_a_ingreso());
                        tranfer.setBajada_en_patio_previo_a_ingreso(portTranfer.getBajada_en_patio_previo_a_ingreso());
                        tranfer.setEntrada_a_puerto(portTranfer.getEntrada_a_puerto());
                        tranfer.setEir_de_lleno(portTranfer.getEir_de_lleno());
                        tranfer.setEir_de_lleno_img(portTranfer.getEir_de_lleno_img());
                        tranfer.setEntrada_a_patio(portTranfer.getEntrada_a_patio());
                        tranfer.setVgm_img(portTranfer.getVgm_img());
                        tranfer.setFin_paso4(portTranfer.getFin_paso4());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // Realm delivers onSuccess on the thread that started the async transaction, here
                // the main thread, so showInfo can update the views directly.
                showInfo();
            }
        });
    }
}
