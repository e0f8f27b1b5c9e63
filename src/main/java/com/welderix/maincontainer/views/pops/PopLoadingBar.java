/*
 * Shows the pop_loading_bar layout as a full activity and looks up its progress bar and text view;
 * nothing else in this class reads or changes them afterwards.
 */
package com.welderix.maincontainer.views.pops;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopLoadingBar extends AppCompatActivity {
    TextView txt_enviado;
    ProgressBar progressBar;
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_loading_bar);
        initComponents();
    }
    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated.
     */
    private void initComponents(){
        progressBar = findViewById(R.id.progress_pop);
        txt_enviado = findViewById(R.id.txt_enviado);

    }
}
