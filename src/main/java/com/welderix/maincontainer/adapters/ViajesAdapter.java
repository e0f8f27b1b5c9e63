/*
 * Binds a list of trips into RecyclerView rows, and each row's buttons open related screens with
 * the trip id as an extra. At bind time each row looks up its driver and the trip's transfers in
 * the default Realm. The incident button builds a container-picker dialog through configView, then
 * serviceTransfers fetches the trip's incidents. If the server reports success, saveIncidents
 * upserts them and opens the report screen; otherwise the dialog is shown. The shared tranfers_id
 * list collects the ticked transfer ids and is reset each time a picker view is built.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.ContainersChofer;
import com.welderix.maincontainer.views.activities.DescansosActivity;
import com.welderix.maincontainer.views.activities.IncidentsReportActivity;
import com.welderix.maincontainer.views.activities.LiquidacionActivity;
import com.welderix.maincontainer.views.pops.PopDetallesHistorial;
import com.welderix.maincontainer.views.pops.PopKilometraje;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViajesAdapter extends RecyclerView.Adapter<ViajesAdapter.ViewHolder> {

    private List<Travels> items;
    private Activity context;
    /**
     * Opened once per adapter on the thread that constructs it. Every bind-time query and checkbox
     * lookup runs on this instance, so, as Realm requires, it must stay on that thread.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Cleared at the start of each successful response, so incidents from an earlier tap or
     * another trip are not saved again.
     */
    private ArrayList<Incidents> listsIncidents = new ArrayList<>();
    /**
     * Ids of the transfers ticked in the most recent picker. configView replaces it with a new
     * empty list, and it is handed to IncidentsReportActivity as the tranfers_id extra.
     */
    private ArrayList<String> tranfers_id;
    /**
     * False for the active-trip list. True hides the edit, settlement, mileage, incident and arrow
     * controls and greys every row.
     */
    private boolean ended = false;
    /**
     * Static, so all instances share it. It holds the fragment from the last adapter built with
     * the first constructor; the second constructor leaves it unchanged.
     */
    public static Fragment fragment;

    public ViajesAdapter(List<Travels> items, Activity c, Fragment fragment) {
        this.items = items;
        this.context = c;
        ViajesAdapter.fragment = fragment;
    }

    /**
     * Used for the finished-trips list, where all becomes ended.
     */
    public ViajesAdapter(List<Travels> items, Activity c, boolean all) {
        this.items = items;
        this.context = c;
        this.ended = all;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_viajes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // When items or context is null, nothing in the row is bound. Otherwise the operator is
        // found in Users by the trip's operador id, and the trip's transfers are queried by
        // id_travel. Those RealmResults are later passed to configView when the incident button is
        // tapped.
        if(items != null && context != null){
            final Users driver = realm.where(Users.class).equalTo("id", items.get(position).getOperador()).findFirst();
            final Travels travel = items.get(position);
            final RealmResults<Transfers> transfers = realm.where(Transfers.class).equalTo("id_travel", travel.getId()).findAll();
            holder.title.setText(travel.getId());
            // ended is fixed per adapter, so every row takes the same branch. The non-ended branch
            // only makes edit and generate visible, leaving the other controls as the layout sets
            // them.
            if(!ended) {
                holder.edit.setVisibility(View.VISIBLE);
                holder.generate.setVisibility(View.VISIBLE);
            }else{
                holder.incidencia_button.setVisibility(View.INVISIBLE);
                holder.text.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.GRAY);
                holder.edit.setVisibility(View.GONE);
                holder.generate.setVisibility(View.GONE);
                holder.km_button.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
            }

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DescansosActivity.class);
                    intent.putExtra("id_travel", travel.getId());
                    context.startActivity(intent);
                }
            });

            // Sends the trip's operador as id_driver, which is the id of driver, its Users row
            // when one is stored.
            holder.generate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LiquidacionActivity.class);
                    intent.putExtra("id_travel", travel.getId());
                    intent.putExtra("id_driver", travel.getOperador());
                    context.startActivity(intent);
                }
            });

            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context,  ContainersChofer.class);
                    i.putExtra("id_travel", travel.getId());
                    context.startActivity(i);
                }
            });

            // Tapping the row body opens a detail popup with the trip's commission, its payment
            // date, the settlement amount and the evidence amount.
            holder.generalLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context,   PopDetallesHistorial.class);
                    i.putExtra("comision", travel.getComision_monto());
                    i.putExtra("comision_fecha_pagar", travel.getComision_fecha_pagar());
                    i.putExtra("liquidacion_monto", travel.getMonto_liquidacion());
                    i.putExtra("evidencia_monto", travel.getEvidencia_monto());
                    context.startActivity(i);
                }
            });

            holder.incidencia_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The positive listener does nothing at this point. Once the dialog is shown,
                    // serviceTransfers replaces that button's click listener, so a tap with
                    // nothing ticked can keep the dialog open.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

                    LayoutInflater inflater = context.getLayoutInflater();
                    // Built before the request so the checkboxes are labelled and wired when the
                    // dialog appears. This call also resets tranfers_id to an empty list.
                    View view_custom = configView(R.layout.custom_dialog_incidents, inflater, transfers);
                    View view_title = inflater.inflate(R.layout.custom_dialog_title, null);
                    TextView title = view_title.findViewById(R.id.titulo);
                    title.setText("Selecciona el contenedor afectado");
                    builder.setCustomTitle(view_title);
                    builder.setView(view_custom);
                    final AlertDialog dialog = builder.create();

                    // The dialog is not shown here. serviceTransfers shows it only when exito is
                    // not 1 or when the request fails.
                    serviceTransfers(travel.getId(), dialog);
                }
            }) ;

            holder.km_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the trip from items by the bound position when the button is tapped,
                    // not when the row is bound.
                    Intent i = new Intent(context, PopKilometraje.class);
                    i.putExtra("id_driver", items.get(position).getOperador());
                    i.putExtra("id_travel",items.get(position).getId());
                    context.startActivity(i);
                }
            });
        }

    }

    /**
     * Inflates the picker and labels up to four checkboxes, in order, with the containers of the
     * given transfers. It then keeps tranfers_id in step with the ticked boxes. Only check2 to
     * check4 are made visible here; check1 and unused boxes keep the visibility set by the layout.
     */
    private View configView(int custom_dialog, LayoutInflater inflater, final RealmResults<Transfers> transfers) {
        final View v = inflater.inflate(custom_dialog, null);
        tranfers_id = new ArrayList<>();
        final CheckBox check1 = v.findViewById(R.id.check_cnt1);
        final CheckBox check2 = v.findViewById(R.id.check_cnt2);
        final CheckBox check3 = v.findViewById(R.id.check_cnt3);
        final CheckBox check4 = v.findViewById(R.id.check_cnt4);
        final CheckBox checkTodo = v.findViewById(R.id.check_todos);

        // One listener serves all four container boxes. It matches the box label against the
        // container field of this trip's transfers and takes the first match, so a label with no
        // match changes nothing in tranfers_id.
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Transfers tranfer = null;
                for (Transfers t : transfers)
                    if (tranfer == null && t.getContainer().equals(buttonView.getText().toString())) tranfer = t;
                if (isChecked){
                    if(tranfer != null)tranfers_id.add(tranfer.getId());
                    // Example: with three transfers, ticking three matching boxes grows
                    // tranfers_id to 1, 2, then 3. At 3, which equals transfers.size(), the all
                    // box is ticked. setChecked does not call an OnClickListener, so this does not
                    // re-trigger the all-box handler.
                    if(tranfers_id.size() == transfers.size()) checkTodo.setChecked(true);
                }else{
                    // remove(Object) drops a single occurrence of the id. Clearing any one box
                    // also clears the all box.
                    if(tranfer != null)tranfers_id.remove(tranfer.getId());
                    if(checkTodo.isChecked()) checkTodo.setChecked(false);
                }
            }
        };

        check1.setOnCheckedChangeListener(checkedChangeListener);
        check2.setOnCheckedChangeListener(checkedChangeListener);
        check3.setOnCheckedChangeListener(checkedChangeListener);
        check4.setOnCheckedChangeListener(checkedChangeListener);

        // An OnClickListener rather than a change listener, so it reacts only to taps and not to
        // the setChecked call in the shared listener. Calling setChecked on a box already in the
        // requested state fires no change event, so no id is added twice.
        checkTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkTodo.isChecked()){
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

        // Only transfer counts from 1 to 4 are labelled. With zero, or more than four, transfers
        // the boxes keep their layout text.
        if(transfers.size() == 4){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());
            check3.setText(transfers.get(2).getContainer());
            check4.setText(transfers.get(3).getContainer());

            check2.setVisibility(View.VISIBLE);
            check3.setVisibility(View.VISIBLE);
            check4.setVisibility(View.VISIBLE);
        }else if(transfers.size() == 3){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());
            check3.setText(transfers.get(2).getContainer());

            check2.setVisibility(View.VISIBLE);
            check3.setVisibility(View.VISIBLE);
        }else if(transfers.size() == 2){
            check1.setText(transfers.get(0).getContainer());
            check2.setText(transfers.get(1).getContainer());

            check2.setVisibility(View.VISIBLE);
        }else if(transfers.size() == 1){
            // Finds the same view as check1 a second time.
            CheckBox box = v.findViewById(R.id.check_cnt1);
            box.setText(transfers.get(0).getContainer());
        }
        return v;
    }

    /**
     * Requests incidencias_viaje/ followed by the trip id. If exito is 1, the incidents are parsed
     * and saved, and the report screen opens without showing the dialog. Any other exito value, or
     * a failed request, shows the selection dialog. A response without exito is only logged.
     */
    private void serviceTransfers(final String id_travel, final AlertDialog dialog) {
        String action = "incidencias_viaje/"+id_travel;
        ApiConnection.getInstance().volleyGetRequest(context, action, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject result) {
                listsIncidents.clear();
                if(result.has("exito")) {
                    try {
                        if (result.getInt("exito") == 1) {
                            System.out.println("Json: "+result);
                            JSONArray data = result.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                Incidents incident = new Incidents();
                                JSONObject dates = data.getJSONObject(i);

                                // getString throws JSONException when a key is missing. That
                                // exception reaches the outer catch and abandons the whole
                                // response, including the save.
                                incident.setId(dates.getString("id"));
                                incident.setId_travel(id_travel);
                                incident.setStarted_at(dates.getString("started_at"));
                                incident.setStarted_msg(dates.getString("started_msg"));
                                incident.setStarted_geolocation(dates.getString("started_geolocation"));
                                incident.setEnded_at(dates.getString("ended_at"));
                                incident.setEnded_msg(dates.getString("ended_msg"));
                                incident.setEnded_geolocation(dates.getString("ended_geolocation"));

                                // The imgs object is optional. A missing imgs or an unreadable
                                // array is caught here, and the incident is still kept, without
                                // urls.
                                try {
                                    JSONObject obj = dates.getJSONObject("imgs");
                                    if(obj.length() > 0){
                                        // start_urls is read only when imgs has at least one key;
                                        // end_urls is checked regardless.
                                        if (obj.has("start_urls")) {
                                            JSONArray start_urls = obj.getJSONArray("start_urls");
                                            RealmList<String> startlist = new RealmList<String>();

                                            for (int j = 0; j < start_urls.length(); j++) {
                                                startlist.add(start_urls.getString(j));
                                            }
                                            incident.setStart_urls(startlist);
                                        }
                                    }
                                    if (obj.has("end_urls")) {
                                        JSONArray end_urls = obj.getJSONArray("end_urls");
                                        RealmList<String> endlist = new RealmList<String>();

                                        for (int j = 0; j < end_urls.length(); j++) {
                                            endlist.add(end_urls.getString(j));
                                        }
                                        incident.setEnd_urls(endlist);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                listsIncidents.add(incident);
                            }
                            // Runs once after the loop with every parsed incident, even when data
                            // is empty.
                            saveIncidents(listsIncidents, id_travel);
                        }else {
                            dialog.show();
                            // getButton returns the button only once the dialog is shown. Setting
                            // this listener replaces the one from the builder, so the positive
                            // button no longer dismisses the dialog on its own. The dialog stays
                            // open until at least one container is ticked.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Boolean closeDialog = false;
                                    // Holds the ids ticked in this dialog since configView last
                                    // reset the list.
                                    if (tranfers_id.size() > 0) {
                                        Intent intent = new Intent(context, IncidentsReportActivity.class);
                                        intent.putExtra("travel_id", id_travel);
                                        intent.putExtra("tranfers_id", tranfers_id);
                                        context.startActivity(intent);
                                        closeDialog = true;
                                    } else
                                        Toast.makeText(context, "Selecciona al menos un contenedor.", Toast.LENGTH_SHORT).show();
                                    if (closeDialog) dialog.dismiss();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("Error service transfer"+e.getLocalizedMessage());
                    }
                }else{
                    System.out.println("DATA different ZERO");
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                System.out.println("OnError Translados: "+error.getMessage());
                // A failed request falls back to the same selection dialog used for a non-success
                // response.
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Boolean closeDialog = false;
                        if(tranfers_id.size() > 0){
                            Intent intent = new Intent(context, IncidentsReportActivity.class);
                            intent.putExtra("travel_id",id_travel);
                            intent.putExtra("tranfers_id", tranfers_id);
                            context.startActivity(intent);
                            closeDialog = true;
                        }else
                            Toast.makeText(context, "Selecciona al menos un contenedor.", Toast.LENGTH_SHORT).show();
                        if(closeDialog)dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Upserts each incident by id in a background transaction. After the commit, it opens the
     * report screen with the current tranfers_id.
     */
    private void saveIncidents(final List<Incidents> listIncidents, final String id_travel) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < listIncidents.size(); i++) {
                    Incidents incident = listIncidents.get(i);

                    Incidents incidentR = realm.where(Incidents.class).equalTo("id", incident.getId()).findFirst();
                    // The object is created with its primary key only when no row has this id.
                    // Repeated fetches for the same trip therefore update existing rows instead of
                    // adding duplicates.
                    if (incidentR == null) {
                        incidentR = realm.createObject(Incidents.class, incident.getId());
                    }
                    incidentR.setId_travel(id_travel);
                    incidentR.setStarted_at(incident.getStarted_at());
                    incidentR.setStarted_msg(incident.getStarted_msg());
                    incidentR.setStarted_geolocation(incident.getStarted_geolocation());
                    incidentR.setStart_urls(incident.getStart_urls());
                    incidentR.setEnded_at(incident.getEnded_at());
                    incidentR.setEnded_msg(incident.getEnded_msg());
                    incidentR.setEnded_geolocation(incident.getEnded_geolocation());
                    incidentR.setEnd_urls(incident.getEnd_urls());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Runs after a successful commit on the thread that started the transaction. It
                // passes whatever tranfers_id holds at that moment.
                Intent intent = new Intent(context, IncidentsReportActivity.class);
                intent.putExtra("travel_id",id_travel);
                intent.putExtra("tranfers_id", tranfers_id);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's views once per inflated item_viajes layout, so each bind reuses them
     * instead of searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private Button edit;
        private Button generate;
        private ImageView arrow;
        private TextView text;
        private LinearLayout km_button;
        private LinearLayout generalLy;
        private LinearLayout incidencia_button;

        public ViewHolder(@NonNull View view) {
            super(view);
            incidencia_button = view.findViewById(R.id.incidencia_button);
            title = view.findViewById(R.id.txt_title_item_client);
            edit = view.findViewById(R.id.btn_edit_descanso);
            generate = view.findViewById(R.id.btn_generar_liquidacion);
            arrow = view.findViewById(R.id.btn_arrow_item_chofer);
            text = view.findViewById(R.id.textCompletado);
            km_button = view.findViewById(R.id.km_button);
            generalLy = view.findViewById(R.id.generalLy);
        }
    }
}
