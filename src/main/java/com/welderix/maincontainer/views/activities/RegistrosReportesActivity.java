/*
 * Shows the activity_registro_anexos layout; back takes a View so it matches the signature of a
 * layout onClick handler, and it only performs the back action.
 */
package com.welderix.maincontainer.views.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class RegistrosReportesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_anexos);
    }

    public void back(View v){
        onBackPressed();
    }
}
