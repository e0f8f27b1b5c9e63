/*
 * Shows a list of route points, each row with name, address, check-in time, an optional check-out
 * time and a status icon, and opens a comment dialog or a message-editing screen when a row is
 * tapped. Each bind looks up in Realm the Transfers record the point belongs to and stores it in
 * the transfer field, so that field holds the record of the row bound most recently. checkStatus
 * derives the shared status field from the point and that record. pops reads status to choose
 * which dialog to show, so checkStatus must run before pops.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Commits;
import com.welderix.maincontainer.Models.Message;
import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.views.activities.MessageEditActivity;

import io.realm.Realm;
import io.realm.Sort;

import java.util.List;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {

    private List<Points> items;
    private Activity context;
    private Transfers transfer;
    private int status;
    /**
     * Codes for the adapter's own status field, set by checkStatus; they are separate from the
     * point status values 1 to 5 that checkStatus maps onto them.
     */
    private int GREEN = 1;
    private int BLUE = 2;
    private int DISABLE = 3;
    /**
     * One Realm instance, opened when the adapter is created, serves every query made in binds,
     * taps and dialogs.
     */
    private Realm realm = Realm.getDefaultInstance();
    public PointsAdapter(List<Points> items, Activity context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with parent for its layout parameters but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_monitoreo,parent,false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (items != null && context != null) {
            // Finds the transfer whose id equals the point's id_trans and keeps it in a field
            // shared by all rows; checkStatus and the click listener both read that field.
            transfer = realm.where(Transfers.class).equalTo("id", items.get(position).getId_trans()).findFirst();
            // Takes the first stored user, with no filter; its id is passed on when the message
            // screen opens.
            final Users user = realm.where(Users.class).findFirst();

            checkStatus(holder);

            holder.name.setText(items.get(position).getName());
            holder.address.setText(items.get(position).getAddress());
            holder.checkin.setText(items.get(position).getCheckin());

            // For a transfer of the reuse type, the check-out label and value are hidden with
            // INVISIBLE, so they still keep their space in the row.
            if(!transfer.getTipo_reutilizar()){
                holder.checkout.setText(items.get(position).getCheckout());
            }else {
                holder.title_checkout.setVisibility(View.INVISIBLE);
                holder.checkout.setVisibility(View.INVISIBLE);
            }

            holder.ly_point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs checkStatus again at tap time so the shared status field matches this
                    // row before pops reads it, since binds of other rows overwrite it.
                    checkStatus(holder);
                    if (!transfer.getRecord()) {
                        // Without a record, only the row at adapter position 1 whose point status
                        // is 3 opens the message screen; that row sends position "2", because the
                        // extra is the one-based index as text.
                        if (position == 1 && items.get(position).getStatus() == 3) {
                            Intent intent = new Intent(context, MessageEditActivity.class);
                            intent.putExtra("id_point", items.get(position).getId());
                            intent.putExtra("position", Integer.toString(position + 1));
                            intent.putExtra("id_transfer", items.get(position).getId_trans());
                            intent.putExtra("id_user", user.getId());
                            intent.putExtra("check", "confirm");
                            intent.putExtra("fromSeeDocs", true);
                            context.startActivity(intent);
                        } else if (items.get(position).getStatus() > 1) {
                            pops(holder);
                        }
                    } else {
                        pops(holder);
                    }
                }
            });
        }
    }


    /**
     * Shows one of two dialogs, chosen by the shared status field that checkStatus has just set
     * for this row.
     */
    private void pops(final ViewHolder holder){
        // A DISABLE status shows a fixed text saying there are no comments, with no Realm lookup.
        if(status == DISABLE){
            final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("Comentario")
                    .setMessage("No hay comentarios por mostrar")
                    .setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss(); }
                    }).create();

            // The button is coloured in the show listener because AlertDialog.getButton returns
            // null until the dialog has been shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                }
            });

            alertDialog.show();
        }else{
            // The point id comes from the holder's current adapter position, not from the position
            // captured at bind time.
            String id = items.get(holder.getAdapterPosition()).getId();
            char bandId = 0;
            if(id.charAt(0) == '1'){
                bandId = 1;
            }else if(id.charAt(0) == '2'){
                bandId = 2;
            }

            // Takes the newest message for this point by sorting on date in descending order; with
            // no message, no comment lookup is made.
            Message finalMsg = realm.where(Message.class).equalTo("id_point", id).sort("date", Sort.DESCENDING).findFirst();

            Commits commentRev = new Commits();
            if (finalMsg != null) {
                commentRev = realm.where(Commits.class).equalTo("id_message", finalMsg.getId()).findFirst();
            }
            String msg;
            // The dialog text is the text of the comment linked to that message, or an empty
            // string when the lookup finds no comment.
            if(commentRev != null) {
                msg = commentRev.getText();
            }else {
                msg = "";
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("Comentario")
                    .setMessage(msg)
                    .setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss(); }
                    }).create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Sets the shared status and the icon. Status values other than 1 to 5 leave both unchanged,
     * which can keep the icon from a recycled view. Only status 1 sets the name colour, and
     * nothing resets it.
     */
    private void checkStatus(final ViewHolder holder){
        // Reads the point at the holder's current adapter position, so during a tap it matches the
        // tapped row.
        Points points = items.get(holder.getAdapterPosition());
        // A record transfer always gets BLUE and the blue icon, whatever the point's own status.
        if(!transfer.getRecord()) {
            // Point status 2 or 3 maps to GREEN, 4 or 5 to BLUE, and 1 to DISABLE; for example, a
            // point with status 4 gets circulo_azul.
            if (points.getStatus() == 2 || points.getStatus() == 3) {
                status = GREEN;
                holder.imgPoint.setImageResource(R.drawable.ic_circle_green);
            } else if (points.getStatus() == 4 || points.getStatus() == 5) {
                status = BLUE;
                holder.imgPoint.setImageResource(R.drawable.circulo_azul);
            } else if (points.getStatus() == 1) {
                status = DISABLE;
                holder.imgPoint.setImageResource(R.drawable.circulo_rayado);
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.colorGray));
            }
        }else{
            status = BLUE;
            holder.imgPoint.setImageResource(R.drawable.circulo_azul);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that later binds and taps
     * reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title_checkout, name, address, checkin, checkout;
        private ImageView imgPoint;
        private LinearLayout ly_point;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title_checkout = itemView.findViewById(R.id.title_checkout);
            name = itemView.findViewById(R.id.txt_name_point);
            address = itemView.findViewById(R.id.txt_address_point);
            checkin = itemView.findViewById(R.id.txt_checkin_point);
            checkout = itemView.findViewById(R.id.txt_checkout_point);
            imgPoint = itemView.findViewById(R.id.img_point_status);
            ly_point = itemView.findViewById(R.id.ly_point_adapter);
        }
    }
}
