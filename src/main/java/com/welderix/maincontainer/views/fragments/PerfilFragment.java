/*
 * Shows the profile of the first Users row in Realm, relabelling and filling the same five text
 * views according to the user's type. The password button opens a dialog whose change button posts
 * to change_pass and, once the change is confirmed, replaces that dialog with a confirmation. The
 * logout button clears the inLogin preference, wipes every Realm object in the background and
 * opens LoginActivity. initComponent reads user once from the realm field, and the password
 * request reuses that value.
 */
package com.welderix.maincontainer.views.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welderix.maincontainer.Models.Users;
import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;
import com.welderix.maincontainer.appConfig.AppConfig;
import com.welderix.maincontainer.views.activities.LoginActivity;

import io.realm.Realm;

import java.util.HashMap;

import org.json.JSONObject;

public class PerfilFragment extends Fragment implements View.OnClickListener {
    private Realm realm = Realm.getDefaultInstance();
    private TextView tvNombrePerfil, tvRFCPerfil, tvAddress, tvTelefonoPerfil, tvCorreoPerfil, title1,title2,title3,title4;
    private ImageButton btnLogOut;
    private Button btnContra;
    private SharedPreferences sp;
    /**
     * Both dialogs are kept as fields so the cancel listener and popPassConfirm can dismiss the
     * change dialog after it has been shown.
     */
    private AlertDialog popChangePass, popConfirmChange;
    private Users user;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);
        initComponent(rootView);
        return rootView;
    }

    private void initComponent(View root) {
        // The first stored user is taken as the signed-in one, and every type check below reads
        // from it.
        user = realm.where(Users.class).findFirst();
        btnContra = root.findViewById(R.id.btnContra);
        btnContra.setOnClickListener(this);
        btnLogOut = root.findViewById(R.id.btnLogout);
        btnLogOut.setOnClickListener(this);
        tvNombrePerfil = root.findViewById(R.id.tvNombrePerfil);
        tvRFCPerfil = root.findViewById(R.id.tvRFCPerfil);
        tvAddress = root.findViewById(R.id.tvAddress);
        tvTelefonoPerfil = root.findViewById(R.id.tvTelefonoPerfil);
        tvCorreoPerfil = root.findViewById(R.id.tvCorreoPerfil);
        title1=root.findViewById(R.id.title1);
        title2=root.findViewById(R.id.title2);
        title3=root.findViewById(R.id.title3);
        title4=root.findViewById(R.id.title4);

        sp = AppConfig.getInstance().getSettings(root.getContext());
        // Types are matched exactly. Any type other than these three leaves every view with its
        // layout text.
        if(user.getType().equals("CLIENTE")){
            title1.setText("RFC:");
            title2.setText("Email:");
            title3.setText("Tel:");
            title4.setText("Dir:");
            tvNombrePerfil.setText(user.getName().isEmpty()?"":user.getName());
            tvRFCPerfil.setText(user.getRfc().isEmpty()?"":user.getRfc());
            tvTelefonoPerfil.setText(user.getPhone().isEmpty()?"":user.getPhone());
            tvCorreoPerfil.setText(user.getEmail().isEmpty()?"":user.getEmail());
            tvAddress.setText(user.getAddres().isEmpty()?"":user.getAddres());
        }else if(user.getType().equals("CHOFER")){
            tvNombrePerfil.setText(user.getName());
            tvRFCPerfil.setText(user.getNss());
            tvTelefonoPerfil.setText(user.getLicense());
            tvCorreoPerfil.setText(user.getLicense_type());
            tvAddress.setText(user.getDate_of_birth());
        }else if(user.getType().equals("BURRERO")){
            title1.setText("RFC:");
            title2.setText("Email:");
            title3.setText("Tel:");
            title4.setText("Razon social:");
            // The name view is hidden for this type, and the address view shows the razon social
            // under its own title.
            tvNombrePerfil.setVisibility(View.GONE);
            tvRFCPerfil.setText(user.getRfc());
            tvTelefonoPerfil.setText(user.getPhone());
            tvCorreoPerfil.setText(user.getEmail());
            tvAddress.setText(user.getRazon_social());
        }

    }
    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the two buttons registered in initComponent use this
        // listener.
        switch (v.getId()) {
            case R.id.btnContra:
                popChangePass();
                break;
            case R.id.btnLogout:
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("inLogin", false);
                // apply writes to disk asynchronously, but the in-memory preference reads false
                // from this point on.
                editor.apply();
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm bgRealm) {
                        // deleteAll removes every object of every model in the default Realm,
                        // cached messages included. It runs on a background thread, so the login
                        // screen may open before it finishes.
                        bgRealm.deleteAll();
                    }
                });
                // The activity is finished, so back from the login screen cannot return to this
                // profile, whose user has just been deleted.
                startActivity(new Intent(v.getContext(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Builds the change-password dialog. setCancelable(false) means back or an outside tap cannot
     * close it; only the cancel button or a confirmed change can.
     */
    private void popChangePass() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_change_password, null, false);
        final TextView actualPass = view.findViewById(R.id.txt_actual_pass),
                newPass = view.findViewById(R.id.txt_new_pass),
                rePass = view.findViewById(R.id.txt_repeat_new),
                cancel = view.findViewById(R.id.cancel_pass),
                change = view.findViewById(R.id.change_pass);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popChangePass.dismiss();
            }
        });
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are passed as new, repeat, current, matching serviceChangePass's
                // parameter order.
                serviceChangePass(newPass.getText().toString(), rePass.getText().toString(), actualPass.getText().toString());
            }
        });
        popChangePass = new AlertDialog.Builder(getContext())
                .setView(view)
                .setCancelable(false)
                .create();
        popChangePass.show();
    }

    private void serviceChangePass(String newPass, String repeatPass, String passWord) {
        // The new password and its repeat are compared locally first, so a mismatch never reaches
        // the service. Two empty fields are equal and pass this check.
        if (newPass.equals(repeatPass)) {
            HashMap<String, String> request = new HashMap<>();
            request.put("previous_pass", passWord);
            request.put("new_pass", newPass);
            request.put("login", user.getUserName());
            ApiConnection.getInstance().volleyPostRequest(getContext(), "change_pass", request, new ApiInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.has("exito")) {
                        try {
                            if (response.getInt("exito") == 1) {
                                // The data value is read and discarded, but a reply without it
                                // throws into the catch, so no confirmation appears.
                                response.getString("data");
                                Boolean check = response.getBoolean("qry_chg");
                                // The confirmation shows only when qry_chg is true. If it is
                                // false, the change dialog stays open and no message is shown.
                                if (check)
                                    popPassConfirm();
                            } else {
                                Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Error service change pass: " + e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    System.out.println(error.getMessage());
                    Toast.makeText(getContext(), "Error en el servicio", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getContext(), "La nueva contraseña no coincide", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the confirmation and then dismisses the change dialog. This method is reached only
     * from that dialog's change button, so popChangePass is already set here.
     */
    private void popPassConfirm() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_confirmar, null, false);
        popConfirmChange = new AlertDialog.Builder(getContext())
                .setView(view)
                .setCancelable(true)
                .create();
        popConfirmChange.show();
        popChangePass.dismiss();
    }

}
