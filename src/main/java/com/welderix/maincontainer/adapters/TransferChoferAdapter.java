/*
 * Lists either driver transfers or port transfers in one shared row layout, with the mode set by
 * the constructor that built the adapter. The Transfers constructor leaves fromPuerto false and
 * keeps a travel id that it forwards to the detail screen. The PortTranfer constructor stores the
 * flag it is given. onBindViewHolder and getItemCount both branch on fromPuerto to choose the list
 * and the fill method, and a tap on a row's arrow opens the detail screen for that mode.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.activities.DetallePuerto;
import com.welderix.maincontainer.views.activities.DetalleTrasladoChoferActivity;

import java.util.List;

public class TransferChoferAdapter extends RecyclerView.Adapter<TransferChoferAdapter.ViewHolder> {

    /**
     * Selects the list in use: false means items and true means itemsPort; the list that the other
     * constructor fills stays null.
     */
    private boolean fromPuerto = false;
    private List<Transfers> items;
    private List<PortTranfer> itemsPort;
    private Activity context;
    /**
     * Travel id given only by the Transfers constructor and passed on unchanged to
     * DetalleTrasladoChoferActivity.
     */
    private String id_travel;

    public TransferChoferAdapter(List<Transfers> items, Activity context, String id_travel) {
        this.items = items;
        this.context = context;
        this.id_travel = id_travel;
    }

    /**
     * The flag must be true for itemsPort to be used; with false the adapter reads items, which
     * this constructor leaves null.
     */
    public TransferChoferAdapter(List<PortTranfer> itemsPort, Activity context, boolean fromPuerto) {
        this.itemsPort = itemsPort;
        this.context = context;
        this.fromPuerto = fromPuerto;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_traslados_chofer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each row is filled by the method for the current mode.
        if (!fromPuerto) {
            initTranfer(holder, position);
        } else {
            initPortTranfer(holder, position);
        }
    }

    private void initTranfer(@NonNull ViewHolder holder, final int position) {
        if (items != null && context != null) {
            // The transfer is captured once so the arrow listener uses the record bound to this
            // row.
            final Transfers transfers = items.get(position);

            holder.name.setText(transfers.getBussiness_name());
            holder.txtNum.setText(transfers.getContainer());
            holder.txtDateInit.setText(transfers.getInicio());
            holder.txtDateEnd.setText(transfers.getFin());
            holder.txtStatus.setText(transfers.getEstatus());
            holder.txt_cap_cont.setText(transfers.getCapacidad());

            if (fromPuerto) {
                holder.btnCarta.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.GONE);
            }

            holder.btnCarta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A carta porte value equal to the text "null" counts as missing and shows a
                    // toast; any other value is appended to the base address and opened with
                    // ACTION_VIEW.
                    if (!items.get(position).getCarta_porte().equals("null")) {
                        Uri uri = Uri.parse("http://terrestre.example/" + items.get(position).getCarta_porte());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "No se pudo mostrar la carta porte", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both id_trans and contenedor carry the transfer id, and id_travel carries
                    // the id given to the constructor.
                    Intent intent = new Intent(context, DetalleTrasladoChoferActivity.class);
                    intent.putExtra("id_trans", transfers.getId());
                    intent.putExtra("id_travel", id_travel);
                    intent.putExtra("contenedor", transfers.getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    private void initPortTranfer(@NonNull ViewHolder holder, final int position) {
        if (itemsPort != null && context != null) {

            final PortTranfer portTransfer = itemsPort.get(position);

            holder.name.setText(portTransfer.getProveedorTerminal());
            holder.txtNum.setText(portTransfer.getCnt_name());
            // Date and status texts are set to empty because port transfers carry no such values.
            holder.txtDateInit.setText("");
            holder.txtDateEnd.setText("");
            holder.txtStatus.setText("");
            holder.txt_cap_cont.setText(itemsPort.get(position).getCapacity());

            // In port mode this always holds, so the carta porte button and the status text are
            // hidden, and no carta listener is set here.
            if (fromPuerto) {
                holder.btnCarta.setVisibility(View.GONE);
                holder.txtStatus.setVisibility(View.GONE);
            }

            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetallePuerto.class);
                    // When the arrow is tapped, the operation id is read from itemsPort at the
                    // position captured at bind time.
                    intent.putExtra("op_id", itemsPort.get(position).getOp_id());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list chosen by the mode; the other list is null and is not read.
        return fromPuerto ? itemsPort.size() : items.size();
    }

    /**
     * Caches each row's views so that both fill methods reuse them; txt_cap_cont shows the
     * capacity in both modes.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView iconTrans;
        private ImageView arrow;
        private TextView txtInfo;
        private TextView txtNum;
        private TextView txtStatus;
        private TextView txtDateInit;
        private TextView txtDateEnd;
        private LinearLayout itemCom;
        private LinearLayout btnCarta;
        private TextView txt_cap_cont;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_cap_cont = itemView.findViewById(R.id.txt_cap_cont);
            name = itemView.findViewById(R.id.txt_name_client);
            iconTrans = itemView.findViewById(R.id.iconTransporte_C);
            arrow = itemView.findViewById(R.id.imgViewFlecha_c);
            txtInfo = itemView.findViewById(R.id.txt_info_trans_c);
            txtNum = itemView.findViewById(R.id.txt_num_regc);
            txtStatus = itemView.findViewById(R.id.txt_status_c);
            txtDateInit = itemView.findViewById(R.id.txt_date_init_c);
            txtDateEnd = itemView.findViewById(R.id.txt_date_end_c);
            btnCarta = itemView.findViewById(R.id.carta_porte);
            itemCom = itemView.findViewById(R.id.ly_item_background_c);
        }
    }
}
