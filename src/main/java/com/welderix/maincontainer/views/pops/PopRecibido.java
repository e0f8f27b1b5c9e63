/*
 * Displays the fixed pop_recibido layout as its own activity, with no views looked up, no
 * listeners and no intent data read.
 */
package com.welderix.maincontainer.views.pops;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopRecibido extends AppCompatActivity {
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_recibido);
    }
}
