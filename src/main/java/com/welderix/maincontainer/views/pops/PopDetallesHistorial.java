/*
 * Shows the details of one history entry from string extras passed in the intent. It displays
 * commission, pay date, evidence amount and settlement amount, plus their computed total. The
 * accept button closes the popup.
 */
package com.welderix.maincontainer.views.pops;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welderix.maincontainer.R;

public class PopDetallesHistorial extends AppCompatActivity {

    private TextView comisionTxt;
    private TextView evidenciaMonto;
    private TextView liquidacionMonto;
    private TextView fechaTxt;
    private TextView totalTxt;
    private TextView btn_aceptar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_detalles_historial);
        initComponents();
    }

    private void initComponents() {

        comisionTxt = findViewById(R.id.comosionTxt);
        fechaTxt = findViewById(R.id.fechaTxt);
        btn_aceptar = findViewById(R.id.btn_aceptar);
        evidenciaMonto = findViewById(R.id.montoEvidenciaTxt);
        liquidacionMonto = findViewById(R.id.montoLoquidacionTxt);
        totalTxt = findViewById(R.id.totalTxt);

        // The total is only computed and shown when extras exist, so 0.0 is never displayed.
        Double total = 0.0;

        // With no extras at all, the text views keep their layout text, and only the accept button
        // is wired.
        if(getIntent().getExtras() != null){
            String comision = getIntent().getStringExtra("comision");
            String montoEvidencia = getIntent().getStringExtra("evidencia_monto");
            String montoLiquidacion = getIntent().getStringExtra("liquidacion_monto");

            comisionTxt.setText(comision);
            fechaTxt.setText(getIntent().getStringExtra("comision_fecha_pagar"));
            evidenciaMonto.setText(montoEvidencia);
            liquidacionMonto.setText(montoLiquidacion);

            // Total is the sum of commission, evidence and settlement amounts. For example, "10",
            // "5.5" and "2" give 17.5, which is shown as "17.5". An active trip's row passes the
            // amounts empty, and then no total is shown.
            try {
                total = Double.parseDouble(comision) + Double.parseDouble(montoEvidencia) + Double.parseDouble(montoLiquidacion);
                totalTxt.setText(String.valueOf(total));
            } catch (NumberFormatException e) {
            }

        }

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup returns to whatever screen started it.
                finish();
            }
        });
    }
}
