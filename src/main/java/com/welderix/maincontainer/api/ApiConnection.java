/*
 * Sends form-encoded POST and plain GET requests to a base server URL through one shared Volley
 * queue, and hands each reply to an ApiInterface callback. Callers get the single instance from
 * getInstance. The queue is built on the first request from the application context and reused
 * after that. Each reply is parsed as JSON: an "exito" key marks success, and an "error" key marks
 * failure, with its message wrapped in an Exception. Network failures and unparseable bodies also
 * reach onError, for most POST paths after a toast.
 */
package com.welderix.maincontainer.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnection extends AppCompatActivity {
    private static ApiConnection shared;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private RelativeLayout layout;
    private RequestQueue queue;
    private static String server = "https://api.example/api/";

    /**
     * Creates the instance lazily on the first call; later calls return the same object, so all
     * callers share the queue it holds.
     */
    public static ApiConnection getInstance(){
        if(shared == null){
            shared = new ApiConnection();
        }
        return shared;
    }

    /**
     * If a JVM system property named api.server is set, it replaces the built-in base URL.
     * Relative paths are appended with no separator, so the default base already ends with a
     * slash.
     */
    public static String getServer() {
        return System.getProperty("api.server", server);
    }

    private ApiConnection(){}

    public void volleyPostRequest(Context context, final String url,final Map<String, String> parametros, final ApiInterface apiInterface){
        // The application context keeps the long-lived queue from holding on to the calling
        // activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String URL = getServer() + url;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // A reply holding "exito" is unwrapped to its "data" object when it can be.
                    // Otherwise the JSONException is ignored and the whole reply goes to
                    // onSuccess. A reply with neither "exito" nor "error" calls no callback at
                    // all.
                    if(respuesta.has("exito")){
                        try{
                            respuesta = respuesta.getJSONObject("data");
                        }catch (JSONException e){}
                        apiInterface.onSuccess(respuesta);
                    }else if(respuesta.has("error")){
                        String error = respuesta.getString("error");
                        apiInterface.onError(new Exception(error));
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", "ERROR while getting the JSON");
                    // Requests to the "login" path skip the toast; onError still fires.
                    if(!url.equals("login")) {
                        Toast.makeText(context, "Por favor revise su conexión a internet"+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    apiInterface.onError(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!url.equals("login")) {
                    Toast.makeText(context, "Ocurrió un error inesperado", Toast.LENGTH_LONG).show();
                }
                System.out.println(error.getMessage());
                Log.d("Error.Response","Error in the service");
                apiInterface.onError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return parametros;
            }
        };

        // Sets a 20 second timeout with zero retries, so a slow request is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    public void volleyGetRequest(Context context, String url, final ApiInterface apiInterface) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String URL = getServer() + url;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respuesta = new JSONObject(response);
                    // Unlike the POST path, success here unwraps the object stored under "exito"
                    // itself rather than a "data" object.
                    if(respuesta.has("exito")){
                        try{
                            respuesta = respuesta.getJSONObject("exito");
                        }catch (JSONException e){}
                        apiInterface.onSuccess(respuesta);
                    }else if(respuesta.has("error")){
                        String error = respuesta.getString("error");
                        apiInterface.onError(new Exception(error));
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", "ERROR while getting the JSON");
                    Toast.makeText(context, "Por favor revise su conexión a internet", Toast.LENGTH_SHORT).show();
                    apiInterface.onError(e);
                }
                // Logs the raw body after the callbacks have run, whether parsing succeeded or
                // not.
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            // No toast on this path; only the callback and a debug log report the failure.
            @Override
            public void onErrorResponse(VolleyError error) {
                apiInterface.onError(error);
                Log.d("Error.Response","Error while getting the service", error);
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
}
