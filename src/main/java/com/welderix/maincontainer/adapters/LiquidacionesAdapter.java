/*
 * Lists expense records with folio, type, amount and authorization, plus a description only for
 * the type "OTROS". Each row offers two actions. Edit opens FormularioLiquidacionesActivity for a
 * result with request code 1. Delete confirms in a dialog, then posts the expense and trip ids to
 * the "del_gastos_viaje" endpoint. On a success reply the hosting activity, cast to
 * LiquidacionActivity, reloads its data; this adapter never changes the list itself.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Liquidation;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.FormularioLiquidacionesActivity;
import com.welderix.maincontainer.views.activities.LiquidacionActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiquidacionesAdapter extends RecyclerView.Adapter<LiquidacionesAdapter.ViewHolder> {

    /**
     * The caller's list, read by reference; nothing here adds to it or removes from it.
     */
    private List<Liquidation> items;
    private Activity context;

    public LiquidacionesAdapter(List<Liquidation> items, Activity context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_liquidaciones, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (items != null && context != null) {
            holder.folio.setText(items.get(position).getFolio());
            holder.tipo.setText(items.get(position).getType());
            holder.monto.setText(items.get(position).getAmount());
            holder.auto.setText(items.get(position).getAuthorize());
            // Throws if the type is null. Only "OTROS" shows the description; other types hide it,
            // so a recycled row does not keep one.
            if (items.get(position).getType().equals("OTROS")) {
                holder.desc.setText(items.get(position).getDescription());
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.desc.setVisibility(View.GONE);
            }

            // A new confirmation dialog is built on every bind, one per bound row, and is only
            // shown when the delete button is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setMessage("¿Estas seguro de eliminar este gasto?");

            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the row's adapter position at click time rather than the bind-time
                    // position, so the ids sent belong to the row as it stands now.
                    serviceLiquidation(items.get(holder.getAdapterPosition()).getId(), items.get(holder.getAdapterPosition()).getId_travel());
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();


            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, FormularioLiquidacionesActivity.class);
                    intent.putExtra("id", items.get(holder.getAdapterPosition()).getId());
                    intent.putExtra("FromEdit", true);
                    intent.putExtra("id_travel", items.get(holder.getAdapterPosition()).getId_travel());
                    // Request code 1 identifies this edit flow when the result comes back to the
                    // hosting activity's onActivityResult.
                    context.startActivityForResult(intent, 1);

                }
            });
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * id and viaje become the "id_gasto" and "id_viaje" form fields of the POST body.
     */
    private void serviceLiquidation(String id, String viaje) {
        Map<String, String> body = new HashMap<>();
        body.put("id_gasto", id);
        body.put("id_viaje", viaje);
        ApiConnection.getInstance().volleyPostRequest(context, "del_gastos_viaje", body, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Only a reply with "exito" equal to 1 counts as success; any other value, or
                    // a missing key, ends with no toast and no reload.
                    if (object.has("exito")) {
                        if (object.getInt("exito") == 1) {
                            Toast.makeText(context, "Gasto Eliminado con exito", Toast.LENGTH_SHORT).show();
                            ((LiquidacionActivity) context).getLiquInfo();
                        }
                    }
                } catch (JSONException e) {
                    // Shown only when the reply cannot be read as expected, for example when
                    // "exito" is present but is not an int.
                    Toast.makeText(context, "Ocurrio un error al eliminar los gastos, intentelo mas tarde", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Exception e) {
                // Request failures are only logged; the user is shown nothing.
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView folio;
        private TextView monto;
        private TextView tipo;
        private TextView auto;
        private TextView desc;
        private LinearLayout btnDel;
        private LinearLayout btnEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            folio = itemView.findViewById(R.id.txt_folio_item);
            auto = itemView.findViewById(R.id.txt_auto_item);
            monto = itemView.findViewById(R.id.txt_monto_item);
            tipo = itemView.findViewById(R.id.txt_tipo_item);
            desc = itemView.findViewById(R.id.desc);
            btnDel = itemView.findViewById(R.id.btn_del_item);
            btnEdit = itemView.findViewById(R.id.btn_edit_item);
        }
    }
}
