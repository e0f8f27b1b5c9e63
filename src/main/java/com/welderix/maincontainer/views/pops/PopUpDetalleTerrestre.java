/*
 * Shows one container's tracked position on a map. onCreate reads the container id, travel id and
 * password from the intent and starts the MapView; once the map is ready, getLoc posts those
 * values to the track-position endpoint. A successful reply either carries a msg, which closes the
 * screen with a toast, or Latitude and Longitude strings that become a marker and a camera move. A
 * failed reply is read for a msg that picks the text of a dialog, and that dialog's button also
 * closes the screen.
 */
package com.welderix.maincontainer.views.pops;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUpDetalleTerrestre extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private MapView map;
    /**
     * Set only in onMapReady, and getLoc is started from there, so it is non-null by the time a
     * response is handled.
     */
    private GoogleMap mapInst;
    private String link = "";
    private ImageView img_back_map;
    private String geoKey = "YOUR_GEO_KEY";
    /**
     * Overwritten by each successful response and 0.0 until then; nothing else in the class reads
     * them.
     */
    private double lng = 0.0;
    private double lat = 0.0;

    /**
     * Filled from intent extras; they keep their empty-string defaults only when the intent has no
     * extras at all.
     */
    private String id_cnt = "";
    private String id_travel = "";
    private String password = "";
    /** The position request, cancelled in onDestroy so no reply reaches a closed screen. */
    private StringRequest request;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_detalle_terrestre);

        // getStringExtra returns null for a missing key, so an extra absent from a non-empty
        // bundle replaces the empty default with null.
        if(getIntent().getExtras()!=null){
            id_cnt = getIntent().getStringExtra("id_cnt");
            id_travel = getIntent().getStringExtra("id_travel");
            password = getIntent().getStringExtra("password");
        }

        img_back_map = findViewById(R.id.img_back_map);
        img_back_map.setOnClickListener(this);

        map = findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded to it; this onCreate and the onResume
        // below are the calls passed on.
        map.onCreate(savedInstanceState);
        // The map loads asynchronously, and the request waits for onMapReady so the marker has a
        // map to be placed on.
        map.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapInst = googleMap;
        getLoc(id_travel,id_cnt,password);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.img_back_map){
            onBackPressed();
        }
    }

    private void getLoc(String id_travel, String id_cont, String password){
        // A new request queue is built on every call, using the application context.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The travel id goes in the URL path, while the container id, password and key go in the
        // form body through getParams.
        String url = ApiConnection.getServer() + "viajes_track_position/" + id_travel;

        Map<String, String> params = new HashMap<>();
        params.put("key",geoKey);
        params.put("cnt_id", id_cont);
        params.put("password", password);
        request = new StringRequest(Request.Method.POST, url,
                /* Success listener*/
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            // A msg key in a successful reply means no position can be shown, so a
                            // toast is shown and the screen is left.
                            if (jsonObject.has("msg")) {
                                Toast.makeText(getApplicationContext(),"Por el momento no se puede consultar esta información", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            } else {
                                // Coordinates arrive as strings. For example, Latitude "20.5" and
                                // Longitude "-100.25" put the marker at (20.5, -100.25) and centre
                                // the camera there at zoom 13.
                                lng = Double.parseDouble(jsonObject.getString("Longitude"));
                                lat = Double.parseDouble(jsonObject.getString("Latitude"));

                                mapInst.addMarker(new MarkerOptions()
                                        .position(new LatLng(lat, lng))
                                        .title("Ubicación de contenedor"));
                                mapInst.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 13));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // Malformed JSON, a missing coordinate key or a coordinate that is not a
                            // number lands here; the exception message is appended to the toast and
                            // the screen closes.
                            Log.e("ERROR", "ERROR while getting the JSON");
                            Toast.makeText(getApplicationContext(), "Por favor revise su conexión a internet" + e.getMessage(), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }

                    }
                },
                /* Error Listener */
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The dialog is built before the error body is inspected, so the same
                            // custom title is used whichever message is chosen below.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PopUpDetalleTerrestre.this, R.style.AlertDialogTheme);
                            // Accepting dismisses the dialog and then leaves the activity.
                            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            });
                            View dialogTitle = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
                            TextView title = dialogTitle.findViewById(R.id.titulo);
                            title.setText("Contraseña incorrecta");
                            builder.setCustomTitle(dialogTitle);

                            // No server response (e.g. no connection or timeout)
                            if (error.networkResponse == null || error.networkResponse.data == null) {
                                // With no response body, no dialog is shown and the activity stays
                                // open on the empty map.
                                return;
                            }
                            // The error body is decoded as UTF-8 and parsed as JSON.
                            String errorJson = new String(error.networkResponse.data, "utf-8");
                            JSONObject jsonObject = new JSONObject(errorJson);
                            if (jsonObject.has("msg")) {
                                // Only the exact text "wrong password" selects the retry message.
                                // Any other msg gets the general unavailable text, and a body
                                // without msg shows no dialog.
                                if(jsonObject.getString("msg").equals("wrong password")){
                                    builder.setMessage("La contraseña ingresada es incorrecta, intente de nuevo");
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    builder.setMessage("Por el momento no se puede consultar esta información");
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map form-encoded as the POST body.
                return params;
            }
        };
        // Sets a 20-second timeout, no retries and a backoff multiplier of 1, so a slow server
        // produces a single error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
        requestQueue.add(request);
    }
}
