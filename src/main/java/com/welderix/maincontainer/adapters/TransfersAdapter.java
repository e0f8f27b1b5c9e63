/*
 * Binds a list of Transfers records to RecyclerView rows and builds each row from the Points
 * stored in the adapter's default Realm, which fill a progress bar. Each row gets click actions
 * that open a document URL, load incidents, load breaks or open a detail activity. The incident
 * and break actions send a GET through ApiConnection, parse the JSON reply into Incidents or Break
 * objects and write each one into Realm by its id. They then query Realm again and show the
 * results in an AlertDialog whose list uses IncidentsClienteAdapter. A shared SpotsDialog held in
 * dialogLo serves as the loading indicator, and the response handlers dismiss it.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Break;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.DetalleTrasladoClienteActivity;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransfersAdapter extends RecyclerView.Adapter<TransfersAdapter.ViewHolder> {

    /**
     * Rows are read from this list on every bind, and getItemCount returns its size directly.
     */
    private List<Transfers> items;
    /**
     * Must be an Activity, because the dialog code calls getLayoutInflater on it and the click
     * handlers start activities from it; it also serves as the request context.
     */
    private Activity context;
    /**
     * Replaced on every bind, so the indicator shown by an incident click and dismissed by the
     * handlers is whichever one the most recent bind built.
     */
    private AlertDialog dialogLo;
    /**
     * Obtained once when the adapter is constructed; every query and transaction in this class
     * goes through this instance.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Holds the last incident query; configView reads this field, so serviceIncidents assigns it
     * before calling configView.
     */
    private List<Incidents> incidents = new ArrayList<>();
    /**
     * Holds the last break query; configViewBreak reads this field rather than taking the list as
     * an argument.
     */
    private List<Break> breaksList = new ArrayList<>();

    /**
     * Keeps the caller's list reference itself, so binding sees whatever that list holds at that
     * moment.
     */
    public TransfersAdapter(List<Transfers> items, Activity context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's params be applied.
        View v = LayoutInflater.from(context).inflate(R.layout.item_traslados, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // With a null list or context the row is left as a previous bind set it.
        if (items != null && context != null) {

            // The points whose id_trans matches this transfer's id; only they feed the progress
            // calculation below.
            List<Points> points = realm.where(Points.class).equalTo("id_trans", items.get(position).getId()).findAll();
            dialogLo = new SpotsDialog.Builder().setContext(context).setMessage("Actualizando...").build();

            holder.numTrans.setText(items.get(position).getContainer());
            // Both dates are blanked so a recycled row never keeps text from an earlier binding.
            holder.dateInit.setText("");
            holder.dateEnd.setText("");
            holder.box_num_inicidencias.setText(items.get(position).getTotal_incidencias());
            // A record row hides the progress bar, buttons, breaks box and capacity and shows the
            // finished box; the else branch reverses each of these, because a recycled holder
            // keeps the earlier visibility.
            if (items.get(position).getRecord()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.box_finished.setVisibility(View.VISIBLE);
                holder.layout_btns.setVisibility(View.GONE);
                holder.box_descansos.setVisibility(View.GONE);
                holder.txt_cap.setVisibility(View.GONE);
            } else {
                holder.layout_btns.setVisibility(View.VISIBLE);
                holder.cartaPorte.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.box_finished.setVisibility(View.GONE);
                holder.box_descansos.setVisibility(View.VISIBLE);
                holder.txt_cap.setVisibility(View.VISIBLE);

                holder.txt_cap.setText(items.get(position).getCapacidad());

                // Integer sum; the division below truncates, so with three statuses of 1, 0 and 0
                // the non-reuse path gives 25 / 3 = 8.
                int total = 0;

                // Each point status counts 25; the sum is averaged over 2 points when reused, else over 3
                if (points != null) {

                    // If each point's status were 4, two reused points give 200 / 2 = 100 and
                    // three other points give 300 / 3 = 100.
                    if (items.get(position).getTipo_reutilizar()) {
                        for (Points p : points) {
                            total = total + p.getStatus() * 25;
                        }
                        int progreso = total / 2;
                        holder.progressBar.setProgress(progreso);
                    } else {
                        for (Points p : points) {
                            total = total + p.getStatus() * 25;
                        }
                        int progreso = total / 3;
                        holder.progressBar.setProgress(progreso);
                    }


                }

                // This listener and the next two read items at the position captured at bind time,
                // while the row click further down asks the holder for its current adapter
                // position.
                holder.cartaPorte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A value equal to the text "null" is treated as absent and only a toast
                        // appears; any other value is appended to the base URL.
                        if (!items.get(position).getCarta_porte().equals("null")) {

                            // ACTION_VIEW lets the system choose which installed app opens the
                            // URL.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://transport.example/" + items.get(position).getCarta_porte()));
                            context.startActivity(intent);

                        } else {
                            Toast.makeText(context, "No se pudo mostrar la carta porte", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.box_inicidencias.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The loading indicator goes up before the request, and every handler of
                        // the incident request dismisses it.
                        dialogLo.show();
                        serviceIncidents(items.get(position).getId());

                    }
                });

                holder.box_descansos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Breaks are looked up by the travel id rather than the transfer id, and
                        // no loading indicator is shown first.
                        serviceBreaks(items.get(position).getId_travel());

                    }
                });
            }


            holder.ly_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, DetalleTrasladoClienteActivity.class);
                    // Passes the transfer id under "id_trans" so the detail activity can find the
                    // same record.
                    intent.putExtra("id_trans", items.get(holder.getAdapterPosition()).getId());
                    context.startActivity(intent);
                }
            });

        }

    }


    /**
     * Requests "descansos_viaje/" plus the travel id, stores each returned break, then lists every
     * stored break for that travel in a dialog.
     */
    private void serviceBreaks(String id_viaje){
        String complemento = "descansos_viaje/"+id_viaje;
        ApiConnection.getInstance().volleyGetRequest(context, complemento, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject json) {

                // Only a reply that has exito equal to 1 is parsed and leads to the dialog.
                if (json.has("exito")) {
                    try {
                        if (json.getInt("exito") == 1) {

                            System.out.println("Json: "+json);
                            // A missing or non-array data field throws here and ends in the outer
                            // catch, which dismisses the indicator and logs.
                            JSONArray arrayJsonInci = json.getJSONArray("data");

                            for (int i = 0; i <arrayJsonInci.length() ; i++) {
                                Break breaks = new Break();
                                JSONObject jsonBreak = arrayJsonInci.getJSONObject(i);
                                // A missing field stops filling this break at that point, but the
                                // partly filled object is still saved below.
                                try {
                                    breaks.setId(jsonBreak.getString("id"));
                                    // The travel id comes from the request argument, not the JSON,
                                    // so the query after the loop finds every saved break.
                                    breaks.setId_travel(id_viaje);
                                    breaks.setStarted_at(jsonBreak.getString("started_at"));
                                    breaks.setStarted_msg(jsonBreak.getString("started_msg"));
                                    breaks.setStarted_geolocation(jsonBreak.getString("started_geolocation"));

                                    breaks.setEnded_at(jsonBreak.getString("ended_at"));
                                    breaks.setEnded_msg(jsonBreak.getString("ended_msg"));
                                    breaks.setEnded_geolocation(jsonBreak.getString("ended_geolocation"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                saveBreak(breaks);

                            }

                            // The empty handler is enough, because an AlertDialog closes itself
                            // when one of its buttons is pressed.
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            // The dialog shows everything stored for this travel, including breaks
                            // saved by earlier requests, since this class only inserts or updates
                            // and never deletes.
                            breaksList = realm.where(Break.class).equalTo("id_travel", id_viaje).findAll();
                            LayoutInflater factory = context.getLayoutInflater();
                            // Must run after breaksList is assigned above, because configViewBreak
                            // reads that field.
                            View myView = configViewBreak(R.layout.custom_dialog_in_client, factory);
                            // Inflated with no parent because the dialog supplies the container
                            // through setCustomTitle.
                            View titleView = factory.inflate(R.layout.custom_dialog_title,null);
                            TextView title = titleView.findViewById(R.id.titulo);
                            title.setText("Descansos");
                            alertDialog.setCustomTitle(titleView);
                            alertDialog.setView(myView);

                            final AlertDialog alert = alertDialog.create();
                            // The indicator is dismissed just before the result dialog appears, so
                            // the two never show together.
                            dialogLo.dismiss();
                            alert.show();

                        }
                    } catch (JSONException e) {
                        dialogLo.dismiss();
                        e.printStackTrace();
                        System.out.println("Error service transfer" + e.getLocalizedMessage());
                    }

                } else {
                    System.out.println("DATA different ZERO");
                    dialogLo.dismiss();
                }

            }

            // Any request failure, whatever its cause, is reported to the user as there being no
            // breaks recorded.
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                System.out.println("OnError Translados: " + e.getMessage());
                final AlertDialog.Builder alertmensaje = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                alertmensaje.setTitle("Sin descansos");
                alertmensaje.setMessage("No hay descansos registrados");
                alertmensaje.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alert = alertmensaje.create();
                dialogLo.dismiss();
                alert.show();
            }
        });
    }

    /**
     * Requests "incidencias_cnt/" plus the container id, stores each incident with its image URLs,
     * then lists every stored incident for that container.
     */
    private void serviceIncidents(String id_cnt){
        String complemento = "incidencias_cnt/"+id_cnt;
        ApiConnection.getInstance().volleyGetRequest(context, complemento, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject json) {

                if (json.has("exito")) {
                    try {
                        if (json.getInt("exito") == 1) {

                            System.out.println("Json: "+json);
                            JSONArray arrayJsonInci = json.getJSONArray("data");

                            for (int i = 0; i <arrayJsonInci.length() ; i++) {
                                Incidents incident = new Incidents();
                                JSONObject jsonIncidente = arrayJsonInci.getJSONObject(i);
                                try {
                                    // Local id combines the incident id with the container id
                                    incident.setId(jsonIncidente.getString("id")+id_cnt);
                                    // Setting id_trans from the argument is what lets the query
                                    // after the loop match these incidents.
                                    incident.setId_trans(id_cnt);
                                    incident.setId_travel(jsonIncidente.getString("viaje_id"));
                                    incident.setStarted_at(jsonIncidente.getString("started_at"));
                                    incident.setStarted_msg(jsonIncidente.getString("started_msg"));
                                    incident.setStarted_geolocation(jsonIncidente.getString("started_geolocation"));

                                    incident.setEnded_at(jsonIncidente.getString("ended_at"));
                                    incident.setEnded_msg(jsonIncidente.getString("ended_msg"));
                                    incident.setEnded_geolocation(jsonIncidente.getString("ended_geolocation"));


                                    // A missing imgs object throws here; the start and end fields
                                    // are already set, so only the URL lists are lost, and the
                                    // incident is still saved.
                                    JSONObject urlImgs = jsonIncidente.getJSONObject("imgs");

                                    // An empty imgs object leaves both URL lists unset, and the
                                    // save then copies those unset values onto the stored
                                    // incident.
                                    if (urlImgs.length() > 0){

                                        if (urlImgs.has("start_urls")){
                                            JSONArray start_urls = urlImgs.getJSONArray("start_urls");

                                            // A RealmList is used so the strings can be stored on
                                            // the managed object during the save.
                                            RealmList<String> listStartUrl = new RealmList<>();
                                            for (int j = 0; j < start_urls.length(); j++) {
                                                listStartUrl.add(start_urls.getString(j));
                                            }

                                            incident.setStart_urls(listStartUrl);
                                        }

                                        if (urlImgs.has("end_urls")){
                                            JSONArray end_urls = urlImgs.getJSONArray("end_urls");

                                            RealmList<String> listEndUrl = new RealmList<>();
                                            for (int j = 0; j < end_urls.length(); j++) {
                                                listEndUrl.add(end_urls.getString(j));
                                            }

                                            incident.setEnd_urls(listEndUrl);
                                        }

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                saveIncident(incident);

                            }

                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            // Filtering by id_trans matches the value set from the argument, so
                            // this returns every incident stored for the container across
                            // requests.
                            incidents = realm.where(Incidents.class).equalTo("id_trans", id_cnt).findAll();
                            LayoutInflater factory = context.getLayoutInflater();
                            // Must follow the assignment of incidents above, because configView
                            // builds its list from that field.
                            View myView = configView(R.layout.custom_dialog_in_client, factory);
                            View titleView = factory.inflate(R.layout.custom_dialog_title,null);
                            TextView title = titleView.findViewById(R.id.titulo);
                            title.setText("Incidencias");
                            alertDialog.setCustomTitle(titleView);
                            alertDialog.setView(myView);

                            final AlertDialog alert = alertDialog.create();
                            dialogLo.dismiss();
                            alert.show();

                        } else {
                            // Any exito other than 1 only removes the indicator, and no dialog is
                            // shown.
                            dialogLo.dismiss();
                        }
                    } catch (JSONException e) {
                        dialogLo.dismiss();
                        e.printStackTrace();
                        System.out.println("Error service transfer" + e.getLocalizedMessage());
                    }

                } else {
                    System.out.println("DATA different ZERO");
                    dialogLo.dismiss();
                }

            }

            // Any request failure, whatever its cause, is reported to the user as there being no
            // incidents recorded.
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                System.out.println("OnError Translados: " + e.getMessage());
                final AlertDialog.Builder alertmensaje = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                alertmensaje.setTitle("Sin incidentes");
                alertmensaje.setMessage("No hay incidentes registrados");
                alertmensaje.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alert = alertmensaje.create();
                dialogLo.dismiss();
                alert.show();
            }
        });
    }

    /**
     * Inserts or updates one incident inside a synchronous Realm transaction that is rolled back
     * if execute throws. An existing row with the same id has every field overwritten, the URL
     * lists included.
     */
    private void saveIncident(final Incidents incident){

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Incidents mIncident = realm.where(Incidents.class).equalTo("id", incident.getId()).findFirst();
                if (mIncident == null){
                    // The id is supplied at creation because Realm does not allow a primary key to
                    // be changed once the object exists.
                    mIncident = realm.createObject(Incidents.class, incident.getId());
                }

                mIncident.setId_travel(incident.getId_travel());
                mIncident.setStarted_at(incident.getStarted_at());
                mIncident.setStarted_msg(incident.getStarted_msg());
                mIncident.setStarted_geolocation(incident.getStarted_geolocation());
                mIncident.setId_trans(incident.getId_trans());
                mIncident.setStart_urls(incident.getStart_urls());

                mIncident.setEnded_at(incident.getEnded_at());
                mIncident.setEnded_msg(incident.getEnded_msg());
                mIncident.setEnded_geolocation(incident.getEnded_geolocation());
                mIncident.setEnd_urls(incident.getEnd_urls());

            }
        });

    }

    /**
     * Same insert-or-update pattern as saveIncident, keyed by the server's break id alone and
     * without URL lists.
     */
    private void saveBreak(final Break breaks){

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Reusing an existing row by id means repeated requests update breaks instead of
                // adding duplicates.
                Break mbrakes = realm.where(Break.class).equalTo("id", breaks.getId()).findFirst();
                if (mbrakes == null){
                    mbrakes = realm.createObject(Break.class, breaks.getId());
                }

                mbrakes.setId_travel(breaks.getId_travel());
                mbrakes.setStarted_at(breaks.getStarted_at());
                mbrakes.setStarted_msg(breaks.getStarted_msg());
                mbrakes.setStarted_geolocation(breaks.getStarted_geolocation());

                mbrakes.setEnded_at(breaks.getEnded_at());
                mbrakes.setEnded_msg(breaks.getEnded_msg());
                mbrakes.setEnded_geolocation(breaks.getEnded_geolocation());
            }
        });

    }

    /**
     * Inflates the dialog body and puts a vertical list of the incidents field into its
     * lista_incidentes view.
     */
    private View configView(int layout, LayoutInflater factory){
        View myView = factory.inflate(layout,null);
        RecyclerView recyclerView = myView.findViewById(R.id.lista_incidentes);
        final LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        final IncidentsClienteAdapter incidetsClienteAdapter = new IncidentsClienteAdapter(incidents, context);
        recyclerView.setAdapter(incidetsClienteAdapter);

        return myView;
    }

    /**
     * Uses the same layout and list view as configView, but builds the adapter from breaksList
     * through IncidentsClienteAdapter's three-argument constructor with true.
     */
    private View configViewBreak(int layout, LayoutInflater factory){
        View myView = factory.inflate(layout,null);
        RecyclerView recyclerView = myView.findViewById(R.id.lista_incidentes);
        final LinearLayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        final IncidentsClienteAdapter incidetsClienteAdapter = new IncidentsClienteAdapter(breaksList, context, true);
        recyclerView.setAdapter(incidetsClienteAdapter);

        return myView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Looks up every child view once per inflated row, so binding only sets text, visibility and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_cap;
        private ImageView img_trans, arrow;
        private TextView infoTrans, numTrans, dateInit, dateEnd;
        private ProgressBar progressBar;
        private LinearLayout ly_item;
        private TextView box_finished, cartaPorte;
        private LinearLayout layout_btns;
        private TextView box_inicidencias;
        private TextView box_descansos;
        private TextView box_num_inicidencias;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_cap = itemView.findViewById(R.id.txt_cap);
            img_trans = itemView.findViewById(R.id.iconTransporte);
            arrow = itemView.findViewById(R.id.imgViewFlecha);
            infoTrans = itemView.findViewById(R.id.txt_info_trans);
            numTrans = itemView.findViewById(R.id.txt_num_reg);
            dateInit = itemView.findViewById(R.id.txt_date_init);
            dateEnd = itemView.findViewById(R.id.txt_date_end);
            progressBar = itemView.findViewById(R.id.progressBar);
            ly_item = itemView.findViewById(R.id.ly_item_background);
            box_finished = itemView.findViewById(R.id.box_finished);
            cartaPorte = itemView.findViewById(R.id.box_carta);
            layout_btns = itemView.findViewById(R.id.layout_btns);
            box_inicidencias = itemView.findViewById(R.id.box_inicidencias);
            box_descansos = itemView.findViewById(R.id.box_descansos);
            // This view shows the transfer's incident total; the clickable box above it opens the
            // incident list.
            box_num_inicidencias= itemView.findViewById(R.id.box_num_inicidencias);
        }
    }


}
