/*
 * Lists dated entries in one of two modes fixed at construction: incidents, or breaks when built
 * with the three-argument constructor and fromBreaks true. Each row shows the record's start time.
 * Tapping it opens the matching detail screen with the record's id and a from-client flag. Only
 * the list for the chosen mode is set; the other stays null.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Break;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.activities.DescansosActivity;
import com.welderix.maincontainer.views.activities.IncidentsReportActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IncidentsClienteAdapter extends  RecyclerView.Adapter<IncidentsClienteAdapter.ViewHolder> {

    private List<Incidents> items;
    private List<Break> itemsB;
    private Activity context;
    /**
     * Selects which list getItemCount and onBindViewHolder read; package-private, with a default
     * of false.
     */
    boolean fromBreaks = false;

    public IncidentsClienteAdapter(List<Incidents> items, Activity context) {
        this.items = items;
        this.context = context;
    }
    /**
     * Leaves items null, so fromBreaks must be true for this list to be read at all.
     */
    public IncidentsClienteAdapter(List<Break> itemsB, Activity context, boolean fromBreaks) {
        this.itemsB = itemsB;
        this.context = context;
        this.fromBreaks = fromBreaks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_incidents_client,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Binds only when the list for the current mode and the context both exist.
        if((items != null && context != null) || (itemsB != null && context != null && fromBreaks)){
            if (!fromBreaks){
                holder.fecha.setText(items.get(position).getStarted_at());
                holder.fecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, IncidentsReportActivity.class);
                        intent.putExtra("travel_id",items.get(position).getId_travel());
                        intent.putExtra("fromClient",true);
                        // Sent as an ArrayList, which putExtra accepts as a Serializable extra.
                        intent.putExtra("tranfers_id",new ArrayList<>(Arrays.asList(items.get(position).getId_trans())));
                        intent.putExtra("id_incident",items.get(position).getId());
                        context.startActivity(intent);
                    }
                });
            }else {
                // Break rows hide the incident icon; incident rows never reset it, since one
                // adapter only ever binds one mode.
                holder.icon.setVisibility(View.GONE);
                holder.fecha.setText(itemsB.get(position).getStarted_at());
                holder.fecha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,DescansosActivity.class);
                        intent.putExtra("id_break",itemsB.get(position).getId());
                        intent.putExtra("fromCLient",true);
                        context.startActivity(intent);
                    }
                });
            }

        }

    }

    @Override
    public int getItemCount() {
        // Reads the list for the current mode; the other list is null.
        return (fromBreaks)? itemsB.size() : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView fecha;
        private ImageView icon;
        public ViewHolder(View itemView) {
            super(itemView);
            fecha = itemView.findViewById(R.id.fecha_incident);
            icon = itemView.findViewById(R.id.icon_incident);
        }
    }
}
