/*
 * Shows the activity_registro_maritimo layout and nothing more; no views are looked up or wired in
 * code.
 */
package com.welderix.maincontainer.views.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class RegistroMaritimoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_maritimo);
    }
}
