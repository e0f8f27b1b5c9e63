/*
 * Shows the pop_ruta layout and closes itself when its back image is tapped: initComponents
 * registers the activity as that image's click listener, and onClick routes the image's id to
 * onBackPressed.
 */
package com.welderix.maincontainer.views.pops;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopRuta extends AppCompatActivity implements View.OnClickListener {
    private  ImageView back;
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ruta);
        initComponents();
    }

    private void initComponents() {
        back = findViewById(R.id.back_ruta_change);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id is checked because the activity itself is the listener; clicks from any other
        // view are ignored.
        if (v.getId() == R.id.back_ruta_change) {
            onBackPressed();
        }
    }
}
