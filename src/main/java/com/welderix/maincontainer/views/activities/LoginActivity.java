/*
 * Shows a sign-in form, posts the entered login and password to the "login" endpoint and opens one
 * of three home screens chosen by the returned type (CHOFER, CLIENTE or BURRERO). A successful
 * reply marks the session active in SharedPreferences, stores the user's id under "id_current" and
 * writes a Users record to Realm in the background. On a later start, onCreate reads those same
 * two preference keys, finds the stored Users record by id and opens the matching home screen
 * directly. The chofer button opens the driver screen without any login.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Loading spinner shown while the login request is in flight; it is built in onCreate, so
     * serviceLogin must not run before that.
     */
    private AlertDialog dialog;
    private EditText name, pass;
    private TextView version_text;
    private Button login, forgot_pass, chofer;

    private SharedPreferences sp;
    /**
     * Copied from the "inLogin" preference in onCreate and only read there.
     */
    private Boolean inLogin = false;

    /**
     * Taken when the activity object is constructed, so it belongs to that thread; the lookups in
     * onCreate and the async transaction in saveUser start from this instance.
     */
    private Realm realm = Realm.getDefaultInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        dialog = new SpotsDialog.Builder().setContext(this).setMessage("Cargando").build();

        name = findViewById(R.id.et_email);
        pass = findViewById(R.id.et_pass);
        version_text = findViewById(R.id.version_text);
        login = findViewById(R.id.btnLogin);
        login.setOnClickListener(this);
        forgot_pass = findViewById(R.id.forgot_pass);
        forgot_pass.setOnClickListener(this);
        chofer = findViewById(R.id.btnLoginChofer);
        chofer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BaseActivityChofer.class));
            }
        });

        // Stays empty if the package lookup fails, giving the label "Ver. " with no number.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // sp must be assigned here before activeSession or saveId can run, since both write
        // through it.
        sp = AppConfig.getInstance().getSettings(this);
        version_text.setText("Ver. " + version);

        inLogin = sp.getBoolean("inLogin", false);
        // Auto-login path. A missing "id_current" yields "", and a record that is not found or has
        // another type leaves the user on this screen.
        if(inLogin){
            String id = sp.getString("id_current","");
            Users users = realm.where(Users.class).equalTo("id", id).findFirst();

            if (users != null) {
                if (users.getType().equals("CHOFER"))
                    startActivity(new Intent(this, BaseActivityChofer.class));
                else if (users.getType().equals("CLIENTE"))
                    startActivity(new Intent(this, BaseActivityCliente.class));
                else if (users.getType().equals("BURRERO"))
                    startActivity(new Intent(this, BaseActivityBurrero.class));
            }
        }
    }

    /**
     * Back presses are ignored, so this screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // The chofer button has its own listener in onCreate, so only these two ids reach this
        // switch.
        switch (view.getId()) {
            case R.id.forgot_pass:
                startActivity(new Intent(getApplicationContext(), PasswordActivity.class));
                break;
            case R.id.btnLogin:
                serviceLogin(name.getText().toString(), pass.getText().toString());
                break;
        }
    }

    private void activeSession() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("inLogin", true);
        editor.apply();
    }

    /**
     * The dialog is shown before the request and dismissed in both callbacks; the map keys "login"
     * and "pass" are the form fields the endpoint receives.
     */
    private void serviceLogin(String user, String pass) {
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("login", user);
        map.put("pass", pass);

        ApiConnection.getInstance().volleyPostRequest(this, "login", map, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                try {
                    // A reply counts as a failure only when "exito" is present and equals "0", and
                    // then its "data" text is shown. Any other reply, including one with no
                    // "exito" key, is parsed as a user record.
                    if (response.has("exito") && response.getString("exito").equals("0")) {
                        Toast.makeText(getApplicationContext(), response.getString("data"), Toast.LENGTH_LONG).show();
                    } else {
                        // The session flag is written before any field is read, so a getString
                        // that throws below still leaves "inLogin" set to true.
                        activeSession();
                        JSONObject new_data = new JSONObject(String.valueOf(response));
                        Users users = new Users();
                        // Each type reads a different set of keys; for example BURRERO takes email
                        // and phone from "correo" and "telefono" rather than "email" and "phone".
                        // A type matching none of the three only gets its type set.
                        if (new_data.getString("type").equals("CLIENTE")) {
                            users.setId(new_data.getString("id"));
                            users.setName(new_data.getString("name"));
                            users.setUserName(new_data.getString("login"));
                            users.setEmail(new_data.getString("email"));
                            users.setPhone(new_data.getString("phone"));
                            users.setRfc(new_data.getString("rfc"));
                            users.setAddres(new_data.getString("address"));
                        } else if (new_data.getString("type").equals("CHOFER")) {
                            users.setId(new_data.getString("id"));
                            users.setName(new_data.getString("name"));
                            users.setUserName(new_data.getString("login"));
                            users.setNss(new_data.getString("nss"));
                            users.setLicense(new_data.getString("license"));
                            users.setLicense_type(new_data.getString("license_type"));
                            users.setLincese_validity(new_data.getString("license_validity"));
                            users.setDate_of_birth(new_data.getString("date_of_birth"));
                        } else if (new_data.getString("type").equals("BURRERO")) {
                            users.setId(new_data.getString("id"));
                            users.setUserName(new_data.getString("login"));
                            users.setEmail(new_data.getString("correo"));
                            users.setPhone(new_data.getString("telefono"));
                            users.setRfc(new_data.getString("rfc"));
                            users.setRazon_social(new_data.getString("razon_social"));
                        }
                        users.setType(new_data.getString("type"));

                        // saveUser's Realm write runs asynchronously, so the navigation below uses
                        // this in-memory users object instead of reading Realm back.
                        saveUser(users);
                        saveId(users.getId());

                        if (users.getType().equals("CHOFER"))
                            startActivity(new Intent(getApplicationContext(), BaseActivityChofer.class));
                        else if (users.getType().equals("CLIENTE"))
                            startActivity(new Intent(getApplicationContext(), BaseActivityCliente.class));
                        else if (users.getType().equals("BURRERO"))
                            startActivity(new Intent(getApplicationContext(), BaseActivityBurrero.class));
                    }

                } catch (JSONException e) {
                    // A missing key or non-string value ends parsing here with only a stack trace;
                    // the dialog was already dismissed and no screen is opened.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Every request failure is reported to the user as wrong credentials, whatever the
                // cause.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "El usuario o contraseña son incorrectos", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the id and login flag through AppConfig, then upserts the Realm record: it looks the
     * id up and creates a record keyed by that id when absent. Only the fields of the user's type
     * are copied, so values another type left on an existing record are kept.
     */
    private void saveUser(Users users) {
        AppConfig.getInstance().setUserId(this, users.getId());
        AppConfig.getInstance().setBooleanData("inLogin", true, getApplicationContext());

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Users us = realm.where(Users.class).equalTo("id", users.getId()).findFirst();
                if (us == null)
                    us = realm.createObject(Users.class, users.getId());

                if (users.getType().equals("CLIENTE")) {
                    us.setName(users.getName());
                    us.setUserName(users.getUserName());
                    us.setRfc(users.getRfc());
                    us.setPhone(users.getPhone());
                    us.setEmail(users.getEmail());
                    us.setAddres(users.getAddres());
                } else if (users.getType().equals("CHOFER")) {
                    us.setName(users.getName());
                    us.setUserName(users.getUserName());
                    us.setNss(users.getNss());
                    us.setLicense(users.getLicense());
                    us.setLicense_type(users.getLicense_type());
                    us.setLincese_validity(users.getLincese_validity());
                    us.setDate_of_birth(users.getDate_of_birth());
                } else if (users.getType().equals("BURRERO")) {
                    us.setUserName(users.getUserName());
                    us.setEmail(users.getEmail());
                    us.setPhone(users.getPhone());
                    us.setRfc(users.getRfc());
                    us.setRazon_social(users.getRazon_social());
                }
                us.setType(users.getType());
            }
        });
    }

    /**
     * Writes the key onCreate reads to find the stored user on the next start.
     */
    private void saveId(String id){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id_current",id);
        editor.apply();
    }
}
