/*
 * Shows the password recovery screen, whose only wired control is the back arrow that closes it.
 * serviceForgotPass posts a login under the key "login" through ApiConnection while a loading
 * dialog is shown.
 */
package com.welderix.maincontainer.views.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;
import com.welderix.maincontainer.api.ApiConnection;
import com.welderix.maincontainer.api.ApiInterface;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private AlertDialog dialog;
    private ImageView backPass;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        dialog = new SpotsDialog.Builder().setContext(this).setMessage("Cargando").build();

        backPass = findViewById(R.id.back_recover_pass);
        backPass.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_recover_pass:
                onBackPressed();
                break;
        }
    }

    /**
     * The dialog is dismissed on success, on error and again in the catch block, so it closes
     * however the request ends; parsing failures and request errors are only printed.
     */
    private void serviceForgotPass(String login) {
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("login", login);

        ApiConnection.getInstance().volleyPostRequest(this, "", map, new ApiInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();
                try {
                    // The reply is only inspected when it contains "exito"; a reply without that
                    // key is ignored.
                    if (response.has("exito")) {
                        if (response.getString("exito").equals("1")) {
                        }
                    }

                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    System.out.println("TryCatch: Forgot Pass");
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                e.printStackTrace();
                System.out.println("onError:service FORGOT PASS");
            }
        });
    }
}
