/*
 * Shows the change-password popup with two actions: cancel closes it through the normal back
 * handling, and confirm opens the PopConfirmar popup on top. The views are looked up and wired
 * once in onCreate, after the layout is set.
 */
package com.welderix.maincontainer.views.pops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopChangePassword extends AppCompatActivity {

    TextView cancel_pass;
    TextView change_pass;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_change_password);

        initComponents();
    }

    private void initComponents() {
        cancel_pass = findViewById(R.id.cancel_pass);
        // Cancel goes through onBackPressed rather than finish, so any back-handling the activity
        // adds also applies here.
        cancel_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        change_pass = findViewById(R.id.change_pass);
        change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used for the intent, and this popup stays on the back
                // stack beneath the confirmation popup.
                startActivity(new Intent(getApplicationContext(), PopConfirmar.class));
            }
        });

    }

}
