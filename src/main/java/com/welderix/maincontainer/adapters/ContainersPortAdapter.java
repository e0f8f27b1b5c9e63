/*
 * Shows the port-operation checks of one container transfer as a list. Each row is a step that a
 * field user ticks off, with an optional photo and the device location. onBindViewHolder reads
 * each ChecksPort row and its neighbours to set the title, choose which control group shows, hide
 * rows and lock a row until the earlier step has a date. A confirmed tick goes to serviceOpUpdate,
 * which posts a multipart request with the date, the coordinates and the shared static bitmap. An
 * "id" reply leads to updateCheck, which writes the date into the local PortTranfer record in
 * Realm and asks the hosting DetallePuerto to reload; users of type CLIENTE only view evidence and
 * fetch incidents.
 */
package com.welderix.maincontainer.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welderix.maincontainer.Models.ChecksPort;
import com.welderix.maincontainer.Models.Incidents;
import com.welderix.maincontainer.Models.PortTranfer;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.Utils.VolleyMultipartRequest;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.views.activities.DetallePuerto;
import com.welderix.maincontainer.views.activities.IncidentsReportPuerto;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose context must be a DetallePuerto activity, because openCamera and
 * updateCheck cast it to that class. One instance owns a Realm instance, the last known
 * coordinates and the pending photo URI.
 */
public class ContainersPortAdapter extends RecyclerView.Adapter<ContainersPortAdapter.ViewHolder> {
    /**
     * Photo waiting to be sent with the next check. It is public and static, so every adapter
     * instance sees one shared value. The tick listeners read it to decide whether evidence is
     * missing, getByteData attaches it, and every server outcome in serviceOpUpdate sets it back
     * to null.
     */
    public static Bitmap bitmap;
    /**
     * Coordinates filled by getLocation. They are read later, inside getParams, when Volley builds
     * the request body, and are sent as "lat,lon".
     */
    double lat, lon;
    private Activity context;
    private List<ChecksPort> items;
    private String op_id;
    private String tipo, user_type, cnt_id, step;
    /**
     * Assigned in onCreateViewHolder rather than in the constructor, so getLocation depends on at
     * least one holder having been created first.
     */
    private LocationManager lm;
    private Location location;
    /**
     * Opened once when the adapter is built, on the thread that builds it. updateCheck,
     * saveIncident and serviceIncidents all use this instance.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Holds the incidents matching the current operation and container, assigned by
     * serviceIncidents just before configView hands the list to IncidentsClienteAdapter.
     */
    private List<Incidents> incidents = new ArrayList<>();
    /**
     * IMAGE_CAPTURE_CODE is passed to startActivityForResult so the hosting activity can tell the
     * camera result apart from other results.
     */
    private int PERMISSION_CODE = 1000, IMAGE_CAPTURE_CODE = 1001;
    /**
     * Content or file URI of the temp file the camera writes to; openCamera sets it and also
     * copies it to the activity.
     */
    private Uri image_uri = null;


    /**
     * tipo becomes the first part of the update endpoint name. user_type "CLIENTE" switches the
     * list to read-only. cnt_id identifies the container for incidents. step "1" or "4" chooses
     * the end marker sent when the last row is ticked.
     */
    public ContainersPortAdapter(List<ChecksPort> items, Activity context, String op_id, String tipo, String user_type, String cnt_id, String step) {
        this.context = context;
        this.items = items;
        this.op_id = op_id;
        this.tipo = tipo;
        this.user_type = user_type;
        this.cnt_id = cnt_id;
        this.step = step;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params but leaves attaching it to RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.item_containers_port, parent, false);
        // The location service is looked up here each time a holder is made; getLocation reads lm
        // and has nothing to use until this has run once.
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Without items or an activity nothing is bound, and the row keeps the state of its
        // freshly inflated layout.
        if (items != null && context != null) {
            String nombre_operacion, nombre_op_temp;
            // Underscores become spaces, then the first letter is upper-cased and the rest
            // lower-cased, so "bajada_en_patio" reads "Bajada en patio". The name must be
            // non-empty or substring throws.
            nombre_op_temp = items.get(position).getName().replace("_", " ");
            nombre_operacion = nombre_op_temp.substring(0, 1).toUpperCase() + nombre_op_temp.substring(1).toLowerCase();
            holder.title_check.setText(nombre_operacion);

            // These two overrides change only the text shown. nombre_operacion keeps the formatted
            // name, and that is the value the incident button sends.
            if (items.get(position).getName().equals("modulacion_fin")) {
                holder.title_check.setText("Modulacion final");
            }

            // The last row is always titled as the end of the port process, whatever its name.
            // check_op uses the same position test to send the step end marker.
            if (position == items.size() - 1) {
                holder.title_check.setText("Fin proceso en puerto");
            }

            // Evidence button state from the URL field. An empty string hides the button. A real
            // URL, meaning neither empty nor the string "null", turns it blue. The setpoint row
            // reuses this field as its shown value, so the button hides and the value goes into
            // the date text. A URL of "null" leaves the default look, meaning evidence is expected
            // but not yet uploaded.
            if (items.get(position).getUrlEvidencia().equals("") && !items.get(position).getName().equals("validacion_de_setpoint")) {
                holder.btn_evidencia_port.setVisibility(View.GONE);
            } else if (!items.get(position).getUrlEvidencia().equals("null") && !items.get(position).getName().equals("validacion_de_setpoint")) {
                holder.btn_evidencia_port.setBackgroundResource(R.drawable.button_check_blue);
            } else if (items.get(position).getName().equals("validacion_de_setpoint")) {
                holder.btn_evidencia_port.setVisibility(View.GONE);
                holder.date_ckeck.setText(items.get(position).getUrlEvidencia());
            }

            // Clients see the incident count from the row; other users have this counter removed.
            if (user_type.equals("CLIENTE")) {
                holder.incident_count.setText(items.get(position).getIncidents().toString());
            } else {
                holder.incident_count.setVisibility(View.GONE);
            }

            // Dates use two sentinel strings. "null" means the step is not done. "0000-00-00
            // 00:00:00" means it was marked as not applicable through check_no. Any other value is
            // the time the step was done.
            final String date_limit = items.get(position).getDate();

            // The modulation row shows a red/green traffic light instead of the plain check. If
            // its date differs from the next row's date, red is shown and locked. If the dates
            // match and are set, green is shown and locked. For example, a green tick sends the
            // same timestamp to both steps, so on reload the dates match and green appears. If
            // both are still "null" they also match, and neither box is ticked.
            if (items.get(position).getName().equals("modulacion")) {
                holder.semaforo_layout.setVisibility(View.VISIBLE);
                holder.check_op.setVisibility(View.INVISIBLE);
                if (!items.get(position).getDate().equals(items.get(position + 1).getDate())) {
                    holder.check_rojo.setChecked(true);
                    holder.check_rojo.setEnabled(false);
                    holder.check_verde.setEnabled(false);
                } else {
                    if (!date_limit.equals("null")) {
                        holder.check_verde.setChecked(true);
                        holder.check_verde.setEnabled(false);
                        holder.check_rojo.setEnabled(false);
                    }
                }
            } else if (items.get(position).getName().equals("bajada_en_patio") || items.get(position).getName().equals("bajada_en_patio_previo_a_ingreso") || (tipo.equals("expo") && items.get(position).getName().equals("sello")) || items.get(position).getName().equals("jaula_entra") || items.get(position).getName().equals("vgm") || items.get(position).getName().equals("eir_de_lleno") || items.get(position).getName().equals("eir_de_vacio")) {
                holder.aplica_layout.setVisibility(View.VISIBLE);
                holder.check_op.setVisibility(View.INVISIBLE);
                // A zero date means "no" was chosen. The box is locked, and the evidence button is
                // disabled while still turning blue, like a finished step.
                if (date_limit.equals("0000-00-00 00:00:00")) {
                    holder.btn_evidencia_port.setEnabled(false);
                    holder.check_no.setChecked(true);
                    holder.check_no.setEnabled(false);
                    holder.check_si.setEnabled(false);
                    holder.btn_evidencia_port.setBackgroundResource(R.drawable.button_check_blue);
                } else {
                    if (!date_limit.equals("null")) {
                        holder.btn_evidencia_port.setBackgroundResource(R.drawable.button_check_blue);
                        holder.check_si.setChecked(true);
                        holder.check_no.setEnabled(false);
                        holder.check_si.setEnabled(false);
                    }
                }
            }
            //validacion de check hecho
            if (!date_limit.equals("null") && !date_limit.equals("0000-00-00 00:00:00")) {
                holder.date_ckeck.setText(date_limit);
                holder.check_op.setChecked(true);
                holder.check_op.setEnabled(false);
                holder.btn_evidencia_port.setBackgroundResource(R.drawable.button_check_blue);
            } else {
                if (!items.get(position).getName().equals("validacion_de_setpoint")) {
                    holder.date_ckeck.setVisibility(View.GONE);
                }
                holder.check_op.setChecked(false);
            }
            //condicion para hablitar el check ok
            if (position > 0) {
                // A row stays locked while the row before it has no date. Four step names are
                // exempt as the previous row, so a row after them is not locked by their missing
                // date. Three of those names are checked again in the next block.
                if (items.get(position - 1).getDate().equals("null") && !items.get(position - 1).getName().equals("subida_a_chasis_previo_a_ingreso") && !items.get(position - 1).getName().equals("subida_a_chasis") && !items.get(position - 1).getName().equals("modulacion_fin") && !items.get(position - 1).getName().equals("jaula_sale")) {
                    holder.check_op.setEnabled(false);
                    holder.btn_evidencia_port.setEnabled(false);
                    holder.check_verde.setEnabled(false);
                    holder.check_rojo.setEnabled(false);
                    holder.check_no.setEnabled(false);
                    holder.check_si.setEnabled(false);
                    holder.btn_incident_port.setEnabled(false);
                }
            }

            //condicion para hablitar el check ok
            if (position > 0) {
                // After one of these three steps the lock depends on the row two places back. For
                // example, if position 5 follows "jaula_sale", row 3 must have a date before row 5
                // can be ticked.
                if (items.get(position - 1).getName().equals("subida_a_chasis_previo_a_ingreso") || items.get(position - 1).getName().equals("subida_a_chasis") || items.get(position - 1).getName().equals("jaula_sale")) {
                    if (items.get(position - 2).getDate().equals("null")) {
                        holder.check_op.setEnabled(false);
                        holder.btn_evidencia_port.setEnabled(false);
                        holder.check_verde.setEnabled(false);
                        holder.check_rojo.setEnabled(false);
                        holder.check_no.setEnabled(false);
                        holder.check_si.setEnabled(false);
                        holder.btn_incident_port.setEnabled(false);
                    }
                }
            }

            //validacion para ocultar el check siguiente si no aplica bajada en patio
            if ((position > 0 && items.get(position - 1).getName().equals("bajada_en_patio")) || (position > 0 && items.get(position - 1).getName().equals("bajada_en_patio_previo_a_ingreso"))) {
                if (items.get(position - 1).getDate().equals("null") || items.get(position - 1).getDate().equals("0000-00-00 00:00:00")) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
            }

            //validacion para ocultar el check siguiente a modulacion si tiene la misma fecha
            if (position > 0) {
                // The row after modulation is hidden when both dates are equal. This covers a
                // green tick, where both share one timestamp, and also the case where both are
                // still "null".
                if (items.get(position - 1).getName().equals("modulacion") && items.get(position - 1).getDate().equals(items.get(position).getDate())) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
            }

            if (position > 0) {
                // The row after jaula_entra is hidden in the same way when jaula_entra is not done
                // or was marked not applicable.
                if (items.get(position - 1).getName().equals("jaula_entra") && (items.get(position - 1).getDate().equals("null") || items.get(position - 1).getDate().equals("0000-00-00 00:00:00"))) {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
            }

            //validacion de usuario cliente para desabilitar todo
            if (user_type.equals("CLIENTE")) {
                // Clients can never tick anything. Their evidence and incident buttons keep their
                // own client-only listeners below.
                holder.check_op.setEnabled(false);
                holder.check_no.setEnabled(false);
                holder.check_si.setEnabled(false);
                holder.check_verde.setEnabled(false);
                holder.check_rojo.setEnabled(false);
            }

            // "Sí" tick. In effect, the warning appears whenever the evidence URL is non-empty and
            // no bitmap has been captured. Otherwise confirming sends a current timestamp.
            // Cancelling, or dismissing the warning, unticks the box.
            holder.check_si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //validacion para ver si hay imagen de evidencia
                    if (!items.get(position).getUrlEvidencia().equals("") && (bitmap == null || items.get(position).getUrlEvidencia().equals(""))) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_si.setChecked(false);
                            }
                        });
                        builder.setMessage("Por favor sube una imagen de evidencia antes de dar por terminada esta tarea");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Sube evidencia!");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                serviceOpUpdate(items.get(position).getName(), op_id, holder.check_si, true);
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_si.setChecked(false);
                            }
                        });
                        builder.setMessage("¿Dar por terminada esta tarea?");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    }
                }
            });


            // "No" tick. There is no evidence check. is_new false makes serviceOpUpdate send the
            // zero date, which bind later reads as not applicable.
            holder.check_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            serviceOpUpdate(items.get(position).getName(), op_id, holder.check_no, false);
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            holder.check_no.setChecked(false);
                        }
                    });
                    View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    builder.setMessage("¿Dar por terminada esta tarea?");
                    ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                    ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                    builder.setCustomTitle(dialogTitle);
                    builder.create().show();
                }
            });
            // Red light, meaning modulation was not finished at once. Only the modulation row
            // itself is stamped, so its date later differs from the next row's date and bind shows
            // red.
            holder.check_rojo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!items.get(position).getUrlEvidencia().equals("") && (bitmap == null || items.get(position).getUrlEvidencia().equals(""))) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_rojo.setChecked(false);
                            }
                        });
                        builder.setMessage("Por favor sube una imagen de evidencia antes de dar por terminada esta tarea");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Sube evidencia!");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                serviceOpUpdate(items.get(position).getName(), op_id, holder.check_rojo, true);
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_rojo.setChecked(false);
                            }
                        });
                        builder.setMessage("¿Dar por terminada esta tarea?");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    }
                }
            });
            // Green light. Same evidence rule as the other ticks before the confirm dialog.
            holder.check_verde.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!items.get(position).getUrlEvidencia().equals("") && (bitmap == null || items.get(position).getUrlEvidencia().equals(""))) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_verde.setChecked(false);
                            }
                        });
                        builder.setMessage("Por favor sube una imagen de evidencia antes de dar por terminada esta tarea");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Sube evidencia!");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // One timestamp is made here and shared by both requests, so the
                                // two stored dates are exactly equal. That equality is what bind
                                // uses to show green and to hide the following row.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                String fecha_limpia = sdf.format(new Date());
                                serviceOpUpdate(items.get(position).getName(), op_id, holder.check_verde, true, fecha_limpia);
                                // The second request marks modulacion_fin with the same time
                                // unless this row already is modulacion_fin. The two requests run
                                // on separate queues with no fixed order.
                                if (!items.get(position).getName().equals("modulacion_fin")) {
                                    serviceOpUpdate("modulacion_fin", op_id, holder.check_verde, true, fecha_limpia);
                                }
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_verde.setChecked(false);
                            }
                        });
                        builder.setMessage("¿Dar por terminada esta tarea?");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    }
                }
            });
            // Main check for ordinary steps.
            holder.check_op.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setpoint row is exempt from the evidence rule. For other rows the
                    // warning shows when the evidence URL is non-empty and no bitmap is held.
                    if (!items.get(position).getName().equals("validacion_de_setpoint") && !items.get(position).getUrlEvidencia().equals("") && (bitmap == null || items.get(position).getUrlEvidencia().equals(""))) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_op.setChecked(false);
                            }
                        });
                        builder.setMessage("Por favor sube una imagen de evidencia antes de dar por terminada esta tarea");
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Sube evidencia!");
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On the last row a second update stamps the end of step 1 or step
                                // 4, chosen by step. Any other step value sends only the row's own
                                // update.
                                serviceOpUpdate(items.get(position).getName(), op_id, holder.check_op, true);
                                if (position == (items.size() - 1)) {
                                    if (step.equals("1")) {
                                        serviceOpUpdate("fin_paso_1", op_id, holder.check_op, true);
                                    } else if (step.equals("4")) {
                                        serviceOpUpdate("fin_paso_4", op_id, holder.check_op, true);
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                holder.check_op.setChecked(false);
                            }
                        });
                        View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                        // The last row warns that finishing closes the port operations and the
                        // screen can't be reopened. This matches updateCheck, which leaves the
                        // activity after a fin_paso update.
                        if (position == (items.size() - 1)) {
                            builder.setMessage("Estas por concluir las operaciones en puerto.\nUna vez que aceptes, no podrás volver a esta ventana.");
                            ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar operación en puerto");
                        } else {
                            builder.setMessage("¿Dar por terminada esta tarea?");
                            ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Terminar check");
                        }
                        builder.setCustomTitle(dialogTitle);
                        builder.create().show();
                    }
                }
            });
            if (!user_type.equals("CLIENTE")) {
                // For non-client users the evidence button has three uses. With no photo and no
                // stored URL it takes a picture. With a photo not yet uploaded it offers to change
                // or delete it. With a stored URL it downloads the image and shows it.
                holder.btn_evidencia_port.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "null" is the stored URL's sentinel for evidence not yet uploaded; an
                        // empty URL hides the button at bind, so it never reaches this listener.
                        if (bitmap == null && items.get(position).getUrlEvidencia().equals("null")) {
                            takePhoto(holder);
                        } else if (items.get(position).getUrlEvidencia().equals("null")) {
                            popImage(bitmap, holder);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final View v1 = LayoutInflater.from(context).inflate(R.layout.custom_dialog_imagesport, null);
                            // The download runs on a worker thread because network access is not
                            // allowed on the main thread. The dialog opens on the main thread once
                            // the image call has returned.
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    final Bitmap image = getBitmapFromURL(items.get(position).getUrlEvidencia());
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((ImageView) v1.findViewById(R.id.img_alert)).setImageBitmap(image);
                                            builder.setView(v1);
                                            builder.show();
                                        }
                                    });
                                }
                            });
                            t.start();

                        }
                    }
                });
            } else {
                // Clients can only view stored evidence. With the "null" sentinel the tap does
                // nothing.
                holder.btn_evidencia_port.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!items.get(position).getUrlEvidencia().equals("null")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            final View v1 = LayoutInflater.from(context).inflate(R.layout.custom_dialog_imagesport, null);
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    final Bitmap image = getBitmapFromURL(items.get(position).getUrlEvidencia());
                                    context.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((ImageView) v1.findViewById(R.id.img_alert)).setImageBitmap(image);
                                            builder.setView(v1);
                                            builder.show();
                                        }
                                    });
                                }
                            });
                            t.start();

                        }
                    }
                });
            }
            // Non-clients open the incident report screen for this step. Clients get the incident
            // list fetched from the server. Both send the formatted step name, not the overridden
            // title text.
            holder.btn_incident_port.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!user_type.equals("CLIENTE")) {
                        Intent incidentsReportPuerto = new Intent(context, IncidentsReportPuerto.class);
                        incidentsReportPuerto.putExtra("nombre_operacion", nombre_operacion);
                        incidentsReportPuerto.putExtra("tranfer_id", cnt_id);
                        context.startActivity(incidentsReportPuerto);
                    } else {
                        serviceIncidents(cnt_id, nombre_operacion);
                    }
                }
            });
        }
    }

    /*
     * Metodo para ver opciones de actulizar o borrar imagen ya tomada
     * @param newbitmap la imagen que se ha capturado
     * @param holder variable que contiene elementos del layout
     * */

    private void popImage(Bitmap newbitmap, final ViewHolder holder) {
        // Shows the captured photo, or a placeholder when it is null, with buttons to retake it or
        // discard it.
        View v_pop = View.inflate(context, R.layout.pop_change_image, null);
        ImageView img_pop = v_pop.findViewById(R.id.image_pop_mod);
        LinearLayout cambiar_pop = v_pop.findViewById(R.id.boton_cambiar);
        LinearLayout eliminar_pop = v_pop.findViewById(R.id.boton_eliminar);

        // The dialog is shown before the listeners are attached. Both listeners close this dialog
        // through the reference kept here.
        final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(context).setView(v_pop).show();
        cambiar_pop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto(holder);
                alert.dismiss();
            }
        });
        eliminar_pop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Discarding clears the shared bitmap and greys the button, so the ticks will ask
                // for evidence again.
                bitmap = null;
                holder.btn_evidencia_port.setBackgroundResource(R.drawable.button_check_gray);
                alert.dismiss();
            }
        });
        if (newbitmap == null) {
            Picasso.get().load(R.drawable.icn_sin_elementos).into(img_pop);
        } else {
            img_pop.setImageBitmap(newbitmap);
        }
    }

    /*
     * Metodo para obtener las coordenadas de la ubicacion
     * :return si se obtuvo el gps activo
     */
    private boolean getLocation() {
        // Returns true only when coordinates were stored in lat and lon. Each false path leaves
        // the caller to untick the box, so the user has to tap again.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(context.getApplicationContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine location permission the request is started and false is returned at
                // once; this call never waits for the user's answer.
                context.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                return false;
            } else {
                // Uses the last cached GPS fix, which may be old or null; no new fix is requested.
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // With a GPS fix both coordinates are copied. Without one, the network provider's last fix
        // is tried before the error dialog.
        if (location != null) {
            try {
                lon = location.getLongitude();
                lat = location.getLatitude();
            } catch (NullPointerException e) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage("Por favor asegurate de tener encendido el sensor GPS");
                View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Error!");
                builder.setCustomTitle(dialogTitle);
                builder.create().show();
                return false;
            }
        } else {
            // The network provider fallback gives a coarser position but still fills lat and lon.
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                try {
                    lon = location.getLongitude();
                    lat = location.getLatitude();
                } catch (NullPointerException e) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setMessage("Por favor asegurate de tener encendido el sensor GPS");
                    View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                    ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Error!");
                    builder.setCustomTitle(dialogTitle);
                    builder.create().show();
                    return false;
                }
            } else {
                // No cached fix from either provider: the user is asked to turn on GPS and nothing
                // is sent.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage("Por favor asegurate de tener encendido el sensor GPS");
                View dialogTitle = context.getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("¡Error!");
                builder.setCustomTitle(dialogTitle);
                builder.create().show();
                return false;
            }
        }
        return true;
    }

    /*
     * Metodo para entrar a la camara
     * */
    private void takePhoto(ViewHolder holder) {
        // Below API 23 the camera permission is granted at install time, so the camera opens at
        // once. Otherwise a missing permission only triggers the request, and the user must tap
        // again after granting it.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(context), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                context.requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
            } else {
                openCamera(holder);
            }
        } else {
            openCamera(holder);
        }
    }

    private void openCamera(ViewHolder holder) {
        // The photo goes in app-specific external cache, which FileProvider must map for
        // getUriForFile to succeed.
        File storageDir = context.getExternalCacheDir();

        try {
            // A random UUID prefix keeps each capture in its own file, so an older photo is never
            // overwritten.
            File photoFile = File.createTempFile(
                    UUID.randomUUID().toString(),  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            // On devices whose Build.MANUFACTURER matches the checked name, a failure of
            // getUriForFile is caught. On API 24 and later the file is then copied into a
            // subfolder of the cache, and a URI is made for the copy.
            if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                try {
                    image_uri = FileProvider.getUriForFile(context, "com.welderix.maincontainer.provider", photoFile);
                } catch (IllegalArgumentException e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File path = new File(context.getExternalCacheDir(), "Huawei");
                        File newFile = new File(path, photoFile.getName());
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = new FileInputStream(photoFile);
                            outputStream = new FileOutputStream(newFile);
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1 KB chunks until read returns 0 or -1. Right after
                            // createTempFile the source is empty, so the loop ends at once.
                            while ((length = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                            image_uri = FileProvider.getUriForFile(context, "com.welderix.maincontainer.provider", newFile);
                        } catch (IOException e1) {
                            throw new IllegalArgumentException("Error dispositivos Huawei", e1);
                        } finally {
                            if (inputStream != null && outputStream != null) {
                                inputStream.close();
                                outputStream.close();
                            }
                        }
                    } else {
                        image_uri = Uri.fromFile(photoFile);
                    }
                }
            } else {
                image_uri = FileProvider.getUriForFile(context, "com.welderix.maincontainer.provider", photoFile);
            }

            ((DetallePuerto) context).image_uri = image_uri;
            ((DetallePuerto) context).holder = holder.btn_evidencia_port;
            // The URI and evidence button were just stored on the hosting DetallePuerto, which
            // receives the camera result. EXTRA_OUTPUT makes the camera write the full image into
            // that file.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            // Putting the URI in the ClipData lets the grant flags below apply to it, so the
            // camera app can write to the content URI.
            intent.setClipData(ClipData.newRawUri(null, image_uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivityForResult(intent, IMAGE_CAPTURE_CODE);
        } catch (IOException ex) {
            // If the temp file can't be created, the camera is not opened and nothing tells the
            // user.
            ex.printStackTrace();
        }
    }

    /*
     * Metodo para transonar en bitmap los datos de la imagen
     * */
    private Bitmap getBitmapFromURL(String imageUrl) {
        // Blocking HTTP fetch, called only from the worker threads in the evidence listeners.
        HttpURLConnection connection = null;
        try {
            System.out.println("getBitMap: " + imageUrl);
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The URL string goes to URL without checking; a malformed value raises
            // MalformedURLException, which the IOException catch below also handles.
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the content is not an image; the dialog then shows none.
            Bitmap image = BitmapFactory.decodeStream(input);
            // Downloaded images are scaled to fit within 680 by 840 before they reach the dialog.
            return image == null ? null : getResizedBitmap(image, 680, 840);
        } catch (IOException e) {
            System.out.println("Catch: " + e.getMessage());
            // Any network or stream failure yields null, and the dialog then opens with no image.
            return null;
        }

    }

    /*
     * Metodo para redimencionar la imagen
     * :return redimencionada
     * */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // setRectToRect with CENTER scales by the smaller ratio, so the aspect ratio is kept and
        // the result fits inside the box. For example, a 1360x1000 image uses min(680/1360,
        // 840/1000) = 0.5 and becomes 680x500. The last argument false turns off filtering.
        int width = bm.getWidth();
        int height = bm.getHeight();
// CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
// RESIZE THE BIT MAP
        matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);

// "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
    }

    /*
     * Metodo para convertir la imagen de drawable a bit data
     * :return data
     * */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        // Encodes the bitmap as JPEG at quality 80 for the multipart body of the four-argument
        // serviceOpUpdate.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /*
     * Metodo para servicio de actualizar check
     * @param check_name el nombre del check ha actualizar
     * @param op_id el identificador de la orden de operacion
     * @param checkBox el componente editable
     * @param is_new valor para definir si es nuevo o no
     * */
    private void serviceOpUpdate(final String check_name, final String op_id, final CheckBox checkBox, boolean is_new) {
        // Nothing is sent unless getLocation stores coordinates. The request carries the check's
        // date, the position and any pending photo.
        if (getLocation()) {
            // A new Volley queue is made on each call instead of sharing one.
            RequestQueue rQueue = Volley.newRequestQueue(context);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            final String fecha_limpia;
            // is_new picks a real timestamp or the zero-date sentinel that marks a step as not
            // applicable.
            if (is_new) {
                fecha_limpia = sdf.format(date);
            } else {
                fecha_limpia = "0000-00-00 00:00:00";
            }
            // Endpoint built from tipo and op_id; with tipo "expo" it becomes the server base plus
            // "expo_port_operations_update/" plus the id.
            String url = ApiConnection.getServer() + tipo + "_port_operations_update" + "/" + op_id;
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");
                    JSONObject json;
                    try {
                        json = new JSONObject(resultResponse);
                        // The server accepts the update only when the JSON reply has an "id" key.
                        // Only then is the local record changed.
                        if (json.has("id")) {
                            updateCheck(op_id, fecha_limpia, check_name, checkBox);
                            // The pending photo is cleared on every outcome, so it can't be
                            // attached to a later check.
                            bitmap = null;

                        } else {
                            Toast.makeText(context, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                            bitmap = null;
                            checkBox.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        checkBox.setChecked(false);
                        bitmap = null;
                    }
                }
            }, new Response.ErrorListener() {
                // Network or HTTP failure unticks the box. The local record is left unchanged.
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    bitmap = null;
                    checkBox.setChecked(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Form fields: the check name as the key with the date as the value, plus the
                    // coordinates read at the time the body is built.
                    Map<String, String> params = new HashMap<>();
                    params.put(check_name, fecha_limpia);
                    params.put("geolocation", lat + "," + lon);
                    return params;
                }

                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                    Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                    // The photo is attached under check_name plus "_img" only when one is pending.
                    // Otherwise only the form fields are sent.
                    if (bitmap != null) {

                        params.put(check_name + "_img", new VolleyMultipartRequest.DataPart("imagenCheck.jpg", getFileDataFromDrawable(bitmap), "image/jpeg"));
                    }
                    return params;
                }
            };
            // 20 second timeout, Volley's default retry count, and a backoff multiplier of 1.0, so
            // each retry waits the same 20 seconds.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, (float) 1.0));
            rQueue.add(multipartRequest);
        } else {
            // Nothing is sent without a location, so the box is unticked again.
            checkBox.setChecked(false);
        }
    }

    /*
     * Metodo para servicio de actualizar check
     * @param check_name el nombre del check ha actualizar
     * @param op_id el identificador de la orden de operacion
     * @param checkBox el componente editable
     * @param is_new valor para definir si es nuevo o no
     * @param fecha_limpia dato de fecha
     * */
    private void serviceOpUpdate(final String check_name, final String op_id, final CheckBox checkBox, boolean is_new, final String fecha_limpia) {
        // Same flow as the four-argument version, but the date comes from the caller and is_new is
        // not read. This lets check_verde stamp two steps with one identical time.
        if (getLocation()) {
            RequestQueue rQueue = Volley.newRequestQueue(context);
            String url = ApiConnection.getServer() + tipo + "_port_operations_update" + "/" + op_id;
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    String resultResponse = new String(response.data);
                    System.out.println("response = [" + resultResponse + "]");
                    JSONObject json;
                    try {
                        json = new JSONObject(resultResponse);
                        // A successful reply writes the same caller-given date into Realm, so
                        // local dates match the server.
                        if (json.has("id")) {
                            updateCheck(op_id, fecha_limpia, check_name, checkBox);
                            bitmap = null;

                        } else {
                            Toast.makeText(context, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                            bitmap = null;
                            checkBox.setChecked(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Ocurrio un error al subir los datos", Toast.LENGTH_LONG).show();
                        checkBox.setChecked(false);
                        bitmap = null;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    bitmap = null;
                    checkBox.setChecked(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put(check_name, fecha_limpia);
                    params.put("geolocation", lat + "," + lon);
                    return params;
                }

                @Override
                protected Map<String, VolleyMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                    // Here the photo is compressed inline at JPEG quality 90, where the other
                    // overload uses getFileDataFromDrawable at 80.
                    Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                    if (bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        byte[] data = bos.toByteArray();
                        params.put(check_name + "_img", new VolleyMultipartRequest.DataPart("imagenCheck.jpg", data, "image/jpeg"));
                    }
                    return params;
                }
            };
            // Same timeout and retry settings as the other overload.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, (float) 1.0));
            rQueue.add(multipartRequest);
        } else {
            // Nothing is sent without a location, so the box is unticked again.
            checkBox.setChecked(false);
        }
    }

    /*
     * Metodo para actualizar la informacion una vez descargado el servicio
     * @param op_id el identificador de la orden de operacion
     * @param fecha_limpia fecha de check en carga
     * @param check_name el nombre del check ha actualizar
     * @param checkBox el componente editable
     * */
    private void updateCheck(final String op_id, final String fecha_limpia, final String check_name, final CheckBox checkBox) {
        // Runs on a Realm background thread, so the live query and setters stay inside this
        // transaction.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Finds the local transfer by op_id. If none exists the transaction changes
                // nothing, yet onSuccess still runs.
                PortTranfer portTranfer = realm.where(PortTranfer.class).equalTo("op_id", op_id).findFirst();
                if (portTranfer != null) {
                    // Maps each check name to its PortTranfer setter. A name not listed here
                    // updates nothing locally, while the server has already stored it.
                    switch (check_name) {
                        case "entrada_a_puerto":
                            portTranfer.setEntrada_a_puerto(fecha_limpia);
                            break;
                        case "carga_en_puerto":
                            portTranfer.setCarga_en_puerto(fecha_limpia);
                            break;
                        case "modulacion":
                            portTranfer.setModulacion(fecha_limpia);
                            break;
                        case "modulacion_fin":
                            portTranfer.setModulacion_fin(fecha_limpia);
                            break;
                        case "jaula_entra":
                            portTranfer.setJaula_entra(fecha_limpia);
                            break;
                        case "jaula_sale":
                            portTranfer.setJaula_sale(fecha_limpia);
                            break;
                        case "salida_de_puerto":
                            portTranfer.setSalida_de_puerto(fecha_limpia);
                            break;
                        case "eir_de_lleno":
                            portTranfer.setEir_de_lleno(fecha_limpia);
                            break;
                        case "llegada_a_patio":
                            portTranfer.setLlegada_a_patio(fecha_limpia);
                            break;
                        case "sello":
                            portTranfer.setSello(fecha_limpia);
                            break;
                        case "bajada_en_patio":
                            portTranfer.setBajada_en_patio(fecha_limpia);
                            break;
                        case "subida_a_chasis":
                            portTranfer.setSubida_a_chasis(fecha_limpia);
                            break;
                        case "fin_paso_4":
                            portTranfer.setFin_paso4(fecha_limpia);
                            break;
                        case "fin_paso_1":
                            portTranfer.setFin_paso_1(fecha_limpia);
                            break;
                        case "tirado_en_patio":
                            portTranfer.setTirado_en_patio(fecha_limpia);
                            break;
                        case "eir_de_vacio":
                            portTranfer.setEir_de_vacio(fecha_limpia);
                            break;
                        case "tomar_vacio":
                            portTranfer.setTomar_vacio(fecha_limpia);
                            break;
                        case "vgm":
                            portTranfer.setVgm(fecha_limpia);
                            break;
                        case "bajada_en_patio_previo_a_ingreso":
                            portTranfer.setBajada_en_patio_previo_a_ingreso(fecha_limpia);
                            break;
                        case "subida_a_chasis_previo_a_ingreso":
                            portTranfer.setSubida_a_chasis_previo_a_ingreso(fecha_limpia);
                            break;
                        case "eir_de_lleno_final":
                            portTranfer.setEir_de_lleno_final(fecha_limpia);
                            break;
                        case "entrada_a_patio":
                            portTranfer.setEntrada_a_patio(fecha_limpia);
                            break;
                        case "validacion_de_setpoint":
                            portTranfer.setValidacion_de_setpoint(fecha_limpia);
                            break;
                    }


                }
            }

        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Runs back on the main thread after the commit. The confirmed box is locked so it
                // can't be sent again.
                checkBox.setEnabled(false);
                // A step end marker closes the screen. Any other check reloads the containers
                // through the activity, which rebinds the list with the new dates.
                if (check_name.equals("fin_paso_1") || check_name.equals("fin_paso_4")) {
                    context.onBackPressed();
                } else {
                    ((DetallePuerto) context).getContainers(((DetallePuerto) context).user.getId(), user_type);
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // A failed local write unticks the box, though the server has already accepted the
                // update.
                checkBox.setChecked(false);
            }
        });
    }

    /*
     * Metodo para obtener el servicio de incidents
     * @param id_cnt identificador del container
     * @param name nombre de la operacion
     * */
    private void serviceIncidents(final String id_cnt, final String name) {
        // Relative path "incidencias_cnt/<container id>"; ApiConnection adds the server base and
        // makes the GET call.
        String url = "incidencias_cnt" + "/" + id_cnt;
        ApiConnection.getInstance().volleyGetRequest(context, url, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only replies with "exito" equal to 1 are parsed and shown. Another value does
                // nothing, and a missing key only logs.
                if (response.has("exito")) {
                    try {
                        if (response.getInt("exito") == 1) {
                            System.out.println("Json: " + response);
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Incidents incident = new Incidents();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                try {
                                    if (jsonObject.getString("op_name") != null) {
                                        // The local key joins the server id and the container id
                                        // as text, so id "7" for container "42" becomes "742". The
                                        // same server id under another container gets its own row.
                                        incident.setId(jsonObject.getString("id") + id_cnt);
                                        incident.setId_trans(id_cnt);
                                        incident.setStarted_at(jsonObject.getString("started_at"));
                                        incident.setStarted_msg(jsonObject.getString("started_msg"));
                                        incident.setStarted_geolocation(jsonObject.getString("started_geolocation"));
                                        incident.setEnded_at(jsonObject.getString("ended_at"));
                                        incident.setEnded_msg(jsonObject.getString("ended_msg"));
                                        incident.setEnded_geolocation(jsonObject.getString("ended_geolocation"));
                                        incident.setNombre_operacion(jsonObject.getString("op_name"));

                                        // Images sit in an "imgs" object with optional start_urls
                                        // and end_urls arrays; each is copied into a RealmList.
                                        JSONObject imgs = jsonObject.getJSONObject("imgs");
                                        if (imgs.length() > 0) {
                                            if (imgs.has("start_urls")) {
                                                JSONArray urls_start = imgs.getJSONArray("start_urls");
                                                RealmList<String> images_start = new RealmList<>();
                                                for (int x = 0; x < urls_start.length(); x++) {
                                                    images_start.add(urls_start.getString(x));
                                                }
                                                incident.setStart_urls(images_start);
                                            }
                                            if (imgs.has("end_urls")) {
                                                JSONArray urls_end = imgs.getJSONArray("end_urls");
                                                RealmList<String> images_end = new RealmList<>();
                                                for (int x = 0; x < urls_end.length(); x++) {
                                                    images_end.add(urls_end.getString(x));
                                                }
                                                incident.setEnd_urls(images_end);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each parsed incident is saved at once and synchronously, before
                                // the query below reads them back.
                                saveIncident(incident);
                            }
                            // Positive button with an empty handler; clicking it just closes the
                            // dialog.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            // Reads every stored incident for this operation name and container,
                            // including ones saved by earlier calls, and assigns them to the field
                            // that configView passes to the list adapter.
                            incidents = realm.where(Incidents.class).equalTo("nombre_operacion", name).equalTo("id_trans", id_cnt).findAll();
                            if (incidents.size() > 0) {

                                LayoutInflater inflater = context.getLayoutInflater();
                                View v = configView(R.layout.custom_dialog_in_client, inflater);
                                View dialogTitle = inflater.inflate(R.layout.custom_dialog_title, null);
                                ((TextView) dialogTitle.findViewById(R.id.titulo)).setText("Incidencias");
                                builder.setCustomTitle(dialogTitle);
                                builder.setView(v);
                                builder.create().show();
                            } else {
                                // No matching incidents: a plain "no incidents" message instead of
                                // the list.
                                android.app.AlertDialog.Builder builder_error = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                                builder_error.setTitle("Sin incidentes");
                                builder_error.setMessage("No hay incidentes registrados");
                                builder_error.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder_error.create().show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("Error service transfer" + e.getLocalizedMessage());
                    }

                } else {
                    // A reply without "exito" only logs, and the user sees no dialog.
                    System.out.println("DATA different ZERO");
                }
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                System.out.println("OnError Translados: " + error.getMessage());
                // Any request error shows the same "no incidents" message as an empty result.
                android.app.AlertDialog.Builder builder_error = new android.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);
                builder_error.setTitle("Sin incidentes");
                builder_error.setMessage("No hay incidentes registrados");
                builder_error.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder_error.create().show();
            }
        });
    }

    /*
     * Metodo para guardar el incidente
     * @param incident modelo de incident
     * */
    private void saveIncident(final Incidents incident) {
        // Synchronous upsert by primary key: it reuses the row with this id or creates one, then
        // copies every field over it.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The local variable shadows the incidents field; only the Realm row found or
                // created here is written.
                Incidents incidents = realm.where(Incidents.class).equalTo("id", incident.getId()).findFirst();
                if (incidents == null) {
                    incidents = realm.createObject(Incidents.class, incident.getId());
                }
                incidents.setNombre_operacion(incident.getNombre_operacion());
                incidents.setStarted_at(incident.getStarted_at());
                incidents.setStarted_msg(incident.getStarted_msg());
                incidents.setStarted_geolocation(incident.getStarted_geolocation());
                incidents.setId_trans(incident.getId_trans());
                incidents.setStart_urls(incident.getStart_urls());

                incidents.setEnded_at(incident.getEnded_at());
                incidents.setEnded_msg(incident.getEnded_msg());
                incidents.setEnded_geolocation(incident.getEnded_geolocation());
                incidents.setEnd_urls(incident.getEnd_urls());
            }
        });
    }

    /*
     * Metodo para configuracion de dialog de incidentes
     * @param layout_id id del layout
     * @param inflater variable del layout
     * :return View
     * */
    private View configView(int layout_id, LayoutInflater inflater) {
        // Builds the incident list view. It reads the incidents field, so serviceIncidents must
        // assign it first.
        View v = inflater.inflate(layout_id, null);
        RecyclerView recyclerView = v.findViewById(R.id.lista_incidentes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new IncidentsClienteAdapter(incidents, context));
        return v;
    }

    /**
     * Giving each position its own view type stops RecyclerView from reusing a holder for another
     * row. This matters because bind sets visibility, enabled state and zero-size layout params
     * only in some branches and never resets them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row views looked up once per holder; the fields are private but reachable from
     * the adapter as an inner class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView incident_count;
        /**
         * Yes/no pair shown inside aplica_layout for steps that may not apply.
         */
        private CheckBox check_si, check_no;
        private LinearLayout aplica_layout, semaforo_layout;
        /**
         * Traffic-light pair shown inside semaforo_layout for the modulation step.
         */
        private CheckBox check_verde, check_rojo;
        private TextView title_check,
                date_ckeck;
        private Button btn_evidencia_port;
        private LinearLayout btn_incident_port;
        /**
         * Main check box for ordinary steps; it is made invisible where the yes/no pair or the
         * traffic light replaces it.
         */
        private CheckBox check_op;

        public ViewHolder(View itemView) {
            super(itemView);
            this.incident_count = itemView.findViewById(R.id.incident_count);
            this.check_si = itemView.findViewById(R.id.check_si);
            this.check_no = itemView.findViewById(R.id.check_no);
            this.aplica_layout = itemView.findViewById(R.id.aplica_layout);
            this.semaforo_layout = itemView.findViewById(R.id.semaforo_layout);
            this.check_verde = itemView.findViewById(R.id.check_verde);
            this.check_rojo = itemView.findViewById(R.id.check_rojo);
            this.title_check = itemView.findViewById(R.id.title_check);
            this.date_ckeck = itemView.findViewById(R.id.date_ckeck);
            this.btn_evidencia_port = itemView.findViewById(R.id.btn_evidencia_port);
            this.btn_incident_port = itemView.findViewById(R.id.btn_incident_port);
            this.check_op = itemView.findViewById(R.id.check_op);
        }
    }
}
