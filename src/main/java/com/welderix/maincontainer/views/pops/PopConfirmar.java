/*
 * Shows the static confirmation popup layout; it has no views wired or intent data read.
 */
package com.welderix.maincontainer.views.pops;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopConfirmar extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_confirmar);
    }
}
