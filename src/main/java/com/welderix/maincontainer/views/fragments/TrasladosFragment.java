/*
 * Shows the transfers assigned to the logged-in user in a searchable list and caches them, with
 * their route points, messages and port operations, in Realm. initComponets reads the user id from
 * Realm and wires the search bar and pull-to-refresh. onResume and each refresh start two
 * independent requests: serviceTransfers and getContainers. serviceTransfers posts to "traslados",
 * stores each transfer's points and then the transfers, rebuilds the list adapter, and finally
 * calls getMessages. getContainers fetches port operations with its own Volley queue and stores
 * them asynchronously. The shared fields id_user, search and listTransfers carry state between
 * these steps, and the responses can arrive in either order.
 */
package com.welderix.maincontainer.views.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.Assests;
import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.adapters.TransfersAdapter;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;
import com.welderix.maincontainer.views.activities.LoginActivity;

import dmax.dialog.SpotsDialog;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Realm instance for the fragment's lifetime, used on the main thread for the list
 * queries and for the synchronous saves of transfers and points.
 */
public class TrasladosFragment extends Fragment {

    //Objects declaration
    private SharedPreferences sp;
    /**
     * Port operations parsed from the latest port_operations response. It is cleared at the start
     * of each response, and a copy is handed to the asynchronous save.
     */
    private List<PortTranfer> listPortTransfers = new ArrayList<>();
    /**
     * Clear button for the search bar. It is visible only while the bar holds text, as set by the
     * text watcher and by saveTransfer.
     */
    private ImageView clear;
    /**
     * Placeholder layout shown instead of the RecyclerView whenever there are no transfers to
     * list.
     */
    private LinearLayout ly_without_transfers;
    /**
     * id_user stays "" unless initComponets finds a stored user, and every request sends it as is.
     * search mirrors the search bar text and decides in saveTransfer whether the list shows Realm
     * search results or the fresh server list.
     */
    private String id_user = "", search = "";
    private EditText search_bar;
    /**
     * Unmanaged transfers from the latest traslados response. It is cleared at the start of each
     * success and used only for the empty-list check. The adapter receives the separate arrayList
     * instead.
     */
    private RealmList<Transfers> listTransfers;
    /**
     * Blocking progress dialog, shown when serviceTransfers starts and dismissed on both the
     * success and the error callback.
     */
    private AlertDialog dialog;
    private RecyclerView rvTraslados;
    private Realm realm;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * Volley queue used only by getContainers. It is created on first use and stopped in
     * onDestroy, while serviceTransfers goes through ApiConnection instead.
     */
    private RequestQueue queue;
    /**
     * Incidents list, initialised empty.
     */
    private List<Incidents> incidents = new ArrayList<>();

    /**
     * Opens the default Realm as soon as the fragment is constructed, so every lifecycle method
     * after it can query without a null check.
     */
    public TrasladosFragment() {
        realm = Realm.getDefaultInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_traslados, container, false);
        // Stores the view's context for later use by the error toasts and for creating the Volley
        // queue. onResume, which calls getContainers, runs only after this point.
        context = view.getContext();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup runs here, after inflation, because initComponets looks up the child views by id
        // in the inflated layout.
        super.onViewCreated(view, savedInstanceState);

        //Init components of Fragment
        initComponets(view);
    }

    @Override
    public void onResume() {
        // onResume runs every time the fragment comes back to the foreground, so both requests are
        // sent again each time. They are independent async calls, and either response may be
        // handled first.
        super.onResume();

        //Call service transfer
        serviceTransfers();
        getContainers(id_user, "CLIENTE");
    }

    @Override
    public void onDestroy() {
        // Clean-up runs when the fragment is destroyed.
        super.onDestroy();
        // queue is still null if getContainers never ran.
        if (queue != null) {
            // The predicate returns true for every request, so all pending port_operations
            // requests are cancelled and their listeners are not called after the fragment is
            // gone.
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /**
     * Function that initiate all object
     */
    private void initComponets(View view){

        //Init Shared preferences
        sp = AppConfig.getInstance().getSettings(getContext());
        // Both the "inLogin" flag and a stored Users row are required. If either is missing, the
        // login screen is started and the flag is written back as false. The rest of the setup
        // still runs with id_user left as "".
        if (sp.getBoolean("inLogin", false) && realm.where(Users.class).findFirst() != null){

            // The first Users row is taken as the current user, and its id is sent with every
            // request.
            Users user = realm.where(Users.class).findFirst();
            id_user = user.getId();

        }else{
            startActivity(new Intent(getContext(), LoginActivity.class));
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("inLogin", false);
            editor.apply();
        }

        //Loading dialog shown while the requests run
        dialog = new SpotsDialog.Builder()
                .setContext(getContext())
                .setMessage("Cargando")
                .build();

        //Init components
        clear = view.findViewById(R.id.clear);
        search_bar = view.findViewById(R.id.search_bar);

        //Functionality of refresh layout
        swipeRefreshLayout = view.findViewById(R.id.SR_transfer);
        // Makes sure no refresh spinner shows before the first load. The SpotsDialog is the
        // loading indicator instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // If the bar held text, clearing it fires the text watcher's empty branch, which
                // also calls serviceTransfers.
                search_bar.setText("");
                //Call service transfer
                serviceTransfers();
                getContainers(id_user, "CLIENTE");
            }
        });

        // Starts empty, so the check just below always takes the else branch and shows the
        // placeholder until a response fills the list.
        listTransfers = new RealmList<>();

        ly_without_transfers = view.findViewById(R.id.ly_without_transfer);

        //RecyclerView config
        rvTraslados = view.findViewById(R.id.rvTraslados);
        // Vertical, non-reversed layout. saveTransfer later casts the layout manager back to
        // LinearLayoutManager to scroll, so it has to stay a LinearLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvTraslados.setLayoutManager(layoutManager);

        //Verify if exited list transfer to show the layout without transfer
        if (listTransfers != null && listTransfers.size() > 0){
            rvTraslados.setVisibility(View.VISIBLE);
            ly_without_transfers.setVisibility(View.GONE);
        }else{
            rvTraslados.setVisibility(View.GONE);
            ly_without_transfers.setVisibility(View.VISIBLE);
        }

        // Emptying the bar goes through the text watcher's empty branch, which reloads from the
        // server and hides this button.
        clear.setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_bar.setText("");
                }
            }
        );

        //Text listener to search in the list
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Realm query for active transfers whose container contains the search string
                RealmResults results = realm.where(Transfers.class)
                        .contains("container", s.toString(), Case.INSENSITIVE)
                        .equalTo("record", false)
                        .findAll();

                //If this search string isn't empty then this code
                if(s.length() > 0){
                    search = s.toString();

                    //Set results into the adapter list
                    TransfersAdapter transfersAdapter = new TransfersAdapter(results, getActivity());
                    // swapAdapter with true also removes and recycles the views of the previous
                    // adapter.
                    rvTraslados.swapAdapter(transfersAdapter, true);
                    rvTraslados.getAdapter().notifyDataSetChanged();
                    // With zero matches, the placeholder replaces the list.
                    rvTraslados.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
                    ly_without_transfers.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
                    clear.setVisibility(View.VISIBLE);
                }else{
                    search = s.toString();
                    serviceTransfers();
                    clear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    //Hides the refresh circle of the SwipeRefreshLayout through reflection
    private void swipeWithourBar(){
        // Reads the private field "mCircleView" of SwipeRefreshLayout by reflection and makes it
        // fully transparent. If the field is not present or not accessible, the exception is
        // printed and the spinner is left unchanged.
        try {
            Field declaredField = swipeRefreshLayout.getClass().getDeclaredField("mCircleView");
            declaredField.setAccessible(true);
            ImageView view = (ImageView) declaredField.get(swipeRefreshLayout);
            view.setAlpha(0);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the transfers assigned to the user and stores them in realm
     */
    private void serviceTransfers(){
        // Turns off the swipe spinner at once, because the dialog shown next serves as the
        // progress indicator.
        swipeRefreshLayout.setRefreshing(false);
        dialog.show();

        //Initialize a hash for send user id
        Map<String, String> param = new HashMap<>();
        // The server receives the user id as the only form parameter, "" when no user was found.
        param.put("id", id_user);

        //Request that return a Json Object with list of transfers assigned
        ApiConnection.getInstance().volleyPostRequest(getContext(), "traslados", param, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {

                // The dialog is dismissed before any parsing, so it closes whatever the response
                // holds.
                dialog.dismiss();
                // The previous response's transfers are dropped before the response is checked, so
                // after this callback the field holds only this response's items.
                listTransfers.clear();
                ArrayList<Transfers> arrayList = new ArrayList<>();

                // Only the presence of "exito" is tested here, not its value. getMessages, by
                // contrast, requires it to equal "1".
                if (response.has("exito")){

                    //SwipeRefreshLayout return to normal color
                    swipeRefreshLayout.setRefreshing(false);

                    try {

                        System.out.println("Json: "+ response);

                        // A missing "data" array, or any missing required key below, throws
                        // JSONException and ends the whole parse in the catch. Points already
                        // saved for earlier items stay in Realm, but saveTransfer is not reached.
                        JSONArray jsonArray = response.getJSONArray("data");

                        // Each element becomes an unmanaged Transfers object, and its "puntos"
                        // array becomes Points that are saved before the transfer itself.
                        for (int i = 0; i < jsonArray.length(); i++){

                            Transfers transfers = new Transfers();
                            JSONObject object = jsonArray.getJSONObject(i);
                            transfers.setId(object.getString("id"));
                            transfers.setTipo_reutilizar(object.getBoolean("tipo_reutilizar"));
                            transfers.setId_travel(object.getString("viaje_ida"));
                            transfers.setContainer(object.getString("contenedor"));
                            transfers.setDias_de_demora(object.getString("dias_de_demora"));
                            transfers.setUltimo_dia_demoras(object.getString("ultimo_dia_demoras"));
                            transfers.setNatural_last_date(object.getString("ultima_fecha_natural"));
                            transfers.setManeuver(object.getString("maniobra"));
                            transfers.setPort_exit(object.getString("salida_pto"));

                            transfers.setOrigin(object.getString("origen"));
                            transfers.setDestiny(object.getString("destino"));
                            transfers.setPer(object.getString("per"));
                            transfers.setTime_left(object.getString("time_left"));
                            transfers.setStatus(object.getString("estatus"));

                            transfers.setCarta_porte(object.getString("carta_porte"));
                            transfers.setCapacidad(object.getString("capacidad"));
                            transfers.setTotal_incidencias(object.getString("total_incidencias"));
                            // Each transfer is stored as not archived, which is what the search
                            // and saveTransfer queries filter on.
                            transfers.setRecord(false);

                            //Load all information for each point
                            JSONArray array = object.getJSONArray("puntos");
                            // A fresh list per transfer, so points from one transfer never carry
                            // over to the next.
                            RealmList<Points> listPoints = new RealmList<>();
                            for (int j = 0; j < array.length(); j++){

                                JSONObject jsonPoint = array.getJSONObject(j);
                                Points points = new Points();
                                // The status arrives as a string and is parsed to int. A
                                // non-numeric value is handled by the catch below, as a parse
                                // error.
                                points.setStatus(Integer.parseInt(jsonPoint.getString("status")));
                                points.setId(jsonPoint.getString("id_point"));
                                // Links each point to its transfer's server id. savePoints also
                                // combines that id into the point's Realm key.
                                points.setId_trans(transfers.getId());
                                points.setName(jsonPoint.getString("nombre"));
                                points.setAddress(jsonPoint.getString("dir"));
                                points.setDiff_time(jsonPoint.getString("diff_time"));
                                points.setCheckin(jsonPoint.getString("checkin"));
                                points.setCheckout(jsonPoint.getString("checkout"));
                                // puntos_intermedios is the only optional point key. Every other
                                // key read here must be present.
                                if (jsonPoint.has("puntos_intermedios")){
                                    points.setPuntos_intermedios(jsonPoint.getString("puntos_intermedios"));
                                }

                                listPoints.add(points);
                            }

                            // Runs a synchronous Realm transaction for this transfer's points
                            // right away, inside the loop.
                            savePoints(listPoints, object.getString("id"));

                            //Add object transfer to realm list
                            listTransfers.add(transfers);
                            // arrayList receives the same objects and is what saveTransfer stores
                            // and then binds to the adapter.
                            arrayList.add(transfers);

                        }

                        // Stores all transfers in one transaction, then rebuilds the adapter on
                        // the main thread.
                        saveTransfer(arrayList);

                        //Verify if exited list transfer to show the layout without transfer
                        if (listTransfers != null && listTransfers.size() > 0){
                            rvTraslados.setVisibility(View.VISIBLE);
                            ly_without_transfers.setVisibility(View.GONE);
                        }else{
                            rvTraslados.setVisibility(View.GONE);
                            ly_without_transfers.setVisibility(View.VISIBLE);
                        }

                        //Call Function to get Messages
                        getMessages();

                    } catch (JSONException | NumberFormatException e) {

                        //SwipeRefreshLayout return to normal color
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                        System.out.println("Error service transfer"+e.getLocalizedMessage());
                    }
                }else {
                    //SwipeRefreshLayout return to normal color
                    swipeRefreshLayout.setRefreshing(false);
                    System.out.println("DATA different ZERO");
                }
            }

            @Override
            public void onError(Exception e) {

                // Network or server failure: the dialog and spinner are cleared and a toast is
                // shown using the context stored in onCreateView.
                dialog.dismiss();

                //SwipeRefreshLayout return to normal color
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
                System.out.println("OnError Translados: "+e.getMessage());
                Toast.makeText(context, "Error en el servicio", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getMessages(){

        Map<String, String> param = new HashMap<>();
        param.put("id", id_user);

        // Created once per call and filled across every message's commit, so all assets of the
        // response are saved together.
        List<Assests> listAssests = new ArrayList<>();

        ApiConnection.getInstance().volleyPostRequest(getContext(), "get_message", param, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {

                try {

                    List<Message> listMenssages = new ArrayList<>();
                    List<Commits> listCommits = new ArrayList<>();

                    // getString throws if "exito" is absent, but has() is checked first. Any value
                    // other than "1" skips parsing and saving.
                    if (response.has("exito") && response.getString("exito").equals("1")){

                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Message messages = new Message();
                            messages.setId(jsonObject.getString("id"));
                            messages.setTitle(jsonObject.getString("title"));
                            messages.setExcerpt(jsonObject.getString("excerpt"));
                            // The point key is the point id followed by the container id with no
                            // separator, the same way savePoints builds Points ids. Example:
                            // id_point "7" and id_cnt "42" give "742".
                            messages.setId_point(jsonObject.getString("id_point") + jsonObject.getString("id_cnt"));
                            messages.setId_traslado(jsonObject.getString("id_cnt"));
                            messages.setContainer(jsonObject.getString("container"));
                            messages.setDate(jsonObject.getString("date"));
                            messages.setType(jsonObject.getString("type"));
                            listMenssages.add(messages);

                            // Only the first element of "body" becomes a commit. An empty "body"
                            // throws JSONException, which abandons the whole response and skips
                            // the save.
                            JSONArray jsonBody = jsonObject.getJSONArray("body");
                            JSONObject jsonCommit = jsonBody.getJSONObject(0);
                            Commits commits = new Commits();
                            commits.setId(jsonCommit.getString("id"));
                            commits.setType(jsonCommit.getString("type"));
                            commits.setText(jsonCommit.getString("text"));
                            commits.setDate(jsonCommit.getString("date"));
                            commits.setId_message(messages.getId());
                            listCommits.add(commits);

                            JSONArray jsonArrayAssets = jsonCommit.getJSONArray("assets");
                            // Each asset of the commit gets its own Assests object, and the
                            // assets of every message are kept for the save.
                            for (int j = 0; j < jsonArrayAssets.length(); j++){

                                Assests assests = new Assests();
                                JSONObject jsonAsset = jsonArrayAssets.getJSONObject(j);
                                assests.setId(jsonAsset.getString("id"));
                                // The asset takes the first key found, in the order jpg, png, pdf.
                                // If none is present, it is saved with its asset field unset.
                                if (jsonAsset.has("jpg"))
                                    assests.setAsset(jsonAsset.getString("jpg"));
                                else if (jsonAsset.has("png"))
                                    assests.setAsset(jsonAsset.getString("png"));
                                else if (jsonAsset.has("pdf"))
                                    assests.setAsset(jsonAsset.getString("pdf"));

                                // Assets are tied to their commit by commit id, just as commits
                                // are tied to messages by message id.
                                assests.setId_commit(commits.getId());
                                listAssests.add(assests);
                            }
                        }

                        // Nothing is written unless every message in the array parsed, so a
                        // partial response leaves Realm unchanged.
                        saveMessage(listMenssages, listCommits, listAssests);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed message request is ignored, and the messages already in Realm stay as they
            // were.
            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void saveMessage(List<Message> messageList, List<Commits> commitsList, List<Assests> assestsList){

        // Runs on a background thread with its own Realm passed as the parameter. The lists hold
        // unmanaged objects built on the main thread and are read only inside the transaction.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (int i = 0; i < messageList.size(); i++){

                    Message messages = messageList.get(i);

                    // Find-or-create by primary key keeps one row per message id. A repeated id in
                    // the same response just overwrites the same row with its later values.
                    Message message = realm.where(Message.class).equalTo("id",
                            messages.getId()).findFirst();

                    if(message == null){
                        message = realm.createObject(Message.class, messages.getId());
                    }

                    message.setId_traslado(messages.getId_traslado());
                    message.setId_point(messages.getId_point());
                    message.setTitle(messages.getTitle());
                    message.setExcerpt(messages.getExcerpt());
                    message.setContainer(messages.getContainer());
                    message.setDate(messages.getDate());
                    message.setType(messages.getType());
                    message.setGeoreference(messages.getGeoreference());
                }

                // Commits use the same upsert by id and are linked to their message only through
                // id_message.
                for (int j = 0; j < commitsList.size(); j++){

                    Commits commits = commitsList.get(j);

                    Commits commits1 = realm.where(Commits.class).equalTo("id",commits.getId()).findFirst();

                    if (commits1 == null){
                        commits1 = realm.createObject(Commits.class, commits.getId());
                    }

                    commits1.setId_message(commits.getId_message());
                    commits1.setType(commits.getType());
                    commits1.setText(commits.getText());
                    commits1.setDate((commits.getDate()));
                }

                // Assets are upserted by id. An asset id repeated across commits ends up pointing
                // at the last commit processed.
                for (int i = 0; i < assestsList.size(); i++){

                    Assests assests = assestsList.get(i);

                    Assests assests1 = realm.where(Assests.class)
                            .equalTo("id", assests.getId())
                            .findFirst();

                    if (assests1 == null){
                        assests1 = realm.createObject(Assests.class, assests.getId());
                    }

                    assests1.setId_commit(assests.getId_commit());
                    assests1.setAsset(assests.getAsset());

                }
            }
        }, new Realm.Transaction.OnSuccess() {
            // Nothing happens on completion, and no error callback is registered.
            @Override
            public void onSuccess() {

            }
        });

    }

    /**
     * Function that is in charge of saving the list of Transfers in realm
     */
    private void saveTransfer(final ArrayList<Transfers> listTransfers){

        // A synchronous transaction, so the rows are committed before the Realm query and adapter
        // update below run on this thread.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Inside this method listTransfers names the parameter, the arrayList passed by
                // serviceTransfers, not the field of the same name.
                for (int i = 0; i < listTransfers.size(); i++) {

                    //Search object for ID
                    Transfers transfers = realm.where(Transfers.class).equalTo("id", listTransfers.get(i).getId()).findFirst();

                    //Verify if exist create else update object
                    if (transfers == null){
                        transfers = realm.createObject(Transfers.class, listTransfers.get(i).getId());
                    }

                    // Fields are copied one by one. A field added to Transfers that is not copied
                    // here will not reach Realm.
                    transfers.setContainer(listTransfers.get(i).getContainer());
                    transfers.setId_travel(listTransfers.get(i).getId_travel());
                    transfers.setNatural_last_date(listTransfers.get(i).getNatural_last_date());
                    transfers.setManeuver(listTransfers.get(i).getManeuver());
                    transfers.setUltimo_dia_demoras(listTransfers.get(i).getUltimo_dia_demoras());
                    transfers.setDias_de_demora(listTransfers.get(i).getDias_de_demora());
                    transfers.setPort_exit(listTransfers.get(i).getPort_exit());
                    transfers.setTotal_incidencias(listTransfers.get(i).getTotal_incidencias());
                    transfers.setOrigin(listTransfers.get(i).getOrigin());
                    transfers.setDestiny(listTransfers.get(i).getDestiny());
                    transfers.setPer(listTransfers.get(i).getPer());
                    transfers.setTime_left(listTransfers.get(i).getTime_left());
                    transfers.setStatus(listTransfers.get(i).getStatus());
                    transfers.setChassis(listTransfers.get(i).getChassis());
                    // Always false for transfers coming from serviceTransfers, which keeps them
                    // visible to the record == false queries.
                    transfers.setRecord(listTransfers.get(i).getRecord());
                    transfers.setCapacidad(listTransfers.get(i).getCapacidad());
                    transfers.setCarta_porte(listTransfers.get(i).getCarta_porte());
                    transfers.setPermisos_viaje_ida(listTransfers.get(i).getPermisos_viaje_ida());
                    transfers.setPermisos_viaje_vuelta(listTransfers.get(i).getPermisos_viaje_vuelta());
                    transfers.setTipo_reutilizar(listTransfers.get(i).getTipo_reutilizar());
                }
            }
        });

        Log.i("SUCCESS", "TRANSFER SAVE SUCCESSFULLY");
        System.out.println("TRANSFER SAVE SUCCESSFULLY");

        // Reverses the parameter list in place, so the unfiltered adapter shows the response in
        // reverse order. Example: items A, B, C display as C, B, A.
        Collections.reverse(listTransfers);

        // The query runs even when search is empty. In that case its results are not used, because
        // the else branch binds the server list.
        RealmResults results = realm.where(Transfers.class).contains("container", search, Case.INSENSITIVE)
                .equalTo("record", false)
                .findAll();

        // An active search keeps the filtered Realm results on screen after the refresh, instead
        // of replacing them with the full list.
        if (search.length() > 0){
            TransfersAdapter transfersAdapter = new TransfersAdapter(results, getActivity());
            rvTraslados.swapAdapter(transfersAdapter, true);
            clear.setVisibility(View.VISIBLE);
        }else{
            TransfersAdapter transfersAdapter = new TransfersAdapter(listTransfers, getActivity());
            rvTraslados.swapAdapter(transfersAdapter, true);
            clear.setVisibility(View.INVISIBLE);
        }

        //Scroll the list back to the top
        int pos = rvTraslados.computeVerticalScrollOffset();
        LinearLayoutManager layoutManager = (LinearLayoutManager)rvTraslados.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, -1* pos);
        // Refreshes the adapter just attached by swapAdapter in either branch.
        rvTraslados.getAdapter().notifyDataSetChanged();
    }

    /**
     * Save list point in realm
     * @param listPoints points of the transfer
     * @param id_trans id of the transfer
     */
    private void savePoints(final List<Points> listPoints, final String id_trans){

        // Synchronous, so each transfer's points are committed before serviceTransfers moves to
        // the next transfer.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                for (int i = 0; i < listPoints.size(); i++){

                    Points point = listPoints.get(i);
                    // The Realm key is the point id followed by the transfer id, so the same point
                    // on two transfers gets two rows. Example: point "5" on transfer "120" becomes
                    // "5120".
                    String id = point.getId()+id_trans;
                    Points points = realm.where(Points.class)
                            .equalTo("id", id)
                            .findFirst();

                    if(points == null){
                        points = realm.createObject(Points.class, id);
                    }

                    points.setStatus(point.getStatus());
                    // id_trans is set from the method argument, which serviceTransfers passes as
                    // the transfer's "id".
                    points.setId_trans(id_trans);
                    points.setName(point.getName());
                    points.setAddress(point.getAddress());
                    points.setDiff_time(point.getDiff_time());
                    points.setCheckin(point.getCheckin());
                    points.setCheckout(point.getCheckout());
                    points.setCommint(point.getCommint());
                    points.setPuntos_intermedios(point.getPuntos_intermedios());
                }
            }
        });
    }

    /**
     * This method connects to our API to bring the port operations of the user
     * @param id_user id of the user
     * @param tipo_user type of the user
     */
    private void getContainers(String id_user, String tipo_user){

        // The user id and type are appended to the path as a query string without encoding. The
        // shown callers always pass "CLIENTE" as the type.
        String url = "port_operations?user_id="+id_user+"&type="+tipo_user;

        //One request queue serves every call
        if (queue == null) {
            // The application context keeps the queue independent of this fragment's view. The
            // queue is reused by later calls until onDestroy stops it.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }

        // The endpoint is appended to the base address returned by ApiConnection.getServer().
        String urlReal = ApiConnection.getServer() + url;

        //Request with Volley
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlReal,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // The port list is refilled from each response.
                            listPortTransfers.clear();
                            // The body must be a top-level JSON array. Anything else throws
                            // JSONException and ends in the toast below.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++){

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PortTranfer portTranfer = new PortTranfer();
                                portTranfer.setOp_id(jsonObject.getString("op_id"));
                                portTranfer.setId_trans(jsonObject.getString("cnt_id"));
                                portTranfer.setTipo(jsonObject.getString("tipo"));
                                portTranfer.setStep(jsonObject.getString("step"));
                                portTranfer.setCnt_name(jsonObject.getString("cnt_name"));
                                portTranfer.setCapacity(jsonObject.getString("capacity"));

                                // "impo" operations read import milestones from step_1 and step_4.
                                // Any other tipo reads the other set of keys. Both branches
                                // require both objects and every key they read.
                                if (portTranfer.getTipo().equals("impo")){

                                    JSONObject step_1 = jsonObject.getJSONObject("step_1");
                                    portTranfer.setEntrada_a_puerto(step_1.getString("entrada_a_puerto"));
                                    portTranfer.setCarga_en_puerto(step_1.getString("carga_en_puerto"));
                                    portTranfer.setModulacion(step_1.getString("modulacion"));
                                    portTranfer.setModulacion_fin(step_1.getString("modulacion_fin"));
                                    portTranfer.setJaula_entra(step_1.getString("jaula_entra"));
                                    portTranfer.setJaula_sale(step_1.getString("jaula_sale"));
                                    portTranfer.setSalida_de_puerto(step_1.getString("salida_de_puerto"));
                                    portTranfer.setEir_de_lleno(step_1.getString("eir_de_lleno"));
                                    portTranfer.setLlegada_a_patio(step_1.getString("llegada_a_patio"));
                                    portTranfer.setSello(step_1.getString("sello"));
                                    portTranfer.setBajada_en_patio(step_1.getString("bajada_en_patio"));
                                    portTranfer.setSubida_a_chasis(step_1.getString("subida_a_chasis"));
                                    portTranfer.setEir_de_lleno_img(step_1.getString("eir_de_lleno_img"));
                                    portTranfer.setSello_img(step_1.getString("sello_img"));
                                    portTranfer.setFin_paso_1(step_1.getString("fin_paso_1"));

                                    JSONObject step_4 = jsonObject.getJSONObject("step_4");
                                    portTranfer.setFin_paso4(step_4.getString("fin_paso_4"));
                                    portTranfer.setTirado_en_patio(step_4.getString("tirado_en_patio"));
                                    portTranfer.setEir_de_vacio(step_4.getString("eir_de_vacio"));
                                    portTranfer.setEir_de_vacio_img(step_4.getString("eir_de_vacio_img"));

                                }else{

                                    JSONObject step_1 = jsonObject.getJSONObject("step_1");
                                    portTranfer.setTomar_vacio(step_1.getString("tomar_vacio"));
                                    portTranfer.setEir_de_vacio(step_1.getString("eir_de_vacio"));
                                    portTranfer.setSello(step_1.getString("sello"));
                                    portTranfer.setFin_paso_1(step_1.getString("fin_paso_1"));
                                    portTranfer.setBajada_en_patio(step_1.getString("bajada_en_patio"));
                                    portTranfer.setSubida_a_chasis(step_1.getString("subida_a_chasis"));
                                    portTranfer.setEir_de_vacio_img(step_1.getString("eir_de_vacio_img"));
                                    portTranfer.setSello_img(step_1.getString("sello_img"));

                                    JSONObject step_4 = jsonObject.getJSONObject("step_4");
                                    portTranfer.setFin_paso4(step_4.getString("fin_paso_4"));
                                    portTranfer.setVgm(step_4.getString("vgm"));
                                    portTranfer.setModulacion(step_4.getString("modulacion"));
                                    portTranfer.setModulacion_fin(step_4.getString("modulacion_fin"));
                                    portTranfer.setJaula_entra(step_4.getString("jaula_entra"));
                                    portTranfer.setJaula_sale(step_4.getString("jaula_sale"));
                                    portTranfer.setSalida_de_puerto(step_4.getString("salida_de_puerto"));
                                    portTranfer.setSubida_a_chasis_previo_a_ingreso(step_4.getString("subida_a_chasis_previo_a_ingreso"));
                                    portTranfer.setBajada_en_patio_previo_a_ingreso(step_4.getString("bajada_en_patio_previo_a_ingreso"));
                                    portTranfer.setEntrada_a_puerto(step_4.getString("entrada_a_puerto"));
                                    portTranfer.setEir_de_lleno(step_4.getString("eir_de_lleno"));
                                    portTranfer.setEntrada_a_patio(step_4.getString("entrada_a_patio"));
                                    portTranfer.setVgm_img(step_4.getString("vgm_img"));

                                }

                                // Items are collected first, and the save is triggered only after
                                // the loop finishes.
                                listPortTransfers.add(portTranfer);
                            }

                            // The save runs only when the whole array parsed. Any JSONException
                            // skips it and shows the connection toast. The transaction gets its own
                            // copy, as a later response clears and refills listPortTransfers.
                            savePOrtTransfer(new ArrayList<>(listPortTransfers));
                        } catch (JSONException e) {
                            Log.e("Error", e.getMessage());
                            Log.e("ERROR", "ERROR while getting the JSON");
                            // The same toast appears for a malformed body as for a missing key,
                            // because both surface as JSONException.
                            Toast.makeText(context, "Por favor revise su conexión a internet", Toast.LENGTH_SHORT).show();
                        }

                        // The raw body is logged whether or not parsing succeeded.
                        Log.d("Response", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, and the user sees nothing for this
                // request.
                Log.d("Error.Response", "Error while getting the service", error);
            }
        });

        //The policy applied
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sends the request asynchronously. The listeners run on the main thread unless onDestroy
        // has cancelled the request first.
        queue.add(stringRequest);
    }

    /**
     * That save all container of the port to realm database
     * @param list port operations to store
     */
    private void savePOrtTransfer(final List<PortTranfer> list){

        // Runs on a background Realm thread. The list is the copy made in getContainers, so later
        // responses can refill listPortTransfers meanwhile.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (PortTranfer tranfer : list){

                    // Upsert keyed by op_id. An existing operation has its fields overwritten, and
                    // operations missing from the response are left in Realm.
                    PortTranfer portTranfer = realm.where(PortTranfer.class)
                            .equalTo("op_id", tranfer.getOp_id())
                            .findFirst();

                    if (portTranfer == null){
                        portTranfer = realm.createObject(PortTranfer.class, tranfer.getOp_id());
                    }

                    portTranfer.setId_trans(tranfer.getId_trans());
                    portTranfer.setTipo(tranfer.getTipo());
                    portTranfer.setStep(tranfer.getStep());
                    portTranfer.setCnt_name(tranfer.getCnt_name());
                    portTranfer.setCapacity(tranfer.getCapacity());

                    // Mirrors the parse branch: only the fields read for this tipo are copied.
                    // Fields belonging to the other tipo keep whatever the stored row already
                    // held.
                    if (tranfer.getTipo().equals("impo")){

                        portTranfer.setEntrada_a_puerto(tranfer.getEntrada_a_puerto());
                        portTranfer.setCarga_en_puerto(tranfer.getCarga_en_puerto());
                        portTranfer.setModulacion(tranfer.getModulacion());
                        portTranfer.setModulacion_fin(tranfer.getModulacion_fin());
                        portTranfer.setJaula_entra(tranfer.getJaula_entra());
                        portTranfer.setJaula_sale(tranfer.getJaula_sale());
                        portTranfer.setSalida_de_puerto(tranfer.getSalida_de_puerto());
                        portTranfer.setEir_de_lleno(tranfer.getEir_de_lleno());
                        portTranfer.setLlegada_a_patio(tranfer.getLlegada_a_patio());
                        portTranfer.setSello(tranfer.getSello());
                        portTranfer.setBajada_en_patio(tranfer.getBajada_en_patio());
                        portTranfer.setSubida_a_chasis(tranfer.getSubida_a_chasis());
                        portTranfer.setEir_de_lleno_img(tranfer.getEir_de_lleno_img());
                        portTranfer.setSello_img(tranfer.getSello_img());
                        portTranfer.setFin_paso_1(tranfer.getFin_paso_1());

                        portTranfer.setFin_paso4(tranfer.getFin_paso4());
                        portTranfer.setTirado_en_patio(tranfer.getTirado_en_patio());
                        portTranfer.setEir_de_vacio(tranfer.getEir_de_vacio());
                        portTranfer.setEir_de_vacio_img(tranfer.getEir_de_vacio_img());

                    }else{

                        portTranfer.setTomar_vacio(tranfer.getTomar_vacio());
                        portTranfer.setEir_de_vacio(tranfer.getEir_de_vacio());
                        portTranfer.setSello(tranfer.getSello());
                        portTranfer.setBajada_en_patio(tranfer.getBajada_en_patio());
                        portTranfer.setSubida_a_chasis(tranfer.getSubida_a_chasis());
                        portTranfer.setEir_de_vacio_img(tranfer.getEir_de_vacio_img());
                        portTranfer.setSello_img(tranfer.getSello_img());
                        portTranfer.setFin_paso_1(tranfer.getFin_paso_1());

                        portTranfer.setVgm(tranfer.getVgm());
                        portTranfer.setModulacion_fin(tranfer.getModulacion_fin());
                        portTranfer.setModulacion(tranfer.getModulacion());
                        portTranfer.setJaula_entra(tranfer.getJaula_entra());
                        portTranfer.setJaula_sale(tranfer.getJaula_sale());
                        portTranfer.setSalida_de_puerto(tranfer.getSalida_de_puerto());
                        portTranfer.setSubida_a_chasis_previo_a_ingreso(tranfer.getSubida_a_chasis_previo_a_ingreso());
                        portTranfer.setBajada_en_patio_previo_a_ingreso(tranfer.getBajada_en_patio_previo_a_ingreso());
                        portTranfer.setEntrada_a_puerto(tranfer.getEntrada_a_puerto());
                        portTranfer.setEir_de_lleno(tranfer.getEir_de_lleno());
                        portTranfer.setEntrada_a_patio(tranfer.getEntrada_a_patio());
                        portTranfer.setVgm_img(tranfer.getVgm_img());
                        portTranfer.setFin_paso4(tranfer.getFin_paso4());

                    }
                }
            }
        });
    }
}
