/*
 * Shows each route point of a transfer as a row of status indicators and buttons, and sends taps
 * to the screens that record check-in, confirmation, check-out and the end of the trip. Each bind
 * reloads from the default Realm the transfer that owns the point, that transfer's travel, every
 * transfer of the travel and the first user, and stores them in fields that the click listeners
 * read when tapped. checkStatus sets each button's visibility and colour from the point's integer
 * status, its row position and the transfer's permission flags; the listeners attached after it
 * use the same status. Finishing the last point posts to finalizar_viajes and then to
 * set_checkout, opens the mileage screen and asks the host activity to reload.
 */
package com.welderix.maincontainer.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welderix.maincontainer.Models.Points;
import com.welderix.maincontainer.Models.Transfers;
import com.welderix.maincontainer.Models.Travels;
import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.DetalleTrasladoChoferActivity;
import com.welderix.maincontainer.views.activities.MessageEditActivity;
import com.welderix.maincontainer.views.pops.PopCheckOutCarta;
import com.welderix.maincontainer.views.pops.PopChoferCheckOut;
import com.welderix.maincontainer.views.pops.PopFinalizarPoint;
import com.welderix.maincontainer.views.pops.PopImagesCarrusel;
import com.welderix.maincontainer.views.pops.PopKilometraje;
import com.welderix.maincontainer.views.pops.PopRuta;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * RecyclerView adapter with one row per Points entry, laid out from item_monitoreo_chofer.
 */
public class PointChoferAdapter extends RecyclerView.Adapter<PointChoferAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so later changes to that list show up in getItemCount
     * and in the listeners' items.get(position) calls.
     */
    private List<Points> items;
    /**
     * Realm instance opened when the adapter is built; bind-time queries read it on the calling
     * thread and saveStatus starts its async writes from it.
     */
    private Realm realm = Realm.getDefaultInstance();
    private Activity context;
    /**
     * Point status codes in progress order; checks such as status >= CHECKIN or status < CONFIRM
     * depend on this numeric order.
     */
    private int EMPTY = 0;
    private int CURRENT = 1;
    private int CHECKIN = 2;
    private int CONFIRM = 3;
    private int CHECKOUT = 4;
    private int FINISHED = 5;

    private int UPDATE_LIST = 999;
    /**
     * Transfer of the most recently bound point; checkStatus and every click listener read this
     * field rather than a per-row copy.
     */
    private Transfers transfer = null;
    private RealmResults<Transfers> transfers = null;
    /**
     * Set again on every bind: true unless a transfer of the travel is still "Off".
     */
    private boolean allStarted = true;
    /**
     * First Users row found in Realm; its id is sent as id_user or id_driver in every intent and
     * request.
     */
    private Users user = null;
    /**
     * Travel of the bound transfer; its km_inicio value decides whether check-out and trip finish
     * may go ahead.
     */
    private Travels viaje = null;
    private Points point = null;
    private ViewHolder holder;
    /**
     * Row position of the last tapped action, passed to the popups as positionGlobal; saveStatus
     * adds one to it when it moves the next point to CURRENT.
     */
    private int positionGlobal;
    private int numEnded = 0;
    /**
     * Loading dialog with the "Actualizando..." message, built again on every bind.
     */
    private AlertDialog dialogLo;
    /**
     * Progress flags: countIn, countOut, countConfi and countFin are set when an action starts or
     * checkStatus sees the matching status; countConfi and countFin are reset at the start of
     * every bind, the other two are not.
     */
    private boolean countIn = false;
    private boolean countOut = false;
    private boolean countConfi = false;
    private boolean countFin = false;

    /**
     * The context has to be an Activity, because dialogs inflate their titles through
     * getLayoutInflater, and serviceCheck casts it to DetalleTrasladoChoferActivity.
     */
    public PointChoferAdapter(List<Points> items, Activity context) {
        this.items = items;
        this.context = context;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_monitoreo_chofer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Binds nothing if the list or the activity is missing, so the row keeps whatever it
        // showed before.
        if(items == null || context == null) return;
        this.holder = holder;
        countConfi = false;
        countFin = false;
        dialogLo = new SpotsDialog.Builder().setContext(context).setMessage("Actualizando...").build();

        final Points item = items.get(position);
        point = item;
        // Chain of lookups: point to transfer by id_trans, transfer to travel, travel to all of
        // its transfers. findFirst gives null when nothing matches, and the next line dereferences
        // the result, so each lookup must find a row.
        transfer = realm.where(Transfers.class).equalTo("id", point.getId_trans()).findFirst();
        viaje = realm.where(Travels.class).equalTo("id", transfer.getId_travel()).findFirst();
        transfers = realm.where(Transfers.class).equalTo("id_travel", viaje.getId()).findAll();
        user = realm.where(Users.class).findFirst();
        numEnded = 0;
        allStarted = true;
        // Stops at the first transfer whose status is "Off". Only the statuses checked before it
        // are logged. Example: statuses A, Off, B log A once and leave allStarted false.
        for(Transfers transfer1: transfers){
            if(transfer1.getStatus().equals("Off")){
                allStarted = false;
                break;
            }
            Log.d("Iteracion", transfer1.getStatus());
        }
        Log.d("Status",String.valueOf(numEnded));
        // Only the allStarted flag is needed after the loop, so the result list is dropped.
        transfers = null;
        holder.title.setText(item.getName());
        holder.dateTime.setText(item.getCheckin());
        holder.txt_dateTimeOut.setText(item.getCheckout());

        // Labels check-out "Finalizar" on row 2, or on row 1 when the transfer is reused. These
        // are the rows the check-out listener treats as ending the trip.
        if(position == 2 || ((transfer).getTipo_reutilizar() && (position == 1))) {
            holder.checkOut.setText("Finalizar");
        }
        // The instructions button appears only when there are intermediate points; checkStatus may
        // hide it again when permisos_viaje_ida is false.
        if(!item.getPuntos_intermedios().equals("")){
            holder.instructions.setVisibility(View.VISIBLE);
        }
        // Must run before the listeners are attached, because it reads this.transfer, which the
        // lines above set for this row.
        checkStatus(holder, items, position);
        // If the point already has a check-in time, opens MessageEditActivity with fromSeeDocs to
        // view what was saved. Otherwise it starts a new check-in with id_message "1". Both send
        // the 1-based position as a string, for example "1" for row 0.
        holder.checkIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!items.get(position).getCheckin().equals("")) {
                    positionGlobal = position;
                    Intent intent = new Intent(context, MessageEditActivity.class);
                    intent.putExtra("id_point", items.get(position).getId());
                    intent.putExtra("position",Integer.toString(position + 1));
                    intent.putExtra("id_transfer",transfer.getId());
                    intent.putExtra("id_user",user.getId());
                    intent.putExtra("check","In");
                    intent.putExtra("fromSeeDocs",true);
                    context.startActivity(intent);
                }else{
                    positionGlobal = position;
                    Intent intent = new Intent(context, MessageEditActivity.class);
                    intent.putExtra("id_message","1");
                    intent.putExtra("id_point", items.get(position).getId());
                    intent.putExtra("position",Integer.toString(position + 1));
                    intent.putExtra("id_transfer",transfer.getId());
                    intent.putExtra("id_user",user.getId());
                    intent.putExtra("check","In");
                    context.startActivity(intent);
                    countIn = true;
                }
            }
        });
        // Rows below CHECKIN get no confirm or finish listener in this bind.
        if(items.get(position).getStatus() >= CHECKIN) {
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 that is not yet confirmed opens PopChoferCheckOut. id_cnt and
                    // id_driver fall back to an empty string when transfer or user is null, but
                    // set_point reads transfer directly.
                    if(items.get(position).getStatus() < CONFIRM && position == 0) {
                        positionGlobal = position;
                        Intent intent = new Intent(context, PopChoferCheckOut.class);
                        intent.putExtra("positionGlobal", positionGlobal);
                        intent.putExtra("position", (position + 1));
                        intent.putExtra("id_cnt", (transfer != null) ? transfer.getId() : "");
                        intent.putExtra("id_driver", (user != null) ? user.getId() : "");
                        intent.putExtra("id_point", items.get(position).getId());
                        intent.putExtra("set_point", transfer.getSetpoint());
                        context.startActivity(intent);
                        countConfi = true;
                    }else if((items.get(position).getStatus() < CONFIRM && position == 2) || (items.get(position).getStatus() < CONFIRM && position == 1 && transfer.getTipo_reutilizar())){
                        Intent intent = new Intent(context, MessageEditActivity.class);
                        intent.putExtra("id_point", items.get(position).getId());
                        intent.putExtra("position",Integer.toString(position + 1));
                        intent.putExtra("id_transfer",transfer.getId());
                        intent.putExtra("id_user",user.getId());
                        intent.putExtra("check","confirm");
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, PopImagesCarrusel.class);
                        intent.putExtra("id_point", items.get(position).getId());
                        intent.putExtra("id_transfer",transfer.getId());
                        context.startActivity(intent);
                    }
                }
            });
            // Before CONFIRM, opens PopFinalizarPoint and marks the point confirmed; from CONFIRM
            // on it only shows the photos. id_point sends the first row's id, while id_cont is
            // this point's transfer.
            holder.finished.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items.get(position).getStatus() < CONFIRM) {
                        positionGlobal = position;
                        Intent intent = new Intent(context, PopFinalizarPoint.class);
                        intent.putExtra("id_position", position);
                        intent.putExtra("id_cont", items.get(position).getId_trans());
                        intent.putExtra("positionGlobal", positionGlobal);
                        intent.putExtra("id_driver", (user != null) ? user.getId() : "");
                        intent.putExtra("id_point", items.get(0).getId());
                        intent.putExtra("setpoint", transfer.getSetpoint());
                        context.startActivity(intent);
                        countFin = true;
                        // Written locally and asynchronously as soon as the popup starts, without
                        // waiting for its result; the empty id_next leaves every other point
                        // unchanged.
                        saveStatus(items.get(position).getId(), CONFIRM, "");
                    }else{
                        Intent intent = new Intent(context, PopImagesCarrusel.class);
                        intent.putExtra("id_point", items.get(position).getId());
                        intent.putExtra("id_transfer",transfer.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        // The check-out listener is attached only at CONFIRM or CHECKOUT.
        if(items.get(position).getStatus() == CONFIRM || items.get(position).getStatus() == CHECKOUT) {
            holder.checkOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Normal check-out: status below CHECKOUT or FINISHED, on row 0 or 1, except
                    // row 1 of a reused transfer. Example: row 0 at CONFIRM (3) gives 3 < 4, 0 < 2
                    // and row != 1, so it enters here.
                    if((items.get(position).getStatus() < CHECKOUT || (items.get(position).getStatus() == FINISHED)) && position < 2 && (position != 1 || !transfer.getTipo_reutilizar())){
                        positionGlobal = position;
                        // id of the following point, so the check-out screen can advance it; it
                        // stays empty on the last row.
                        String id_next = "";
                        if(position < (items.size() - 1)){
                            id_next = items.get(position + 1).getId();
                        }
                        // Row 0 may check out only once starting mileage is recorded (km_inicio
                        // not "0") and every container of the travel has started; otherwise an
                        // explanatory dialog is shown. Nothing is shown when viaje is null.
                        if(position != 1) {
                            if(viaje != null) {
                                if(!viaje.getKm_inicio().equals("0")) {
                                    if(allStarted) {
                                        Intent intent = new Intent(context, MessageEditActivity.class);
                                        intent.putExtra("id_message", "1");
                                        intent.putExtra("id_point", items.get(position).getId());
                                        intent.putExtra("position", Integer.toString(position + 1));
                                        intent.putExtra("id_transfer", transfer.getId());
                                        intent.putExtra("id_user", user.getId());
                                        intent.putExtra("id_next", id_next);
                                        intent.putExtra("check", "Out");
                                        context.startActivity(intent);
                                    }else{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme)
                                                .setMessage("Para continuar debes iniciar todos los contenedores.")
                                                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        View customTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                                        TextView title = customTitle.findViewById(R.id.titulo);
                                        title.setText("No se puede continuar");
                                        builder.setCustomTitle(customTitle);
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                }else{
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme)
                                            .setMessage("Para continuar debes registrar el kilometraje y nivel de diesel iniciales.")
                                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    View customTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                                    TextView title = customTitle.findViewById(R.id.titulo);
                                    title.setText("No se puede continuar");
                                    builder.setCustomTitle(customTitle);
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        }else{
                            // Row 1 checks out through PopCheckOutCarta, which also receives
                            // whether the transfer has a seal.
                            Intent intent = new Intent(context, PopCheckOutCarta.class);
                            intent.putExtra("id_message", "1");
                            intent.putExtra("id_point", items.get(position).getId());
                            intent.putExtra("position",Integer.toString(position + 1));
                            intent.putExtra("id_transfer",transfer.getId());
                            intent.putExtra("id_user",user.getId());
                            intent.putExtra("id_next",id_next);
                            intent.putExtra("hasSello",transfer.getHasSello());
                            context.startActivity(intent);
                        }
                        // Set on every path through this branch, including the blocking dialogs
                        // and the null-travel case.
                        countOut = true;
                    }else if((position == 2 && (items.get(position).getStatus() < CHECKOUT || (items.get(position).getStatus() == FINISHED))) || ((items.get(position).getStatus() < CHECKOUT || (items.get(position).getStatus() == FINISHED)) && position == 1 && transfer.getTipo_reutilizar())){
                        if(!viaje.getKm_inicio().equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme)
                                    .setMessage("No olvides realizar el registro del kilometraje final y registrar tus gastos de viaje.")
                                    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Passes the 1-based position string, for example "3"
                                            // for row 2, which serviceCheck sends as id_point. The
                                            // dialog stays open until set_checkout succeeds, so it
                                            // remains on screen if either request fails.
                                            serviceFinish(transfer.getId_travel(), String.valueOf((position + 1)), transfer.getId(), user.getId(), dialog);
                                        }
                                    });
                            View customTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                            TextView title = customTitle.findViewById(R.id.titulo);
                            title.setText("Realiza tu liquidación");
                            builder.setCustomTitle(customTitle);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }else if((!transfer.getTipo_reutilizar() && position != 2) || (transfer.getTipo_reutilizar() && position == 0)) {
                        positionGlobal = position;
                        Intent intent = new Intent(context, MessageEditActivity.class);
                        intent.putExtra("id_point", items.get(position).getId());
                        intent.putExtra("position",Integer.toString(position + 1));
                        intent.putExtra("id_transfer",transfer.getId());
                        intent.putExtra("id_user",user.getId());
                        intent.putExtra("check","Out");
                        intent.putExtra("fromSeeDocs",true);
                        context.startActivity(intent);
                    }
                }
            });
        }
        holder.changeRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the route popup with no extras, so it cannot tell which point it came
                // from.
                Intent intent = new Intent(context, PopRuta.class);
                context.startActivity(intent);
            }
        });
        holder.instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the intermediate points as the message; the custom title layout is
                // inflated but its text is left as the layout defines it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme)
                        .setMessage(items.get(position).getPuntos_intermedios())
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                View customTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                builder.setCustomTitle(customTitle);
                android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Downloads and decodes an image over a blocking HTTP connection. It returns null on any
     * IOException, and decodeStream also returns null for data it cannot decode. Android refuses
     * network calls like this on the main thread.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sets visibility and background of each button from the point's status. For statuses CURRENT
     * to FINISHED, row 1 of a transfer that is not reused (its id matches points.get(1)) shows the
     * finish button instead of confirm. These branches call points.get(1), so the list needs at
     * least two points. Permission and size rules applied at the end override the status layout.
     */
    private void checkStatus(ViewHolder holder, List<Points> points, int position) {
        Points item = points.get(position);
        if (item.getStatus() == EMPTY) {
            // INVISIBLE keeps the space of check-in and confirm so the row does not shift, while
            // GONE collapses check-out and finish; changeRoute is left as it was.
            holder.checkIn.setVisibility(View.INVISIBLE);
            holder.checkOut.setVisibility(View.GONE);
            holder.finished.setVisibility(View.GONE);
            holder.confirm.setVisibility(View.INVISIBLE);
            holder.circle.setImageResource(R.drawable.circulo_gris);
        } else if (item.getStatus() == CURRENT) {
            // Matches row 1 by id. A reused transfer's row 1 fails the second test and gets the
            // confirm layout like row 0 and row 2.
            if (item.getId().equals(points.get(1).getId()) && (!transfer.getTipo_reutilizar() || (position != 1))) {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_gray);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.finished.setVisibility(View.VISIBLE);
                holder.confirm.setVisibility(View.GONE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.circle.setImageResource(R.drawable.ic_circle_green);
            } else {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_gray);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.finished.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.circle.setImageResource(R.drawable.ic_circle_green);
            }
        } else if (item.getStatus() == CHECKIN) {
            countIn = true;
            if (item.getId().equals(points.get(1).getId()) && (!transfer.getTipo_reutilizar() || (position != 1))) {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.GONE);
                holder.confirm.setBackgroundResource(R.drawable.button_confirm_point);
                holder.finished.setVisibility(View.VISIBLE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.circle.setImageResource(R.drawable.ic_circle_green);
            } else {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.confirm.setBackgroundResource(R.drawable.button_confirm_point);
                holder.finished.setVisibility(View.GONE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.circle.setImageResource(R.drawable.ic_circle_green);
            }
        } else if (item.getStatus() == CONFIRM) {
            countConfi = true;
            if (item.getId().equals(points.get(1).getId()) && (!transfer.getTipo_reutilizar() || (position != 1))) {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.GONE);
                holder.finished.setVisibility(View.VISIBLE);
                holder.finished.setBackgroundResource(R.drawable.button_confirm_point_green);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.circle.setImageResource(R.drawable.circulo_azul);
            } else {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.confirm.setBackgroundResource(R.drawable.button_confirm_point_green);
                holder.finished.setVisibility(View.GONE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.circle.setImageResource(R.drawable.ic_circle_green);
            }
        } else if (item.getStatus() == CHECKOUT || item.getStatus() == FINISHED) {
            countOut = true;
            if (item.getId().equals(points.get(1).getId()) && (!transfer.getTipo_reutilizar() || (position != 1))) {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.GONE);
                holder.confirm.setBackgroundResource(R.drawable.button_confirm_point_green);
                holder.finished.setVisibility(View.VISIBLE);
                holder.finished.setBackgroundResource(R.drawable.button_confirm_point_green);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_blue);
                holder.circle.setImageResource(R.drawable.circulo_azul);
            } else {
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.VISIBLE);
                holder.confirm.setBackgroundResource(R.drawable.button_confirm_point_green);
                holder.finished.setVisibility(View.GONE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_blue);
                holder.circle.setImageResource(R.drawable.circulo_azul);
            }
        }else {
            if (item.getStatus() == FINISHED) {
                countFin = true;
                holder.checkIn.setVisibility(View.VISIBLE);
                holder.checkIn.setBackgroundResource(R.drawable.button_check_blue);
                holder.confirm.setVisibility(View.GONE);
                holder.finished.setVisibility(View.VISIBLE);
                holder.changeRoute.setVisibility(View.GONE);
                holder.checkOut.setVisibility(View.VISIBLE);
                holder.checkOut.setBackgroundResource(R.drawable.button_check_gray);
                holder.circle.setImageResource(R.drawable.circulo_azul);
            }
        }
        // A transfer that is not reused and has fewer than three points gets no check-out button
        // on row 1.
        if(points.size() < 3 && position == 1 && !this.transfer.getTipo_reutilizar()) {
            holder.checkOut.setVisibility(View.GONE);
        }
        // Without outbound permission, on a transfer that is not reused: row 0 loses all its
        // buttons, row 1 keeps only check-out (made visible again at CONFIRM), and instructions
        // are hidden.
        if(!this.transfer.getPermisos_viaje_ida() && !this.transfer.getTipo_reutilizar()){
            if(position == 0) holder.buttons_layout.setVisibility(View.INVISIBLE);
            if(position == 1){
                if(item.getStatus() == CONFIRM) {
                    holder.checkOut.setVisibility(View.VISIBLE);
                }
                holder.checkIn.setVisibility(View.GONE);
                holder.finished.setVisibility(View.GONE);
            }
            holder.instructions.setVisibility(View.INVISIBLE);
        }
        // Without return permission, rows 2 and later lose their buttons. Row 1 of a transfer that
        // is not reused hides check-out; because this runs last, it overrides the CONFIRM case
        // just above.
        if(!this.transfer.getPermisos_viaje_vuelta()){
            if(position >= 2) holder.buttons_layout.setVisibility(View.INVISIBLE);
            if(position == 1 && !this.transfer.getTipo_reutilizar()) holder.checkOut.setVisibility(View.GONE);
        }
    }

    /**
     * Writes on Realm's background thread using the instance the transaction receives, since the
     * field instance belongs to the thread that opened it. Ids with no matching point are skipped.
     * A non-empty id_next also moves that point to CURRENT and advances positionGlobal. Nothing is
     * refreshed on success.
     */
    private void saveStatus(String id_p, int status, String id_next) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Points point = realm.where(Points.class).equalTo("id",id_p).findFirst();
                if(point != null) {
                    point.setStatus(status);
                }
                // With an empty id_next, only the first point changes; this is how the finish
                // listener calls it.
                if(!id_next.equals("")){
                    point = realm.where(Points.class).equalTo("id",id_next).findFirst();
                    if(point != null){
                        point.setStatus(CURRENT);
                        positionGlobal += 1;
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {}
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor.
        return items.size();
    }

    /**
     * Caches the row's views once per inflation; instructions is a TextView used as a button.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_dateTimeOut;
        private TextView title;
        private TextView instructions;
        private TextView dateTime;
        private ImageView circle;
        private Button checkIn;
        private Button checkOut;
        private Button confirm;
        private Button finished;
        private Button changeRoute;
        private LinearLayout buttons_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_dateTimeOut = itemView.findViewById(R.id.txt_dateTimeOut);
            instructions = itemView.findViewById(R.id.btn_instructions);
            title = itemView.findViewById(R.id.txt_title_item_c);
            dateTime = itemView.findViewById(R.id.txt_dateTime);
            circle = itemView.findViewById(R.id.img_circle_indicator_c);
            checkIn = itemView.findViewById(R.id.btn_check_in);
            checkOut = itemView.findViewById(R.id.btn_check_out);
            confirm = itemView.findViewById(R.id.btn_confirm_point);
            finished = itemView.findViewById(R.id.btn_finished_point);
            changeRoute = itemView.findViewById(R.id.btn_change_route);
            buttons_layout = itemView.findViewById(R.id.buttons_layout);
        }
    }

    /**
     * First step of ending a trip: POST to finalizar_viajes/<idTravel> with a fixed reason. Only
     * on success does it chain to serviceCheck with the same values. On error it shows a toast and
     * leaves the reminder dialog open.
     */
    private void serviceFinish(String idTravel, final String position, final String id_contenedor, final String id_driver, final DialogInterface dialog) {
        final String step = "finalizar_viajes/"+idTravel;

        Map<String, String> params = new HashMap<String, String>();
        params.put("razon", "Finalizado por chofer");

        ApiConnection.getInstance().volleyPostRequest(context, step, params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                serviceCheck(position, id_contenedor, id_driver, dialog);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Ocurrio un error al finalizar", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Second step: POST to set_checkout, timestamped with the device's current local time in the
     * pattern yyyy-MM-dd HH:mm:ss. On success it closes the dialog, opens PopKilometraje in
     * fromFinalizar mode for the final mileage, and calls updateData on the host. That call
     * requires the context to be a DetalleTrasladoChoferActivity. On error the exception message
     * is shown as a toast.
     */
    public void serviceCheck(final String idPoint, final String idCnt, final String idDriver,final DialogInterface dialog) {
        // POST request service
        final String step = "set_checkout";
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_point", idPoint);
        params.put("id_cnt", idCnt);
        params.put("id_driver", idDriver);
        params.put("date", date);

        ApiConnection.getInstance().volleyPostRequest(context, step, params, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                Intent intent = new Intent(context, PopKilometraje.class);
                intent.putExtra("id_travel",transfer.getId_travel());
                intent.putExtra("id_driver",user.getId());
                intent.putExtra("fromFinalizar",true);
                context.startActivity(intent);
                ((DetalleTrasladoChoferActivity)context).updateData();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
